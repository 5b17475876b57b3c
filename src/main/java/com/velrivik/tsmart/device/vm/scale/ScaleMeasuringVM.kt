/*
 * Drives a scale measuring screen through three LiveData channels: timed animation steps, the
 * result of uploading a measurement, and a signal that the upload failed. It also works out an age
 * in whole years from a birthday. The methods do not depend on each other's call order. The
 * animation runs on its own background coroutine, and the upload relies on HttpManage and
 * HttpUICallback.
 */
package com.velrivik.tsmart.device.vm.scale

import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.net.HttpManage
import com.velrivik.base.net.entity.ScaleHistoryDetailEntity
import com.velrivik.lib.httplib.http.IHttpBaseTask

import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ScaleMeasuringVM : BaseViewModel() {
    /**
     * Receives the step numbers 1 to 6 from playAnimation.
     */
    val playAnimationLiveData: MutableLiveData<Int> = MutableLiveData()
    val saveMeasureDataLiveData: MutableLiveData<JsonObject> = MutableLiveData()
    /**
     * Gets null when an upload fails, so its value carries no error details.
     */
    val saveDataFailedLiveData: MutableLiveData<JsonObject> = MutableLiveData()


    /**
     * Posts 1 to 6 on an IO thread, 500 ms apart, about 2.5 s in all. Each call starts a separate
     * coroutine, so calls made close together interleave their steps.
     */
    fun playAnimation() {
        GlobalScope.launch(Dispatchers.IO) {
            playAnimationLiveData.postValue(1)
            Thread.sleep(500)
            playAnimationLiveData.postValue(2)
            Thread.sleep(500)
            playAnimationLiveData.postValue(3)
            Thread.sleep(500)
            playAnimationLiveData.postValue(4)
            Thread.sleep(500)
            playAnimationLiveData.postValue(5)
            Thread.sleep(500)
            playAnimationLiveData.postValue(6)
        }
    }

    fun uploadData(entity: ScaleHistoryDetailEntity) {
        // Success is handled by HttpUICallback, which is given saveMeasureDataLiveData; only
        // failure gets extra handling here.
        HttpManage.saveMeasureData(entity, object : HttpUICallback<JsonObject>(saveMeasureDataLiveData) {
            override fun onFailure(task: IHttpBaseTask, code: Int, msg: String) {
                super.onFailure(task, code, msg)
                saveDataFailedLiveData.postValue(null)
            }
        })
    }

    /**
     * Returns 0 for a null birthday. A birthday in a later year than now gives a negative result.
     */
    fun getAgeToDay(birthday: Date?): Int {
        if (null == birthday) {
            return 0
        }
        var cal: Calendar = Calendar.getInstance()
        cal.time = Date()
        var currYear: Int = cal.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based. Adding 1 to both the current and the birth month leaves
        // their comparison unchanged.
        var currMonth: Int = cal.get(Calendar.MONTH) + 1
        var currDay: Int = cal.get(Calendar.DAY_OF_MONTH)

        cal.time = birthday
        var birthYear: Int = cal.get(Calendar.YEAR)
        var birthMonth: Int = cal.get(Calendar.MONTH) + 1
        var birthDay: Int = cal.get(Calendar.DAY_OF_MONTH)

        // Starts one year short and adds that year back once this year's birthday has been
        // reached. Example: someone born on the 15th of June thirty years ago is 29 on the 14th of
        // June and 30 on the 15th.
        var age = currYear - birthYear - 1
        if (currMonth > birthMonth || currMonth == birthMonth && currDay >= birthDay) {
            age++
        }
        Log.i("UserLog", "计算的年龄为:$age;当前时间为:${System.currentTimeMillis()};生日为:${birthday.time}")
        return age
    }
}
