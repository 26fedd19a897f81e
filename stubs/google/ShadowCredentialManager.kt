/*
 * Stand-in for Google's sign-in service, which can't be had here: Robolectric has no Credential
 * Manager service, so this shadow of the framework's android.credentials.CredentialManager answers
 * the app's real androidx.credentials request. For a "Sign in with Google" option it returns the
 * device's Google account as a Google ID token credential, the token issued by GoogleIdTokens for
 * the option's client id and nonce. Register it with @Config(shadows = [ShadowCredentialManager::class]).
 */
package stubs.google

import android.content.Context
import android.credentials.Credential
import android.credentials.GetCredentialException
import android.credentials.GetCredentialRequest
import android.credentials.GetCredentialResponse
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** A Google account signed in on the device. */
data class GoogleAccount(val email: String, val name: String)

@Implements(android.credentials.CredentialManager::class, minSdk = 34)
class ShadowCredentialManager {

    companion object {
        /** The device's Google account (the seed's Google user); null when there is none. */
        @JvmStatic
        var account: GoogleAccount? = GoogleAccount("gabi@lumio.test", "Gabi Ruiz")
    }

    @Implementation
    protected fun getCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: OutcomeReceiver<GetCredentialResponse, GetCredentialException>,
    ) {
        val option = request.credentialOptions
            .firstOrNull { it.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL }
            ?.let { GetSignInWithGoogleOption.createFrom(it.credentialRetrievalData) }
        val account = account
        if (option == null || account == null) {
            executor.execute {
                callback.onError(GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "No Google account"))
            }
            return
        }
        val token = GoogleIdTokens.issue(
            email = account.email,
            name = account.name,
            nonce = option.nonce.orEmpty(),
            audience = option.serverClientId,
        )
        val credential = GoogleIdTokenCredential(account.email, token, account.name, null, null, null, null)
        executor.execute { callback.onResult(GetCredentialResponse(Credential(credential.type, credential.data))) }
    }
}
