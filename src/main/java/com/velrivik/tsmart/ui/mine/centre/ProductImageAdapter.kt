/*
 * Makes one centre-cropped ImageView per picture address, loads it with Glide and adds it to the
 * pager. The view itself is the page key, so isViewFromObject compares the two by equality and
 * destroyItem simply removes the view.
 */
package com.velrivik.tsmart.ui.mine.centre

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide

/**
 * The pictures of a product in ProductDetailActivity's pager, one page each.
 */
class ProductImageAdapter(val context: Context, val pictures: ArrayList<String>) : PagerAdapter() {

    override fun getCount(): Int = pictures.size

    override fun isViewFromObject(view: View, item: Any): Boolean = view == item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val image = ImageView(context)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        // Glide loads in the background and fills the view when it is done, so a page can appear
        // before its picture.
        Glide.with(context).load(pictures[position]).into(image)
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}
