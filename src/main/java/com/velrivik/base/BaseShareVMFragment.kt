package com.velrivik.base

import androidx.lifecycle.ViewModelProviders
import java.lang.reflect.ParameterizedType

/**
 * A BaseFragment whose ViewModel is the host activity's own, so the mode pages of a device screen
 * share one VM with it.
 */
abstract class BaseShareVMFragment<VM : BaseViewModel> : BaseFragment<VM>() {

    override fun initVM() {
        val type = javaClass.genericSuperclass as ParameterizedType
        @Suppress("UNCHECKED_CAST")
        vm = ViewModelProviders.of(requireActivity()).get(type.actualTypeArguments[0] as Class<VM>)
    }
}
