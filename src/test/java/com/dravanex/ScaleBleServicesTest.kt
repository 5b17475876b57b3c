/*
 * Robolectric test that starts each of two scale services with a scale address, checks that
 * exactly one GATT connection to that address is open, then stops the service and checks that the
 * connection is closed. A shadow JobScheduler records each job that JobIntentService schedules.
 * runQueuedWork takes the oldest recorded job, checks its target service and job id, and runs
 * onHandleWork itself on a newly created service. Because the record is static and shared across
 * tests, the test clears it first.
 */
package com.dravanex

import android.app.job.JobInfo
import android.app.job.JobWorkItem
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.dravanex.heightscale.ble.HeightScaleBleService
import com.dravanex.scale.model.BleScale
import com.dravanex.scale.model.BleUser
import com.dravanex.scale.other.lefu.ble.ScaleLefuBleService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowJobScheduler

/** Each scale service, started with a scale, connects to its address, and stopped, closes the connection. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ScaleBleServicesTest.RecordingJobScheduler::class])
class ScaleBleServicesTest {

    /** Keeps the work that JobIntentService.enqueueWork hands to the JobScheduler; Robolectric's shadow drops it. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    class RecordingJobScheduler : ShadowJobScheduler.ShadowJobSchedulerImpl() {
        @Implementation
        override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
            // The pair is recorded before calling super, so it is kept whatever the parent does
            // with it.
            enqueued.add(job to work)
            return super.enqueue(job, work)
        }

        companion object {
            /**
             * Kept in a companion because Robolectric creates the shadow instances itself; entries
             * stay across tests until cleared.
             */
            val enqueued = ArrayList<Pair<JobInfo, JobWorkItem>>()
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun bothScaleServicesConnectAndDisconnect() {
        RecordingJobScheduler.enqueued.clear()
        // 10009 and 10012 are the job ids that runQueuedWork asserts for each service's queued
        // work.
        startAndStop(HeightScaleBleService::class.java, 10009, "AA:BB:CC:DD:EE:01",
            { context, scale, user -> HeightScaleBleService.start(context, scale, user) }, { HeightScaleBleService.stop(it) })
        startAndStop(ScaleLefuBleService::class.java, 10012, "AA:BB:CC:DD:EE:02",
            { context, scale, user -> ScaleLefuBleService.start(context, scale, user) }, { ScaleLefuBleService.stop(it) })
    }

    private fun startAndStop(
        service: Class<out JobIntentService>, jobId: Int, mac: String,
        start: (Context, BleScale, BleUser) -> Unit, stop: (Context) -> Unit
    ) {
        start(app, BleScale(mac), BleUser())
        runQueuedWork(service, jobId)
        // The shadow device lists every GATT opened to it, so a size of one shows the start made a
        // single connection.
        val gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).bluetoothGatts
        assertEquals(1, gatts.size)
        assertFalse(shadowOf(gatts[0]).isClosed)

        stop(app)
        // stop() queues its own work item, which has to be run before the close can be seen.
        runQueuedWork(service, jobId)
        assertTrue(shadowOf(gatts[0]).isClosed)
    }

    /** Hands the oldest queued work to its service, as the JobScheduler does. */
    private fun runQueuedWork(service: Class<out JobIntentService>, jobId: Int) {
        val (job, work) = RecordingJobScheduler.enqueued.removeAt(0)
        assertEquals(ComponentName(app, service), job.service)
        assertEquals(jobId, job.id)
        // onHandleWork is protected, so it is fetched by reflection on the base class, and invoke
        // dispatches to the service's override.
        val onHandleWork = JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
        onHandleWork.isAccessible = true
        onHandleWork.invoke(Robolectric.buildService(service).create().get(), work.intent)
    }
}
