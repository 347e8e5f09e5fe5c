/*
 * Decodes image bytes with ImageIO into a GrayImage whose row-major luminance grid holds one value
 * per pixel, each ARGB pixel passing through grayOverWhite so that transparency comes out as
 * white.
 */
package com.garmenix.project.data.receipt

import java.io.ByteArrayInputStream

import javax.imageio.ImageIO

internal fun decodeGrayImage(bytes: ByteArray): GrayImage? {
    // A read exception and ImageIO returning null for an unreadable format both end in null.
    val image = runCatching {
        ImageIO.read(ByteArrayInputStream(bytes))
    }.getOrNull() ?: return null

    val luminance = IntArray(image.width * image.height)
    for (pixel in luminance.indices) {
        val x = pixel % image.width
        val y = pixel / image.width
        luminance[pixel] = grayOverWhite(image.getRGB(x, y))
    }
    return GrayImage(image.width, image.height, luminance)
}

fun grayOverWhite(argb: Int): Int {
    // Example: half-transparent black (alpha 128, gray 0) gives (0 + 255 * 127) / 255 = 127.
    val alpha = argb ushr 24 and 0xff
    val red = argb ushr 16 and 0xff
    val green = argb ushr 8 and 0xff
    val blue = argb and 0xff
    // Integer Rec.601 luma.
    val gray = (red * 299 + green * 587 + blue * 114) / 1000
    // Thermal paper has no transparency, so composite over white.
    return (gray * alpha + 255 * (255 - alpha)) / 255
}
