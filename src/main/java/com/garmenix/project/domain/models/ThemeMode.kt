/*
 * Offers three theme choices: light, dark, or the system's own setting.
 */
package com.garmenix.project.domain.models

enum class ThemeMode { LIGHT, DARK, SYSTEM }
