/*
 * Debug activity bound to MainActivityVM that returns 0 as its center layout id.
 */
package debug

import com.velrivik.base.BaseActivity

class MainActivity : BaseActivity<MainActivityVM>() {
    override fun getCenterLayoutId(): Int {
        return 0
    }

    override fun observeLiveData() {
        TODO("not implemented")
    }

    override fun removeObserverLiveData() {
        TODO("not implemented")
    }
}
