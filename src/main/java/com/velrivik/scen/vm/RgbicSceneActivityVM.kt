/*
 * Builds device attribute lists for lighting scenes and DIY effects. getSceneList fetches effect
 * labels, caches them, and flattens every effect into name/number pairs for display.
 * getSceneDetail needs that cache to map an effect number to its id, loads the detail from the
 * network (or from the local device database on failure), and hands it to getSceneAttributeList.
 * getSceneAttributeList encodes the detail as a hex string carried in attribute 20 and posts the
 * result, while getDiyAttributeList encodes a DIY entity the same way but returns the list
 * directly.
 */
package com.velrivik.scen.vm

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.db.DeviceDBManager
import com.velrivik.base.db.entity.RgbicSceneDetail
import com.velrivik.base.net.HttpManage
import com.velrivik.base.net.entity.RgbicDiyEntity
import com.velrivik.base.net.entity.SceneLabelEntity
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.lib.itv.Tools
import com.velrivik.scen.schedule.RuleSceneEntity

class RgbicSceneActivityVM : BaseViewModel() {


    /**
     * Holds the last successful label response. getSceneDetail searches only this list, so it
     * finds nothing until getSceneList has succeeded.
     */
    val sceneLabelEntityList = ArrayList<SceneLabelEntity>()
    val sceneListLiveData = MutableLiveData<List<RuleSceneEntity>>()
    val diyLiveData = MutableLiveData<List<RgbicDiyEntity>>()
    val attributeLiveData = MutableLiveData<List<TBAttribute>>()

    fun getSceneList(productId: String, version: String) {
        HttpManage.getSceneEffectList(
            productId,
            version,
            1,
            object : HttpUICallback<List<SceneLabelEntity>>(null, null) {
                override fun onSuccess(task: IHttpBaseTask, data: List<SceneLabelEntity>) {
                    super.onSuccess(task, data)
                    // Clearing before addAll makes a repeated call replace the cache instead of
                    // appending duplicate labels.
                    sceneLabelEntityList.clear()
                    sceneLabelEntityList.addAll(data)
                    // The flattened list follows label order, then effect order within each label,
                    // so each effect becomes one entry.
                    val list = ArrayList<RuleSceneEntity>()
                    for (sceneLabelEntity in data) {
                        sceneLabelEntity.effectArr.forEach {
                            val ruleSceneEntity = RuleSceneEntity()
                            ruleSceneEntity.name = it.effectName
                            ruleSceneEntity.value = it.effectNumber
                            list.add(ruleSceneEntity)
                        }

                    }
                    // postValue is used because the callback is not assumed to run on the main
                    // thread.
                    sceneListLiveData.postValue(list)
                }
            }
        )
    }

    fun getSceneDetail(number: Int) {
        getLoadingShow().postValue(true)
        var sceneId: String? = null
        // The loop never breaks, so if two effects share a number, the last match in the cached
        // order supplies the id.
        for (sceneLabelEntity in sceneLabelEntityList) {
            for (bean in sceneLabelEntity.effectArr) {
                if (bean.effectNumber == number) {
                    sceneId = bean.effectId
                }
            }
        }

        // An unknown number, or an empty cache, hides the loading indicator and posts nothing.
        if (sceneId == null) {
            getLoadingShow().postValue(false)
            return
        }
        HttpManage.getEffectDetail(sceneId!!, object : HttpUICallback<String>(null, null) {
            override fun onSuccess(task: IHttpBaseTask, data: String) {
                getLoadingShow().postValue(false)
                // The response body is a JSON array string parsed into the detail list.
                val list: List<RgbicSceneDetail> = Gson().fromJson(
                    data,
                    object : TypeToken<List<RgbicSceneDetail>>() {}.type
                )
                getSceneAttributeList(list, number)
            }

            override fun onFailure(task: IHttpBaseTask, code: Int, errMsg: String) {
                getLoadingShow().postValue(false)
                // On network failure the detail is looked up locally by the same id. If that
                // returns null, nothing is posted, but loading is already hidden.
                val sceneDetailList = DeviceDBManager.getInstance().getSceneDetail(sceneId)
                sceneDetailList?.let {
                    getSceneAttributeList(it, number)
                }
            }
        })

    }

    fun getSceneAttributeList(
        sceneDetails: List<RgbicSceneDetail>,
        number: Int
    ) {
        // Every numeric field is written as exactly two hex digits by prefixing "00" and keeping
        // the last two characters. For example, 300 (0x12c) keeps only "2c".
        val millet = StringBuilder()
        // The leading byte is the segment count, except that a single detail is written as 0. For
        // example, 1 detail gives "00" and 3 details give "03".
        millet.append(("00" + (if (sceneDetails.size == 1) 0 else sceneDetails.size).toString(16))
            .takeLast(2))

        for (bean in sceneDetails) {
            // Speed is truncated to an int before hex formatting. For example, 15.7 gives "0f".
            val speed =
                ("00" + bean.speed.toInt().toString(16)).takeLast(2)
            val styleNumber =
                ("00" + bean.styleNumber.toString(16)).takeLast(2)
            val styleEffectNumber =
                ("00" + bean.styleEffectNumber.toString(16)).takeLast(2)
            millet.append(speed + styleNumber + styleEffectNumber)

            // Blank entries are dropped, so "#FF0000,,#00FF00," yields two colors and a count byte
            // of "02".
            val colorList = bean.colorList.split(",").filter {
                it.isNotBlank()
            }
            millet.append(("00" + colorList.size.toString(16)).takeLast(2))
            // Each color takes eight hex digits: "#FF0000" becomes "00FF0000", and the literal
            // "null" (any case) becomes eight zeros.
            colorList.forEach {
                millet.append(
                    if (it.equals("null", true))
                        "00000000" else ("00" + it.replace(
                        "#",
                        ""
                    )).takeLast(8)
                )

            }

            // A missing second color list is still encoded, as a zero count byte.
            if (bean.color2List != null) {
                val color2List = bean.color2List.split(",").filter {
                    it.isNotBlank()
                }
                millet.append(("00" + color2List.size.toString(16)).takeLast(2))

                color2List.forEach {
                    millet.append(
                        if (it.equals("null", true)) "00000000"
                        else
                            (("00" + it.replace(
                                "#",
                                ""
                            )).takeLast(8))
                    )

                }
            } else {
                millet.append("00")
            }
        }
        // The posted list is, in order, the switch on (id 1), mode 3 (id 2), the packed effect
        // bytes (id 20) and the chosen effect number (id 22).
        var list = ArrayList<TBAttribute>()
        val switchAttr = TBAttribute.newTBAttribute(
            1,
            DataTypeEnum.BOOL,
            true
        )
        val modeAttr =
            TBAttribute.newByteAttribute(2, 3)
        val attr20: TBAttribute = TBAttribute.newByteArrayAttribute(
            20,
            Tools.hexStringToBytes(
                millet.toString()
            )
        )
        list.add(switchAttr)
        list.add(modeAttr)
        list.add(attr20)
        list.add(TBAttribute.newIntAttribute(22, number))
        attributeLiveData.postValue(list)
    }

    /**
     * Encodes a DIY effect with mode 4 instead of 3 and without attribute 22. Any exception while
     * encoding returns null instead of a partial list.
     */
    fun getDiyAttributeList(diyData: RgbicDiyEntity): ArrayList<TBAttribute>? {
        try {
            val list = ArrayList<TBAttribute>()
            val switchAttr = TBAttribute.newTBAttribute(
                1,
                DataTypeEnum.BOOL,
                true
            )
            val modeAttr =
                TBAttribute.newByteAttribute(2, 4)
            list.add(switchAttr)
            list.add(modeAttr)

            val millet = StringBuilder()
            // With no combos, the header is "00", followed by one segment built from the entity's
            // own fields and a trailing "00" for an empty second color list.
            if (diyData.comboDto == null || diyData.comboDto.size == 0) {
                millet.append("00")
                //拼接颜色
                val speed =
                    ("00" + diyData.speed.toString(16)).takeLast(2)
                val styleNumber =
                    ("00" + diyData.styleNumber.toInt().toString(16)).takeLast(2)
                val effectNumber =
                    ("00" + diyData.effectNumber.toInt().toString(16)).takeLast(2)
                millet.append(speed + styleNumber + effectNumber)

                val colorList = diyData.colorList.split(",").filter {
                    it.isNotBlank()
                }
                millet.append(("00" + colorList.size.toString(16)).takeLast(2))
                colorList.forEach {
                    millet.append(
                        if (it.equals("null", true))
                            "00000000" else ("00" + it.replace(
                            "#",
                            ""
                        )).takeLast(8)
                    )

                }
                millet.append("00")
            } else {

                // With combos, the header uses the same rule as scene details: one combo is
                // written as 0, and otherwise the count.
                millet.append(
                    ("00" + (if (diyData.comboDto.size == 1) 0 else diyData.comboDto.size).toString(
                        16
                    )).takeLast(2)
                )
                //每个组合一组拼接
                for (item in diyData.comboDto) {
                    //速度、样式、效果
                    val speed =
                        ("00" + diyData.speed.toString(16)).takeLast(2)
                    val styleNumber =
                        ("00" + item.styleNumber.toInt().toString(16)).takeLast(2)
                    val effectNumber =
                        ("00" + item.effectNumber.toInt().toString(16)).takeLast(2)
                    millet.append(speed + styleNumber + effectNumber)

                    //颜色长度
                    val colorList = diyData.colorList.split(",").filter {
                        it.isNotBlank()
                    }
                    millet.append(("00" + colorList.size.toString(16)).takeLast(2))

                    //颜色
                    colorList.forEach {
                        millet.append(
                            if (it.equals("null", true))
                                "00000000" else ("00" + it.replace(
                                "#",
                                ""
                            )).takeLast(8)
                        )

                    }
                    // Each combo segment ends with a zero second-color count.
                    millet.append("00")
                }

            }
            // The concatenated hex string becomes the byte payload of attribute 20, after the
            // switch and mode attributes.
            val attr20: TBAttribute = TBAttribute.newByteArrayAttribute(
                20,
                Tools.hexStringToBytes(
                    millet.toString()
                )
            )
            list.add(attr20)
            return list
        } catch (e: Exception) {
            // The error is only printed, so a caller can tell failure apart only by the null
            // return.
            e.printStackTrace()
        }
        return null
    }

}
