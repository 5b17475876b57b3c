package kotlinx.android.synthetic.main.fragment_scene_mode_parent

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.androidkun.xtablayout.XTabLayout
import com.velrivik.tsmart.device.R

/*
 * The views of fragment_scene_mode_parent by id, in the place of the kotlin-android-extensions
 * synthetic properties SceneModeFragment imports.
 */
val Fragment.tb_scene_layout: XTabLayout get() = requireView().findViewById(R.id.tb_scene_layout)
val Fragment.scene_pager: ViewPager get() = requireView().findViewById(R.id.scene_pager)
