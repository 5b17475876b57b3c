/*
 * Generic RecyclerView adapter that inflates one layout for every row, leaves binding to
 * subclasses through convert, and attaches click and long-click listeners to the child views
 * listed by id. The items list is the only data store: getItemCount reads its size, and the add
 * and remove methods change it and then send matching notify calls. Click handling keeps
 * lastClickTime and lastClickView for the whole adapter, so the debounce covers every row rather
 * than one row.
 */
package com.velrivik.base.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerAdapter<T> : RecyclerView.Adapter<BaseRecyclerHolder> {

    private lateinit var context: Context
    @LayoutRes
    private var layoutRes: Int = 0

    /**
     * The JVM accessors are renamed to itemList so they do not clash with the explicit getItems
     * and setItems below. Replacing the list triggers a full refresh.
     */
    @get:JvmName("itemList") @set:JvmName("itemList")
    var items: MutableList<T> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    fun getItems() = items
    fun setItems(items: MutableList<T>) { this.items = items }

    @JvmField var clickListener: RecyclerItemClick<T>? = null
    fun setClickListener(clickListener: RecyclerItemClick<T>?) { this.clickListener = clickListener }
    var longClickViewIds: ArrayList<Int>? = null
    @JvmField var clickViewIds: ArrayList<Int>? = null
    fun setClickViewIds(clickViewIds: ArrayList<Int>?) { this.clickViewIds = clickViewIds }
    private var lastClickTime: Long = 0
    private var lastClickView: View? = null
    /**
     * Debounce window in milliseconds for repeat clicks on the same view.
     */
    private val CLICK_INTERVAL_TIME: Int = 2000

    constructor(context: Context, @LayoutRes layoutRes: Int) : super() {
        this.context = context
        this.layoutRes = layoutRes
        this.items = ArrayList()
    }

    constructor(context: Context, @LayoutRes layoutResId: Int, data: MutableList<T>) : super() {
        this.context = context
        this.items = data
        this.layoutRes = layoutResId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerHolder {
        val view = LayoutInflater.from(context).inflate(layoutRes, parent, false)
        return BaseRecyclerHolder(view)
    }

    /**
     * Listeners capture the position at bind time, so any change that shifts positions must rebind
     * the rows it affects.
     */
    override fun onBindViewHolder(holder: BaseRecyclerHolder, position: Int) {
        convert(holder, position)
        clickViewIds?.forEach { id ->
            holder.getView<View>(id)?.let { view ->
                view.setOnClickListener(object : View.OnClickListener {
                    /**
                     * 加上重复点击检测，防止连续点击跳转多个页面的问题
                     *
                     * @param v 被点击的控件
                     */
                    override fun onClick(v: View) {
                        val currentMills = System.currentTimeMillis()
                        // A click on a different view than the last one fires at once. A repeat on
                        // the same view, or the very first click, fires only if more than 2000 ms
                        // have passed. The time is stored even when a click is dropped, so tapping
                        // once a second keeps every tap after the first suppressed.
                        if (lastClickView != null && view !== lastClickView) {
                            Log.i("ClockLog", "lastClickView == null || view === lastClickView")
                            clickListener?.onItemClick(this@BaseRecyclerAdapter, view, position)
                        } else {
                            Log.i("ClockLog", "currentMills - lastClickTime == ${currentMills - lastClickTime}")
                            if (currentMills - lastClickTime > CLICK_INTERVAL_TIME) {
                                Log.i("ClockLog", "currentMills - lastClickTime > CLICK_INTERVAL_TIME)")
                                clickListener?.onItemClick(this@BaseRecyclerAdapter, view, position)
                            }
                        }
                        lastClickTime = currentMills
                        lastClickView = view
                    }
                })
            }
        }
        longClickViewIds?.forEach { id ->
            holder.getView<View>(id)?.let { view ->
                view.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(v: View): Boolean {
                        // Returns false when no listener is set, so the long click is not
                        // consumed.
                        return clickListener?.onItemLongClick(this@BaseRecyclerAdapter, view, position) ?: false
                    }
                })
            }
        }
    }

    abstract fun convert(holder: BaseRecyclerHolder, position: Int)

    /**
     * 以位置作为 item id
     *
     * @param position 位置position
     * @return item id
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Each position reports its own view type, so holders are pooled per position.
     * onCreateViewHolder ignores the type and inflates the same layout.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    fun addData(position: Int, data: T){
        items.add(position,data)
        notifyItemInserted(position)
        // Rows from the insertion point to the end shift by one, so they are rebound to refresh
        // their captured positions.
        notifyItemRangeChanged(position,itemCount - position)
        // Inserting into an empty list leaves a size of 1, which forces a full refresh.
        compatibilityDataSizeChanged(1)
    }

    fun addData(data: T){
        items.add(data)
        notifyItemInserted(items.size - 1)
    }

    /**
     * Returns null for a position at or past the end instead of throwing.
     */
    fun getItem(position: Int): T?{
        return if (position < items.size) items[position] else null
    }

    fun remove(position: Int){
        // Out-of-range positions are ignored and send no notification.
        if (position >= 0 && position < items.size){
            items.removeAt(position)
            notifyItemRemoved(position)
            notifyItemRangeChanged(position,itemCount - position)
        }
    }

    fun removeAll(){
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Does a full refresh only when the list size equals the given count, for example 1 right
     * after the first item is added.
     */
    fun compatibilityDataSizeChanged(size: Int){
        if (items.size == size){
            notifyDataSetChanged()
        }
    }
}
