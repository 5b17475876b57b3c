/*
 * Pins UserVerifyUtil's email and password-match checks, including the empty and null cases.
 */
package com.velrivik.base.utils

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The account checks that the sign-up, log-in and password screens rest on. */
@RunWith(RobolectricTestRunner::class)
class UserVerifyUtilTest {
    @Test
    fun emailAndPasswordChecks() {
        assertTrue(UserVerifyUtil.isEmail("ann@example.com"))
        assertFalse(UserVerifyUtil.isEmail("ann@example"))
        assertFalse(UserVerifyUtil.isEmail(""))
        assertTrue(UserVerifyUtil.isPasswordConsistent("secret12", "secret12"))
        // Two equal empty passwords still fail, so a match alone is not enough; a null second
        // password gives false.
        assertFalse(UserVerifyUtil.isPasswordConsistent("", ""))
        assertFalse(UserVerifyUtil.isPasswordConsistent("secret12", null))
    }
}
