/*
 * Lists the login methods: PIN, password, or the BOTH option.
 */
package com.garmenix.project.domain.models.authentication

enum class LoginMethod {
    PIN,
    PASSWORD,
    BOTH,
}
