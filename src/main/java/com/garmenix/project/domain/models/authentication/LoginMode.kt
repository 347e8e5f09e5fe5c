/*
 * Two login modes, MULTI and SINGLE; no behaviour is attached here.
 */
package com.garmenix.project.domain.models.authentication

enum class LoginMode {
    MULTI,
    SINGLE,
}
