/*
 * Payment area of the replacement server for Lumio's backend, which can't be had here: a billing
 * stand-in that opens payments for PREMIUM categories, with a QR image and a checkout page of its
 * own, and never completes one by itself. A payment is PENDING until ServerState.paymentLifetimeMillis
 * has passed, then EXPIRED; only a test sets one's status to "COMPLETED" (or "FAILED"), which unlocks
 * the category for its user.
 */
package stubs.server

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.time.Instant
import javax.imageio.ImageIO
import kotlin.math.abs
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class Payment(
    val id: String,
    val transactionId: String,
    val userId: String,
    val categoryId: String,
    val expiresAt: Instant,
) {
    @Volatile
    var status: String = "PENDING"
}

/** The payment's status, turned to EXPIRED once a pending one is past its expiry. */
private fun ServerState.statusOf(payment: Payment): String {
    if (payment.status == "PENDING" && !now().isBefore(payment.expiresAt)) payment.status = "EXPIRED"
    return payment.status
}

private fun ServerState.requirePayment(id: String): Payment =
    payments[id] ?: throw HttpFailure(404, "Pago no encontrado", "PAYMENT_NOT_FOUND")

/**
 * A PNG that looks like a QR code: 25x25 modules with the three finder squares and the timing
 * lines, the other modules taken from SHA-256 digests of [text]; 8 px a module, 4 modules of margin.
 */
private fun qrPng(text: String): ByteArray {
    val size = 25
    val bits = (0..2).flatMap { round ->
        MessageDigest.getInstance("SHA-256").digest("$text#$round".toByteArray()).flatMap { byte -> (7 downTo 0).map { byte.toInt() shr it and 1 == 1 } }
    }
    fun dark(x: Int, y: Int): Boolean {
        val corner = listOf(0 to 0, size - 7 to 0, 0 to size - 7).firstOrNull { (cx, cy) -> x - cx in -1..7 && y - cy in -1..7 }
        if (corner != null) {
            val ring = maxOf(abs(x - corner.first - 3), abs(y - corner.second - 3))
            return ring <= 3 && ring != 2
        }
        if (x == 6 || y == 6) return (x + y) % 2 == 0
        return bits[y * size + x]
    }
    val scale = 8
    val margin = 4
    val image = BufferedImage((size + 2 * margin) * scale, (size + 2 * margin) * scale, BufferedImage.TYPE_BYTE_BINARY)
    for (py in 0 until image.height) for (px in 0 until image.width) {
        val x = px / scale - margin
        val y = py / scale - margin
        image.setRGB(px, py, if (x in 0 until size && y in 0 until size && dark(x, y)) 0x000000 else 0xFFFFFF)
    }
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}

private val STATUS_TEXT = mapOf("PENDING" to "pendiente", "COMPLETED" to "completado", "EXPIRED" to "caducado", "FAILED" to "no completado")

fun LumioServer.paymentRoutes() {
    route("POST", "/payments") { call ->
        val user = requireUser(call)
        val category = state.category(call.field("categoryId")) ?: throw HttpFailure(404, "Categoría no encontrada", "CATEGORY_NOT_FOUND")
        if (category.str("type") != "PREMIUM") throw HttpFailure(400, "Esta categoría es gratuita", "CATEGORY_NOT_PREMIUM")
        if (state.unlocked(user.id, category)) throw HttpFailure(400, "Ya tienes esta categoría desbloqueada", "ALREADY_UNLOCKED")
        val payment = Payment(state.newId("pay-"), state.newId("tx-").uppercase(), user.id, category.str("id"),
            state.now().plusMillis(state.paymentLifetimeMillis))
        state.payments[payment.id] = payment
        ok(buildJsonObject {
            put("paymentId", payment.id); put("transactionId", payment.transactionId)
            put("qrImageUrl", "$baseUrl/payments/${payment.id}/qr.png"); put("status", payment.status)
            put("expiresAt", iso(payment.expiresAt)); put("paymentUrl", "$baseUrl/payments/${payment.id}/checkout")
        })
    }

    route("GET", "/payments/{paymentId}") { call ->
        val user = requireUser(call)
        val payment = state.requirePayment(call.param("paymentId")).takeIf { it.userId == user.id }
            ?: throw HttpFailure(404, "Pago no encontrado", "PAYMENT_NOT_FOUND")
        ok(buildJsonObject { put("paymentId", payment.id); put("status", state.statusOf(payment)) })
    }

    route("GET", "/payments/{paymentId}/qr.png") { call ->
        val payment = state.requirePayment(call.param("paymentId"))
        Reply(200, bytes = qrPng(payment.id + ":" + payment.transactionId), contentType = "image/png")
    }

    route("GET", "/payments/{paymentId}/checkout") { call ->
        val payment = state.requirePayment(call.param("paymentId"))
        val category = state.category(payment.categoryId)!!
        val html = """<!DOCTYPE html><html lang="es"><head><meta charset="utf-8"><title>Pago Lumio</title></head><body>
            |<h1>Pago ${STATUS_TEXT[state.statusOf(payment)] ?: payment.status}</h1>
            |<p>Categoría: ${category.str("title")}</p><p>Importe: ${category.strOrNull("price")} €</p>
            |<p>Referencia: ${payment.transactionId}</p><p>Válido hasta: ${iso(payment.expiresAt)}</p></body></html>""".trimMargin()
        Reply(200, bytes = html.toByteArray(), contentType = "text/html; charset=utf-8")
    }
}
