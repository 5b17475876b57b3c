package com.velrivik.tsmart.cloud

import com.google.gson.JsonObject
import com.soldaren.standin.CloudStandIn
import com.soldaren.standin.MqttBrokerStandIn
import com.velrivik.base.constant.Constant
import com.velrivik.base.net.HttpManage
import com.velrivik.base.net.entity.Action
import com.velrivik.base.net.entity.PointBean
import com.velrivik.base.net.entity.PointHistroyList
import com.velrivik.base.net.entity.RulesAction
import com.velrivik.base.net.entity.RulesDetailEntity
import com.velrivik.base.net.entity.RulesEntity
import com.velrivik.base.net.entity.RulesIDBean
import com.velrivik.base.net.entity.ScheduleDetailEntity
import com.velrivik.base.net.entity.TimerIDBean
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.FirmwareUpdatePackage
import com.velrivik.tsmart.cloud.entity.FirmwareUpdateVersion
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.cloud.entity.VerificationCodeType
import com.velrivik.tsmart.interfaces.AccountKickCallback
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.HttpPageDataCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.interfaces.TSmartEnvironment
import com.velrivik.tsmart.utils.MD5
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.velrivik.tsmart.awaitOnMainLooper

/**
 * The cloud side of the jobs through the cloud SDK (TSmartUser, TSmartFamily, TSmartDevice) and
 * HttpManage as the app sets them up (MyApp's hosts), against the cloud stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class CloudJobsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val cloud = CloudStandIn()
    private var familyId = ""

    @Before
    fun setUp() {
        System.setProperty("cloud.url", cloud.url)
        TSmartApi.init(context, 3, true)
        TSmartEnvironment.setHttpUserHost("https://us-user-api.service.example/user-api")
        TSmartEnvironment.setHttpDeviceHost("https://us-device-api.service.example/device-api")
        TSmartApi.TSmartUser().clearLoginData()
    }

    @After
    fun tearDown() {
        System.clearProperty("cloud.url")
        cloud.stop()
    }

    private fun <T> await(result: () -> T?): T = awaitOnMainLooper(result)

    private class Failure(val code: Int, val message: String?)

    /** onSuccess's value (Unit for none), or the Failure. */
    private open class Result<T> : HttpFormatCallback<T>() {
        var value: Any? = null
        override fun onSuccess(task: IHttpBaseTask?, result: T) {
            value = result ?: Unit
        }
        override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) {
            value = Failure(code, message)
        }
    }

    private fun <C : Result<*>> ask(callback: C, send: (C) -> Unit): Any {
        send(callback)
        return await { callback.value }
    }

    /** The cloud's answer, which must be a success. */
    private fun <C : Result<*>> ok(callback: C, send: (C) -> Unit): Any =
        ask(callback, send).also { if (it is Failure) throw AssertionError("${it.code} ${it.message}") }

    private fun code(result: Any) = (result as Failure).code

    /** J4 then J3: a code by mail, sign-up, sign-in, the family. */
    private fun signUp(email: String, password: String = "secret12"): TBUser {
        ok(object : Result<JsonObject>() {}) { HttpManage.getCode(email, 0, it) }
        val code = cloud.lastCode(email)
        val user = TSmartApi.TSmartUser()
        ok(object : Result<JsonObject>() {}) { user.checkVerificationCode(email, code, VerificationCodeType.createRegisterType(), it) }
        ok(object : Result<JsonObject>() {}) { user.register(email, code, password, it) }
        val signedIn = ok(object : Result<TBUser>() {}) { user.appLogin(email, password, it) } as TBUser
        familyId = (ok(object : Result<List<FamilyEntity>>() {}) { TSmartApi.TSmartFamily().getFamilyList(it) } as List<*>)
            .map { (it as FamilyEntity).id }.single()
        return signedIn
    }

    /** J20: binds by the uid the app computes (AddDviceVm), then finds the device in the list. */
    private fun bind(productId: String, mac: String): Any = ask(object : Result<JsonObject?>() {}) {
        HttpManage.familyDeviceBind(familyId, MD5.encryptMD5(productId.lowercase() + mac.replace(":", "").lowercase()),
            0, 22.5, 113.9, it)
    }

    private fun devices(): List<TBDevice> {
        var page: List<TBDevice>? = null
        TSmartApi.TSmartDevice().getFamilyDeviceList(familyId, null, null, object : HttpPageDataCallback<TBDevice>() {
            override fun onSuccess(task: IHttpBaseTask?, totalPage: Int, list: List<TBDevice>) {
                page = list
            }
            override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) {
                page = null
            }
        })
        return await { page }
    }

    private fun addRule(name: String, type: Int) =
        (ok(object : Result<RulesIDBean>() {}) { HttpManage.editRule("", familyId, name, type, it) } as RulesIDBean).sceneId

    private fun rules() = ok(object : Result<RulesEntity>() {}) { HttpManage.getRules(familyId, 1, 10, it) } as RulesEntity

    @Test
    fun signUpWithTheMailedCodeThenSignInToTheNewFamily() {
        val user = signUp("ann@example.com")

        assertEquals("ann@example.com", user.email)
        assertTrue(TSmartApi.TSmartUser().hasLogin())
        assertEquals(user.token, TSmartApi.TSmartUser().token)
        assertTrue(familyId.isNotEmpty())
        // a new account has no devices and no rules
        assertEquals(listOf<TBDevice>(), devices())
        assertEquals(0, rules().total)
        // signed out, the family can't be read any more
        ok(object : Result<JsonObject>() {}) { TSmartApi.TSmartUser().userLogout(it) }
        assertFalse(TSmartApi.TSmartUser().hasLogin())
        assertEquals(200303, code(ask(object : Result<List<FamilyEntity>>() {}) { TSmartApi.TSmartFamily().getFamilyList(it) }))
    }

    @Test
    fun aBoundDeviceIsListedRenamedAndUnbound() {
        signUp("ann@example.com")
        val uid = cloud.addDevice(Constant.ProductIDs[0], "A4:C1:38:00:00:01")
        assertEquals(200203, code(bind(Constant.ProductIDs[1], "A4:C1:38:00:00:01")))
        assertTrue(bind(Constant.ProductIDs[0], "A4:C1:38:00:00:01") is JsonObject)

        val device = devices().single()
        assertEquals(uid, device.deviceUid)
        assertEquals("A4C138000001", device.extAddr)
        assertEquals(Constant.ProductIDs[0], device.productId)
        assertEquals("Wi-Fi Bulb", device.deviceName)
        assertFalse(device.isOnline)
        assertEquals(1, device.getDataPoint("power_onoff").pointIndex)

        ok(object : Result<JsonObject>() {}) { TSmartApi.TSmartDevice().modifyDeviceName(familyId, device.deviceId, "Desk", it) }
        assertEquals("Desk", TSmartApi.TSmartDevice().getDeviceByDeviceId(device.deviceId).deviceName)
        assertEquals("Desk", devices().single().deviceName)

        // another account can't bind it while it is bound here
        val annFamily = familyId
        signUp("bob@example.com")
        assertEquals(200215, code(bind(Constant.ProductIDs[0], "A4:C1:38:00:00:01")))
        familyId = annFamily
        ok(object : Result<TBUser>() {}) { TSmartApi.TSmartUser().appLogin("ann@example.com", "secret12", it) }
        ok(object : Result<JsonObject>() {}) { TSmartApi.TSmartDevice().deviceUnbind(familyId, device.deviceUid, it) }
        assertEquals(listOf<TBDevice>(), devices())
    }

    @Test
    fun rulesKeepTheirTimePointsDevicesAndTimers() {
        signUp("ann@example.com")
        cloud.addDevice(Constant.ProductIDs[5], "A4C138000005")
        bind(Constant.ProductIDs[5], "A4C138000005")
        val plug = devices().single()
        val on = """[{"i":1,"t":9,"v":true}]"""

        val schedule = addRule("Evening", 1)
        val timer = (ok(object : Result<TimerIDBean>() {}) {
            HttpManage.scheduleEditTimePoint("", schedule, familyId, "18:30", 0, 1, mutableListOf<Action?>(
                Action("", plug.deviceUid, plug.productId, plug.extAddr, plug.deviceId, on, plug.deviceName, "", schedule, "")), it)
        } as TimerIDBean).timerId
        ok(object : Result<JsonObject?>() {}) { HttpManage.switchRules(schedule, 0, it) }
        val group = addRule("Plugs", 2)
        ok(object : Result<JsonObject?>() {}) {
            HttpManage.ruleAddDevice(group, arrayListOf(RulesAction(plug.deviceUid, plug.productId, plug.extAddr,
                plug.deviceId, plug.deviceName, "", group)), it)
        }
        ok(object : Result<TimerIDBean>() {}) {
            HttpManage.ruleEditTimer("", group, familyId, "07:00", 0, 1, "1,2,3,4,5", 1, 1, on, it)
        }

        assertEquals(listOf("Evening 1 0 1", "Plugs 2 1 1"),
            rules().rows!!.map { "${it.sceneName} ${it.sceneType} ${it.enable} ${it.deviceNum}" })
        val point = (ok(object : Result<ScheduleDetailEntity>() {}) { HttpManage.getScheduleDetail(schedule, it) }
            as ScheduleDetailEntity).timePointList.single()
        assertEquals("18:30 ${plug.deviceId} $on", "${point.time} ${point.actionList.single().deviceId} ${point.actionList.single().command}")
        val detail = ok(object : Result<RulesDetailEntity>() {}) { HttpManage.getRulesDetail(group, it) } as RulesDetailEntity
        assertEquals(plug.deviceId, detail.actionList.single().deviceId)
        assertEquals("07:00 1,2,3,4,5 $on", detail.timePointList.single().let { "${it.time} ${it.repeatDay} ${it.command}" })

        // rename, drop the time point, take the device out of its rules, delete both
        ok(object : Result<RulesIDBean>() {}) { HttpManage.editRule(schedule, familyId, "Night", 1, it) }
        ok(object : Result<JsonObject?>() {}) { HttpManage.scheduleDeleteTimePoint(timer, it) }
        ok(object : Result<JsonObject?>() {}) { HttpManage.deleteDeviceInRule(plug.deviceId, it) }
        assertEquals(listOf("Night 0", "Plugs 0"), rules().rows!!.map { "${it.sceneName} ${it.deviceNum}" })
        ok(object : Result<JsonObject?>() {}) { HttpManage.deleteSchedule(schedule, it) }
        ok(object : Result<JsonObject?>() {}) { HttpManage.deleteRule(group, it) }
        assertEquals(0, rules().total)
    }

    @Test
    fun pointsAreGivenOncePerRuleAndDevice() {
        signUp("ann@example.com")
        repeat(2) { ok(object : Result<JsonObject?>() {}) { HttpManage.accumulatePoin("", 1, it) } }
        ok(object : Result<JsonObject?>() {}) { HttpManage.accumulatePoin("d1", 5, it) }

        assertEquals(150, (ok(object : Result<PointBean>() {}) { HttpManage.getPoint(it) } as PointBean).totalPoint)
        val history = ok(object : Result<PointHistroyList>() {}) { HttpManage.getPoinList(1, 10, it) } as PointHistroyList
        assertEquals(listOf("Add a device 50 150", "Sign up 100 100"),
            history.rows!!.map { "${it.ruleName} ${it.variationPoint} ${it.currentPoint}" })
    }

    @Test
    fun aBoundDeviceComesOnlineOverMqttAndTakesARulesCommand() {
        signUp("ann@example.com")
        cloud.addDevice(Constant.ProductIDs[5], "A4C138000005")
        bind(Constant.ProductIDs[5], "A4C138000005")
        val broker = MqttBrokerStandIn()
        cloud.useBroker(broker)
        val plug = cloud.boundDevices().single().mqtt()
        try {
            plug.connect(broker.url)
            await { cloud.boundDevices().single().online.takeIf { it } }
            val device = devices().single()
            assertTrue(device.isOnline)
            assertEquals("false", device.getDataPoint("power_onoff").value)

            val group = addRule("Plugs", 2)
            ok(object : Result<JsonObject?>() {}) {
                HttpManage.ruleAddDevice(group, arrayListOf(RulesAction(device.deviceUid, device.productId, device.extAddr,
                    device.deviceId, device.deviceName, "", group)), it)
            }
            ok(object : Result<JsonObject?>() {}) { HttpManage.runRule(group, """[{"i":1,"t":9,"v":true}]""", it) }
            await { devices().single().getDataPoint("power_onoff").value.takeIf { it == "true" } }
        } finally {
            plug.disconnect()
            broker.stop()
        }
    }

    @Test
    fun firmwareTasksFollowTheDevicesUpgrade() {
        signUp("ann@example.com")
        cloud.addDevice(Constant.ProductIDs[0], "A4C138000001")
        bind(Constant.ProductIDs[0], "A4C138000001")
        val device = devices().single()
        fun tasks() = (ok(object : Result<List<FirmwareUpdateVersion>>() {}) {
            TSmartApi.TSmartDevice().checkFirmwareVersion(device.deviceId, it)
        } as List<*>).map { it as FirmwareUpdateVersion }

        assertEquals(listOf("0 66052 null", "1 66052 null"),
            tasks().map { "${it.firmwareUpdateTask.packageType} ${it.firmwareUpdateTask.endVersionNo} ${it.updateStatus}" })
        val blePackage = ok(object : Result<FirmwareUpdatePackage>() {}) {
            TSmartApi.TSmartDevice().getFirmwareProductUpgradePackage(device.productId, it)
        } as FirmwareUpdatePackage
        assertEquals(tasks()[1].firmwareUpdatePackage.filePath, blePackage.filePath)
        val broker = MqttBrokerStandIn()
        cloud.useBroker(broker)
        val bulb = cloud.boundDevices().single().mqtt()
        try {
            bulb.connect(broker.url)
            val wifiTask = tasks()[0].firmwareUpdateTask.id
            ok(object : Result<JsonObject>() {}) { TSmartApi.TSmartDevice().firmwareUpdate(device.deviceId, wifiTask, it) }
            assertEquals(0, tasks()[0].updateStatus)
            bulb.upgradeProgress(0, 100)
            await { tasks().takeIf { it.size == 1 } }
            assertEquals(1, tasks().single().firmwareUpdateTask.packageType)
            assertEquals("1.2.4", devices().single().deviceVersions.single { it.type == 0 }.softwareVersion)
        } finally {
            bulb.disconnect()
            broker.stop()
        }
    }

    @Test
    fun accountErrorsCarryTheCodesTheScreensCheck() {
        val kicks = ArrayList<Int>()
        TSmartApi.TSmartUser().setKickCallback(object : AccountKickCallback {
            override fun onAccountKick(code: Int, message: String?) {
                kicks.add(code)
            }
        })
        // no token yet
        assertEquals(200303, code(ask(object : Result<List<FamilyEntity>>() {}) { TSmartApi.TSmartFamily().getFamilyList(it) }))
        assertEquals(200112, code(ask(object : Result<JsonObject>() {}) { HttpManage.getCode("ann@example.com", 2, it) }))
        signUp("ann@example.com")
        assertEquals(200110, code(ask(object : Result<JsonObject>() {}) { HttpManage.getCode("ann@example.com", 0, it) }))
        assertEquals(200109, code(ask(object : Result<TBUser>() {}) { TSmartApi.TSmartUser().appLogin("ann@example.com", "wrong123", it) }))
        assertTrue(TSmartApi.TSmartUser().hasLogin())

        ok(object : Result<JsonObject>() {}) { HttpManage.getCode("ann@example.com", 2, it) }
        val wrong = String.format("%04d", (cloud.lastCode("ann@example.com").toInt() + 1) % 10000)
        assertEquals(200115, code(ask(object : Result<JsonObject>() {}) {
            TSmartApi.TSmartUser().forgotPassword("ann@example.com", "newpass12", wrong, it)
        }))
        ok(object : Result<JsonObject>() {}) {
            TSmartApi.TSmartUser().forgotPassword("ann@example.com", "newpass12", cloud.lastCode("ann@example.com"), it)
        }

        // signing in on another phone signs this one out
        ok(object : Result<TBUser>() {}) { TSmartUser(context).appLogin("ann@example.com", "newpass12", it) }
        assertEquals(200302, code(ask(object : Result<List<FamilyEntity>>() {}) { TSmartApi.TSmartFamily().getFamilyList(it) }))
        assertEquals(listOf(200302), kicks)
        assertFalse(TSmartApi.TSmartUser().hasLogin())
    }
}
