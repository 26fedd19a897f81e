/*
 * Authentication area of the replacement server for Lumio's backend, which can't be had here:
 * the Better-Auth-style routes under /auth (e-mail and Google sign-in, sign-up, sign-out, e-mail codes,
 * password and name changes) and the public account lookup GET /api/check.
 */
package stubs.server

import java.time.Instant
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import stubs.google.GoogleIdTokens

/** An e-mail code as "sent"; tests read them from ServerState.outbox. */
data class SentCode(val email: String, val type: String, val code: String)

/** The live code for one (e-mail, type). */
class OneTimeCode(val code: String, val expiresAt: Instant, var failures: Int = 0)

const val CODE_LIFETIME_SECONDS = 600L
const val CODE_MAX_FAILURES = 3
const val MIN_PASSWORD_LENGTH = 8
/**
 * Better Auth's email-OTP routes also accept the type "sign-in"; this stub rejects it with 400
 * INVALID_OTP_TYPE when sending or checking a code.
 */
private val CODE_TYPES = setOf("email-verification", "forget-password")
private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

fun StubUser.json(): JsonObject = buildJsonObject {
    put("id", id); put("name", name); put("email", email); put("role", "user"); put("pin", pin)
}

private fun authBody(user: StubUser, token: String?) = buildJsonObject {
    put("token", token); put("user", user.json()); put("redirect", false)
}

/** AuthResponse with a new session token, in the body and in the set-auth-token header. */
private fun ServerState.signedIn(user: StubUser): Reply =
    issueToken(user).let { ok(authBody(user, it), mapOf("set-auth-token" to it)) }

private val SUCCESS = buildJsonObject { put("success", true) }

private fun checkPassword(password: String) {
    if (password.length < MIN_PASSWORD_LENGTH) throw HttpFailure(
        400, "La contraseña debe tener al menos $MIN_PASSWORD_LENGTH caracteres", "PASSWORD_TOO_SHORT"
    )
}

/**
 * Checks [otp] against the live code of (email, type): 400 OTP_EXPIRED when there is none or it
 * expired, 400 INVALID_OTP for a wrong code, and the CODE_MAX_FAILURES-th wrong code drops it with
 * 403 TOO_MANY_ATTEMPTS. A right code is dropped when [consume].
 */
private fun ServerState.checkCode(email: String, type: String, otp: String, consume: Boolean) {
    val key = email.trim().lowercase() to type
    val live = codes[key]?.takeIf { now().isBefore(it.expiresAt) } ?: run {
        codes.remove(key)
        throw HttpFailure(400, "El código ha caducado o no existe; solicita uno nuevo", "OTP_EXPIRED")
    }
    if (live.code != otp.trim()) {
        if (++live.failures >= CODE_MAX_FAILURES) {
            codes.remove(key)
            throw HttpFailure(403, "Demasiados intentos fallidos; solicita un código nuevo", "TOO_MANY_ATTEMPTS")
        }
        val left = CODE_MAX_FAILURES - live.failures
        throw HttpFailure(400, "Código incorrecto. Te quedan $left intentos", "INVALID_OTP",
            buildJsonObject { put("attemptsRemaining", left) })
    }
    if (consume) codes.remove(key)
}

fun LumioServer.authRoutes() {
    route("POST", "/auth/sign-up/email") { call ->
        val name = call.field("name").trim()
        val email = call.field("email").trim()
        val password = call.field("password")
        if (name.isEmpty()) throw HttpFailure(400, "El nombre es obligatorio", "INVALID_NAME")
        if (!EMAIL.matches(email)) throw HttpFailure(400, "El correo electrónico no es válido", "INVALID_EMAIL")
        checkPassword(password)
        if (state.userByEmail(email) != null)
            throw HttpFailure(422, "Ya existe una cuenta con este correo", "USER_ALREADY_EXISTS")
        val user = StubUser(state.newId("u-"), name, email, state.hash(password), verified = false,
            google = false, pin = null, createdAt = state.now())
        state.users[user.id] = user
        ok(authBody(user, null))
    }

    route("POST", "/auth/sign-in/email") { call ->
        val user = state.userByEmail(call.field("email").trim())
        if (user == null || !state.matches(call.field("password"), user.passwordHash))
            throw HttpFailure(401, "Correo o contraseña incorrectos", "INVALID_EMAIL_OR_PASSWORD")
        if (!user.verified) throw HttpFailure(403, "Verifica tu correo electrónico para entrar", "EMAIL_NOT_VERIFIED")
        state.signedIn(user)
    }

    route("POST", "/auth/sign-in/social") { call ->
        if (call.field("provider") != "google") throw HttpFailure(400, "Proveedor no admitido", "PROVIDER_NOT_FOUND")
        val idToken = call.json["idToken"] as? JsonObject ?: throw HttpFailure(400, "Falta el campo idToken")
        val claims = GoogleIdTokens.verify(idToken.strOrNull("token").orEmpty(), idToken.strOrNull("nonce").orEmpty(), state.now())
            ?: throw HttpFailure(401, "El token de Google no es válido", "INVALID_TOKEN")
        val email = claims.str("email")
        val user = state.userByEmail(email)?.apply { google = true; verified = true }
            ?: StubUser(state.newId("u-"), claims.strOrNull("name") ?: email.substringBefore('@'), email,
                passwordHash = null, verified = true, google = true, pin = null, createdAt = state.now())
                .also { state.users[it.id] = it }
        state.signedIn(user)
    }

    route("POST", "/auth/sign-out") { call ->
        call.bearer?.let(state.tokens::remove)
        ok(SUCCESS)
    }

    // Unknown e-mails get the same answer, with nothing sent.
    route("POST", "/auth/email-otp/send-verification-otp") { call ->
        val email = call.field("email").trim()
        val type = call.field("type")
        if (type !in CODE_TYPES) throw HttpFailure(400, "Tipo de código no válido", "INVALID_OTP_TYPE")
        state.userByEmail(email)?.let { user ->
            val code = "%06d".format(state.randomInt(1_000_000))
            state.codes[user.email.lowercase() to type] =
                OneTimeCode(code, state.now().plusSeconds(CODE_LIFETIME_SECONDS))
            state.outbox += SentCode(user.email, type, code)
        }
        ok(SUCCESS)
    }

    route("POST", "/auth/email-otp/verify-email") { call ->
        val email = call.field("email")
        state.checkCode(email, "email-verification", call.field("otp"), consume = true)
        val user = state.userByEmail(email.trim()) ?: throw HttpFailure(404, "No hay ninguna cuenta con este correo", "USER_NOT_FOUND")
        user.verified = true
        state.signedIn(user)
    }

    route("POST", "/auth/email-otp/check-verification-otp") { call ->
        val type = call.field("type")
        if (type !in CODE_TYPES) throw HttpFailure(400, "Tipo de código no válido", "INVALID_OTP_TYPE")
        state.checkCode(call.field("email"), type, call.field("otp"), consume = false)
        ok(SUCCESS)
    }

    route("POST", "/auth/email-otp/reset-password") { call ->
        val email = call.field("email")
        val password = call.field("password")
        checkPassword(password)
        state.checkCode(email, "forget-password", call.field("otp"), consume = true)
        state.userByEmail(email.trim())?.apply { passwordHash = state.hash(password); verified = true }
        ok(SUCCESS)
    }

    route("POST", "/auth/update-user") { call ->
        val user = requireUser(call)
        val name = call.field("name").trim()
        if (name.isEmpty()) throw HttpFailure(400, "El nombre es obligatorio", "INVALID_NAME")
        user.name = name
        ok(buildJsonObject { put("status", true); put("user", user.json()) })
    }

    // A new session token in set-auth-token; with revokeOtherSessions the user's other tokens end.
    route("POST", "/auth/change-password") { call ->
        val user = requireUser(call)
        val newPassword = call.field("newPassword")
        if (!state.matches(call.field("currentPassword"), user.passwordHash))
            throw HttpFailure(400, "La contraseña actual no es correcta", "INVALID_PASSWORD")
        checkPassword(newPassword)
        user.passwordHash = state.hash(newPassword)
        if ((call.json["revokeOtherSessions"] as? JsonPrimitive)?.booleanOrNull == true)
            state.tokens.values.removeIf { it == user.id }
        state.signedIn(user)
    }

    route("GET", "/api/check") { call ->
        val email = call.query["email"]?.trim().orEmpty()
        if (email.isEmpty()) throw HttpFailure(400, "Falta el parámetro email")
        val user = state.userByEmail(email) ?: throw HttpFailure(404, "No hay ninguna cuenta con este correo", "USER_NOT_FOUND")
        val methods = listOfNotNull("credential".takeIf { user.passwordHash != null }, "google".takeIf { user.google })
        ok(buildJsonObject {
            put("email", user.email); put("exists", true); put("authMethods", JsonArray(methods.map(::JsonPrimitive)))
        })
    }
}
