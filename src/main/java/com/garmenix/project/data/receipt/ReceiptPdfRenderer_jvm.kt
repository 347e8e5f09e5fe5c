/*
 * Holds the java.awt colours the PDF renderer paints with, as internal top-level values shared
 * within the package. The header bar falls back to PRIMARY_BLUE when the receipt's accent hex
 * can't be parsed.
 */
package com.garmenix.project.data.receipt

import java.awt.Color

/* ---------------- Brand palette ---------------- */
internal val PRIMARY_BLUE = Color(0x3B, 0x82, 0xF6)
internal val INK = Color(0x1E, 0x29, 0x3B)
internal val MUTED = Color(0x6B, 0x72, 0x80)
internal val DIVIDER = Color(0xE5, 0xE7, 0xEB)
internal val ROW_SHADE = Color(0xF5, 0xF9, 0xFF)
internal val TABLE_HEADER_BG = Color(0xED, 0xF4, 0xFF)
internal val HEADER_SUBTEXT = Color(0xE3, 0xF2, 0xFD)
internal val GOLD_ACCENT = Color(0xC9, 0x9A, 0x2E)
internal val WHITE = Color(255, 255, 255)

private const val MARGIN = 40f
private const val HEADER_HEIGHT = 84f
private const val LOGO_TILE = 60f
private const val LOGO_PADDING = 6f
private const val TABLE_HEADER_HEIGHT = 22f
private const val ROW_HEIGHT = 20f
private const val FOOTER_RESERVE = 130f
