/*
 * Binds scheduled device actions into a list row, showing each device's name, its image and a
 * one-line label decoded from the action's JSON command. convert passes the command to
 * getComandStr, which parses it into a list of TBAttribute with the Gson from buildGson and maps
 * attribute ids to labels. Scene and DIY names are looked up in shared lists on
 * ScheduleSceneMainAcitivity. A label starting with "Color" is not shown as text; convert turns
 * its decimal value into a hex swatch on the PolygonView instead.
 */
package com.velrivik.scen.schedule

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.velrivik.base.adapter.BaseRecyclerAdapter
import com.velrivik.base.adapter.BaseRecyclerHolder
import com.velrivik.base.entity.DiyEffectEntity
import com.velrivik.base.net.entity.Action
import com.velrivik.base.views.polygonView.PolygonView
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.scen.R
import com.velrivik.tsmart.GsonTypeAdapter

class ScheduleAdpter(val context: Context, datas: MutableList<Action>) : BaseRecyclerAdapter<Action>(context, R.layout.scene_device_list_item4, datas) {

    /**
     * Built once per adapter; if it is ever set to null, getComandStr skips parsing and every
     * label becomes empty.
     */
    var mgson: Gson? = buildGson()

    override fun convert(holder: BaseRecyclerHolder, position: Int) {
        val action:Action?  = getItem(position)
        holder.getView<TextView>(R.id.tv_device_name)?.text = action?.deviceName
        Glide.with(context).load(action?.imageUrl).into(holder.getView<View>(R.id.iv_device)!! as ImageView)

        // A null command gives a null label, which the else branch below shows as empty text.
        val comandStr = action!!.command?.let { getComandStr(it) }

        if (comandStr != null && comandStr.startsWith("Color")){
            holder.getView<TextView>(R.id.tv_action)?.text = "Color："
            holder.getView<PolygonView>(R.id.color)!!.visibility = View.VISIBLE
            // The color value is stored as a decimal integer; show it as a 6-digit hex color
            val toHexString = Integer.toString(Integer.parseInt(comandStr.replace("Color", "")), 16);
            // Left-pads to six hex digits, e.g. "Color255" gives "ff", then "000000ff", then
            // "0000ff", so the swatch becomes "#0000ff".
            var add0String = "000000"+toHexString
            add0String = add0String.takeLast(6)
            holder.getView<PolygonView>(R.id.color)!!.setPolygonColor(Color.parseColor("#"+add0String))
        }else{
            // Rows are recycled, so the swatch must be hidden again here or a previous row's color
            // would remain visible.
            holder.getView<PolygonView>(R.id.color)!!.visibility = View.GONE
            if (comandStr == null){
                holder.getView<TextView>(R.id.tv_action)?.text = ""
            }else{
                holder.getView<TextView>(R.id.tv_action)?.text = comandStr
            }

        }
    }

    /**
     * Returns an empty string when the command parses to nothing or no attribute id matches.
     */
    private fun getComandStr(command: String): String {
        var commandList: ArrayList<TBAttribute>? = null
        if (mgson != null) {
            val type = object : TypeToken<ArrayList<TBAttribute>>() {
            }.type
            commandList =  mgson!!.fromJson(command, type)
        }
        var str:String=""
        if (commandList != null) {
            // With exactly one attribute, only id 1 yields a label ("On/Off" from a boolean
            // value); any other single id returns "".
            if (commandList.size == 1) {
                if (commandList[0].i == 1) {
                    str = if (java.lang.Boolean.parseBoolean(commandList[0].v.toString())){
                        "On/Off："+"On"
                    }else{
                        "On/Off："+"Off"
                    }
                }
                return str
            }
            // Ids 7, 22 and 20 return at once, while 6, 4 and 10 only set str and keep looping, so
            // a later match overwrites an earlier one.
            for (attribute in commandList) {
                when(attribute.i){
                    7 ->{
                        return "Brightness："+attribute.v.toString().toInt() +"%"
                    }
                    6 -> {
                        str = "Color"+attribute.v.toString()
                    }
                    4->{
                        val sceneValue = attribute.v.toString().toInt()
                        // If no scene value matches, str keeps whatever an earlier attribute set.
                        for ( i in ScheduleSceneMainAcitivity.sceneDatas){
                            if (i.value == sceneValue){
                                str = "Scene："+i.name
                                break
                            }
                        }
                    }
                    22->{
                        val effectNumber = attribute.v.toString().toInt()
                        for (index in ScheduleSceneMainAcitivity.rgbicSceneData){
                            for (i in index.effectArr){
                                if (i.effectNumber == effectNumber){
                                    return "Scene："+i.effectName
                                }
                            }
                        }
                        // An unknown effect number still returns the prefix with no name.
                        return "Scene："
                    }
                    20->{
                        // With an id 22 attribute present, id 20 is skipped so that 22 supplies
                        // the scene name.
                        if (commandList.none { it.i == 22 }){
                            return "DIY："
                        }
                    }
                    10 -> {
                        if (attribute.v.toString().length < 5){
                            return "DIY："
                        }
                        // Layout: 2 hex chars scene, 2 hex chars brightness, then 8 hex chars per color
                        val scene = attribute.v.toString().substring(0,2).toInt(16)
                        val brightness = attribute.v.toString().substring(2,4).toInt(16)
                        val colors = attribute.v.toString().substring(4,attribute.v.toString().length)
                        // A space is inserted after each 8-character group before splitting; the
                        // trailing empty piece is dropped by the isBlank check below.
                        val yourList = ArrayList(Regex("(.{8})").replace(colors, "\$1 ").split(" "))

                        // Example: "0A64FF00FF0000000000" gives scene 10 and brightness 100, then
                        // groups "FF00FF00" (kept as "#00ff00") and "00000000" (skipped).
                        val colorAll = ArrayList<String>()
                        for (i in yourList){
                            if (!i.isBlank() && i != "00000000")
                            colorAll.add("#"+i.takeLast(6).lowercase())
                        }
                        val diyEffectEntity = DiyEffectEntity(scene,brightness,colorAll)
                        for ( diy in ScheduleSceneMainAcitivity.diyDatas){
                            // Matches with equals on the whole entity, so scene, brightness and
                            // the color list must all agree.
                            if (diy == diyEffectEntity){
                                str = "DIY："+diy.name
                                break
                            }
                        }
                    }
                }
            }
        }
        return str

    }
    /**
     * Registers the factory from GsonTypeAdapter so that TBAttribute values are read through it.
     */
    private fun buildGson(): Gson {
        val gsonBuilder = GsonBuilder()
        gsonBuilder.registerTypeAdapterFactory(GsonTypeAdapter.FACTORY)
        return gsonBuilder.create()
    }
}
