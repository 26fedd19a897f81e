package com.lanlera.compose.quiz.util

import com.lanlera.compose.quiz.networkResult.Result

/** True when [Result.Error] indicates the session has expired. Use to redirect to login. */
fun Result.Error.isSessionExpired(): Boolean = this.isUnauthorized()
