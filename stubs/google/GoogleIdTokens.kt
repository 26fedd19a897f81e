/*
 * Stand-in for Google's sign-in service, part of the replacement for the backend that can't be
 * had here. It issues and verifies ID tokens shaped like Google's (header.payload.signature, each
 * base64url), signed with HMAC-SHA256 and a fixed stand-in secret instead of Google's RSA keys.
 */
package stubs.google

import java.security.MessageDigest
import java.time.Instant
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

object GoogleIdTokens {
    const val ISSUER = "https://accounts.google.com"

    /** The app's web client id (GoogleAuthHelper.kt): the audience of its ID tokens. */
    const val CLIENT_ID = "YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com"

    private val secret = "lumio-google-stand-in-secret".toByteArray()
    private val encoder = Base64.getUrlEncoder().withoutPadding()

    /** An ID token for [email]; [sub] defaults to one derived from the e-mail. */
    fun issue(
        email: String,
        name: String,
        nonce: String,
        sub: String = "g" + MessageDigest.getInstance("SHA-256").digest(email.lowercase().toByteArray())
            .joinToString("") { "%02x".format(it) }.take(20),
        audience: String = CLIENT_ID,
        expiresAt: Instant = Instant.now().plusSeconds(3600),
    ): String {
        val header = buildJsonObject { put("alg", "HS256"); put("typ", "JWT") }
        val payload = buildJsonObject {
            put("iss", ISSUER); put("aud", audience); put("sub", sub); put("email", email)
            put("name", name); put("nonce", nonce); put("exp", expiresAt.epochSecond)
        }
        val unsigned = encode(header) + "." + encode(payload)
        return unsigned + "." + encoder.encodeToString(sign(unsigned))
    }

    /**
     * The token's claims when its signature is valid, it was issued by [ISSUER] for [CLIENT_ID],
     * it has not expired at [now] and its nonce is [nonce]; null otherwise.
     */
    fun verify(token: String, nonce: String, now: Instant = Instant.now()): JsonObject? {
        val parts = token.split('.')
        if (parts.size != 3) return null
        val signature = runCatching { Base64.getUrlDecoder().decode(parts[2]) }.getOrNull() ?: return null
        if (!MessageDigest.isEqual(signature, sign(parts[0] + "." + parts[1]))) return null
        val claims = runCatching {
            Json.parseToJsonElement(Base64.getUrlDecoder().decode(parts[1]).decodeToString()).jsonObject
        }.getOrNull() ?: return null
        fun claim(name: String) = (claims[name] as? JsonPrimitive)?.content
        val expires = (claims["exp"] as? JsonPrimitive)?.longOrNull ?: return null
        return claims.takeIf {
            claim("iss") == ISSUER && claim("aud") == CLIENT_ID && expires > now.epochSecond &&
                nonce.isNotEmpty() && claim("nonce") == nonce && claim("email") != null
        }
    }

    private fun encode(json: JsonObject): String = encoder.encodeToString(json.toString().toByteArray())

    private fun sign(text: String): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }.doFinal(text.toByteArray())
}
