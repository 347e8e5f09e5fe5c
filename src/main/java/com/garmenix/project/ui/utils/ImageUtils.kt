package com.garmenix.project.ui.utils

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

import kotlin.math.min

/**
 * Processa a imagem original baseada nos parâmetros de transformação da UI.
 * A mágica: Ela simula a renderização de um Canvas e tira uma "foto" dele.
 */
fun cropCircularImage(
    originalBitmap: ImageBitmap,
    scale: Float,
    offset: Offset,
    rotation: Float,
    outputSize: Int,
    containerSize: IntSize
): ImageBitmap {
    val outputBitmap = ImageBitmap(outputSize, outputSize)
    val canvas = Canvas(outputBitmap)
    val paint = Paint()

    canvas.save()
    val path = Path().apply {
        addOval(Rect(0f, 0f, outputSize.toFloat(), outputSize.toFloat()))
    }
    // The oval clip is undone by restore() below, so pixels outside the circle stay transparent.
    canvas.clipPath(path)

    val cx = outputSize / 2f
    val cy = outputSize / 2f

    // Tamanho do container na tela; se desconhecido, usa o tamanho de saída
    val containerW = containerSize.width.toFloat().takeIf { it > 0f } ?: outputSize.toFloat()
    val containerH = containerSize.height.toFloat().takeIf { it > 0f } ?: outputSize.toFloat()

    // The image width and height must be nonzero, or fitScale becomes infinite.
    val imgW = originalBitmap.width.toFloat()
    val imgH = originalBitmap.height.toFloat()

    // Escala com que a imagem foi ajustada (fit) dentro do container
    val fitScale = min(containerW / imgW, containerH / imgH)
    val renderedW = imgW * fitScale
    val renderedH = imgH * fitScale

    // Raio do círculo de recorte na tela e conversão de pixels de tela para pixels de saída
    val cropRadiusPx = min(containerW, containerH) * 0.85f / 2f
    // A crop diameter of 255 screen px with outputSize 510 gives 0.5 screen px per output px.
    val screenPixelsPerOutputPixel = cropRadiusPx * 2f / outputSize

    val offsetInOutput = Offset(
        offset.x / screenPixelsPerOutputPixel,
        offset.y / screenPixelsPerOutputPixel
    )

    // This equals fitScale / screenPixelsPerOutputPixel; with the numbers above, 0.5 / 0.5 = 1
    // output px per image px.
    val baseScaleInOutput = renderedW / (cropRadiusPx * 2f) * outputSize / imgW

    // The canvas applies these steps to the image in reverse order. The image is centered on the
    // origin, scaled, rotated, shifted by the offset, then moved to the output center.
    canvas.translate(cx, cy)
    canvas.translate(offsetInOutput.x, offsetInOutput.y)
    canvas.rotate(rotation)
    canvas.scale(scale * baseScaleInOutput, scale * baseScaleInOutput)
    canvas.translate(-imgW / 2f, -imgH / 2f)

    canvas.drawImageRect(
        originalBitmap,
        IntOffset.Zero,
        IntSize(originalBitmap.width, originalBitmap.height),
        IntOffset.Zero,
        IntSize(originalBitmap.width, originalBitmap.height),
        paint
    )
    canvas.restore()

    return outputBitmap
}
