/*
 * Shows a list of time points as groups: each group has a header with the time point's text and
 * two click targets, one child row per action, and an empty footer. Child rows load the device
 * image with Glide and turn the action's JSON value into a short label through getComandStr.
 * getComandStr parses that value with a Gson built once for the adapter. Scene and DIY names are
 * looked up in static lists on ScheduleSceneMainAcitivity, so those lists must be filled before
 * rows bind. Callers replace, append or remove time points through the data methods, and each of
 * those refreshes the whole list.
 */
package com.velrivik.scen.schedule

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.velrivik.base.entity.DiyEffectEntity
import com.velrivik.base.net.entity.Action
import com.velrivik.base.net.entity.TimePoint
import com.velrivik.base.views.polygonView.PolygonView
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.scen.R
import com.velrivik.tsmart.GsonTypeAdapter

class TimePointGroupAdapter : GroupedRecyclerViewAdapter {

    /**
     * Receives clicks from a group header. function is 1 for the preview view and 0 for the rest
     * of the header item, and position is the group index.
     */
    interface TimerPointItemClickListener{
        fun onClickAndFunction(function:Int,position: Int)
    }

    /**
     * Backing list of groups: a group's index is its index in this list, and its child count is
     * the size of its actionList.
     */
    internal var datas = mutableListOf<TimePoint>()
    private val mgson: Gson = buildGson()
    var mlistener: TimerPointItemClickListener? = null
    constructor(context: Context) : super(context)

    constructor(context: Context, datas: List<TimePoint>) : this(context) {
        this.datas = datas as MutableList<TimePoint>
    }

    override fun getGroupCount(): Int {
        return datas.size
    }

    /**
     * Every group has both a header and a footer, and the footer binds nothing.
     */
    override fun hasFooter(groupPosition: Int): Boolean {
        return true
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return datas[groupPosition].actionList.size
    }

    override fun getHeaderLayout(viewType: Int): Int {
        return R.layout.list_timer_point_header
    }

    override fun getFooterLayout(viewType: Int): Int {
        return R.layout.list_timer_point_footer
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.list_timer_point_content
    }

    override fun onBindHeaderViewHolder(holder: BaseViewHolder, groupPosition: Int) {
        // Only the ninth component of the time point is used, as the header's timer text.
        var (_, _, _, _, _, _, _, _, h) = datas[groupPosition]
        holder.get<TextView>(R.id.timer).text = h
        holder.get<View>(R.id.tv_preview).setOnClickListener {
            mlistener?.onClickAndFunction(1,groupPosition)
        }
        holder.get<View>(R.id.item_layout).setOnClickListener {
            mlistener?.onClickAndFunction(0,groupPosition)
        }
    }

    override fun onBindFooterViewHolder(holder: BaseViewHolder, groupPosition: Int) {

    }

    override fun onBindChildViewHolder(
        holder: BaseViewHolder,
        groupPosition: Int,
        childPosition: Int
    ) {
        // Only the action's value, device name and device image are used. A null value leaves the
        // action text empty.
        var (_, _, _, _, _, value, deviceName, deviceImage) = datas[groupPosition].actionList[childPosition] as Action
        Glide.with(mContext).load(deviceImage).into(holder.get<ImageView>(R.id.iv_device))
        holder.get<TextView>(R.id.tv_device_name).text = deviceName
        var comandStr : String? = null
        if (value!=null){
            comandStr = getComandStr(value)
        }
        if (comandStr!=null && comandStr.startsWith("Color")){
            holder.get<TextView>(R.id.tv_action)?.text = "Color："
            holder.get<PolygonView>(R.id.color).visibility = View.VISIBLE
            // A color label holds a decimal integer after the Color prefix, which is rewritten as
            // hex and left-padded to six digits. For example, Color255 gives ff, then 0000ff,
            // drawn as #0000ff.
            val colorStr = Integer.toString(comandStr.replace("Color", "").toInt(), 16)
            val fixedColor = ("000000$colorStr").takeLast(6)
            holder.get<PolygonView>(R.id.color).setPolygonColor(Color.parseColor("#$fixedColor"))
        }else{
            holder.get<PolygonView>(R.id.color).visibility = View.GONE
            if(comandStr==null){
                holder.get<TextView>(R.id.tv_action)?.text = ""
            }else{
                holder.get<TextView>(R.id.tv_action)?.text = comandStr
            }

        }
    }

    /**
     * Turns the action's JSON array of attributes into a label, or returns an empty string when
     * nothing matches. A list with one attribute gives an On/Off label only when its i is 1,
     * reading v as a boolean. Longer lists are scanned in order. i 7 or 22 returns at once. i 6, 4
     * and 10 overwrite the label, so a later match wins. i 20 ends the scan with DIY unless the
     * list also holds an i 22 attribute.
     */
    private fun getComandStr(v: String): String {
        var vStr = ""
        val listCom: java.util.ArrayList<TBAttribute>? = mgson.fromJson(v,object :
            TypeToken<ArrayList<TBAttribute>>() {}.type
        )
        if (listCom==null){
            return vStr
        }

        if (listCom.size==1){
            if (listCom[0].i==1){
                if(listCom[0].v.toString().toBoolean()){
                    return "On/Off：On"
                }else{
                    return "On/Off：Off"
                }
            }
            return vStr
        }

        for (tbAttribute in listCom) {

            with(tbAttribute) {
                if (this.i == 7 ) {//亮度
                    return "Brightness：${tbAttribute.v.toString().toInt()}%"
                }
                if (this.i == 6){
                    vStr = "Color"+tbAttribute.v.toString()
                }
                if (this.i == 4){
                   val p = tbAttribute.v.toString().toInt()
                    // The label takes the name of the first scene whose value equals v. With no
                    // match, the label keeps its earlier value.
                    for (sceneEnty in ScheduleSceneMainAcitivity.sceneDatas){
                        if (sceneEnty.value==p){
                            vStr = "Scene："+sceneEnty.name
                            break
                        }
                    }

                }
                if (this.i==22){//rgbic场景
                    var p = tbAttribute.v.toString().toInt()
                    for (rgbicSceneEnty in ScheduleSceneMainAcitivity.rgbicSceneData){
                        for (rgbicScene in rgbicSceneEnty.effectArr){
                            if (rgbicScene.effectNumber==p){
                                return "Scene："+rgbicScene.effectName
                            }
                        }
                    }
                    // Any i 22 attribute returns here, with an empty scene name when no effect
                    // number matches.
                    return "Scene："
                }
                if (this.i==20){//rgbic diy
                    val scene20 = listCom.firstOrNull { it.i==22 }
                   if (scene20!=null){
                       continue
                   }else{
                       vStr = "DIY："
                       break
                   }
                }
                if (this.i == 10) {//DIY
                    //IC type:2位+point number:2位+16进制的十六进制点对点数据
                    if(tbAttribute.v.toString().length <5){
                        vStr = "DIY："
                        break
                    }
                    val type = Integer.parseInt(tbAttribute.v.toString().substring(0, 2), 16)
                    val pointCount = Integer.parseInt(tbAttribute.v.toString().substring(2, 4), 16)
                    val content =  tbAttribute.v.toString().substring(4, tbAttribute.v.toString().length)
                    // split the point data into groups of 8 characters
                    var replaced = content.replace("(.{8})".toRegex(), "\$1 ")
                    // Blank pieces and all-zero groups are dropped, and the rest keep only their
                    // last six characters. So v 010200ff000000000000 gives type 1, count 2 and the
                    // single color #ff0000.
                    var splitResult = replaced.split(" ")
                    val codeData = arrayListOf<String>().apply {
                        splitResult.forEach {
                            if (it.isBlank() || it=="00000000"){}else{
                                add("#${it.takeLast(6).lowercase()}")
                            }

                        }
                    }

                    val diy = DiyEffectEntity(type, pointCount, codeData)



                    // The DIY name comes from the first saved entry equal to this entity, so
                    // DiyEffectEntity equality decides the match.
                    for (diyEntity in ScheduleSceneMainAcitivity.diyDatas){

                        if (diyEntity==diy){
                            vStr = "DIY："+diyEntity.name
                            break
                        }

                    }
                }
            }
        }
        return vStr
    }

    /**
     * Registers GsonTypeAdapter.FACTORY, so attribute lists are parsed with that factory's
     * adapters.
     */
    private fun buildGson(): Gson {
        val builder = GsonBuilder()
        builder.registerTypeAdapterFactory(GsonTypeAdapter.FACTORY)
        return builder.create()
    }

    /**
     * Keeps the given list itself rather than a copy, then refreshes every group.
     */
    fun setDatas(datas: List<TimePoint>){
        this.datas = datas as MutableList<TimePoint>
        notifyDataChanged()
    }

    fun getDatas():List<TimePoint>{
        return datas
    }

    fun addData(timePoint: TimePoint){
        datas.add(timePoint)
        // The new group's header, children and footer are counted in with the rest.
        notifyDataChanged()
    }

    /**
     * position is a group index, and the group's header, children and footer all leave with it.
     */
    fun remove(position: Int){
        datas.removeAt(position)
        notifyDataChanged()
    }

    fun setListener(listener: TimerPointItemClickListener){
        this.mlistener = listener
    }

}
