/*
 * Feeds a ViewPager2 from a fixed list: the item count is the list size, and each position returns
 * the fragment at that index.
 */
package com.velrivik.tsmart.ui.fragment.device

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class HomePageAdapter(fragment: Fragment, var fragmentList: List<Fragment>) :
    FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int {
        return fragmentList.size
    }

    override fun createFragment(position: Int): Fragment {
        return fragmentList[position]
    }
}
