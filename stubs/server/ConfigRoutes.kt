/*
 * Configuration area of the replacement server for Lumio's backend, which can't be had here: the
 * PIN gate settings, the support contact and the app-update manifest (its "url" made absolute on
 * this server; tests may replace ServerState.updateManifest).
 */
package stubs.server

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

fun LumioServer.configRoutes() {
    route("GET", "/api/pin-config") { call ->
        requireUser(call)
        ok(buildJsonObject { put("pinGateConfig", state.seed.getValue("pinGateConfig")) })
    }

    route("GET", "/api/support-config") { _ -> ok(state.seed.getValue("supportConfig")) }

    route("GET", "/app/update.json") { _ ->
        val manifest = state.updateManifest
        val url = manifest.str("url")
        ok(JsonObject(manifest + ("url" to JsonPrimitive(if (url.startsWith("/")) baseUrl + url else url))))
    }
}
