package com.garmenix.project.data.receipt

import java.io.ByteArrayOutputStream
import java.nio.charset.Charset

/**
 * Encodes laid-out thermal rows as ESC/POS commands: alignment (ESC a), emphasis (ESC E) and
 * double height (GS !) per row, text in code page 437, and a short feed at the end.
 */
internal object ThermalEscPos {

    private val CP437: Charset = Charset.forName("IBM437")

    fun encode(lines: List<ThermalLine>): ByteArray {
        val out = ByteArrayOutputStream()
        // ESC @ resets the printer to its default font and modes.
        out.write(byteArrayOf(0x1B, 0x40))
        lines.forEach { line ->
            out.write(byteArrayOf(0x1B, 0x61, if (line.align == ThermalAlign.CENTER) 1 else 0))
            out.write(byteArrayOf(0x1B, 0x45, if (line.bold) 1 else 0))
            out.write(byteArrayOf(0x1D, 0x21, if (line.tall) 0x01 else 0x00))
            out.write(line.text.toByteArray(CP437))
            out.write('\n'.code)
        }
        // Back to plain left-aligned text, then feed so the last row clears the cutter.
        out.write(byteArrayOf(0x1B, 0x61, 0, 0x1B, 0x45, 0, 0x1D, 0x21, 0x00))
        out.write(byteArrayOf(0x1B, 0x64, 4))
        return out.toByteArray()
    }
}
