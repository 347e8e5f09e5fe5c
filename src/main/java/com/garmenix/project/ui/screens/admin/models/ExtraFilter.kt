/*
 * Lists extra filter choices, each with a display label and a hint describing what it filters on.
 */
package com.garmenix.project.ui.screens.admin.models

enum class ExtraFilter(val label: String, val hint: String) {
    UNUSED("Hasn't used", "A feature they have never opened"),
    USES("Uses", "A feature they already use"),
    JOINED("Joined", "Today, 7 days, 30 days, older"),
    PUSH("Push notifications", "Can they receive a nudge?"),
    SOURCE("Source", "Referred, referrers, direct sign-up"),
}
