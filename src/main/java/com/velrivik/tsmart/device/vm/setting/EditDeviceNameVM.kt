/*
 * Declares an empty view model that adds nothing to BaseViewModel.
 */
package com.velrivik.tsmart.device.vm.setting

import com.velrivik.base.BaseViewModel

class EditDeviceNameVM : BaseViewModel()
