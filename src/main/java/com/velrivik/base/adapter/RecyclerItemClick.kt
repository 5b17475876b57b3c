package com.velrivik.base.adapter

import android.view.View

/**
 * Clicks on the child views that a BaseRecyclerAdapter lists in clickViewIds / longClickViewIds.
 */
interface RecyclerItemClick<T> {
    fun onItemClick(adapter: BaseRecyclerAdapter<T>, view: View, position: Int) {}

    /** Returns whether the long press is consumed. */
    fun onItemLongClick(adapter: BaseRecyclerAdapter<T>, view: View, position: Int): Boolean = false
}
