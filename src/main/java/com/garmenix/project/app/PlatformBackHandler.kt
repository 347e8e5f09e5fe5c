package com.garmenix.project.app

import androidx.compose.runtime.Composable
import org.koin.compose.koinInject
import kotlin.system.exitProcess

/** What the system Back does at the root of the app: on the desktop, quit the process. */
class PlatformBackHandler {
    fun exitApp() {
        closeDesktopResources()
        exitProcess(0)
    }
}

@Composable
fun getPlatformBackHandler(): PlatformBackHandler = koinInject()
