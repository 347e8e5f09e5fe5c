package com.garmenix.project.data.receipt

import com.garmenix.project.domain.models.ReceiptDomain
import kotlin.math.roundToInt

/**
 * Turns a receipt's logo into the bytes a 58/80mm thermal printer will actually print
 * (ESC/POS `GS v 0` raster image).
 */
internal object EscPosLogo {

    /** Dot widths for the two paper sizes we support. */
    private const val DOTS_58MM = 384
    private const val DOTS_80MM = 576

    /** Share of the paper width the logo may take at most. */
    private const val LOGO_SHARE_OF_WIDTH = 0.55

    /** Cap absolute height so a tall logo can't consume most of a printed receipt. */
    private const val MAX_LOGO_HEIGHT_DOTS = 200

    /** Rows sent per GS v 0 band. */
    private const val BAND_ROWS = 64

    /** Luminance below this prints as a solid black dot. */
    private const val THRESHOLD = 128

    /**
     * Returns an empty array when the receipt has no logo or its bytes can't be decoded, so
     * callers can always write the result.
     */
    suspend fun commandsFor(receipt: ReceiptDomain, paperWidthMm: Int): ByteArray {
        val raw = receipt.printedLogoBytes() ?: return ByteArray(0)
        val image = decodeGrayImage(raw) ?: return ByteArray(0)

        // ESC @ resets the printer, ESC a 1 centres the logo.
        val init = byteArrayOf(0x1B, 0x40, 0x1B, 0x61, 0x01)
        return init + rasterCommands(image, paperWidthMm) + byteArrayOf('\n'.code.toByte())
    }

    fun rasterCommands(image: GrayImage, paperWidthMm: Int): ByteArray {
        // Any width up to 58mm uses 384 dots; every wider paper uses 576.
        val paperDots = if (paperWidthMm <= 58) DOTS_58MM else DOTS_80MM
        // 384 * 0.55 gives 211 dots; 576 * 0.55 gives 316.
        val targetWidth = (paperDots * LOGO_SHARE_OF_WIDTH).toInt()
        val scale = minOf(
            targetWidth.toDouble() / image.width,
            MAX_LOGO_HEIGHT_DOTS.toDouble() / image.height,
            1.0, // never upscale
        )
        // Raster width has to be a whole number of bytes (8 dots each).
        val width = ((image.width * scale).roundToInt() / 8 * 8).coerceAtLeast(8)
        // Example: a 1000x400 logo on 80mm paper gets scale 0.316, width 316 rounded down to 312,
        // and height 126.
        val height = (image.height * scale).roundToInt().coerceAtLeast(1)

        val gray = resize(image, width, height)
        val dithered = dither(gray, width, height)

        val bytesPerRow = width / 8
        val result = ArrayList<Byte>()

        var top = 0
        while (top < height) {
            // The last band holds the leftover rows: 126 rows go out as 64, then 62.
            val bandRows = minOf(BAND_ROWS, height - top)
            // 1D 76 30 m xL xH yL yH
            listOf(
                0x1D, 0x76, 0x30, 0,
                bytesPerRow and 0xFF, bytesPerRow shr 8,
                bandRows and 0xFF, bandRows shr 8,
            ).forEach { result.add(it.toByte()) }

            for (y in top until top + bandRows) {
                for (chunk in 0 until bytesPerRow) {
                    var byte = 0
                    for (bit in 0 until 8) {
                        // 1 bit = black (ink).
                        if (dithered[(y * width) + (chunk * 8) + bit]) {
                            // The leftmost dot of each group of 8 lands in the most significant
                            // bit.
                            byte = byte or (0x80 shr bit)
                        }
                    }
                    result.add(byte.toByte())
                }
            }
            top += bandRows
        }
        return result.toByteArray()
    }

    /** Nearest-neighbor resize, working directly on the luminance grid. */
    private fun resize(image: GrayImage, width: Int, height: Int): IntArray {
        val out = IntArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                val srcX = (x * image.width / width).coerceAtMost(image.width - 1)
                val srcY = (y * image.height / height).coerceAtMost(image.height - 1)
                // Square the luminance on a 0-255 scale, which darkens mid-tones.
                val lum = image.luminance[(srcY * image.width) + srcX]
                // 0 and 255 stay put, but 128 becomes 64, so more pixels fall under the threshold.
                out[(y * width) + x] = (lum * lum) / 255
            }
        }
        return out
    }

    /**
     * Floyd-Steinberg error diffusion against [THRESHOLD]. Thermal printers have no grey --
     * only a dot -- so dithering is what stands in for mid-tones.
     *
     * Returns true where a black (ink) dot should be printed.
     */
    fun dither(pixels: IntArray, width: Int, height: Int): BooleanArray {
        // Error is spread into a copy so the caller's array is untouched; sums can leave 0..255,
        // hence the clamp below.
        val buffer = pixels.copyOf()
        val out = BooleanArray(pixels.size)
        for (y in 0 until height) {
            for (x in 0 until width) {
                val i = (y * width) + x
                val old = buffer[i].coerceIn(0, 255)
                // true means a black dot is printed.
                val print = old < THRESHOLD
                out[i] = print
                val newValue = if (print) 0 else 255
                val error = old - newValue
                // Standard Floyd-Steinberg weights: 7/16 right, 3/16 below-left, 5/16 below, 1/16 below-right.
                if (x + 1 < width) buffer[i + 1] += error * 7 / 16
                // Error only goes to neighbours inside the image; at the edges that share is
                // dropped.
                if (y + 1 < height) {
                    if (x > 0) buffer[i + width - 1] += error * 3 / 16
                    buffer[i + width] += error * 5 / 16
                    if (x + 1 < width) buffer[i + width + 1] += error * 1 / 16
                }
            }
        }
        return out
    }
}
