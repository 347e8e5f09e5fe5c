package com.garmenix.project.sources.remote.clients.supabase.api.services

import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** Longest side, in pixels, an uploaded image keeps. */
private const val MAX_UPLOAD_SIDE = 1600

/**
 * Scales an image whose longest side exceeds [MAX_UPLOAD_SIDE] down to that size, in its own
 * format. Bytes that are not a readable image, or are already small enough, are returned as given.
 */
internal fun prepareImageForUpload(imageBytes: ByteArray): ByteArray {
    val (format, image) = ImageIO.createImageInputStream(ByteArrayInputStream(imageBytes))?.use { stream ->
        val reader = ImageIO.getImageReaders(stream).asSequence().firstOrNull() ?: return imageBytes
        try {
            reader.input = stream
            reader.formatName to (runCatching { reader.read(0) }.getOrNull() ?: return imageBytes)
        } finally {
            reader.dispose()
        }
    } ?: return imageBytes
    val scale = MAX_UPLOAD_SIDE.toDouble() / maxOf(image.width, image.height)
    if (scale >= 1.0) return imageBytes
    val width = (image.width * scale).toInt().coerceAtLeast(1)
    val height = (image.height * scale).toInt().coerceAtLeast(1)
    val type = if (image.colorModel.hasAlpha()) BufferedImage.TYPE_INT_ARGB else BufferedImage.TYPE_INT_RGB
    val scaled = BufferedImage(width, height, type)
    val graphics = scaled.createGraphics()
    graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
    graphics.drawImage(image, 0, 0, width, height, null)
    graphics.dispose()
    val out = ByteArrayOutputStream()
    return if (ImageIO.write(scaled, format, out)) out.toByteArray() else imageBytes
}
