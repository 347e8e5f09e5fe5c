package com.garmenix.project.ui.screens.composables.catalog.components.quicklook

/** Which edge of the anchor tile the quick look opens on. */
enum class QuickLookSide { END, START, BELOW, ABOVE }
