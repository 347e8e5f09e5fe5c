package com.garmenix.project.ui.screens.composables.common.camera

/* A trigger object; calling [launch] runs the supplied [onLaunch] action. */
class ImageSourceLauncher(private val onLaunch: () -> Unit) {
    /**
     * Each call runs onLaunch again; repeated calls are not guarded or merged.
     */
    fun launch() = onLaunch()
}
