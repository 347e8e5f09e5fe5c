package com.garmenix.project.ui.helpers

import coil3.ImageLoader
import coil3.PlatformContext

/** The app-wide Coil image loader, installed once by App. */
fun oraImageLoader(context: PlatformContext): ImageLoader = ImageLoader.Builder(context).build()
