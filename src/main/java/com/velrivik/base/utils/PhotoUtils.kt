/*
 * Finds the headless PhotoFragment under its tag in a FragmentManager, adding one only when
 * absent, so repeated calls share one instance.
 */
package com.velrivik.base.utils

import androidx.fragment.app.FragmentManager

private fun getPhotoFragment(manager: FragmentManager): PhotoUtils.PhotoFragment {
    var photoFragment = manager.findFragmentByTag("photoFragmen") as? PhotoUtils.PhotoFragment
    if (photoFragment == null) {
        photoFragment = PhotoUtils.PhotoFragment()
        manager.beginTransaction()
            .add(photoFragment, "photoFragmen")
            .commitAllowingStateLoss()
        // Runs the add now, so an immediate second lookup finds the fragment rather than adding a
        // duplicate.
        manager.executePendingTransactions()
    }
    return photoFragment
}

/** Holds the headless fragment that getPhotoFragment adds to an activity. */
object PhotoUtils {
    class PhotoFragment : androidx.fragment.app.Fragment()
}
