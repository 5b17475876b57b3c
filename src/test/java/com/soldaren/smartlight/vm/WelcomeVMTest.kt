package com.soldaren.smartlight.vm

import com.velrivik.base.constant.Constant
import com.velrivik.tsmart.cloud.CloudServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** J1: the start screen takes the first family of the cloud's list, or goes on without one. */
@RunWith(RobolectricTestRunner::class)
class WelcomeVMTest {
    private val cloud = CloudServer(RuntimeEnvironment.getApplication())

    @After
    fun tearDown() = cloud.stop()

    @Test
    fun theFirstFamilyBecomesTheAppsFamily() {
        cloud.answers["/user-api/family/list"] = 200 to """{"status":0,"data":[{"id":"f1"},{"id":"f2"}]}"""
        val vm = WelcomeVM()
        vm.getFamilyID()
        assertEquals(true, cloud.await { vm.autoLogin.value })
        assertEquals("f1", Constant.FAMILYID)

        cloud.answers["/user-api/family/list"] = 200 to """{"status":200303,"message":"no token"}"""
        val signedOut = WelcomeVM()
        signedOut.getFamilyID()
        assertEquals(false, cloud.await { signedOut.autoLogin.value })
    }
}
