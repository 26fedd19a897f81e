/*
 * Keeps the app's single signed-in user and talks to the auth and PIN endpoints over OkHttp. init
 * must run first: it builds the encrypted preferences, an HTTP client from those preferences and
 * restores any saved user, and the lateinit fields it sets are used by every other member. Public
 * suspend calls switch to the IO dispatcher and go through executeApiRequestBlock, which turns
 * each HTTP outcome into a Result and passes 2xx responses to a per-endpoint handler. The
 * preference-backed PIN getters and setters check that init has run and fall back to 0, 0L, null
 * or a built-in default when it hasn't.
 */
package com.lanlera.compose.quiz.signinsignup

import android.content.Context
import android.util.Log

import com.lanlera.compose.quiz.data.ApiConfig
import com.lanlera.compose.quiz.data.EncryptedPrefsManager
import com.lanlera.compose.quiz.data.NetworkModule
import com.lanlera.compose.quiz.networkResult.Result
import com.lanlera.compose.quiz.relock.ReLockScheduler
import com.lanlera.compose.quiz.util.resolveHttpErrorMessage
import com.lanlera.compose.quiz.util.toUserFriendlyMessage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

@Suppress("ReturnCount")
object UserRepository {
    internal val json = Json { ignoreUnknownKeys = true }
    /**
     * Assigned only by init; members that use it without an isInitialized check throw if init has
     * not run.
     */
    internal lateinit var client: OkHttpClient
    internal lateinit var prefsManager: EncryptedPrefsManager
    internal lateinit var appContext: Context

    /**
     * Starts as NoUserLoggedIn. It changes through init's restore, signInAsGuest,
     * handleAuthResponse and clearSession, and through _user.
     */
    var user: User = User.NoUserLoggedIn
        private set

    /**
     * Reads and writes the same state as user, so code in this module can set it despite the
     * private setter.
     */
    internal var _user: User
        get() = user
        set(value) { user = value }

    /**
     * The order matters: the preferences manager needs appContext, the client is built from its
     * prefs, and loadUserData reads prefsManager.
     */
    fun init(context: Context) {
        appContext = context.applicationContext
        prefsManager = EncryptedPrefsManager(appContext)
        val prefs = prefsManager.prefs
        client = NetworkModule.getInstance(prefs)
        loadUserData()
    }

    fun getUserId(): String {
        // Returns "" for guest, unverified and signed-out users, because only LoggedInUser carries
        // an id.
        return (user as? User.LoggedInUser)?.id ?: ""
    }

    fun signInAsGuest() {
        user = User.GuestUser
    }

    suspend fun checkEmail(email: String): Result<List<String>> = 
        withContext(Dispatchers.IO) { checkEmailRequest(email) }

    suspend fun signUp(name: String, email: String, password: String): Result<User> = 
        withContext(Dispatchers.IO) { signUpRequest(name, email, password) }

    suspend fun signIn(email: String, password: String): Result<User> = 
        withContext(Dispatchers.IO) { signInRequest(email, password) }

    suspend fun signInWithGoogle(idToken: String, nonce: String): Result<User> = 
        withContext(Dispatchers.IO) { signInWithGoogleRequest(idToken, nonce) }

    suspend fun logOut(): Boolean = withContext(Dispatchers.IO) { logOutRequest() }

    suspend fun verifyPin(currentPin: String): Result<Unit> = 
        withContext(Dispatchers.IO) { verifyPinRequest(currentPin) }

    /**
     * With no currentPin the body carries only newPin. Otherwise both PINs go in a PinRequest. The
     * body is built on the caller's dispatcher, and only the call itself moves to IO.
     */
    suspend fun updatePin(pin: String, currentPin: String? = null): Result<Unit> {
        val body = if (currentPin == null) {
            JsonObject(mapOf("newPin" to JsonPrimitive(pin))).toString()
        } else {
            json.encodeToString(PinRequest.serializer(), PinRequest(pin, currentPin))
        }
        val request = Request.Builder()
            .url("${ApiConfig.BASE_URL}/api/pin")
            .patch(body.toRequestBody("application/json".toMediaTypeOrNull()))
            .addHeader("Content-Type", "application/json")
            .build()
        return executeApiRequest(request) { response ->
            updatePinResponse(pin, response)
        }
    }

    /**
     * Reads the PIN from saved user data rather than from the in-memory user.
     */
    fun getStoredPin(): String? =
        if (::prefsManager.isInitialized) prefsManager.loadUserData()?.pin else null

    fun getPinGateConfig(): PinGateConfig {
        // The default is returned in three cases: init has not run, nothing is cached yet
        // (fetchPinConfig has never succeeded), or the cached JSON fails to decode.
        if (!::prefsManager.isInitialized) return getDefaultPinGateConfig()
        val raw = prefsManager.getRemotePinGateConfig() ?: return getDefaultPinGateConfig()
        return try {
            json.decodeFromString(PinGateConfig.serializer(), raw)
        } catch (e: Exception) {
            Log.e("UserRepository", "Failed to decode cached pinGateConfig", e)
            getDefaultPinGateConfig()
        }
    }

    private fun getDefaultPinGateConfig() = PinGateConfig(
        3,
        3,
        UnlockConfig(30, 300)
    )

    suspend fun fetchPinConfig(): Boolean = withContext(Dispatchers.IO) { fetchPinConfigRequest() }

    /**
     * Resetting sets the failure count to 0 and the lock time to 0L.
     */
    fun resetPinAccessCounters() {
        if (::prefsManager.isInitialized) {
            prefsManager.savePinAccessFailures(0)
            prefsManager.savePinAccessLockedUntil(0L)
        }
    }

    fun resetPinUnlockCounters() {
        if (::prefsManager.isInitialized) {
            prefsManager.savePinUnlockFailures(0)
            prefsManager.savePinUnlockLockedUntil(0L)
        }
    }

    fun getPinAccessLockedUntil(): Long =
        if (::prefsManager.isInitialized) prefsManager.getPinAccessLockedUntil() else 0L

    fun savePinAccessLockedUntil(timestamp: Long) {
        if (::prefsManager.isInitialized) {
            prefsManager.savePinAccessLockedUntil(timestamp)
        }
    }

    fun getPinUnlockFailures(): Int =
        if (::prefsManager.isInitialized) prefsManager.getPinUnlockFailures() else 0

    fun savePinUnlockFailures(failures: Int) {
        if (::prefsManager.isInitialized) {
            prefsManager.savePinUnlockFailures(failures)
        }
    }

    fun getPinUnlockLockedUntil(): Long =
        if (::prefsManager.isInitialized) prefsManager.getPinUnlockLockedUntil() else 0L

    fun savePinUnlockLockedUntil(timestamp: Long) {
        if (::prefsManager.isInitialized) {
            prefsManager.savePinUnlockLockedUntil(timestamp)
        }
    }

    private fun loadUserData() {
        // If no user data is saved, user keeps its current value.
        val data = prefsManager.loadUserData() ?: return
        user = User.LoggedInUser(data.id, data.name, data.email, data.pin)
    }

    fun getHasPassword(): Boolean? =
        if (::prefsManager.isInitialized) prefsManager.getHasPassword() else null

    fun saveHasPassword(hasPassword: Boolean) {
        if (::prefsManager.isInitialized) {
            prefsManager.saveHasPassword(hasPassword)
        }
    }

    fun clearSession() {
        if (::appContext.isInitialized) {
            // A failure to cancel the scheduler is logged and does not stop the preferences from
            // being cleared or the user from being reset.
            try {
                ReLockScheduler(appContext).cancelAndClearPause()
            } catch (e: Exception) {
                Log.e("UserRepository", "Failed to cancel ReLockScheduler during logout", e)
            }
        }
        prefsManager.clearAll()
        user = User.NoUserLoggedIn
    }

    internal fun handleAuthResponse(response: Response): User {
        // A non-2xx status maps to NoUserLoggedIn without reading the body. A body that doesn't
        // decode as AuthResponse throws out of this method.
        if (!response.isSuccessful) return User.NoUserLoggedIn
        val body = response.body?.string() ?: run {
            Log.e("UserRepository", "handleAuthResponse: empty body")
            return User.NoUserLoggedIn
        }
        val authResponse = json.decodeFromString(AuthResponse.serializer(), body)
        val headerToken = response.header("set-auth-token")
        // The set-auth-token header wins over a token in the body. For example, header "abc" with
        // body token "xyz" saves "abc".
        val token = headerToken ?: authResponse.token
        // Without a token the UnverifiedUser is only returned. The user field and the stored data
        // stay as they were.
        if (token == null) {
            Log.d("UserRepository", "handleAuthResponse: no token, user unverified")
            return User.UnverifiedUser(
                id = authResponse.user.id,
                name = authResponse.user.name,
                email = authResponse.user.email
            )
        }

        // The token is stored before user is switched and the user data is persisted, so all three
        // agree once this method returns.
        prefsManager.saveToken(token)
        user = User.LoggedInUser(
            id = authResponse.user.id,
            name = authResponse.user.name,
            email = authResponse.user.email,
            pin = authResponse.user.pin
        )
        prefsManager.saveUserData(
            id = authResponse.user.id,
            name = authResponse.user.name,
            email = authResponse.user.email,
            pin = authResponse.user.pin
        )
        return user
    }

    internal suspend fun <T> executeApiRequest(
        request: Request,
        onSuccess: (Response) -> Result<T>
    ): Result<T> = withContext(Dispatchers.IO) {
        executeApiRequestBlock(request, onSuccess)
    }

    /**
     * Blocking: a 2xx goes to onSuccess; any other status becomes Result.Error with the server's
     * message, its code and the PIN lock time; a failed call becomes Result.Error without a code.
     */
    private fun <T> executeApiRequestBlock(
        request: Request,
        onSuccess: (Response) -> Result<T>
    ): Result<T> = try {
        // use closes the response after the handler runs, so any handler must read the body inside
        // its callback. The body can be read only once.
        client.newCall(request).execute().use { response ->
            if (response.isSuccessful) {
                onSuccess(response)
            } else {
                // An error body that is missing or can't be decoded gives a null error, so the
                // message is resolved from the status code alone.
                val error = response.body?.string()?.let {
                    runCatching { json.decodeFromString(ErrorResponse.serializer(), it) }.getOrNull()
                }
                Result.Error(
                    resolveHttpErrorMessage(appContext, response.code, error?.message),
                    response.code,
                    error?.errorCode ?: error?.code?.let { (it as? JsonPrimitive)?.content ?: it.toString() },
                    error?.lockTimeRemainingSeconds
                )
            }
        }
    } catch (e: Exception) {
        Log.e("UserRepository", "Request to ${request.url} failed", e)
        Result.Error(e.toUserFriendlyMessage(appContext))
    }

    /** GET /api/pin-config; caches the pinGateConfig that getPinGateConfig() reads. */
    private fun fetchPinConfigRequest(): Boolean {
        val request = Request.Builder().url("${ApiConfig.BASE_URL}/api/pin-config").get().build()
        val result = executeApiRequestBlock(request) { response ->
            val body = response.body?.string().orEmpty()
            val config = json.decodeFromString(PinGateConfigResponse.serializer(), body).pinGateConfig
            // The config is re-encoded on its own, and that is the form getPinGateConfig decodes.
            prefsManager.saveRemotePinGateConfig(json.encodeToString(PinGateConfig.serializer(), config))
            Result.Success(Unit)
        }
        return result is Result.Success
    }

    /** The response body is not read; any 2xx checks the code. */
    private fun checkVerificationOtpResponse(response: Response): Result<Unit> = Result.Success(Unit)

    suspend fun sendVerificationOtp(email: String): Result<Unit> {
        // The serializable request classes are local to each function, so each one's serializer is
        // used only by that call.
        @Serializable
        data class SendOtpRequest(val email: String, val type: String)

        // The type is fixed to "email-verification". sendForgetPasswordOtp posts to the same URL
        // with "forget-password".
        val body = json.encodeToString(SendOtpRequest.serializer(), SendOtpRequest(email, "email-verification"))
        val request = Request.Builder()
            .url("${ApiConfig.BASE_URL}/auth/email-otp/send-verification-otp")
            .post(body.toRequestBody("application/json".toMediaTypeOrNull()))
            .addHeader("Content-Type", "application/json")
            .build()
        return executeApiRequest(request) { response ->
            sendVerificationOtpResponse(response)
        }
    }

    suspend fun verifyEmailOtp(email: String, otp: String): Result<User> {
        @Serializable
        data class VerifyOtpRequest(val email: String, val otp: String)

        val body = json.encodeToString(VerifyOtpRequest.serializer(), VerifyOtpRequest(email, otp))
        val request = Request.Builder()
            .url("${ApiConfig.BASE_URL}/auth/email-otp/verify-email")
            .post(body.toRequestBody("application/json".toMediaTypeOrNull()))
            .addHeader("Content-Type", "application/json")
            .build()
        return executeApiRequest(request) { response ->
            verifyEmailOtpResponse(response)
        }
    }

    /**
     * The type defaults to "forget-password", so callers checking an email-verification code must
     * pass the type explicitly.
     */
    suspend fun checkVerificationOtp(email: String, otp: String, type: String = "forget-password"): Result<Unit> {
        @Serializable
        data class CheckOtpRequest(val email: String, val otp: String, val type: String)

        val body = json.encodeToString(CheckOtpRequest.serializer(), CheckOtpRequest(email, otp, type))
        val request = Request.Builder()
            .url("${ApiConfig.BASE_URL}/auth/email-otp/check-verification-otp")
            .post(body.toRequestBody("application/json".toMediaTypeOrNull()))
            .addHeader("Content-Type", "application/json")
            .build()
        return executeApiRequest(request) { response ->
            checkVerificationOtpResponse(response)
        }
    }

    suspend fun sendForgetPasswordOtp(email: String): Result<Unit> {
        // @EncodeDefault is needed here because json does not encode defaults. Without it the type
        // field would be left out of the body.
        @OptIn(ExperimentalSerializationApi::class)
        @Serializable
        data class ForgetPasswordRequest(val email: String, @EncodeDefault val type: String = "forget-password")

        val body = json.encodeToString(ForgetPasswordRequest.serializer(), ForgetPasswordRequest(email))
        val request = Request.Builder()
            .url("${ApiConfig.BASE_URL}/auth/email-otp/send-verification-otp")
            .post(body.toRequestBody("application/json".toMediaTypeOrNull()))
            .addHeader("Content-Type", "application/json")
            .build()
        return executeApiRequest(request) { response ->
            sendForgetPasswordOtpResponse(response)
        }
    }

    suspend fun resetPassword(email: String, otp: String, newPassword: String): Result<Unit> {
        @Serializable
        data class ResetPasswordRequest(val email: String, val otp: String, val password: String)

        val body =
            json.encodeToString(ResetPasswordRequest.serializer(), ResetPasswordRequest(email, otp, newPassword))
        val request = Request.Builder()
            .url("${ApiConfig.BASE_URL}/auth/email-otp/reset-password")
            .post(body.toRequestBody("application/json".toMediaTypeOrNull()))
            .addHeader("Content-Type", "application/json")
            .build()
        return executeApiRequest(request) { response ->
            resetPasswordResponse(response)
        }
    }

    /**
     * The new name is passed to the response handler along with the response.
     */
    suspend fun updateName(name: String): Result<User> {
        @Serializable
        data class UpdateUserRequest(val name: String)

        val body = json.encodeToString(UpdateUserRequest.serializer(), UpdateUserRequest(name))
        val request = Request.Builder()
            .url("${ApiConfig.BASE_URL}/auth/update-user")
            .post(body.toRequestBody("application/json".toMediaTypeOrNull()))
            .addHeader("Content-Type", "application/json")
            .build()
        return executeApiRequest(request) { response ->
            updateNameResponse(name, response)
        }
    }

    suspend fun changePassword(currentPassword: String, newPassword: String): Result<Unit> {
        // revokeOtherSessions has a default and no @EncodeDefault, so with this json it is left
        // out of the body when it is false.
        @Serializable
        data class ChangePasswordRequest(
            val newPassword: String,
            val currentPassword: String,
            val revokeOtherSessions: Boolean = false
        )

        val body = json.encodeToString(
            ChangePasswordRequest.serializer(),
            ChangePasswordRequest(newPassword, currentPassword)
        )
        val request = Request.Builder()
            .url("${ApiConfig.BASE_URL}/auth/change-password")
            .post(body.toRequestBody("application/json".toMediaTypeOrNull()))
            .addHeader("Content-Type", "application/json")
            .build()
        return executeApiRequest(request) { response ->
            val newSessionToken = response.header("set-auth-token")
            if (newSessionToken != null) {
                prefsManager.saveToken(newSessionToken)
            }
            Result.Success(Unit)
        }
    }
}
