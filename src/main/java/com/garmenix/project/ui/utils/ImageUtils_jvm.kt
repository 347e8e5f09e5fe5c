/*
 * Encodes an ImageBitmap as JPEG bytes by converting it to an AWT image first.
 */
package com.garmenix.project.ui.utils

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toAwtImage

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream

import javax.imageio.ImageIO

fun ImageBitmap.encodeToByteArray(): ByteArray {
    val awtImage = this.toAwtImage()
    // JPEG has no alpha channel, so the image is redrawn onto an opaque RGB buffer before it is
    // written.
    val bufferedImage = BufferedImage(awtImage.width, awtImage.height, BufferedImage.TYPE_INT_RGB)
    val g = bufferedImage.createGraphics()
    // The white fill makes transparent pixels come out white instead of black.
    g.color = Color.WHITE
    g.fillRect(0, 0, awtImage.width, awtImage.height)
    g.drawImage(awtImage, 0, 0, null)
    g.dispose()

    val outputStream = ByteArrayOutputStream()
    ImageIO.write(bufferedImage, "JPEG", outputStream)
    return outputStream.toByteArray()
}
