/*
 * Serializable request body that carries only the new name, under an explicit serial name.
 */
package com.lanlera.compose.quiz.signinsignup

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.lanlera.compose.quiz.signinsignup.UserRepository.updateName.UpdateUserRequest")
data class UpdateUserRequest(val name: String)
