// Stand-in for the verification API server (the real one cannot be had): a small HTTP server on
// 127.0.0.1 that plays a flow read from a JSON file of directives and records every request.
//
// Flow file: {"client_token": "...", "theme": {...}, "directives": [{"id": 1, "resource": "...",
// "next": 2, "directive": {...}}, ...]}. The first directive starts the session; a submit answers the
// directive named by "next" (default: the one after it); a fetch answers the one whose "resource"
// matches. Run it alone with: mvn -q exec:java -Dexec.mainClass=standin.StandInApiKt [-Dexec.args=FLOW]
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import javax.imageio.ImageIO

class StandInApi(private val flow: JSONObject, port: Int = 0) {
    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val records = JSONArray()
    private val directives: List<JSONObject> =
        flow.getJSONArray("directives").let { list -> (0 until list.length()).map { list.getJSONObject(it) } }

    /** The token the session is issued; a new one each start. */
    val token: String = "stand-in-" + UUID.randomUUID()
    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"

    constructor(flowFile: File, port: Int = 0) : this(JSONObject(flowFile.readText()), port)

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                respond(exchange, 500, error(500, "stand-in failure: $e", "internal"))
            }
        }
    }

    fun start(): StandInApi = apply { server.start() }

    fun stop() = server.stop(0)

    /** Every request so far, oldest first, as GET /stub/requests serves them. */
    fun requests(): JSONArray = synchronized(records) { JSONArray(records.toString()) }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes()
        if (path == "/stub/requests") {
            respond(exchange, 200, requests().toString(2))
            return
        }
        if (path.endsWith(".png")) {
            exchange.responseHeaders.add("Content-Type", "image/png")
            respondBytes(exchange, 200, placeholderPng())
            return
        }
        val record = record(exchange, body)
        val authorized = exchange.requestHeaders.getFirst("Authorization") == "Bearer $token"
        when {
            path == "/v0/session" && exchange.requestMethod == "POST" -> session(exchange, body)
            path == "/v0/events" || path == "/v0/mobile-errors" -> respond(exchange, 200, "{}")
            !authorized -> respond(exchange, 401, error(401, "Your session is not valid.", "invalid_token"))
            path.startsWith("/v0/directives/") && exchange.requestMethod == "POST" ->
                submit(exchange, path.removePrefix("/v0/directives/").toLongOrNull(), record.getJSONArray("parts"))
            path == "/v0/fetch-directive" -> fetch(exchange, query(exchange)["resource"])
            else -> respond(exchange, 404, error(404, "Not found", "not_found"))
        }
    }

    private fun session(exchange: HttpExchange, body: ByteArray) {
        val clientToken = JSONObject(String(body)).optString("client_token", "")
        val expected = flow.optString("client_token", "")
        if (clientToken.isEmpty() || (expected.isNotEmpty() && clientToken != expected)) {
            respond(exchange, 401, error(401, "The client token is not valid.", "invalid_client_token"))
            return
        }
        val first = directives.first()
        val answer = JSONObject()
            .put("token", token)
            .put("session_type", "shimmed-v0")
            .put("id", first.optLong("id"))
            .put("directive", response(first))
        flow.optJSONObject("theme")?.let { answer.put("v1_theme", it) }
        respond(exchange, 200, answer.toString())
    }

    private fun submit(exchange: HttpExchange, id: Long?, parts: JSONArray) {
        val index = directives.indexOfFirst { it.optLong("id") == id }
        if (index < 0) {
            respond(exchange, 404, error(404, "No directive $id", "unknown_directive"))
            return
        }
        val entry = directives[index]
        val names = (0 until parts.length()).map { parts.getJSONObject(it).getString("name") }.toSet()
        val outputs = entry.getJSONObject("directive").optJSONArray("outputs") ?: JSONArray()
        for (i in 0 until outputs.length()) {
            val output = outputs.getJSONObject(i)
            val name = output.optString("name")
            val partName = if (output.optString("type") == "image") "data-$name" else name
            if (partName !in names) {
                respond(exchange, 400, error(400, "Missing output: $name", "missing_output"))
                return
            }
        }
        val next = if (entry.has("next")) directives.firstOrNull { it.optLong("id") == entry.getLong("next") }
        else directives.getOrNull(index + 1)
        if (next == null) {
            respond(exchange, 400, error(400, "The flow has no directive after $id", "flow_ended"))
            return
        }
        respond(exchange, 200, response(next).toString())
    }

    private fun fetch(exchange: HttpExchange, resource: String?) {
        val entry = directives.firstOrNull { it.optString("resource") == resource }
        if (entry == null) {
            respond(exchange, 404, error(404, "No resource $resource", "unknown_resource"))
        } else {
            respond(exchange, 200, response(entry).toString())
        }
    }

    /** A flow entry as the API sends a directive. */
    private fun response(entry: JSONObject): JSONObject = JSONObject()
        .put("id", entry.optLong("id"))
        .put("directive", entry.getJSONObject("directive"))

    private fun record(exchange: HttpExchange, body: ByteArray): JSONObject {
        val contentType = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        val record = JSONObject()
            .put("method", exchange.requestMethod)
            .put("path", exchange.requestURI.path)
            .put("query", JSONObject(query(exchange) as Map<*, *>))
            .put("authorization", exchange.requestHeaders.getFirst("Authorization") ?: JSONObject.NULL)
            .put("accept_language", exchange.requestHeaders.getFirst("Accept-Language") ?: JSONObject.NULL)
        val parts = JSONArray()
        if (contentType.startsWith("multipart/form-data")) {
            multipart(body, contentType.substringAfter("boundary=")).forEach { parts.put(it) }
        } else if (body.isNotEmpty()) {
            record.put("body", String(body))
        }
        record.put("parts", parts)
        synchronized(records) { records.put(record) }
        return record
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        (exchange.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }

    private fun error(code: Int, readable: String, error: String): String =
        JSONObject().put("code", code).put("readable", readable).put("error", error).toString()

    private fun respond(exchange: HttpExchange, status: Int, text: String) {
        exchange.responseHeaders.add("Content-Type", "application/json")
        respondBytes(exchange, status, text.toByteArray())
    }

    private fun respondBytes(exchange: HttpExchange, status: Int, bytes: ByteArray) {
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** Splits a multipart/form-data body into its parts: name, filename, content type, size, text. */
        fun multipart(body: ByteArray, boundary: String): List<JSONObject> {
            val text = String(body, Charsets.ISO_8859_1)
            return text.split("--$boundary").drop(1).filter { !it.startsWith("--") }.map { chunk ->
                val headers = chunk.substringBefore("\r\n\r\n")
                val data = chunk.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
                val disposition = headers.lines().first { it.startsWith("Content-Disposition", true) }
                val type = headers.lines().firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(":")?.trim()
                val part = JSONObject()
                    .put("name", Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1))
                    .put("filename", Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: JSONObject.NULL)
                    .put("content_type", type ?: JSONObject.NULL)
                    .put("size", data.size)
                    .put("bytes", java.util.Base64.getEncoder().encodeToString(data))
                if (part.isNull("filename")) part.put("text", String(data, Charsets.UTF_8))
                part
            }
        }

        /** A 32x32 solid square, served for any .png path (e.g. a header logo). */
        private fun placeholderPng(): ByteArray {
            val image = BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB)
            for (x in 0 until 32) for (y in 0 until 32) image.setRGB(x, y, 0xFF1E4FD8.toInt())
            return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        }
    }
}

/** Starts the stand-in on a free port with a flow file (default: the sample flow) until stopped. */
fun main(args: Array<String>) {
    val api = StandInApi(File(args.getOrNull(0) ?: "stubs/flows/sample-flow.json")).start()
    println("API stand-in at ${api.baseUrl} (requests: ${api.baseUrl}/stub/requests); Ctrl-C stops it")
    Thread.currentThread().join()
}
