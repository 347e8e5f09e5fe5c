package com.garmenix.project.domain.models

/**
 * Tag of a [WhatsNewEntryDomain].
 */
enum class WhatsNewTag { FEATURE, IMPROVE }
