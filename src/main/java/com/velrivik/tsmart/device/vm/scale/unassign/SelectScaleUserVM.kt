/*
 * Turns a chosen scale user plus a list of unassigned weight readings into saved measurement
 * records. The weigh-scale SDK rebuilds each reading for that user's profile, the body data it
 * generates becomes ScaleHistoryDetailEntity objects, and these are uploaded in one batch. The
 * source readings are deleted only after that upload succeeds. The screen sees results through
 * userListLiveData, saveDataLiveData and the inherited loadingShow, and init must run before
 * saveData.
 */
package com.velrivik.tsmart.device.vm.scale.unassign

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.qn.device.constant.UserGoal
import com.qn.device.constant.UserShape
import com.qn.device.listener.QNResultCallback
import com.qn.device.out.QNBleApi
import com.qn.device.out.QNScaleData
import com.qn.device.out.QNScaleStoreData
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.net.HttpManage
import com.velrivik.base.net.entity.ScaleHistoryDetailEntity
import com.velrivik.base.net.entity.ScaleUserEntity
import com.velrivik.base.net.entity.UnassignedDataEntity
import com.velrivik.lib.httplib.http.IHttpBaseTask
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class SelectScaleUserVM : BaseViewModel() {

    /**
     * Filled by the HttpUICallback passed in queryScaleUserList with the users returned for the
     * given device.
     */
    val userListLiveData = MutableLiveData<List<ScaleUserEntity>>()
    /**
     * Gets true only when the batch upload and the later delete both succeed; gets false when
     * nothing was built or either request fails.
     */
    val saveDataLiveData = MutableLiveData<Boolean>()

    /**
     * Set only in init; calling saveData first throws UninitializedPropertyAccessException.
     */
    private lateinit var mQNBleApi: QNBleApi

    fun init(context: Context) {
        mQNBleApi = QNBleApi.getInstance(context)
    }

    //查询用户列表
    fun queryScaleUserList(deviceId: String) {
        // The empty object body keeps the base callback's behaviour, which is given both
        // userListLiveData and loadingShow.
        HttpManage.queryScaleUserList(deviceId,
            object : HttpUICallback<List<ScaleUserEntity>>(userListLiveData, loadingShow) {

            })
    }

    //保存数据
    fun saveData(
        deviceId: String, user: ScaleUserEntity, unassignedData: List<UnassignedDataEntity.UnassignedDataBean>
    ) {
        // Each exit path below posts false to loadingShow again, so the indicator does not stay
        // on.
        loadingShow.postValue(true)
        val scaleHistorys = ArrayList<ScaleHistoryDetailEntity>()
        val dataIds = ArrayList<String>()
        // Going through Double truncates the value, so a height of "172.6" becomes 172.
        val height: Int = user.height.toDouble().toInt()
        val sex: String = if (user.gender == 1) "male" else "female"
        val birthday: String = user.birthday
        val birth = birthday.split("-".toRegex()).toTypedArray()
        val date = Calendar.getInstance()
        // The month is zero-based in Calendar, hence the minus one: "1990-05-17" sets 1990, index
        // 4 (May), day 17. Hour and minute stay at the current time.
        date[birth[0].toInt(), birth[1].toInt() - 1] = birth[2].toInt()
        // The callback only logs, so a failed build does not stop the readings below from being
        // processed with qnUser.
        val qnUser = mQNBleApi.buildUser(user.userId, height, sex, date.time, user.athleteMode,
            UserShape.SHAPE_NONE,
            UserGoal.GOAL_NONE,
            0,
            object : QNResultCallback {
                override fun onResult(code: Int, msg: String?) {
                    Log.d("unassignedData","创建用户信息返回:$msg")
                    Log.i("unassignedData", user.toString())
                }
            })
        // Only the ids of items whose record is built go to deleteUnassignedData; an item skipped
        // on a nonzero code stays unassigned.
        unassignedData.forEach { data ->
            val qnScaleStoreData = QNScaleStoreData()
            // The user is attached before buildStoreData so that the generated body data is worked
            // out from this user's height, sex and birthday.
            qnScaleStoreData.user = qnUser
            qnScaleStoreData.buildStoreData(data.weight.toDouble(),
                Date(data.measureTime * 1000),
                data.mac,
                data.hmac,
                object : QNResultCallback {
                    override fun onResult(code: Int, msg: String?) {
                        Log.i("unassignedData","buildStoreData code=$code,msg=$msg")
                        if (code != 0) return
                        // Runs only after a zero code from buildStoreData.
                        val qnScaleData: QNScaleData = qnScaleStoreData.generateScaleData()
                        val scaleHistoryDetailEntity = ScaleHistoryDetailEntity()
                        scaleHistoryDetailEntity.deivceId = deviceId
                        scaleHistoryDetailEntity.userId = user.userId
                        // HALF_UP to one decimal place turns 70.25 into "70.3" and 70.24 into
                        // "70.2".
                        scaleHistoryDetailEntity.weight = BigDecimal(qnScaleData.weight).setScale(
                            1,
                            BigDecimal.ROUND_HALF_UP
                        ).toString()
                        //体脂率
                        scaleHistoryDetailEntity.bodyFat = qnScaleData.getItem(4)?.value?.toString() ?: run { null }
                        //BMI
                        scaleHistoryDetailEntity.bmi = qnScaleData.getItem(2)?.value?.toString() ?: run { null }
                        //内脏脂肪
                        scaleHistoryDetailEntity.visceralFat = qnScaleData.getItem(5)?.value?.toString() ?: run { null }
                        //水分
                        scaleHistoryDetailEntity.bodyWater = qnScaleData.getItem(6)?.value?.toString() ?: run { null }
                        //肌肉
                        scaleHistoryDetailEntity.muscleMass = qnScaleData.getItem(13)?.value?.toString() ?: run { null }
                        //骨量
                        scaleHistoryDetailEntity.boneMass = qnScaleData.getItem(8)?.value?.toString() ?: run { null }
                        //基础代谢
                        scaleHistoryDetailEntity.bmr = qnScaleData.getItem(9)?.value?.toString() ?: run { null }
                        //身体年龄
                        scaleHistoryDetailEntity.metabolivAge = qnScaleData.getItem(14)?.value?.toString() ?: run { null }
                        // measureTime is multiplied by 1000, turning seconds into milliseconds,
                        // and is formatted in the device's default time zone.
                        scaleHistoryDetailEntity.measureTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(data.measureTime * 1000)
                        scaleHistorys.add(scaleHistoryDetailEntity)
                        dataIds.add(data.id)
                    }
                })
        }
        // Looks at whatever records the callbacks have added by this point; with none, false is
        // posted and no request is sent.
        if (scaleHistorys.size == 0) {
            saveDataLiveData.postValue(false)
            loadingShow.postValue(false)
            return
        }
        // No LiveData is passed to the base callback, so both overrides post loading and the
        // result themselves.
        HttpManage.saveBatchMeasureData(scaleHistorys, object : HttpUICallback<JsonObject>(null) {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
                //保存成功后删除未分配数据
                HttpManage.deleteUnassignedData(
                    dataIds,
                    object : HttpUICallback<JsonObject>(null) {
                        // Success is reported only here, after the unassigned readings have also
                        // been removed.
                        override fun onSuccess(iHttpBaseTask: IHttpBaseTask, t: JsonObject) {
                            loadingShow.postValue(false)
                            saveDataLiveData.postValue(true)
                        }

                        override fun onFailure(iHttpBaseTask: IHttpBaseTask, code: Int, error: String) {
                            // The base failure handling runs first, and then the same false result
                            // as the outer failure is posted.
                            super.onFailure(iHttpBaseTask, code, error)
                            loadingShow.postValue(false)
                            saveDataLiveData.postValue(false)
                        }
                    })
            }

            // If the upload fails, deleteUnassignedData is never called, so every reading stays
            // unassigned.
            override fun onFailure(iHttpBaseTask: IHttpBaseTask, code: Int, error: String) {
                super.onFailure(iHttpBaseTask, code, error)
                loadingShow.postValue(false)
                saveDataLiveData.postValue(false)
            }
        })


    }
}
