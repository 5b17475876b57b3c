/*
 * Calls the cloud SDK's HTTP methods against CloudServer's canned answers and checks both what
 * reaches the callbacks and what the server recorded: each request's path, Authorization header
 * and JSON body. Result folds success and failure into one polled value, so await returns either
 * way and a test can assert on the failure text. Tests that need a token call signIn first. Each
 * test gets a new server from its fields, which also sets the SDK up and clears any saved login;
 * tearDown stops it.
 */
package com.velrivik.tsmart.cloud

import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.ProtocolDetailEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.HttpPageDataCallback
import com.velrivik.tsmart.interfaces.ICloudMqttManager
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.utils.MD5
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The cloud SDK as MyApp sets it up, against a local server that answers each path with a canned
 * envelope (CloudServer).
 */
@RunWith(RobolectricTestRunner::class)
class CloudApiTest {
    /**
     * Building it starts the server, points cloud.url at it, initialises the SDK and clears saved
     * login data, so each test starts signed out.
     */
    private val cloud = CloudServer(RuntimeEnvironment.getApplication())
    private val answers = cloud.answers
    private val requests = cloud.requests

    @After
    fun tearDown() = cloud.stop()

    private fun <T> await(result: () -> T?): T = cloud.await(result)

    /** onSuccess value, or the failure as "code message". */
    private open class Result<T> : HttpFormatCallback<T>() {
        // Any? so it can hold the result or the "code message" string.
        var value: Any? = null
        override fun onSuccess(task: IHttpBaseTask?, result: T) {
            // A null success is stored as "null" so await, which waits for a non-null value, still
            // returns.
            value = result ?: "null"
        }
        override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) {
            value = "$code $message"
        }
    }

    private fun signIn(): TBUser {
        answers["/user-api/user/login"] = 200 to """{"status":0,"message":"ok","data":{"userId":"u1","email":"a@b.c",
            "token":"t1","refreshToken":"r1","appUserInfo":{"headImgUrl":"http://x/h.png"}}}"""
        val login = object : Result<TBUser>() {}
        TSmartApi.TSmartUser().appLogin("a@b.c", "secret12", login)
        // If login failed, value is the failure string and this cast throws.
        return await { login.value } as TBUser
    }

    @Test
    fun signInKeepsTheUserAndItsTokenAndConnectsMqtt() {
        val mqtt = ArrayList<String>()
        // A recorder in place of AppMqtt: sign-in's connectCloud call is captured and no broker is
        // needed.
        TSmartApi.TSmartUser().setCloudMqtt(object : ICloudMqttManager {
            override fun connectCloud(clientId: String, token: String) {
                mqtt.add("$clientId $token")
            }
        })
        val user = signIn()

        // single() also proves sign-in sends exactly one request.
        val login = requests.single()
        assertEquals("a@b.c", login.third!!["account"].asString)
        // The password goes out as the MD5 of the plain text, never as typed.
        assertEquals(MD5.encryptMD5("secret12"), login.third!!["password"].asString)
        assertEquals("u1", user.userId)
        assertTrue(TSmartApi.TSmartUser().hasLogin())
        assertEquals("http://x/h.png", TSmartApi.TSmartUser().loginUser().appUserInfo.headImgUrl)
        // The MQTT client id is "app_u1_" plus a suffix, followed by the token t1.
        assertTrue(mqtt.single().startsWith("app_u1_") && mqtt.single().endsWith(" t1"))
        // the next request carries the token; the family list comes back as the app reads it
        answers["/user-api/family/list"] = 200 to """{"status":0,"data":[{"id":"f1"},{"id":"f2"}]}"""
        val families = object : Result<List<FamilyEntity>>() {}
        TSmartApi.TSmartFamily().getFamilyList(families)
        assertEquals("f1", (await { families.value } as List<*>).map { (it as FamilyEntity).id }.first())
        // second is the Authorization header, carrying the bare token t1.
        assertEquals("t1", requests.last().second)
        // a new SDK instance (the app's next start) finds the user again
        assertEquals("u1", TSmartUser(RuntimeEnvironment.getApplication()).loginUser().userId)
    }

    @Test
    fun aNewAvatarIsUploadedAsAFileAndBecomesTheUsers() {
        signIn()
        // Known content, so the multipart body can be searched for it.
        val picture = java.io.File.createTempFile("avatar", ".jpg").apply { writeText("JPEGDATA") }
        answers["/user-api/user/avatar/modify"] = 200 to """{"status":0,"data":"http://x/new.jpg"}"""
        val avatar = object : Result<String>() {}
        TSmartApi.TSmartUser().modifyAvatar(picture.path, avatar)

        assertEquals("http://x/new.jpg", await { avatar.value })
        // lastBody is the raw multipart request, with the part named "file" and the temp file's
        // own name.
        assertTrue(cloud.lastBody.contains("name=\"file\"; filename=\"${picture.name}\"") && cloud.lastBody.contains("JPEGDATA"))
        assertEquals("t1", requests.last().second)
        assertEquals("http://x/new.jpg", TSmartApi.TSmartUser().loginUser().appUserInfo.headImgUrl)
    }

    @Test
    fun deviceListFillsTheDevicesAndTheirCache() {
        signIn()
        answers["/device-api/family/device/list/2.2.4"] = 200 to """{"status":0,"data":[
            {"id":"d1","deviceName":"Lamp","gatewayUid":"g1","extAddr":"A4C138000001","online":1,
             "pointDataMap":{"brightness":{"pointIndex":7,"pointType":1,"value":"80"}}}]}"""
        val devices = object : Result<List<TBDevice>>() {}
        TSmartApi.TSmartDevice().getFamilyDeviceList_224("f1", null, null, devices)

        val device = (await { devices.value } as List<*>).single() as TBDevice
        assertEquals("f1", requests.last().third!!["familyId"].asString)
        assertEquals("Lamp", device.deviceName)
        assertTrue(device.isOnline)
        // pointType 1 with value "80" reads back as the number 80L.
        assertEquals(80L, device.getDataPoint("brightness").asNumber)
        // Looks the device up by gateway uid and lower-case MAC, though the list gave it in upper
        // case.
        assertEquals(device, TSmartApi.TSmartDevice().findDeviceByDeviceMac("g1", "a4c138000001"))
        // The cache is keyed by user and family.
        val cached = TSmartApi.TSmartDevice().getDeviceListCache("u1", "f1", null).single()
        assertEquals("d1", cached.deviceId)
        assertEquals("80", cached.getDataPoint("brightness").value)
    }

    @Test
    fun pagesCarryTheirCountAndList() {
        answers["/device-api/device/all"] = 200 to """{"status":0,"data":{"totalPage":3,"list":[{"id":"d1"},{"id":"d2"}]}}"""
        var page: Pair<Int, List<TBDevice>>? = null
        TSmartApi.TSmartDevice().deviceAll(object : HttpPageDataCallback<TBDevice>() {
            override fun onSuccess(task: IHttpBaseTask?, totalPage: Int, list: List<TBDevice>) {
                page = totalPage to list
            }
            // A failure leaves page null, so await would run its full minute and fail with "no
            // answer".
            override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) {
            }
        })
        val (total, list) = await { page }
        assertEquals(3, total)
        assertEquals(listOf("d1", "d2"), list.map { it.deviceId })
    }

    @Test
    fun failuresCarryTheCloudsCodeOrTheLibrarysOwn() {
        fun protocols(): Any {
            val result = object : Result<List<ProtocolDetailEntity>>() {}
            TSmartApi.TSmartUser().getProtocolList(result)
            return await { result.value }
        }
        answers["/user-api/protocol/list"] = 200 to """{"status":200109,"message":"wrong password","data":null}"""
        // A nonzero status fails with that status and the cloud's message.
        assertEquals("200109 wrong password", protocols())
        answers["/user-api/protocol/list"] = 500 to "oops"
        // An HTTP error fails with its code and reason phrase.
        assertEquals("500 Internal Server Error", protocols())
        answers["/user-api/protocol/list"] = 200 to "<html>not json</html>"
        // A body that is not JSON fails with the library's own code 264.
        assertTrue((protocols() as String).startsWith("264 "))
        answers["/user-api/protocol/list"] = 200 to """{"status":0}"""
        // Status 0 with no data still counts as success, with a null result.
        assertEquals("null", protocols())
        // nothing listens on the port any more: the exception's text goes with 264
        cloud.stopServer()
        // The dead port's connection error becomes code 264 followed by the exception's text.
        assertTrue((protocols() as String).startsWith("264 java.net.ConnectException"))
    }
}
