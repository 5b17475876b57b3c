/*
 * Robolectric tests of the base activity and fragment frame, run through a minimal activity and
 * fragment that only fill in the abstract hooks. JUnit makes a new test instance per method, so
 * each test gets its own FrameTestActivity, already set up through the controller, and drives it
 * through its title bar, its VM and its location check. idle() runs posted main-looper work before
 * toasts or dialog state are read. The location test steps from denied permission, to granted
 * permission with location off, to GPS on, and checks that getPermissionSuccess runs only in the
 * last step.
 */
package com.velrivik.base

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.DialogUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** A screen's VM, as the app's VMs extend BaseViewModel. */
class FrameTestVM : BaseViewModel()

/** A screen on the base frame that needs location, as the pairing and Wi-Fi screens use it. */
class FrameTestActivity : BaseNeedLocationActivity<FrameTestVM>() {
    /**
     * Counts getPermissionSuccess calls, so the location test can show that the callback runs only
     * once the permission is granted and a provider is enabled.
     */
    var located = 0

    /**
     * item_repeat_week is borrowed as the centre content; titleBarCentreAndBack only checks that
     * layoutCenter ends up with exactly one child.
     */
    override fun getCenterLayoutId() = R.layout.item_repeat_week

    /**
     * Sets the title and back button that titleBarCentreAndBack reads back from tv_title and
     * tv_left.
     */
    override fun initUi() {
        showTitle("Add device")
        showBack()
    }

    override fun observeLiveData() {}

    override fun removeObserverLiveData() {}

    override fun getPermissionSuccess() {
        located++
    }

    /**
     * Exposes checkLocationPermission to the test, which calls it once per step: denied, then
     * location off, then GPS on.
     */
    fun findDevices() = checkLocationPermission()
}

/** A mode page of a device screen, sharing the screen's VM. */
class FrameTestFragment : BaseShareVMFragment<FrameTestVM>() {
    override fun getLayoutId() = R.layout.item_repeat_week
    override fun initData() {}
    override fun initUi() {}
    override fun initLiveData() {}
    override fun initListener() {}
}

/** The frame every screen stands on: title bar, toasts, loading dialog, permission request, common dialogs. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class BaseFrameTest {
    /**
     * setup() takes the activity through create, start and resume, so the title bar and the
     * ActivityManager registration exist before any test runs.
     */
    private val controller = Robolectric.buildActivity(FrameTestActivity::class.java).setup()
    private val activity = controller.get()

    /**
     * The VM's toast and loading calls take effect only when the main looper runs, so every check
     * after them calls this first.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun titleBarCentreAndBack() {
        assertEquals("Add device", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(1, activity.layoutCenter!!.childCount)
        assertSame(activity, ActivityManager.getManager().currentActivity)
        val back = activity.findViewById<TextView>(R.id.tv_left)
        assertEquals(View.VISIBLE, back.visibility)
        back.performClick()
        assertTrue(activity.isFinishing)
        // The finishing activity is taken through the rest of its lifecycle, so the test can check
        // that destroy removes it from ActivityManager's stack.
        controller.pause().stop().destroy()
        assertFalse(ActivityManager.getManager().activityStack.contains(activity))
    }

    @Test
    fun theVmShowsToastsAndTheLoadingDialog() {
        activity.vm.showToast("Saved")
        idle()
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        activity.vm.showToast(R.string.request_timeout)
        idle()
        assertEquals(activity.getString(R.string.request_timeout), ShadowToast.getTextOfLatestToast())

        activity.vm.showLoading(true)
        idle()
        assertTrue(DialogUtil.isShowing())
        activity.vm.showLoading(false)
        idle()
        assertFalse(DialogUtil.isShowing())

        activity.vm.showLoading(true)
        idle()
        controller.pause() // a loading dialog never outlives the visible screen
        assertFalse(DialogUtil.isShowing())
    }

    @Test
    fun modePagesShareTheScreensVm() {
        val page = FrameTestFragment()
        // commitNow attaches the fragment synchronously, so page.vm can be read at once;
        // assertSame shows the page gets the host's own VM object, not a new one.
        activity.supportFragmentManager.beginTransaction().add(R.id.layout_center, page).commitNow()
        assertSame(activity.vm, page.vm)
    }

    @Test
    fun locationIsAskedForThenGpsThroughTheCommonDialog() {
        activity.findDevices()
        val asked = shadowOf(activity).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))

        // One PERMISSION_DENIED entry is built for each permission that was asked for.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertEquals(activity.getString(R.string.no_location_permission_tips), ShadowToast.getTextOfLatestToast())
        assertEquals(0, activity.located)

        val location = shadowOf(activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // Both providers are switched off before the permissions are granted, so the next
        // findDevices passes the permission check and stops at the location-service check.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        activity.findDevices() // granted, but location is off: the common dialog sends the user to the settings
        assertEquals(0, activity.located)
        val dialog = DialogUtil.getDialog()
        assertEquals(activity.getString(R.string.go_setting), dialog.findViewById<TextView>(R.id.text_confirm).text.toString())
        // Confirming both closes the dialog and starts the location settings screen for a result.
        dialog.findViewById<TextView>(R.id.text_confirm).performClick()
        assertFalse(DialogUtil.isShowing())
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivityForResult.intent.action)

        // Enabling GPS alone is enough; the network provider stays off, and located goes from 0 to
        // 1.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        activity.findDevices()
        assertEquals(1, activity.located)
    }
}
