package com.garmenix.project.data.receipt

/**
 * A decoded image, flattened to what the printer needs: a luminance grid with any
 * transparency already composited over white.
 */
internal class GrayImage(
    val width: Int,
    val height: Int,
    /** Row-major, 0 (black) .. 255 (white). Transparent pixels are already 255. */
    val luminance: IntArray,
)
