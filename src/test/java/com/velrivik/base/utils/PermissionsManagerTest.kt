/*
 * Checks PermissionsManager against a bare Activity: which permissions it passes on to the system
 * and which of its two callbacks each answer reaches. Grants are set on the shadow application,
 * the system request is read back from the shadow activity's lastRequestedPermission, and answers
 * are given by calling onRequestPermissionsResult directly, as an activity would forward them.
 */
package com.velrivik.base.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Which callback a permission request ends in. */
@RunWith(RobolectricTestRunner::class)
class PermissionsManagerTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val manager = PermissionsManager(activity)
    /**
     * Records each callback with its request code, in order, so the tests can check both how many
     * were heard and which.
     */
    private val heard = mutableListOf<String>()
    private val callBack = object : PermissionsManager.RequestPermissionCallBack {
        override fun onPermissionsSuccess(requestCode: Int) {
            heard += "success $requestCode"
        }

        override fun onPermissionsFailure(requestCode: Int) {
            heard += "failure $requestCode"
        }
    }

    @Test
    fun grantedPermissionsSucceedWithoutAsking() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        manager.requestPermissions(7, callBack, Manifest.permission.CAMERA)
        assertEquals(listOf("success 7"), heard)
        // No system request was made: the callback came straight from the granted check.
        assertEquals(null, shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun onlyMissingPermissionsAreAskedAndEveryOneMustBeGranted() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        manager.requestPermissions(99, callBack, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(99, asked.requestCode)
        // The coarse permission is already granted, so only the fine one goes to the system.
        assertArrayEquals(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), asked.requestedPermissions)
        assertEquals(emptyList<String>(), heard)

        // One denial is enough for onPermissionsFailure with the request's code.
        manager.onRequestPermissionsResult(99, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        manager.onRequestPermissionsResult(99, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf("failure 99"), heard) // the request was answered once; a second answer is not heard

        manager.requestPermissions(100, callBack, Manifest.permission.RECORD_AUDIO)
        manager.onRequestPermissionsResult(100, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // An answer for code 101, which was never asked for, reaches no callback.
        manager.onRequestPermissionsResult(101, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf("failure 99", "success 100"), heard)
    }
}
