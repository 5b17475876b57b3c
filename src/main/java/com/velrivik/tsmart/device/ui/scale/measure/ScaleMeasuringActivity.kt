/*
 * Runs one body-scale measurement on screen: it shows live weight, builds a history record from
 * the final reading, and either opens a guest result screen or uploads the record through the view
 * model. Weight and final-data events arrive over EventBus on the main thread between registration
 * at the end of initUi and unregistration in onDestroy. onDestroy also posts a request to
 * disconnect the scale. A successful upload returns RESULT_OK with the saved record under "data",
 * while cancel buttons and dialog refusals return RESULT_OK with no data. The waiting animation is
 * driven by numbers 1 to 6 that the view model emits after onResume, and onPause cancels it.
 */
package com.velrivik.tsmart.device.ui.scale.measure

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.google.gson.JsonObject
import com.velrivik.base.BaseActivity
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.net.entity.ScaleHistoryDetailEntity
import com.velrivik.base.net.entity.ScaleUserEntity
import com.velrivik.base.utils.DensityUtil
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.StatusNavigationBarUtils
import com.velrivik.base.utils.UnitConversionUtil
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.event.ScaleDataEvent
import com.velrivik.tsmart.device.event.ScaleDisconnectEvent
import com.velrivik.tsmart.device.event.ScaleDoDisconnectDeviceEvent
import com.velrivik.tsmart.device.event.ScaleGuestEvent
import com.velrivik.tsmart.device.event.ScaleWeightEvent
import com.velrivik.tsmart.device.vm.scale.ScaleMeasuringVM
import java.math.BigDecimal
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.abs
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Measurement screen: it needs a ScaleUserEntity extra "user" and takes optional "lastWeight" and
 * "isGuest" extras.
 */
class ScaleMeasuringActivity : BaseActivity<ScaleMeasuringVM>() {


    /**
     * True when launched for a guest: the record then goes to the guest result screen instead of
     * being uploaded, and guest start and end events are posted.
     */
    private var isGuestMode = false
    private lateinit var user: ScaleUserEntity
    /**
     * Previous weight used for the large-change check; 0.0, which is also the default when the
     * extra is absent, turns that check off.
     */
    private var lastWeight: Double = 0.0

    /**
     * Each animationN field holds the animation last started on image animateN, so onPause can
     * cancel it; it stays null until the view model emits N.
     */
    private var animation1: Animation? = null


    private var animation2: Animation? = null


    private var animation3: Animation? = null


    private var animation4: Animation? = null

    private var animation5: Animation? = null


    private var animation6: Animation? = null


    override fun getCenterLayoutId(): Int {
        return R.layout.activity_scale_measuring
    }

    override fun initData() {
        super.initData()
        // The non-null assertion makes the screen crash at startup if the "user" extra is missing.
        user = intent.getParcelableExtra("user")!!
        lastWeight = intent.getDoubleExtra("lastWeight", 0.0)
        isGuestMode = intent.getBooleanExtra("isGuest", false)
        if (isGuestMode) {
            // Posted from initData, before this activity registers with EventBus in initUi, so
            // only other subscribers can receive it; it is matched by ScaleGuestEvent(false, null)
            // in onDestroy.
            EventBus.getDefault().post(ScaleGuestEvent(true, user))
        }
    }


    override fun initUi() {
        super.initUi()
        layoutStatusBar?.setBackgroundColor(Color.parseColor("#000000"))
        hintTitleView()
        StatusNavigationBarUtils.setLightStatusBar(this, false)
        // The activate panel shows only in guest mode and stays up until the first live weight
        // event hides it.
        findViewById<ConstraintLayout>(R.id.layout_scale_activate).visibility = if (isGuestMode) View.VISIBLE else View.GONE
        // Both close buttons end with RESULT_OK but no data, so the caller cannot tell them apart
        // from a finished measurement without reading the "data" extra.
        findViewById<ImageView>(R.id.btn_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        findViewById<ImageView>(R.id.btn_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        if (isGuestMode) {
            findViewById<ImageView>(R.id.btn_cancel).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.btn_cancel).visibility = View.GONE
        }
        // Registration comes last, so no scale event can reach the handlers before the views and
        // listeners above are set up.
        EventBus.getDefault().register(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateWeight(weightEvent: ScaleWeightEvent) {
        if (findViewById<ConstraintLayout>(R.id.layout_scale_activate).visibility == View.VISIBLE) {
            findViewById<ConstraintLayout>(R.id.layout_scale_activate).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_weight).text =
            UnitConversionUtil.getValueByWeightUnit(this, weightEvent.weight, user.weightUnit, false)
        // Unit codes map 1 to kg, 2 to lb and 3 to st, and any other code falls back to the lb
        // label.
        when (user.weightUnit) {
            1 -> {
                findViewById<TextView>(R.id.tv_unit).text = getString(R.string.unit_kg);
            }

            2 -> {
                findViewById<TextView>(R.id.tv_unit).text = getString(R.string.unit_lb);
            }

            3 -> {
                findViewById<TextView>(R.id.tv_unit).text = getString(R.string.unit_st);
            }

            else -> {
                findViewById<TextView>(R.id.tv_unit).text = getString(R.string.unit_lb);
            }
        }
    }

    @Throws(ParseException::class)
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateData(dataEvent: ScaleDataEvent) {
        val sdf2 = SimpleDateFormat("yyyy-MM-dd")
        // The birthday must be in yyyy-MM-dd form; a ParseException escapes this handler and
        // nothing is shown or saved.
        val birthDate: Date = sdf2.parse(user.birthday)
        val age = vm.getAgeToDay(birthDate)
        // Metrics are gated by age: BMI from 4, body fat, water, subcutaneous fat and fat-free
        // weight from 10, and the rest from 18; a metric below its age limit is stored as "0".
        val measureData = ScaleHistoryDetailEntity().apply{
            this.deivceId = user.deviceId
            this.userId = user.userId
            // Weight is rounded half-up to two places, so 70.456 becomes "70.46".
            this.weight = BigDecimal(dataEvent.data.weight).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
            this.bmi = if (age >= 4) dataEvent.data.getItem(2)?.value?.toString() else "0"
            this.protein = if (age >= 18) dataEvent.data.getItem(11)?.value?.toString() else "0"
            // Body fat is rounded half-up to one place, so 23.45 becomes "23.5".
            this.bodyFat = if (age >= 10) dataEvent.data.getItem(3)?.value?.let { BigDecimal(it.toString()).setScale(1, BigDecimal.ROUND_HALF_UP).toDouble().toString() } else "0"
            this.skeletalMuscle = if (age >= 18) dataEvent.data.getItem(7)?.value?.toString() else "0"
            // When getItem returns null, the safe call ends at toInt(), and toString() on null
            // gives the text "null". metricValue later reads that as 0.0.
            this.visceralFat = if (age >= 18) dataEvent.data.getItem(5)?.value?.toInt().toString() else "0"
            this.bodyWater = if (age >= 10) dataEvent.data.getItem(6)?.value?.toString() else "0"
            this.muscleMass = if (age >= 18) dataEvent.data.getItem(13)?.value?.toString() else "0"
            this.boneMass = if (age >= 18) dataEvent.data.getItem(8)?.value?.toString() else "0"
            this.bmr = if (age >= 18) dataEvent.data.getItem(9)?.value?.toInt().toString() else "0"
            this.metabolivAge = if (age >= 18) dataEvent.data.getItem(14)?.value?.toInt().toString() else "0"
            this.subcutaneousFat = if (age >= 10) dataEvent.data.getItem(4)?.value?.toString() else "0"
            this.fatFreeBodyWeight = if (age >= 10) dataEvent.data.getItem(12)?.value?.toString() else "0"
            // timeFormat is a property initializer, so it is already set when this handler runs,
            // even though it is declared further down.
            this.measureTime = SimpleDateFormat(timeFormat).format(System.currentTimeMillis())
        }
        findViewById<TextView>(R.id.tv_weight).text =
            UnitConversionUtil.getValueByWeightUnit(this, dataEvent.data.weight, user.weightUnit, false)
        when (user.weightUnit) {
            1 -> {
                findViewById<TextView>(R.id.tv_unit).text = getString(R.string.unit_kg);
            }

            2 -> {
                findViewById<TextView>(R.id.tv_unit).text = getString(R.string.unit_lb);
            }

            3 -> {
                findViewById<TextView>(R.id.tv_unit).text = getString(R.string.unit_st);
            }

            else -> {
                findViewById<TextView>(R.id.tv_unit).text = getString(R.string.unit_lb);
            }
        }
        // Stored before any upload starts, because the save-success observer returns this field as
        // the "data" result.
        dataEntity = measureData
        Log.i("ScaleLog", "${isGuestMode} 测量到数据 ${measureData}")
        // Guests skip all upload checks: the record and user go to the guest result screen, and
        // this screen closes.
        if (isGuestMode) {
            Log.i("ScaleLog", "Guest Mode")
            startActivity(Intent(this, ScaleGuestMeasureResultActivity::class.java).apply {
                putExtra("result", measureData)
                putExtra("user", user)
            })
            setResult(RESULT_OK)
            finish()
        } else {
            Log.i("ScaleLog", "上次的体重 ${lastWeight} 偏差 ${abs(measureData.weight.toDouble() - lastWeight)}")
            // The large-change check: with lastWeight 70.0, a reading of 72.5 differs by 2.5 and
            // asks for confirmation, while 72.0 differs by exactly 2 and skips the dialog.
            if (!isGuestMode && lastWeight != 0.0 && abs(measureData.weight.toDouble() - lastWeight) > 2) {
                Log.i("ScaleLog", "重量相差太大")
                // 与上次体重相差过大，请用户确认是否本人的数据
                val data = DialogCommonData().apply {
                    canceledOnTouchOutside = false
                    cancelable = false
                    title = getString(R.string.weight_changed_a_lot_title)
                    msg = getString(R.string.weight_changed_a_lot_tips)
                    rightBtnText = getString(R.string.it_is_mine)
                    leftBtnText = getString(R.string.nope)
                    rightClick = object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            DialogUtil.dismissDialog()
                            // After confirmation, the record is uploaded with no further
                            // completeness check.
                            vm.uploadData(measureData)
                        }
                    }
                    leftClick = object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            DialogUtil.dismissDialog()
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }
                }
                DialogUtil.showCommonTipDialog(this, data)
            } else {
                // Direct upload needs nine metrics to be non-zero; protein, skeletal muscle,
                // subcutaneous fat and fat-free weight are not checked. Anyone under 18 has
                // visceral fat "0", so they always get the dialog below.
                if (!isGuestMode && metricValue(measureData.weight) != 0.0 && metricValue(measureData.bodyFat) != 0.0 && metricValue(measureData.bmi) != 0.0 && metricValue(measureData.visceralFat) != 0.0 && metricValue(measureData.bodyWater) != 0.0 && metricValue(measureData.muscleMass) != 0.0 && metricValue(measureData.boneMass) != 0.0 && metricValue(measureData.bmr) != 0.0 && metricValue(measureData.metabolivAge) != 0.0) {
                    Log.i("ScaleLog", "更新数据")
                    vm.uploadData(measureData)
                } else {
                    Log.i("ScaleLog", "有部分数据没有检测到")
                    val data = DialogCommonData().apply {
                        canceledOnTouchOutside = false
                        cancelable = false
                        title = getString(R.string.no_biomipedance_detected_title)
                        msg = getString(R.string.no_biomipedance_detected_tips)
                        rightBtnText = getString(R.string.save_data)
                        // "Measure again" only closes this screen with RESULT_OK; any new
                        // measurement is left to the caller.
                        leftBtnText = getString(R.string.measure_again)
                        rightClick = object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                DialogUtil.dismissDialog()
                                vm.uploadData(measureData)
                            }
                        }
                        leftClick = object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                DialogUtil.dismissDialog()
                                setResult(Activity.RESULT_OK)
                                finish()
                            }
                        }
                        // This dialog is 300dp tall with left-aligned text, while the
                        // weight-change dialog keeps the default size.
                        this.dailogHeight = DensityUtil.dip2px(this@ScaleMeasuringActivity, 300f)
                        msgGravity = Gravity.LEFT
                    }
                    DialogUtil.showCommonTipDialog(this, data)
                }
            }
        }
    }

    private var dataEntity: ScaleHistoryDetailEntity? = null

    /**
     * Turns null or non-numeric text, including "null", into 0.0, so a missing metric counts as
     * not detected.
     */
    private fun metricValue(value: String?): Double = value?.toDoubleOrNull() ?: 0.0

    private val timeFormat = "yyyy-MM-dd HH:mm:ss"

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun disconnectEvent(disConnectEvent: ScaleDisconnectEvent) {
        Log.i("ScaleLog", "测量页面提示设备已断开")
        playToast(R.string.device_disconnected)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tells other subscribers that guest mode ended, matching the start event posted in
        // initData.
        if (isGuestMode) {
            EventBus.getDefault().post(ScaleGuestEvent(false, null))
        }
        // Every destroy, whatever the path, asks for the scale to be disconnected. Both events are
        // posted before unregistering.
        EventBus.getDefault().post(ScaleDoDisconnectDeviceEvent())
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Restarts the animation sequence each time the screen returns to the foreground; the view
        // model reports each step through playAnimationLiveData.
        vm.playAnimation()
    }

    override fun onPause() {
        super.onPause()
        // Hides and cancels all six images whether or not each one has started, so a resumed
        // screen replays the sequence from a clean state.
        findViewById<ImageView>(R.id.animate1).visibility = View.GONE
        animation1?.cancel()
        findViewById<ImageView>(R.id.animate2).visibility = View.GONE
        animation2?.cancel()
        findViewById<ImageView>(R.id.animate3).visibility = View.GONE
        animation3?.cancel()
        findViewById<ImageView>(R.id.animate4).visibility = View.GONE
        animation4?.cancel()
        findViewById<ImageView>(R.id.animate5).visibility = View.GONE
        animation5?.cancel()
        findViewById<ImageView>(R.id.animate6).visibility = View.GONE
        animation6?.cancel()
    }

    override fun observeLiveData() {
        // Each emitted value N from 1 to 6 shows image animateN and starts a fresh copy of the
        // same animation on it; null and other values do nothing.
        vm.playAnimationLiveData.observe(this, object : Observer<Int> {
            override fun onChanged(play: Int?) {
                if (play != null) {
                    if (play == 1) {
                        findViewById<ImageView>(R.id.animate1).visibility = View.VISIBLE
                        animation1 =
                            AnimationUtils.loadAnimation(
                                this@ScaleMeasuringActivity,
                                R.anim.scale_measuring_anim
                            )
                        findViewById<ImageView>(R.id.animate1).startAnimation(animation1)
                    }
                    if (play == 2) {
                        findViewById<ImageView>(R.id.animate2).visibility = View.VISIBLE
                        animation2 =
                            AnimationUtils.loadAnimation(
                                this@ScaleMeasuringActivity,
                                R.anim.scale_measuring_anim
                            )
                        findViewById<ImageView>(R.id.animate2).startAnimation(animation2)
                    }
                    if (play == 3) {
                        findViewById<ImageView>(R.id.animate3).visibility = View.VISIBLE
                        animation3 =
                            AnimationUtils.loadAnimation(
                                this@ScaleMeasuringActivity,
                                R.anim.scale_measuring_anim
                            )
                        findViewById<ImageView>(R.id.animate3).startAnimation(animation3)
                    }
                    if (play == 4) {
                        findViewById<ImageView>(R.id.animate4).visibility = View.VISIBLE
                        animation4 =
                            AnimationUtils.loadAnimation(
                                this@ScaleMeasuringActivity,
                                R.anim.scale_measuring_anim
                            )
                        findViewById<ImageView>(R.id.animate4).startAnimation(animation4)
                    }
                    if (play == 5) {
                        findViewById<ImageView>(R.id.animate5).visibility = View.VISIBLE
                        animation5 =
                            AnimationUtils.loadAnimation(
                                this@ScaleMeasuringActivity,
                                R.anim.scale_measuring_anim
                            )
                        findViewById<ImageView>(R.id.animate5).startAnimation(animation5)
                    }
                    if (play == 6) {
                        findViewById<ImageView>(R.id.animate6).visibility = View.VISIBLE
                        animation6 =
                            AnimationUtils.loadAnimation(
                                this@ScaleMeasuringActivity,
                                R.anim.scale_measuring_anim
                            )
                        findViewById<ImageView>(R.id.animate6).startAnimation(animation6)
                    }
                }
            }
        })
        vm.saveMeasureDataLiveData.observe(this, object : Observer<JsonObject> {
            override fun onChanged(jsonObject: JsonObject?) {
                // The record returned is dataEntity, set in updateData, rather than anything
                // parsed from the server JSON.
                playToast(R.string.saved_successfully)
                Log.i("MeasureLog", "${dataEntity.toString()}")
                val data = Intent().apply {
                    putExtra("data", dataEntity)
                }
                setResult(RESULT_OK, data)
                finish()
            }
        })
        vm.saveDataFailedLiveData.observe(this, object : Observer<JsonObject> {
            override fun onChanged(jsonObject: JsonObject?) {
                // A failed upload closes the screen without calling setResult, so the caller gets
                // no "data" extra.
                finish()
            }
        })
    }

    /**
     * Left empty because all observers were registered with this activity as lifecycle owner, and
     * LiveData removes them itself when it is destroyed.
     */
    override fun removeObserverLiveData() {
    }
}
