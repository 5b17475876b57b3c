/*
 * Shows one stored scale measurement for a single user and lets the user open per-indicator detail
 * pages or delete that record. initData reads deviceId, user and measureDataId from the launching
 * intent and asks HistoryDetailVM for the detail. observeLiveData fills the header and eleven item
 * views when historyDetailResult emits, and keeps the entity in mDetailEntity. Header and item
 * clicks open IndicatorDetailDialog at a fixed page index, but only once an entity has arrived.
 * Deletion goes through a confirm dialog and vm.deleteMeasureData; a non-null deleteResult closes
 * the screen, and a null one shows a failure toast.
 */
package com.velrivik.tsmart.device.ui.scale.history

import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.google.gson.JsonObject
import com.qn.device.out.QNBleApi
import com.qn.device.out.QNConfig
import com.velrivik.base.BaseActivity
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.net.entity.ScaleHistoryDetailEntity
import com.velrivik.base.net.entity.ScaleUserEntity
import com.velrivik.base.utils.BaseUtil
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.StatusNavigationBarUtils
import com.velrivik.base.utils.UnitConversionUtil
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.utils.IndicateUtils
import com.velrivik.tsmart.device.view.HistoryDetailItemView
import com.velrivik.tsmart.device.view.IndicatorDetailDialog
import com.velrivik.tsmart.device.vm.scale.history.HistoryDetailVM
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

class ScaleHistoryDetailActivity : BaseActivity<HistoryDetailVM>() {
    private lateinit var user: ScaleUserEntity
    private lateinit var measureDataId: String
    /**
     * Stays null until historyDetailResult emits. Every dialog branch in onClick checks it first,
     * so taps before the data loads do nothing.
     */
    private var mDetailEntity: ScaleHistoryDetailEntity? = null
    private lateinit var deviceId: String
    /**
     * Source layout for entity.measureTime, passed to BaseUtil.formatDateStr together with
     * mPattern2 as the target layout.
     */
    val mPatternHttp = "yyyy-MM-dd HH:mm:ss"//接口返回的

    val mPattern2 = "MMM d, yyyy"//例如:Aug 18, 2022

    override fun getCenterLayoutId(): Int {
        return R.layout.activiyt_history_detail
    }

    override fun initData() {
        super.initData()
        // The string template turns a missing extra into the text "null" rather than a null
        // reference, so deviceId and measureDataId are never null.
        deviceId = "${intent.getStringExtra("deviceId")}"
        // !! throws if the "user" extra is absent, and the cast throws ClassCastException if it
        // holds another Parcelable type. Later code reads user.userId and user.weightUnit without
        // checks.
        user = intent.getParcelableExtra<Parcelable>("user")!! as ScaleUserEntity
        measureDataId = "${intent.getStringExtra("measureDataId")}"

        // The answer arrives asynchronously through vm.historyDetailResult, which observeLiveData
        // handles.
        vm.getHistoryDetail(deviceId, user.userId, measureDataId)
    }

    override fun initUi() {
        super.initUi()
        showTitleView()
        setTitleBg(R.color.c_bg_history_detail_top)
        setStatusBarBg(R.color.c_bg_history_detail_top)
        setTitleTextColor(ContextCompat.getColor(this, R.color.c_text_history_title))
        showTitle("History")
        showLeft(R.drawable.white_back_icon)
        // Clicks on this right-side view come back to this activity's onClick, whose delete branch
        // matches R.id.tv_right2.
        showRightView(R.drawable.scale_white_history_delete, this)

        initListener()

    }

    /**
     * Makes this activity the click listener for eleven item views and three header text views. A
     * view only reacts if its id also has a branch in onClick.
     */
    fun initListener() {
        findViewById<HistoryDetailItemView>(R.id.layout_protein).setOnClickListener(this)
        findViewById<HistoryDetailItemView>(R.id.layout_body_fat).setOnClickListener(this)
        findViewById<HistoryDetailItemView>(R.id.layout_skeletal_muscle).setOnClickListener(this)
        findViewById<HistoryDetailItemView>(R.id.layout_visceral_fat).setOnClickListener(this)
        findViewById<HistoryDetailItemView>(R.id.layout_body_water).setOnClickListener(this)
        findViewById<HistoryDetailItemView>(R.id.layout_muscle_mass).setOnClickListener(this)
        findViewById<HistoryDetailItemView>(R.id.layout_bond_mass).setOnClickListener(this)
        findViewById<HistoryDetailItemView>(R.id.layout_bmr).setOnClickListener(this)
        findViewById<HistoryDetailItemView>(R.id.layout_age).setOnClickListener(this)
        findViewById<HistoryDetailItemView>(R.id.layout_subcutaneous_fat).setOnClickListener(this)
        findViewById<HistoryDetailItemView>(R.id.layout_fat_free_body_weight).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_top_weight_unit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_top_weight).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_top_bmi).setOnClickListener(this)
    }

    /**
     * Maps the clicked view to a page index of IndicatorDetailDialog. The header uses 0, and items
     * use 1 to 11 in the same order as iconArray and nameArray in showIndicatorDialog. These
     * indices are not the type codes given to setDataViewValue: protein, for example, is page 1
     * but type 11.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_right2 -> {
                showDeleteDialog()
            }
            // All three header views open page 0, the page whose icon and name are BMI, even when
            // the weight is tapped.
            R.id.tv_top_weight_unit,
            R.id.tv_top_weight,
            R.id.tv_top_bmi -> {
                mDetailEntity?.let {
                    showIndicatorDialog(supportFragmentManager, 0, it)
                }
            }

            R.id.layout_protein -> {
                mDetailEntity?.let {
                    showIndicatorDialog(supportFragmentManager, 1, it)
                }
            }
            R.id.layout_body_fat -> {
                mDetailEntity?.let {
                    showIndicatorDialog(supportFragmentManager, 2, it)
                }
            }

            R.id.layout_skeletal_muscle -> {
                mDetailEntity?.let {
                    showIndicatorDialog(supportFragmentManager, 3, it)
                }
            }

            R.id.layout_visceral_fat -> {
                mDetailEntity?.let {
                    showIndicatorDialog(supportFragmentManager, 4, it)
                }
            }

            R.id.layout_body_water -> {
                mDetailEntity?.let {
                    showIndicatorDialog(supportFragmentManager, 5, it)
                }
            }

            R.id.layout_muscle_mass -> {
                mDetailEntity?.let {
                    showIndicatorDialog(supportFragmentManager, 6, it)
                }
            }

            R.id.layout_bond_mass -> {
                mDetailEntity?.let {
                    showIndicatorDialog(supportFragmentManager, 7, it)
                }
            }

            R.id.layout_bmr -> {
                mDetailEntity?.let {
                    showIndicatorDialog(supportFragmentManager, 8, it)
                }
            }

            R.id.layout_age -> {
                mDetailEntity?.let {
                    showIndicatorDialog(supportFragmentManager, 9, it)
                }
            }

            R.id.layout_subcutaneous_fat -> {
                mDetailEntity?.let {
                    showIndicatorDialog(supportFragmentManager, 10, it)
                }
            }

            R.id.layout_fat_free_body_weight -> {
                mDetailEntity?.let {
                    showIndicatorDialog(supportFragmentManager, 11, it)
                }
            }
        }
    }

    /**
     * Only the right (confirm) button triggers deletion. deleteMeasureData takes an array, so the
     * single measureDataId is wrapped in a one-element list first.
     */
    private fun showDeleteDialog() {
        val dialogCommonData = DialogCommonData()
        dialogCommonData.title = getString(R.string.delete_history_title)
        dialogCommonData.msg = getString(R.string.delete_history_content)
        dialogCommonData.rightClick = object : View.OnClickListener {
            override fun onClick(v: View?) {
                //delete
                val idList = mutableListOf<String>()
                idList.add(measureDataId)
                // The outcome is reported through vm.deleteResult, observed in observeLiveData.
                vm.deleteMeasureData(idList.toTypedArray())
            }
        }
        dialogCommonData.rightBtnText = getString(R.string.confirm)
        dialogCommonData.leftBtnText = getString(R.string.cancel)
        DialogUtil.showCommonTipDialog(this@ScaleHistoryDetailActivity, dialogCommonData)
    }

    /**
     * Also passes false to setLightStatusBar before registering two observers. Both are bound to
     * this activity's lifecycle.
     */
    override fun observeLiveData() {
        StatusNavigationBarUtils.setLightStatusBar(this, false)
        vm.historyDetailResult.observe(this, object : Observer<ScaleHistoryDetailEntity?> {
            override fun onChanged(entity: ScaleHistoryDetailEntity?) {
                // Assigned before the null check, so a null emission clears the stored entity and
                // disables the indicator dialogs again.
                mDetailEntity = entity
                entity?.let {
                    // Rewrites measureTime from the mPatternHttp layout into mPattern2 text for
                    // the date label.
                    val dateNew = BaseUtil.formatDateStr(
                        entity.measureTime, mPatternHttp,
                        mPattern2,Locale.getDefault(), Locale.ENGLISH
                    )

                    findViewById<TextView>(R.id.tv_top_weight_unit).text =
                        UnitConversionUtil.getUnit(user.weightUnit)

                    findViewById<TextView>(R.id.tv_history_detail_date).text = dateNew
                    //体重
                    val weight = entity.weight.toDouble()
                    val weightUnit = user.weightUnit
                    // An exact zero shows "--". Otherwise the value is converted to
                    // user.weightUnit with false as the last argument, whereas the item masses
                    // pass true.
                    if (entity.weight.toDouble() == 0.000000) {
                        findViewById<TextView>(R.id.tv_top_weight).text = "--"
                    } else {
                        findViewById<TextView>(R.id.tv_top_weight).text =
                            UnitConversionUtil.getValueByWeightUnit(this@ScaleHistoryDetailActivity, entity.weight.toDouble(), user.weightUnit, false)
                    }

                    //BMI
                    if (entity.bmi.toDouble() == 0.000000) {
                        findViewById<TextView>(R.id.tv_top_bmi).text = "--"
                    } else {
                        // BMI is shown as the raw server string, without rounding or unit
                        // conversion.
                        findViewById<TextView>(R.id.tv_top_bmi).text = entity.bmi
                    }

                    //protein
                    setDataViewValue(11, entity.protein, findViewById<HistoryDetailItemView>(R.id.layout_protein), weightUnit, weight)
                    //bodyFat
                    setDataViewValue(3, entity.bodyFat, findViewById<HistoryDetailItemView>(R.id.layout_body_fat), weightUnit, weight)
                    //skeletalMuscle
                    setDataViewValue(7, entity.skeletalMuscle, findViewById<HistoryDetailItemView>(R.id.layout_skeletal_muscle), weightUnit, weight)
                    //visceralFat
                    setDataViewValue(5, entity.visceralFat, findViewById<HistoryDetailItemView>(R.id.layout_visceral_fat), weightUnit, weight)
                    //bodyWater
                    setDataViewValue(6, entity.bodyWater, findViewById<HistoryDetailItemView>(R.id.layout_body_water), weightUnit, weight)
                    //muscleMass
                    setDataViewValue(13, entity.muscleMass, findViewById<HistoryDetailItemView>(R.id.layout_muscle_mass), weightUnit, weight)
                    //boneMass
                    setDataViewValue(8, entity.boneMass, findViewById<HistoryDetailItemView>(R.id.layout_bond_mass), weightUnit, weight)
                    //bmr
                    setDataViewValue(9, entity.bmr, findViewById<HistoryDetailItemView>(R.id.layout_bmr), weightUnit, weight)
                    //metabolivAge
                    setDataViewValue(14, entity.metabolivAge, findViewById<HistoryDetailItemView>(R.id.layout_age), weightUnit, weight)
                    //subcutaneousFat
                    setDataViewValue(4, entity.subcutaneousFat, findViewById<HistoryDetailItemView>(R.id.layout_subcutaneous_fat), weightUnit, weight)
                    //fatFreeBodyWeight
                    setDataViewValue(12, entity.fatFreeBodyWeight, findViewById<HistoryDetailItemView>(R.id.layout_fat_free_body_weight), weightUnit, weight)
                }
            }
        })

        // A null result means the delete failed: a toast is shown and the screen stays. Any
        // non-null object finishes the activity, returning to the previous screen.
        vm.deleteResult.observe(this, object : Observer<JsonObject?> {
            override fun onChanged(obj: JsonObject?) {
                if (obj == null) {
                    playToast(R.string.delete_fail)
                } else {
                    finish()
                }
            }
        })
    }

    /**
     * Left empty; the observers registered with this as owner are not removed here.
     */
    override fun removeObserverLiveData() {
    }

    /**
     * type is the IndicateUtils indicator code and chooses both the state colour and the text
     * format. Null, empty or zero data shows "--" with the state colour hidden and returns early.
     * For example, type 3 with "23.45" is rounded by BigDecimal HALF_UP to "23.5%". Type 9 with
     * "1523" becomes "1523 kcal", but toInt throws on a decimal string such as "1523.5". Type 5
     * with "12.7" is truncated to "12".
     */
    private fun setDataViewValue(
        type: Int,
        data: String?,
        dataView: HistoryDetailItemView,
        weightUnit: Int,
        weight: Double
    ) {
        // Every when branch below overwrites this default.
        var valueStr = "--"
        if (data == null ||
            TextUtils.isEmpty(data) ||
            data.toDouble() == 0.000000
        ) {
            dataView.setItemValue("--")
            dataView.setStateColorVisibility(View.GONE)
            return
        }

        // The colour comes from the indicator's assessment for this user, type, value and body
        // weight.
        dataView.setStateColor(
            IndicateUtils.getIndicate(
                this,
                user,
                type,
                data.toDouble(), weight
            ).currentColor
        )
        // 9 gets a kcal suffix; 11, 6, 4, 3 and 7 are percentages with one decimal; 8, 12 and 13
        // are masses in the user's unit; any other code, such as 5 or 14, is shown as a truncated
        // integer.
        when (type) {
            9 -> {
                valueStr = "${data.toInt()} kcal"
            }
            11, 6, 4, 3, 7 -> {
                valueStr = "${
                    BigDecimal(data).setScale(1, RoundingMode.HALF_UP).toDouble()
                }%"
            }
            8, 12, 13 -> {
                valueStr = UnitConversionUtil.getValueByWeightUnit(
                    this,
                    data.toDouble(),
                    weightUnit,
                    true
                )
            }
            else -> {
                valueStr = "${data.toDouble().toInt()}"
            }
        }

        dataView.setItemValue(valueStr)
    }

    /**
     * Builds twelve pages, one per indicator, and opens the dialog at position. The dialog also
     * receives the entity and the user so it can present their values.
     */
    private fun showIndicatorDialog(
        fragmentManager: FragmentManager,
        position: Int,
        value: ScaleHistoryDetailEntity
    ) {
        val list = arrayListOf<Fragment>()

        // iconArray and nameArray are paired by index and must keep the same length and order as
        // the positions used in onClick.
        val iconArray = intArrayOf(
            R.drawable.scale_history_pop_bmi,
            R.drawable.scale_history_pop_protein,
            R.drawable.scale_history_pop_bodyfat,
            R.drawable.scale_history_pop_skeletalmuscles,
            R.drawable.scale_history_pop_visceralfat,
            R.drawable.scale_history_pop_bodywater,
            R.drawable.scale_history_pop_musclemass,
            R.drawable.scale_history_pop_bonemass,
            R.drawable.scale_history_pop_bmr,
            R.drawable.scale_history_pop_metabolivage,
            R.drawable.scale_history_pop_subcutaneousfat,
            R.drawable.scale_history_pop_fatfreebodyweight
        )
        val nameArray = intArrayOf(
            R.string.scale_history_list_bmi,
            R.string.scale_history_list_protein,
            R.string.scale_history_list_body_fat,
            R.string.scale_history_list_skeletal_muscle,
            R.string.scale_history_list_visceral_fat,
            R.string.scale_history_list_body_water,
            R.string.scale_history_list_muscle_mass,
            R.string.scale_history_list_bone_mass,
            R.string.scale_history_list_bmr,
            R.string.scale_history_list_merabolic_age,
            R.string.scale_history_list_subcutaneous_fat,
            R.string.scale_history_list_fat_free_body_weight
        )

        for (i in iconArray.indices) {
            val fragmentIndicatorDetail = FragmentIndicatorDetail(iconArray[i], nameArray[i])
            list.add(fragmentIndicatorDetail)
        }

        val indicatorDetailDialog = IndicatorDetailDialog(list, position, value, user)
        // "tag" is the FragmentManager tag under which the dialog is added.
        indicatorDetailDialog.show(fragmentManager, "tag")
    }

    /**
     * Returns "--" for any value that parses to zero and the input unchanged otherwise; throws
     * NumberFormatException on non-numeric text.
     */
    fun getValidValue(string: String): String {
        return if (string.toDouble() == 0.0) {
            "--"
        } else {
            string
        }
    }

    /**
     * Converts the weight using the unit from the QNBleApi configuration, not user.weightUnit, and
     * returns the SDK's formatted text.
     */
    private fun initWeight(weight: Double): String {
        val bleApi: QNBleApi = QNBleApi.getInstance(this)
        val config: QNConfig = bleApi.getConfig()
        return bleApi.convertWeightWithTargetUnit(
            weight,
            config.unit
        )
    }

}
