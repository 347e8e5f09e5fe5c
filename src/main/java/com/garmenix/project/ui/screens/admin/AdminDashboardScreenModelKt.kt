package com.garmenix.project.ui.screens.admin

import kotlin.time.DurationUnit
import kotlin.time.toDuration

// pause after each live reload so a burst of server updates collapses into one gap
internal val LIVE_RELOAD_GAP = 3.toDuration(DurationUnit.SECONDS)
