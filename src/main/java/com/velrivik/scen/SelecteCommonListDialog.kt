/*
 * Shows a single-choice list dialog over any item type `T` and reports the chosen item through
 * `SelectListener`. The constructor inflates the layout, sets the window up and builds the
 * adapter. Callers then provide the listener, the data, an optional preselected item and the
 * confirm label, either directly or through `Builder`. Tapping a row stores it in `selectEntity`,
 * enables the confirm button and redraws the list so the highlight moves. Tapping confirm hands
 * `selectEntity` to the listener and closes the dialog.
 */
package com.velrivik.scen

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.adapter.BaseRecyclerAdapter
import com.velrivik.base.adapter.BaseRecyclerHolder
import com.velrivik.base.adapter.RecyclerItemClick
import com.velrivik.base.entity.DiyEffectEntity
import com.velrivik.base.net.entity.RgbicDiyEntity
import com.velrivik.scen.schedule.RuleSceneEntity

class SelecteCommonListDialog<T>(context: Context) : Dialog(context, R.style.dialog_NoTitle) {

    /**
     * When this is null, the confirm button does nothing and the dialog stays open.
     */
    private var selectListener: SelectListener<T>? = null
    private lateinit var listAdapter: BaseRecyclerAdapter<T>
    /**
     * Holds the current choice. It is set by a row tap or by `setEntity`, read by `convert` for
     * highlighting, and passed to the listener on confirm.
     */
    var selectEntity: T? = null
    var mContext: Context = context
    var configButtonText=""


    interface SelectListener<T> {
        fun onSelect(item: T?)
    }


    private lateinit var view: View
    init {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_selecte_common_list, null)
        if (window != null) {
            window!!.setWindowAnimations(R.style.Dialog_Anim_Scale_center)
        }
        setContentView(view)
        // Touching outside does not close the dialog; only cancel, confirm with a listener set, or
        // code can close it.
        setCanceledOnTouchOutside(false)
        setView()
        val dialogWindow = getWindow()!!
        val lp = dialogWindow.attributes
        // Dims the content behind the dialog to 80 percent. The window spans the full screen width
        // and is only as tall as its content.
        lp.dimAmount = 0.8f
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        getWindow()!!.attributes = lp
    }

    private fun setView() {
        initColorList()
    }

    private fun initColorList() {
        listAdapter = object : BaseRecyclerAdapter<T>(
            mContext,
            R.layout.dialog_select_common_item
        ) {
            // Row text is bound only for the three entity types below; rows of any other type keep
            // the layout's default text. A row is highlighted when it equals `selectEntity` under
            // `==`, that is, under `equals`.
            override fun convert(holder: BaseRecyclerHolder, position: Int) {
                if (items[position] is RuleSceneEntity) {
                   var item_name=holder.getView<TextView>(R.id.item_name)
                    item_name.text=(items[position] as RuleSceneEntity).name
                    if(selectEntity!=null){
                        holder.getView<TextView>(R.id.item_name).isSelected=(items[position] as RuleSceneEntity)==(selectEntity as RuleSceneEntity)
                    }
                } else if (items[position] is DiyEffectEntity) {
                    var item_name=holder.getView<TextView>(R.id.item_name)
                    item_name.text=(items[position] as DiyEffectEntity).name
                    if(selectEntity!=null){
                        holder.getView<TextView>(R.id.item_name).isSelected=(items[position] as DiyEffectEntity)==(selectEntity as DiyEffectEntity)
                    }
                }else if(items[position] is RgbicDiyEntity){
                    var item_name=holder.getView<TextView>(R.id.item_name)
                    item_name.text=(items[position] as RgbicDiyEntity).diyName
                    if(selectEntity!=null){
                        holder.getView<TextView>(R.id.item_name).isSelected=(items[position] as RgbicDiyEntity)==(selectEntity as RgbicDiyEntity)
                    }
                }
            }
        }
        // Only taps on `layout_item` reach `clickListener`.
        listAdapter.setClickViewIds(ArrayList<Int>().apply {
            add(R.id.layout_item)
        })
        listAdapter.clickListener = object : RecyclerItemClick<T> {
            override fun onItemClick(adapter: BaseRecyclerAdapter<T>, view: View, position: Int) {
                selectEntity = adapter.getItem(position) as T
                setConfirmEnable()
                // Rebinds every row so the old row loses its highlight and the new one gains it.
                listAdapter.notifyDataSetChanged()
            }
        }

        val rcvList = view.findViewById<RecyclerView>(R.id.list_dialog)
        rcvList.layoutManager = LinearLayoutManager(mContext)
        rcvList.adapter = listAdapter

        view.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            if (selectListener != null) {
                // The listener receives `selectEntity`, which may be null when nothing has been
                // chosen.
                selectListener!!.onSelect(selectEntity)
                dismiss()
            }
        }
        if(!TextUtils.isEmpty(configButtonText)){
            view.findViewById<TextView>(R.id.tv_confirm).text=configButtonText
        }

        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
    }

    fun setListenr(listener: SelectListener<T>) {
        selectListener = listener
    }

    fun setDatas(datas: List<T>) {
        // Copies `datas` into a new mutable list, so later changes to the caller's list are not
        // reflected here.
        listAdapter.items = datas.toMutableList()
    }

    /**
     * Passing null clears the choice but leaves the confirm button as it was.
     */
    fun setEntity(entity:T?) {
        selectEntity = entity
        if(selectEntity!=null)
            setConfirmEnable()
    }

    fun setConfirmButtonText(str:String) {
        configButtonText = str
        if(!TextUtils.isEmpty(configButtonText)){
            view.findViewById<TextView>(R.id.tv_confirm).text=configButtonText
        }
    }

    /**
     * Enables the confirm button only; nothing shown here disables it again.
     */
    internal fun setConfirmEnable() {
         view.findViewById<TextView>(R.id.tv_confirm).isEnabled =true
    }

    /**
     * Creates the dialog at once and forwards each call to it immediately, so the order of calls
     * matches direct calls on the dialog. `build` returns that same instance every time.
     */
    class Builder<T>(context: Context) {
       var dialog: SelecteCommonListDialog<T> = SelecteCommonListDialog(context)

        fun setListenr(listener: SelectListener<T>):Builder<T> {
            dialog.setListenr(listener)
           return this
        }

        fun setConfirmButtonText(str: String): Builder<T> {
            dialog.setConfirmButtonText(str)
            return this
        }

        fun setDatas(datas: List<T>):Builder<T> {
            dialog.setDatas(datas)
            return this
        }
        fun setSelectEntity(entity:T?) : Builder<T>{
            dialog.setEntity(entity)
            return this
        }
        fun build():SelecteCommonListDialog<T>{
            return dialog
        }
    }

}
