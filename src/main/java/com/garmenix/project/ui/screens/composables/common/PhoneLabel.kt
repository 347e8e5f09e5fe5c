package com.garmenix.project.ui.screens.composables.common

import com.garmenix.project.domain.utils.formatKenyanMobile

/** Display form of a stored phone, or null when there is none. */
fun phoneLabel(phone: String?): String? =
    phone?.takeIf { it.isNotBlank() }?.let(::formatKenyanMobile)
