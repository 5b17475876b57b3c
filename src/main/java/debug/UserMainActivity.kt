/*
 * Debug activity bound directly to BaseViewModel, with empty LiveData hooks and 0 as its center
 * layout id.
 */
package debug

import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel

class UserMainActivity : BaseActivity<BaseViewModel>() {
    override fun observeLiveData() {

    }

    override fun removeObserverLiveData() {

    }

    override fun getCenterLayoutId(): Int {
        return 0
    }
}
