/*
 * Replacement server for Lumio's backend, which can't be had here. It is not the real backend:
 * a small HTTP server (the JDK's HttpServer and kotlinx.serialization JSON) that starts in-process
 * on a free localhost port and keeps its state in memory, seeded from stubs/seed.json.
 * The app reaches it through ApiConfig.BASE_URL = server.baseUrl. Each area of the API adds its
 * routes in its own file of this folder (see AREAS below).
 */
package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** The areas of the API; each installs its routes on a new server. */
private val AREAS: List<(LumioServer) -> Unit> = listOf(
    LumioServer::authRoutes, LumioServer::pinRoutes, LumioServer::categoryRoutes,
    LumioServer::topicRoutes, LumioServer::quizRoutes, LumioServer::searchRoutes,
    LumioServer::dashboardRoutes, LumioServer::paymentRoutes, LumioServer::configRoutes,
)

class LumioServer(seedFile: File = File("stubs/seed.json")) {
    val state = ServerState(Json.parseToJsonElement(seedFile.readText()).jsonObject)
    private val routes = mutableListOf<Route>()
    private var http: HttpServer? = null

    val baseUrl: String get() = "http://127.0.0.1:${http!!.address.port}"

    init {
        AREAS.forEach { it(this) }
    }

    /** Registers a handler for [method] and a path such as "/categories/{id}/favorite". */
    fun route(method: String, path: String, handler: (Call) -> Reply) {
        val names = mutableListOf<String>()
        val regex = Regex(
            "^" + path.replace(Regex("\\{(\\w+)\\}")) { names += it.groupValues[1]; "([^/]+)" } + "$"
        )
        routes += Route(method, regex, names, handler)
    }

    fun start(): LumioServer {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange -> exchange.use { dispatch(it) } }
        server.executor = Executors.newCachedThreadPool()
        server.start()
        http = server
        return this
    }

    fun stop() {
        http?.stop(0)
    }

    /** The signed-in user of a call, from its bearer token. */
    fun userOf(call: Call): StubUser? =
        call.bearer?.let { state.tokens[it] }?.let { state.users[it] }

    /** The signed-in user, or a 401 that the app reads as an expired session. */
    fun requireUser(call: Call): StubUser =
        userOf(call) ?: throw HttpFailure(401, "Sesión no válida")

    private fun dispatch(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        val reply = try {
            // A literal segment wins over a parameter: /categories/paginated before /categories/{id}.
            val matches = routes.filter { it.regex.matches(path) }.sortedBy { it.names.size }
            val route = matches.firstOrNull { it.method == exchange.requestMethod }
                ?: throw HttpFailure(if (matches.isEmpty()) 404 else 405, "No encontrado: $path")
            val values = route.regex.find(path)!!.groupValues.drop(1).map { decode(it) }
            val call = Call(exchange, route.names.zip(values).toMap())
            synchronized(state) { route.handler(call) }
        } catch (failure: HttpFailure) {
            failure.reply()
        } catch (error: Exception) {
            HttpFailure(500, "Error interno: ${error.message}").reply()
        }
        reply.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        val bytes = reply.bytes ?: reply.body?.toString()?.toByteArray() ?: ByteArray(0)
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
    }

    private class Route(
        val method: String,
        val regex: Regex,
        val names: List<String>,
        val handler: (Call) -> Reply,
    )
}

private fun decode(value: String): String = URLDecoder.decode(value, "UTF-8")

/** One request: path parameters, query, bearer token and JSON body. */
class Call(exchange: HttpExchange, val params: Map<String, String>) {
    val method: String = exchange.requestMethod
    val query: Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split('&')
        .filter { it.isNotEmpty() }
        .associate { it.substringBefore('=').let(::decode) to decode(it.substringAfter('=', "")) }
    val bearer: String? = exchange.requestHeaders.getFirst("Authorization")
        ?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")
    val text: String = exchange.requestBody.readBytes().decodeToString()

    /** The JSON body; an empty or non-object body reads as {}. */
    val json: JsonObject by lazy {
        runCatching { Json.parseToJsonElement(text).jsonObject }.getOrDefault(JsonObject(emptyMap()))
    }

    fun param(name: String): String = params.getValue(name)

    /** A string field of the body, or a 400 when it is missing. */
    fun field(name: String): String = optField(name) ?: throw HttpFailure(400, "Falta el campo $name")

    fun optField(name: String): String? =
        (json[name] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content

    /** An integer query parameter, [default] when absent, a 400 when not a number. */
    fun intQuery(name: String, default: Int): Int =
        query[name]?.let { it.toIntOrNull() ?: throw HttpFailure(400, "Parámetro $name no válido") } ?: default
}

class Reply(
    val status: Int,
    val body: JsonElement? = null,
    val headers: Map<String, String> = emptyMap(),
    val bytes: ByteArray? = null,
    val contentType: String = "application/json; charset=utf-8",
)

fun ok(body: JsonElement = JsonObject(emptyMap()), headers: Map<String, String> = emptyMap()) =
    Reply(200, body, headers)

/** An error the dispatcher answers as {"message", "code", ...} with its status. */
class HttpFailure(
    val status: Int,
    override val message: String,
    val code: String? = null,
    val extra: JsonObject = JsonObject(emptyMap()),
) : Exception(message) {
    fun reply() = Reply(status, buildJsonObject {
        put("message", message)
        code?.let { put("code", it) }
        extra.forEach { (key, value) -> put(key, value) }
    })
}

/** A string field of a seed or state object. */
fun JsonObject.str(name: String): String = getValue(name).jsonPrimitive.content

fun JsonObject.strOrNull(name: String): String? = (get(name) as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content

private val ISO_MILLIS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)

/** An instant as the API writes it: 2026-01-31T09:05:00.000Z. */
fun iso(instant: Instant): String = ISO_MILLIS.format(instant)

/** The signed-in user when it is [userId]; 401 without a session, 403 for another user. */
fun LumioServer.requireSelf(call: Call, userId: String): StubUser =
    requireUser(call).also { if (it.id != userId) throw HttpFailure(403, "No tienes acceso a los datos de otro usuario", "FORBIDDEN") }
