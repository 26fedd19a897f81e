/*
 * Obtains a Google ID token through Android Credential Manager using the Sign in with Google
 * option. getGoogleCredential is a suspend call that makes a fresh nonce, attaches it to the
 * request, and returns it with the token as a Success result. Cancellation, missing accounts and
 * other exceptions are caught and become Result.Error values rather than propagating.
 */
package com.lanlera.compose.quiz.signinsignup

import android.content.Context
import android.util.Log
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.lanlera.compose.quiz.networkResult.Result
import java.security.SecureRandom

object GoogleAuthHelper {

    private const val TAG = "GoogleAuthHelper"

    /**
     * Draws 16 bytes from SecureRandom and hex-encodes each as two lowercase digits, so the nonce
     * is always 32 characters; a byte of 10 becomes 0a and -1 becomes ff.
     */
    fun generateNonce(): String {
        val random = SecureRandom()
        val bytes = ByteArray(16)
        random.nextBytes(bytes)
        return bytes.joinToString("") { "%02x".format(it) }
    }

    suspend fun getGoogleCredential(
        context: Context
    ): Result<GoogleCredentialResult> {
        val credentialManager = CredentialManager.create(context)

        // One nonce per call, and the same value goes into the request and into the returned
        // result.
        val nonce = generateNonce()

        val googleIdOption = GetSignInWithGoogleOption.Builder(
            "YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com"
        ).setNonce(nonce).build()

        val request = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()

        return try {
            val response = credentialManager.getCredential(context, request)

            // handle success response
            val credential = response.credential

            when {
                credential is GoogleIdTokenCredential -> {
                    Result.Success(GoogleCredentialResult(credential.idToken, nonce))
                }

                // A response can arrive as a generic credential carrying the Google ID token type
                // rather than a GoogleIdTokenCredential instance, so its data bundle is parsed
                // with createFrom.
                credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL -> {
                    try {
                        val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)
                        Result.Success(
                            GoogleCredentialResult(
                                idToken = googleIdTokenCredential.idToken,
                                nonce = nonce
                            )
                        )
                    } catch (e: Exception) {
                        Result.Error("Failed to parse Google credential")
                    }
                }

                // Fallback check
                else -> {
                    Log.e(TAG, "Unexpected credential type: ${credential.type}")
                    Result.Error("Unsupported credential type")
                }
            }
        } catch (e: GetCredentialCancellationException) {
            Log.d(TAG, "Sign-in cancelled by the user", e)
            // Cancellation is logged at debug level, not as an error, yet still returns an error
            // result.
            Result.Error("")
        } catch (e: NoCredentialException) {
            Log.d(TAG, "No Google accounts found on this device", e)
            Result.Error("No Google accounts found on this device")
        } catch (e: Exception) {
            Log.e(TAG, "Error during getGoogleCredential", e)
            // Any other failure uses a generic message when the exception carries none.
            Result.Error(e.message ?: "Unknown error during Google sign-in")
        }
    }
}
