/*
 * Holds one tab's fragment, its normal and selected icons (both default to the launcher icon) and
 * a dot flag.
 */
package com.velrivik.tsmart.entity

import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.velrivik.tsmart.home.R

class TabItem(fragment: Fragment) {
    @DrawableRes
    var iconNormal = R.mipmap.ic_launcher

    @DrawableRes
    var iconSelect = R.mipmap.ic_launcher

    var showDot = false

    var fragment = fragment
}
