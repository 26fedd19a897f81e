/*
 * Wraps one SharedPreferences file that holds auth state. It prefers an encrypted store keyed by
 * an AES256-GCM master key and falls back to a plain private file when the key or the encrypted
 * store cannot be built. Every getter and setter goes through the single prefs field, which is
 * chosen once at construction, so callers see the same values whichever store was picked. Saves go
 * through the edit extension, which applies asynchronously by default.
 */
package com.lanlera.compose.quiz.data

import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class EncryptedPrefsManager(context: Context) {
    /**
     * A failure to build the master key yields null, which steers prefs to the unencrypted file
     * instead of throwing from the constructor.
     */
    private val masterKey = try {
        MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
    } catch (e: Exception) {
        null
    }

    /**
     * If the first attempt throws, the file is deleted and creation is retried on an empty store;
     * this deletion drops any saved token, user data, lock-out state and cached configs.
     */
    val prefs: SharedPreferences = try {
        if (masterKey != null) {
            createSharedPrefs(context, masterKey)
        } else {
            context.getSharedPreferences(AuthConfig.Storage.PREFS_NAME, Context.MODE_PRIVATE)
        }
    } catch (e: Exception) {
        // Corrupted or invalid EncryptedSharedPreferences
        context.deleteSharedPreferences(AuthConfig.Storage.PREFS_NAME)
        try {
            if (masterKey != null) {
                createSharedPrefs(context, masterKey)
            } else {
                context.getSharedPreferences(AuthConfig.Storage.PREFS_NAME, Context.MODE_PRIVATE)
            }
        } catch (retryException: Exception) {
            // If the retry also throws, the plain private file is used, so building this field
            // does not throw from here.
            context.getSharedPreferences(AuthConfig.Storage.PREFS_NAME, Context.MODE_PRIVATE)
        }
    }

    /**
     * Preference names are encrypted with deterministic AES256-SIV, so the same key name maps to
     * the same stored name on every lookup, while values use AES256-GCM.
     */
    private fun createSharedPrefs(context: Context, key: MasterKey): SharedPreferences {
        return EncryptedSharedPreferences.create(
            context,
            AuthConfig.Storage.PREFS_NAME,
            key,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    // ── Token ─────────────────────────────────────────────────────────────────

    fun saveToken(token: String) {
        prefs.edit { putString(AuthConfig.Storage.KEY_TOKEN, token) }
    }

    fun getToken(): String? = prefs.getString(AuthConfig.Storage.KEY_TOKEN, null)

    // ── User Data ─────────────────────────────────────────────────────────────

    fun saveUserData(
        id: String,
        name: String,
        email: String,
        pin: String? = null
    ) {
        prefs.edit {
            putString(AuthConfig.Storage.KEY_USER_ID, id)
            putString(AuthConfig.Storage.KEY_USER_NAME, name)
            putString(AuthConfig.Storage.KEY_USER_EMAIL, email)
            // A null pin leaves any stored pin untouched rather than clearing it.
            if (pin != null) putString(AuthConfig.Storage.KEY_USER_PIN, pin)
        }
    }

    /**
     * Returns null unless id, name and email are all present; a missing pin alone still yields a
     * UserData whose pin is null.
     */
    fun loadUserData(): UserData? {
        val id = prefs.getString(AuthConfig.Storage.KEY_USER_ID, null) ?: return null
        val name = prefs.getString(AuthConfig.Storage.KEY_USER_NAME, null) ?: return null
        val email = prefs.getString(AuthConfig.Storage.KEY_USER_EMAIL, null) ?: return null
        val pin = prefs.getString(AuthConfig.Storage.KEY_USER_PIN, null)

        return UserData(id, name, email, pin)
    }

    // ── Pin Management ────────────────────────────────────────────────────────

    fun savePin(pin: String) {
        prefs.edit { putString(AuthConfig.Storage.KEY_USER_PIN, pin) }
    }

    fun saveRemotePinGateConfig(jsonConfig: String) {
        prefs.edit { putString(AuthConfig.Storage.KEY_REMOTE_PIN_GATE_CONFIG, jsonConfig) }
    }

    fun getRemotePinGateConfig(): String? {
        return prefs.getString(AuthConfig.Storage.KEY_REMOTE_PIN_GATE_CONFIG, null)
    }

    fun saveSupportConfig(jsonConfig: String) {
        prefs.edit { putString(AuthConfig.Storage.KEY_SUPPORT_CONFIG, jsonConfig) }
    }

    fun getSupportConfig(): String? {
        return prefs.getString(AuthConfig.Storage.KEY_SUPPORT_CONFIG, null)
    }

    fun savePinAccessFailures(failures: Int) {
        prefs.edit { putInt(AuthConfig.Storage.KEY_PIN_ACCESS_FAILURES, failures) }
    }

    /**
     * Returns 0 when no lock-out time has been saved.
     */
    fun getPinAccessLockedUntil(): Long {
        return prefs.getLong(AuthConfig.Storage.KEY_PIN_ACCESS_LOCKED_UNTIL, 0L)
    }

    fun savePinAccessLockedUntil(timestamp: Long) {
        prefs.edit { putLong(AuthConfig.Storage.KEY_PIN_ACCESS_LOCKED_UNTIL, timestamp) }
    }

    /**
     * Returns 0 when no failure count has been saved.
     */
    fun getPinUnlockFailures(): Int {
        return prefs.getInt(AuthConfig.Storage.KEY_PIN_UNLOCK_FAILURES, 0)
    }

    fun savePinUnlockFailures(failures: Int) {
        prefs.edit { putInt(AuthConfig.Storage.KEY_PIN_UNLOCK_FAILURES, failures) }
    }

    fun getPinUnlockLockedUntil(): Long {
        return prefs.getLong(AuthConfig.Storage.KEY_PIN_UNLOCK_LOCKED_UNTIL, 0L)
    }

    fun savePinUnlockLockedUntil(timestamp: Long) {
        prefs.edit { putLong(AuthConfig.Storage.KEY_PIN_UNLOCK_LOCKED_UNTIL, timestamp) }
    }

    // ── Password State ────────────────────────────────────────────────────────

    fun saveHasPassword(hasPassword: Boolean) {
        prefs.edit { putBoolean(AuthConfig.Storage.KEY_HAS_PASSWORD, hasPassword) }
    }

    /**
     * Returns null rather than false when nothing has been saved, so callers can tell an unknown
     * state from a saved false; contains is checked first because getBoolean alone cannot make
     * that distinction.
     */
    fun getHasPassword(): Boolean? {
        return if (prefs.contains(AuthConfig.Storage.KEY_HAS_PASSWORD)) {
            prefs.getBoolean(AuthConfig.Storage.KEY_HAS_PASSWORD, false)
        } else {
            null
        }
    }

    // ── Clear All ─────────────────────────────────────────────────────────────

    fun clearAll() {
        // Removes every key in the file, including the token, pin, lock-out counters and cached
        // configs.
        prefs.edit { clear() }
    }
}
