package com.garmenix.project.ui.screens.composables.common.camera

/**
 * A picked image: the raw [bytes] and its [name].
 */
class PickedImage(val bytes: ByteArray, val name: String)
