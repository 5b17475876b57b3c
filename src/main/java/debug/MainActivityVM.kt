/*
 * Empty view model that only supplies the type MainActivity is bound to.
 */
package debug

import com.velrivik.base.BaseViewModel

class MainActivityVM : BaseViewModel()
