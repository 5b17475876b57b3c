package com.velrivik.tsmart.device.ui.scale.history

import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.velrivik.base.BaseFragment
import com.velrivik.base.BaseViewModel
import com.velrivik.tsmart.device.R

/**
 * Both ids are read in initUi: resourceId as a drawable and titleId as a text resource. They are
 * kept in the arguments, so the fragment can be re-created.
 */
class FragmentIndicatorDetail() : BaseFragment<BaseViewModel>() {
    constructor(resourceId: Int, titleId: Int) : this() {
        arguments = bundleOf("resourceId" to resourceId, "titleId" to titleId)
    }

    private val resourceId get() = requireArguments().getInt("resourceId")
    private val titleId get() = requireArguments().getInt("titleId")

    override fun getLayoutId(): Int {
        return R.layout.fragment_indicator_detail
    }

    /**
     * requireView throws unless the layout is already inflated. If the fragment is detached,
     * context is null and the title is set to null text.
     */
    override fun initUi() {
        requireView().findViewById<ImageView>(R.id.iv_indicator_detail)
            .setImageResource(resourceId)
        requireView().findViewById<TextView>(R.id.tv_indicator_detail_title).text =
            context?.getText(titleId)
    }

    override fun initData() {

    }

    override fun initLiveData() {
    }

    override fun initListener() {
    }

}
