/*
 * Serves a fixed list of prebuilt fragments by position, and with
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the current page reaches the resumed state.
 */
package com.velrivik.tsmart.device.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class ModeAdapter(
    fm: FragmentManager,
    val fragments: List<Fragment>
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
