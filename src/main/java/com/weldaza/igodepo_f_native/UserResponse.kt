/*
 * Holds a user's name, password and companyId as one immutable value.
 */
package com.weldaza.igodepo_f_native

data class UserResponse(
    val name: String,
    val password: String,
    val companyId: String
)
