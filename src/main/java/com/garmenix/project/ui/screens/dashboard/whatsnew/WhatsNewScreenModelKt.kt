@file:JvmName("WhatsNewScreenModelKt")

package com.garmenix.project.ui.screens.dashboard.whatsnew

/**
 * Maximum number of unseen changelog entries surfaced at once.
 */
const val WHATS_NEW_MAX_VISIBLE = 3
