/*
 * Three levels, LOW to HIGH; extension functions derive each level's password rules.
 */
package com.garmenix.project.domain.models.authentication

enum class PasswordComplexity {
    LOW,
    MEDIUM,
    HIGH,
}
