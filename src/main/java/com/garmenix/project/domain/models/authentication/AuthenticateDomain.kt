/*
 * Holds a success flag and its accompanying message as one value.
 */
package com.garmenix.project.domain.models.authentication

data class AuthenticateDomain(
    val success:Boolean,
    val message: String
)
