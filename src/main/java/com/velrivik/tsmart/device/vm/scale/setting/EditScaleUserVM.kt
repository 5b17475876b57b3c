/*
 * Sends add, edit and delete requests for a scale user and uploads an avatar. Each request reports
 * through its own LiveData and passes getLoadingShow() to its callback. Edits reach the same
 * HttpManage call either from a ready-made field map or from a ScaleUserEntity turned into one.
 * getAgeToDay is a local calculation of whole years from a birthday up to today.
 */
package com.velrivik.tsmart.device.vm.scale.setting

import android.text.TextUtils
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseChoosePictureVM
import com.velrivik.base.HttpUICallback
import com.velrivik.base.net.HttpManage
import com.velrivik.base.net.entity.ScaleUserEntity

import java.io.File
import java.util.Calendar
import java.util.Date

class EditScaleUserVM : BaseChoosePictureVM() {

    //添加用户成功返回数据
    val addUserResultLiveData = MutableLiveData<JsonObject?>()

    //编辑用户返回数据
    val editUserResultLiveData = MutableLiveData<JsonObject?>()

    //删除用户返回数据
    val deleteUserResultLiveData = MutableLiveData<JsonObject?>()

    //上传成功后返回出当前图片url
    val uploadFileResultLiveData = MutableLiveData<JsonObject?>()

    /**
     * 更新
     *
     * @param userId
     * @param data
     */
    fun updateScaleUser(userId: String, data: Map<String, Any>) {
        HttpManage.updateScaleUser(userId, data, object : HttpUICallback<JsonObject>(
            editUserResultLiveData, getLoadingShow()
        ) {

        })
    }

    /**
     * Builds the update map from the entity. headUrl is left out of the request when it is null or
     * empty, while every other listed field is always sent.
     */
    fun updateScaleUser(user: ScaleUserEntity) {
        val map = hashMapOf<String, Any>()
        map["userId"] = user.userId
        map["nickname"] = user.nickname
        if (!TextUtils.isEmpty(user.headUrl)) {
            map["headUrl"] = user.headUrl
        }
        map["gender"] = user.gender
        map["email"] = user.email
        map["birthday"] = user.birthday
        map["height"] = user.height
        map["heightUnit"] = user.heightUnit
        map["athleteMode"] = user.athleteMode
        HttpManage.updateScaleUser(user.userId, map, object : HttpUICallback<JsonObject>(
            editUserResultLiveData, getLoadingShow()
        ) {

        })
    }

    /**
     * 新增
     *
     * @param user
     */
    fun addScaleUser(user: ScaleUserEntity) {
        // The fields are passed by position, so their order must match the parameters of
        // HttpManage.addScaleUser.
        HttpManage.addScaleUser(
            user.nickname,
            user.headUrl,
            user.gender,
            user.email,
            user.birthday,
            user.height,
            user.heightUnit,
            user.athleteMode,
            user.primaryUser,
            user.deviceId,
            object : HttpUICallback<JsonObject>(
                addUserResultLiveData, getLoadingShow()
            ) {

            })
    }

    /**
     * 删除
     *
     * @param userId
     */
    fun deleteScaleUser(userId: String) {
        HttpManage.deleteScaleMember(userId, object : HttpUICallback<JsonObject>(
            deleteUserResultLiveData, getLoadingShow()
        ) {

        })
    }

    /**
     * 上传头像
     *
     * @param imgPath
     */
    fun uploadImage(imgPath: String) {
        // The path is wrapped as a File without checking that it exists.
        val file = File(imgPath)
        HttpManage.uploadScaleUserAvatar(file, object : HttpUICallback<JsonObject?>(
            uploadFileResultLiveData,
            getLoadingShow()
        ) {

        })
    }

    /**
     * 根据当前日期和生日获取年龄
     *
     * @param birthday
     */
    fun getAgeToDay(birthday: Date?): Int {
        // A null birthday returns 0 instead of an age.
        if (birthday == null) return 0
        var age: Int

        // One Calendar in the default time zone reads today's fields first and is then reused for
        // the birthday.
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = Date()
        val nowYear: Int = calendar.get(Calendar.YEAR)
        val nowMonth: Int = calendar.get(Calendar.MONTH) + 1
        val nowDay: Int = calendar.get(Calendar.DAY_OF_MONTH)

        calendar.time = birthday
        val birthYear: Int = calendar.get(Calendar.YEAR)
        val birthMonth: Int = calendar.get(Calendar.MONTH) + 1
        val birthDay: Int = calendar.get(Calendar.DAY_OF_MONTH)

        // 先按今年未过生日计算，已过生日再加一
        age = nowYear - birthYear - 1
        // For example, a birthday of 15 June 2000 with today being 10 June 2024 gives 2024 - 2000
        // - 1 = 23. The month is equal but 10 < 15, so it stays 23; from 15 June it becomes 24.
        // Both months get the same +1, so the comparison is unaffected.
        age = if (nowMonth > birthMonth || nowMonth == birthMonth && nowDay >= birthDay)
            age + 1
        else
            age

        Log.i("UserLog", "计算的年龄为:" + age + ";当前时间为:" + System.currentTimeMillis() + ";生日为:" + birthday.time)
        return age
    }

}
