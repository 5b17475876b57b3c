package com.velrivik.tsmart.cloud

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.interfaces.TSmartEnvironment
import java.net.InetSocketAddress
import com.velrivik.tsmart.awaitOnMainLooper

/**
 * For tests: an HTTP server on 127.0.0.1 that answers each path with a canned answer, and the
 * cloud SDK set up as MyApp sets it, its requests sent there through cloud.url.
 */
class CloudServer(context: Context) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /** path to (HTTP status, body) */
    val answers = HashMap<String, Pair<Int, String>>()
    /** path, Authorization header, JSON body of each request */
    val requests = ArrayList<Triple<String, String?, JsonObject?>>()
    var lastBody = ""

    init {
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            lastBody = body
            synchronized(requests) {
                requests.add(Triple(exchange.requestURI.path, exchange.requestHeaders.getFirst("Authorization"),
                    if (body.startsWith("{")) JsonParser.parseString(body).asJsonObject else null))
            }
            val (code, answer) = answers[exchange.requestURI.path] ?: (404 to "")
            val bytes = answer.toByteArray()
            exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        System.setProperty("cloud.url", "http://127.0.0.1:${server.address.port}")
        TSmartApi.init(context, 3, true)
        TSmartEnvironment.setHttpUserHost("https://us-user-api.service.example/user-api")
        TSmartEnvironment.setHttpDeviceHost("https://us-device-api.service.example/device-api")
        TSmartApi.TSmartUser().clearLoginData()
    }

    /** Stops answering; requests still go to this machine. */
    fun stopServer() = server.stop(0)

    fun stop() {
        stopServer()
        System.clearProperty("cloud.url")
    }

    /** Runs the main looper until result gives a value. */
    fun <T> await(result: () -> T?): T = awaitOnMainLooper(result)
}
