/*
 * Loads scale history for a device and user over a trailing window and reshapes it into per-metric
 * series for a trend chart. getTrendList picks the window and requests the data. On success it
 * rebuilds mXAxisList from the response dates and then calls sortData, which reads that list. This
 * order matters because sortData emits one point per axis entry. The raw response goes to liveData
 * through HttpUICallback, and the chart series go to trendLiveData, which gets null on failure.
 */
package com.velrivik.tsmart.device.vm.scale.history

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.net.HttpManage
import com.velrivik.base.net.entity.ScaleHistoryTrendEntity
import com.velrivik.base.utils.BaseUtil
import com.velrivik.lib.httplib.http.IHttpBaseTask

class BaseTrendVM : BaseViewModel() {
    val liveData: MutableLiveData<List<ScaleHistoryTrendEntity>> = MutableLiveData()
    /**
     * Maps a series name such as "weight" or "date" to values that line up, index by index, with
     * mXAxisList.
     */
    var trendLiveData: MutableLiveData<MutableMap<String, ArrayList<Any>>> = MutableLiveData()
    /**
     * The x-axis dates. They are rebuilt on each successful response, and sortData depends on
     * them.
     */
    var mXAxisList: ArrayList<String> = arrayListOf()

    val strPattern = "yyyy-MM-dd"

    fun getTrendList(
        deviceId: String,
        userId: String?,
        type: Int
    ) {
        val now = BaseUtil.formatTime2Str(System.currentTimeMillis(), strPattern)
        // Type 0 goes back 6 days, type 1 goes back 29, and any other type goes back 364. Counting
        // today, the window spans 7, 30 or 365 days.
        val days = when (type) {
            0 -> {
                6
            }
            1 -> {
                29
            }
            else -> {
                364
            }
        }
        // For type 0: 24 * 60 * 60 * 1000 * 6 = 518,400,000 ms, which is six days before now,
        // formatted as a date string.
        val startTime =
            BaseUtil.formatTime2Str(System.currentTimeMillis() - 24 * 60 * 60 * 1000L * days, strPattern)
        HttpManage.queryHistoryTrend(deviceId,userId, startTime, now,
            object : HttpUICallback<List<ScaleHistoryTrendEntity>>(liveData) {
                override fun onSuccess(task: IHttpBaseTask, t: List<ScaleHistoryTrendEntity>) {
                    super.onSuccess(task, t)
                    // Cleared first so the axis holds only this response. It gets one entry per
                    // distinct date, in first-seen order.
                    mXAxisList.clear()
                    t?.let {
                        for (item in it) {
                            if (!mXAxisList.contains(item.date)) {
                                mXAxisList.add(item.date)
                            }
                        }
                        trendLiveData.postValue(sortData(it))
                    }
                }

                override fun onFailure(task: IHttpBaseTask, code: Int, msg: String) {
                    super.onFailure(task, code, msg)
                    // Observers get null instead of a map, so they must handle a missing result.
                    trendLiveData.postValue(null)
                }
            })
    }


    /**
     * Groups items by date in first-seen order, then emits one entry per mXAxisList entry, taking
     * that date's last item. Two items on one date give one entry, the later item.
     */
    private fun sortData(datas: List<ScaleHistoryTrendEntity>): MutableMap<String, ArrayList<Any>> {
        val map = linkedMapOf<String, ArrayList<Any>>()
        datas?.let {
            for (item in it) {
                if (null != map[item.date]) {
                    map[item.date]?.add(item)
                } else {
                    var list = arrayListOf<Any>()
                    list.add(item)
                    map[item.date] = list
                }
            }
        }

        // Holds one entity per axis date, in axis order.
        var result = arrayListOf<Any>()
        mXAxisList.forEach {
            // Keep the last measurement of each date; dates without data get a "-1" placeholder
            map[it]?.let { list ->
                result.add(list[list.lastIndex])
            }?: run{
                val entity = ScaleHistoryTrendEntity()
                entity.weight = "-1"
                entity.bodyFat = "-1"
                entity.bmi = "-1"
                entity.visceralFat = "-1"
                entity.bodyWater = "-1"
                entity.muscleMass = "-1"
                entity.boneMass = "-1"
                entity.bmr = "-1"
                entity.metabolivAge = "-1"
                result.add(entity)
            }

        }

        // Every series below is filled in the same loop. All the lists therefore have the same
        // length as result, and index i in each one refers to the same date.
        val trendMap = linkedMapOf<String, ArrayList<Any>>()
        val mDates = arrayListOf<Any>()
        val mWeight = arrayListOf<Any>()
        val mBmi = arrayListOf<Any>()
        val mProtein = arrayListOf<Any>()
        val mBodyFat = arrayListOf<Any>()
        val mSkeletalMuscle = arrayListOf<Any>()
        val mVisceralFat = arrayListOf<Any>()
        val mBodyWater = arrayListOf<Any>()
        val mMuscleMass = arrayListOf<Any>()
        val mBoneMass = arrayListOf<Any>()
        val mBmr = arrayListOf<Any>()
        val mAge = arrayListOf<Any>()
        val mSubcutaneousFat = arrayListOf<Any>()
        val mFatFreeBodyWeight = arrayListOf<Any>()
        result?.let {
            // The cast holds because result contains only ScaleHistoryTrendEntity objects. toFloat
            // throws NumberFormatException if a required field is not numeric. Placeholder
            // entities parse to -1f.
            for (item in it as ArrayList<ScaleHistoryTrendEntity>) {
                mDates?.add(item.date)
                mWeight?.add(item.weight.toFloat())
                mBodyFat?.add(item.bodyFat.toFloat())
                mBmi?.add(item.bmi.toFloat())
                mVisceralFat?.add(item.visceralFat.toFloat())
                mBodyWater?.add(item.bodyWater.toFloat())
                mMuscleMass?.add(item.muscleMass.toFloat())
                mBoneMass?.add(item.boneMass.toFloat())
                mBmr?.add(item.bmr.toFloat())
                mAge?.add(item.metabolivAge.toFloat())

                // These four fields may be null or empty, and TextUtils.isEmpty covers both cases.
                // When they are, 0f is used so that every list keeps the same length.
                if (!TextUtils.isEmpty(item.protein)) {
                    mProtein?.add(item.protein.toFloat())
                } else {
                    mProtein?.add(0f)
                }

                if (!TextUtils.isEmpty(item.skeletalMuscle)) {
                    mSkeletalMuscle?.add(item.skeletalMuscle.toFloat())
                } else {
                    mSkeletalMuscle?.add(0f)
                }

                if (!TextUtils.isEmpty(item.subcutaneousFat)) {
                    mSubcutaneousFat?.add(item.subcutaneousFat.toFloat())
                } else {
                    mSubcutaneousFat?.add(0f)
                }

                if (!TextUtils.isEmpty(item.fatFreeBodyWeight)) {
                    mFatFreeBodyWeight?.add(item.fatFreeBodyWeight.toFloat())
                } else {
                    mFatFreeBodyWeight?.add(0f)
                }
            }
        }
        // The keys are kept exactly as spelled here, mixed case included. Anything reading
        // trendLiveData must look them up by these same strings.
        trendMap["date"] = mDates
        trendMap["weight"] = mWeight
        trendMap["bodyfat"] = mBodyFat
        trendMap["bmi"] = mBmi
        trendMap["visceralfat"] = mVisceralFat
        trendMap["bodywater"] = mBodyWater
        trendMap["musclemass"] = mMuscleMass
        trendMap["bondemass"] = mBoneMass
        trendMap["bmr"] = mBmr
        trendMap["age"] = mAge
        trendMap["protein"] = mProtein
        trendMap["SkeletalMuscle"] = mSkeletalMuscle
        trendMap["SubcutaneousFat"] = mSubcutaneousFat
        trendMap["FatFreeBodyWeight"] = mFatFreeBodyWeight
        return trendMap
    }
}
