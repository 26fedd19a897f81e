/*
 * PIN area of the replacement server for Lumio's backend, which can't be had here: setting and
 * changing the parent's 4-digit PIN and checking it with a server-side lockout.
 *
 * Lockout: every pinGateConfig.attemptsBeforeCooldown-th consecutive wrong PIN locks the PIN for
 * initialCooldownSeconds * cooldownMultiplier^(lockouts - 1) seconds, capped at 24 hours (seed
 * values: 30 s, 90 s, 270 s, 810 s, 2430 s, then 7290 s, over an hour, at the 6th lockout). While
 * locked every check answers 429 with lockTimeRemainingSeconds. A right PIN resets the counters.
 */
package stubs.server

import java.time.Instant
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** One user's wrong PIN tries since the last lock, the locks so far and the current lock's end. */
class PinGuard(var failures: Int = 0, var lockouts: Int = 0, var lockedUntil: Instant = Instant.EPOCH)

const val MAX_PIN_LOCK_SECONDS = 24 * 3600L
private val PIN = Regex("\\d{4}")

private fun locked(seconds: Long) = HttpFailure(
    429, "PIN bloqueado por demasiados intentos fallidos. Espera $seconds segundos", "PIN_LOCKED",
    buildJsonObject { put("lockTimeRemainingSeconds", seconds) },
)

/** Checks [pin] against the user's PIN under the lockout rule above. */
private fun ServerState.checkPin(user: StubUser, pin: String) {
    val guard = pinGuards.getOrPut(user.id) { PinGuard() }
    val remainingMillis = guard.lockedUntil.toEpochMilli() - now().toEpochMilli()
    if (remainingMillis > 0) throw locked((remainingMillis + 999) / 1000)
    if (pin == user.pin) return run { pinGuards.remove(user.id) }
    val config = seed.getValue("pinGateConfig").jsonObject
    val attempts = config.getValue("attemptsBeforeCooldown").jsonPrimitive.int
    if (++guard.failures < attempts) {
        val left = attempts - guard.failures
        throw HttpFailure(400, "PIN incorrecto. Te quedan $left intentos", "INVALID_PIN",
            buildJsonObject { put("attemptsRemaining", left) })
    }
    guard.failures = 0
    guard.lockouts++
    val initial = config.getValue("unlockConfig").jsonObject.getValue("initialCooldownSeconds").jsonPrimitive.int
    val multiplier = config.getValue("cooldownMultiplier").jsonPrimitive.int
    var seconds = initial.toLong()
    repeat(guard.lockouts - 1) { seconds = (seconds * multiplier).coerceAtMost(MAX_PIN_LOCK_SECONDS) }
    guard.lockedUntil = now().plusSeconds(seconds)
    throw locked(seconds)
}

fun LumioServer.pinRoutes() {
    // {newPin} sets a first PIN; {pin, currentPin} (or {newPin, currentPin}) changes it.
    route("PATCH", "/api/pin") { call ->
        val user = requireUser(call)
        val pin = call.optField("newPin") ?: call.field("pin")
        if (!PIN.matches(pin)) throw HttpFailure(400, "El PIN debe tener 4 dígitos", "INVALID_PIN_FORMAT")
        if (user.pin != null) state.checkPin(user, call.optField("currentPin")
            ?: throw HttpFailure(400, "Escribe tu PIN actual para cambiarlo", "CURRENT_PIN_REQUIRED"))
        user.pin = pin
        ok(buildJsonObject { put("success", true) })
    }

    route("POST", "/api/pin/verify") { call ->
        val user = requireUser(call)
        val pin = call.field("currentPin")
        if (user.pin == null) throw HttpFailure(400, "Todavía no has creado un PIN", "PIN_NOT_SET")
        state.checkPin(user, pin)
        ok(buildJsonObject { put("success", true) })
    }
}
