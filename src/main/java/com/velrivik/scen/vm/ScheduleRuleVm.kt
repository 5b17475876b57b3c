/*
 * Holds the schedule-rule screen's server calls and publishes each result through its own LiveData
 * field, which the UI observes. Each public method starts one asynchronous request through
 * HttpManage with an anonymous callback, and that callback only writes its matching field, so the
 * methods share no state beyond these fields and need no call order. The failure handlers all
 * follow the same pattern: code -2 and the no-network code show fixed toasts, code 200302 shows
 * nothing, and any other code shows the server message. Some methods also publish false or hide
 * the loading state on failure, while others leave their field unchanged, so observers of those
 * fields only hear about success.
 */
package com.velrivik.scen.vm

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.constant.Constant
import com.velrivik.base.entity.DiyEffectEntity
import com.velrivik.base.net.HttpManage
import com.velrivik.base.net.entity.Action
import com.velrivik.base.net.entity.DiyEntity
import com.velrivik.base.net.entity.DiyEntityItem
import com.velrivik.base.net.entity.RgbicDiyEntity
import com.velrivik.base.net.entity.RulesIDBean
import com.velrivik.base.net.entity.SceneLabelEntity
import com.velrivik.base.net.entity.ScheduleDetailEntity
import com.velrivik.base.net.entity.TimerIDBean
import com.velrivik.base.utils.ErrorDes
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.httplib.manager.HttpRequestManager
import com.velrivik.tsmart.GsonTypeAdapter
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.ITBUser
import com.velrivik.tsmart.interfaces.TSmartApi

import java.util.ArrayList
import java.util.TimeZone

class ScheduleRuleVm : BaseViewModel() {

    /**
     * 编辑定时规则
     */
    var editRuleValue = MutableLiveData<String>()
    /**
     * 获取定时规则详情
     */
    var ruleDetailValue = MutableLiveData<ScheduleDetailEntity>()
    /**
     * 修改定时规则启用状态
     */
    var enableValue = MutableLiveData<Boolean>()
    /**
     * 删除定时规则
     */
    var deletValue = MutableLiveData<Boolean>()
    /**
     * 预览定时下发
     */
    var previewValue = MutableLiveData<Boolean>()
    /**
     * 编辑时间点
     */
    var editTimePointValue = MutableLiveData<String>()
    /**
     * 删除时间点
     */
    var deleteTimePointValue = MutableLiveData<Boolean>()
    /**
     * 修改重复模式
     */
    var updateRepeatValue = MutableLiveData<Boolean>()
    /**
     * 自定义效果
     */
    var diyValueEntity = MutableLiveData<List<DiyEffectEntity>>()

    /**
     * These two lists are never assigned in this class; getSceneList and getRgbicDiyData pass them
     * to HttpUICallback, which receives the responses for them.
     */
    var rgbicSceneEntity = MutableLiveData<List<SceneLabelEntity>>()
    var rgbicDiyEntity = MutableLiveData<List<RgbicDiyEntity>>()
    /**
     * 编辑定时规则
     * @param sceneID
     * @param sceneName
     * @param sceneType
     */
    fun editRule(sceneID:String,sceneName:String,sceneType:Int)
    {
        // The rule is saved under the family id held in Constant.FAMILYID. On success only the
        // returned scene id is published, not the whole RulesIDBean.
        HttpManage.editRule(sceneID,Constant.FAMILYID,sceneName,sceneType,object :HttpFormatCallback<RulesIDBean>(){
            override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) {
                when (code) {
                    -2 -> {
                        showToast(ErrorDes.connectTimeOut())
                    }
                    HttpRequestManager.ERROR_NO_NETWORK -> {
                        showToast(ErrorDes.getNoNetWork())
                    }
                    // Code 200302 matches this empty branch, so it is kept out of the else branch
                    // and no toast is shown for it.
                    200302->{

                    }
                    else -> showToast(message.toString())
                }
            }

            override fun onSuccess(task: IHttpBaseTask?, result: RulesIDBean) {
                editRuleValue.value = result.sceneId
            }
        })
    }

    /**
     * 修改定时规则启用状态
     * @param sceneId
     * @param enable
     */
    fun switchRule(sceneId:String,enable:Int)
    {
        HttpManage.switchRules(sceneId,enable,object :HttpFormatCallback<JsonObject?>(){
            override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) {
                when (code) {
                    -2 -> {
                        showToast(ErrorDes.connectTimeOut())
                    }
                    HttpRequestManager.ERROR_NO_NETWORK -> {
                        showToast(ErrorDes.getNoNetWork())
                    }
                    200302->{

                    }
                    else -> showToast(message.toString())
                }
                // Every failure, including the silent 200302 case, ends by publishing false.
                // Observers of enableValue therefore get an answer for both outcomes, unlike
                // fields such as previewValue.
                enableValue.value = false
            }

            override fun onSuccess(task: IHttpBaseTask?, result: JsonObject?) {
                enableValue.value = true
            }
        })
    }
    /**
     * 删除定时规则
     * @param sceneId
     */
    fun deletRules(sceneId:String)
    {
        HttpManage.deleteSchedule(sceneId,object :HttpFormatCallback<JsonObject?>(){
            override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) {
                when (code) {
                    -2 -> {
                        showToast(ErrorDes.connectTimeOut())
                    }
                    HttpRequestManager.ERROR_NO_NETWORK -> {
                        showToast(ErrorDes.getNoNetWork())
                    }
                    200302->{

                    }
                    else -> showToast(message.toString())
                }
                // As in switchRule, the field is set to false after any toast, so deletValue
                // reports failure as well as success.
                deletValue.value = false
            }

            override fun onSuccess(task: IHttpBaseTask?, result: JsonObject?) {
                deletValue.value = true
            }
        })
    }
    /**
     * 获取定时规则详情
     * @param sceneId
     */
    fun getScheduleRuleDetail(sceneId:String)
    {
        HttpManage.getScheduleDetail(sceneId,object :HttpFormatCallback<ScheduleDetailEntity>(){
            override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) {
                when (code) {
                    -2 -> {
                        showToast(ErrorDes.connectTimeOut())
                    }
                    HttpRequestManager.ERROR_NO_NETWORK -> {
                        showToast(ErrorDes.getNoNetWork())
                    }
                    200302->{

                    }
                    else -> showToast(message.toString())
                }
            }

            override fun onSuccess(task: IHttpBaseTask?, result: ScheduleDetailEntity) {
                // The parsed entity is published as-is. The .value setter used here must run on
                // the main thread, unlike postValue in getDiyDatas.
                ruleDetailValue.value = result
            }
        })
    }
    /**
     * 预览定时时间点
     * @param timerId
     */
    fun previewTimePoint(timerId:String)
    {
        HttpManage.schedulePreViewTimePoint(timerId,object :HttpFormatCallback<JsonObject?>(){
            override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) {
                when (code) {
                    -2 -> {
                        showToast(ErrorDes.connectTimeOut())
                    }
                    HttpRequestManager.ERROR_NO_NETWORK -> {
                        showToast(ErrorDes.getNoNetWork())
                    }
                    200302->{

                    }
                    else -> showToast(message.toString())
                }

            }

            override fun onSuccess(task: IHttpBaseTask?, result: JsonObject?) {
                // Only success writes previewValue, always with true. A failed preview leaves the
                // previous value in place, so observers see nothing new.
                previewValue.value = true
            }
        })
    }
    /**
     * 编辑时间点
     * @param sceneId   场景id
     * @param time
     * @param sort
     * @param actionList
     */
    fun editTimePoint(timerId:String,sceneId:String,time:String,sort:Int,actionList:List<Action>)
    {
        // 时区偏移，单位为小时
        val offset: Int = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 / 3600
        // The loading indicator is turned on before the request. Both callbacks turn it off as
        // their last step, so it stays visible until a response or a failure arrives.
        showLoading(true)
        // The offset comes from the default zone at the current moment, so daylight saving time is
        // included. Integer division truncates it: UTC+8 gives 28,800,000 ms → 28800 s → 8, while
        // UTC+5:30 gives 19,800,000 ms → 19800 / 3600 → 5.
        HttpManage.scheduleEditTimePoint(timerId,sceneId,Constant.FAMILYID,time,sort,offset,actionList,object : HttpFormatCallback<TimerIDBean>(){
            override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) {
                when (code) {
                    -2 -> {
                        showToast(ErrorDes.connectTimeOut())
                    }
                    HttpRequestManager.ERROR_NO_NETWORK -> {
                        showToast(ErrorDes.getNoNetWork())
                    }
                    200302->{

                    }
                    else -> showToast(message.toString())
                }
                // The loading indicator is hidden after the toast in every failure branch,
                // including code 200302.
                showLoading(false)
            }

            // The result is nullable here. If no TimerIDBean arrives, editTimePointValue is set to
            // null rather than left unchanged.
            override fun onSuccess(task: IHttpBaseTask?, result: TimerIDBean?) {
                editTimePointValue.value = result?.timerId
                showLoading(false)
            }
        })
    }
    /**
     * 删除定时时间点
     * @param timerId
     */
    fun deleteTimePoint(timerId:String)
    {
        // deleteTimePointValue only ever receives true, and a failure only shows the toast.
        HttpManage.scheduleDeleteTimePoint(timerId,object :HttpFormatCallback<JsonObject?>(){
            override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) {
                when (code) {
                    -2 -> {
                        showToast(ErrorDes.connectTimeOut())
                    }
                    HttpRequestManager.ERROR_NO_NETWORK -> {
                        showToast(ErrorDes.getNoNetWork())
                    }
                    200302->{

                    }
                    else -> showToast(message.toString())
                }
            }

            override fun onSuccess(task: IHttpBaseTask?, result: JsonObject?) {
                deleteTimePointValue.value = true
            }
        })
    }
    /**
     * 修改定时重复
     * @param sceneId
     * @param repeatDay
     */
    fun updateRepeat(sceneId:String,repeatDay:String)
    {
        // repeatDay is forwarded unchanged as a string, so its format is whatever
        // HttpManage.scheduleUpdateRepeate expects. Only success updates updateRepeatValue.
        HttpManage.scheduleUpdateRepeate(sceneId,repeatDay,object :HttpFormatCallback<JsonObject?>(){
            override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) {
                when (code) {
                    -2 -> {
                        showToast(ErrorDes.connectTimeOut())
                    }
                    HttpRequestManager.ERROR_NO_NETWORK -> {
                        showToast(ErrorDes.getNoNetWork())
                    }
                    200302->{

                    }
                    else -> showToast(message.toString())
                }
            }

            override fun onSuccess(task: IHttpBaseTask?, result: JsonObject?) {
                updateRepeatValue.value = true
            }
        })
    }
    /**
     * 获取自定义列表
     */
    fun getDiyDatas(sceneId: String) {
        // The logged-in user is looked up at call time, and its userId is sent together with the
        // fixed arguments 1 and 10.
        val user: ITBUser = TSmartApi.TSmartUser().loginUser()
        HttpManage.getDiyList(user.userId,1,10,object : HttpFormatCallback<DiyEntity>(){

            override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) {
                when (code) {
                    -2 -> {
                        showToast(ErrorDes.connectTimeOut())
                    }
                    HttpRequestManager.ERROR_NO_NETWORK -> {
                        showToast(ErrorDes.getNoNetWork())
                    }
                    200302->{

                    }
                    else -> showToast(message.toString())
                }
            }

            override fun onSuccess(task: IHttpBaseTask?, result: DiyEntity) {
                val diyList: ArrayList<DiyEffectEntity> = ArrayList<DiyEffectEntity>()
                // Each server row is copied into a new DiyEffectEntity, keeping the order of
                // result.rows.
                for(item:DiyEntityItem in result.rows){
                    val entity: DiyEffectEntity = DiyEffectEntity()
                    entity.speed = item.speed
                    entity.id = item.id
                    // The comma-separated color string is lowercased and then split, for example
                    // "FF0000,00FF00" becomes ["ff0000", "00ff00"]. Spaces around the commas are
                    // not trimmed.
                    entity.colors = item.colorList.lowercase().split(",")
                    entity.name = item.styleName
                    entity.style = item.effects
                    diyList.add(entity)
                }
                // postValue may be called from any thread and is delivered on the main thread
                // later. Here it publishes the whole converted list at once.
                diyValueEntity.postValue(diyList)
            }

        })
    }
    /**
     * 获取rgbic场景列表
     */
    fun getSceneList() {
        // HttpUICallback is given rgbicSceneEntity and fills it with the scene list. The override
        // only adds hiding the loading state before the base failure handling runs. This method
        // never turns loading on itself.
        HttpManage.getSceneEffectList(null, null, 1, object : HttpUICallback<List<SceneLabelEntity>>(rgbicSceneEntity,null){
            override fun onFailure(iHttpBaseTask: IHttpBaseTask, code: Int, error: String) {
                showLoading(false)
                super.onFailure(iHttpBaseTask, code, error)
            }
        })
    }
    /**
     * 获取rgbic自定义列表
     */
    fun getRgbicDiyData() {
        val user: ITBUser = TSmartApi.TSmartUser().loginUser()
        // This uses the same pattern as getSceneList, with the current user's id. The list of
        // RgbicDiyEntity goes into rgbicDiyEntity through HttpUICallback, and a failure hides
        // loading before passing on to super.
        HttpManage.queryRgbicDiyList(user.userId, object : HttpUICallback<List<RgbicDiyEntity>>(rgbicDiyEntity,null){
            override fun onFailure(iHttpBaseTask: IHttpBaseTask, code: Int, error: String) {
                showLoading(false)
                super.onFailure(iHttpBaseTask, code, error)
            }
        })
    }

    /**
     * The property starts as null and is then replaced in init. Kotlin runs property initializers
     * and init blocks in declaration order, so this line must stay above the init block.
     */
    var mgson: Gson? = null

    init {
        mgson = buildGson()
    }

    /**
     * GsonTypeAdapter.FACTORY is registered, so any parsing done with mgson goes through that
     * factory's adapters. Apart from that, the builder keeps Gson's default settings.
     */
    private fun buildGson(): Gson {
        val builder: GsonBuilder = GsonBuilder()
        return builder.registerTypeAdapterFactory(GsonTypeAdapter.FACTORY).create()
    }

}
