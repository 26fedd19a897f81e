/*
 * Holds the string constants the auth layer builds on: endpoint paths composed at compile time
 * from two path prefixes, sign-in provider names, a minimum password length, and the preference
 * keys that EncryptedPrefsManager and AuthInterceptor read and write.
 */
package com.lanlera.compose.quiz.data

/**
 * Centralized authentication configuration.
 * Contains API endpoints, paths, and constants in one place.
 */
object AuthConfig {

    // API Paths
    const val BASE_PATH = "/auth"
    const val CUSTOM_PATH = "/api"

    // Endpoints
    object Endpoints {
        /**
         * Each endpoint is a compile-time template on BASE_PATH or CUSTOM_PATH, so changing a
         * prefix moves every path under it; the paths are relative and carry no host.
         */
        const val SEND_OTP = "$BASE_PATH/email-otp/send-verification-otp"
        const val VERIFY_OTP = "$BASE_PATH/email-otp/verify-email"
        const val SIGN_IN_SOCIAL = "$BASE_PATH/sign-in/social"
        const val SIGN_UP = "$BASE_PATH/sign-up/email"
        const val SIGN_IN = "$BASE_PATH/sign-in/email"
        const val SIGN_OUT = "$BASE_PATH/sign-out"
        const val FORGET_PASSWORD = "$BASE_PATH/email-otp/send-verification-otp"
        const val CHECK_OTP = "$BASE_PATH/email-otp/check-verification-otp"
        const val RESET_PASSWORD = "$BASE_PATH/email-otp/reset-password"
        const val CHANGE_PASSWORD = "$BASE_PATH/change-password"
        const val UPDATE_USER = "$BASE_PATH/update-user"
        /**
         * The endpoints from here down sit under CUSTOM_PATH rather than BASE_PATH.
         */
        const val CHECK =  "$CUSTOM_PATH/check"
        const val UPDATE_PIN =  "$CUSTOM_PATH/pin"
        const val VERIFY_PIN =  "$CUSTOM_PATH/pin/verify"
        const val PIN_CONFIG = "$CUSTOM_PATH/pin-config"
    }

    // Providers
    object Providers {
        const val GOOGLE = "google"
        const val CREDENTIAL = "credential"
    }

    // Validation constants
    object Validation {
        const val MIN_PASSWORD_LENGTH = 8
    }

    // Secure Storage constants
    object Storage {
        /**
         * These keys name entries in one preferences file, and AuthInterceptor reads the same
         * KEY_TOKEN entry that EncryptedPrefsManager writes, so renaming a key orphans values
         * already stored under the old name.
         */
        const val PREFS_NAME = "secure_auth_prefs"
        const val KEY_TOKEN = "auth_token"
        const val KEY_USER_ID = "user_id"
        const val KEY_USER_NAME = "user_name"
        const val KEY_USER_EMAIL = "user_email"
        const val KEY_USER_PIN = "user_pin"
        const val KEY_PIN_ACCESS_FAILURES = "pin_access_failures"
        const val KEY_PIN_ACCESS_LOCKED_UNTIL = "pin_access_locked_until"
        const val KEY_PIN_UNLOCK_FAILURES = "pin_unlock_failures"
        const val KEY_PIN_UNLOCK_LOCKED_UNTIL = "pin_unlock_locked_until"
        const val KEY_HAS_PASSWORD = "has_password"
        const val KEY_REMOTE_PIN_GATE_CONFIG = "remote_pin_gate_config"
        const val KEY_SUPPORT_CONFIG = "support_config"
    }
}
