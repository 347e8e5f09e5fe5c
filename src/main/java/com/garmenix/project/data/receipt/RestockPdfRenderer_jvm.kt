package com.garmenix.project.data.receipt

import java.awt.Color

internal val PRIMARY_BLUE = Color(59, 130, 246)
internal val MUTED_GRAY = Color(107, 114, 128)
internal val TEXT_DARK = Color(30, 41, 59)
internal val DIVIDER = Color(229, 231, 235)
internal val ROW_SHADE = Color(248, 250, 252)
internal val HEADER_SUBTEXT = Color(240, 245, 255)
internal val WHITE = Color(255, 255, 255)

internal const val MARGIN = 40f
internal const val HEADER_HEIGHT = 96f
internal const val LOGO_TILE = 64f
internal const val LOGO_PADDING = 6f
internal const val TABLE_HEADER_HEIGHT = 24f
internal const val ROW_HEIGHT = 22f
/**
 * Rows stop above MARGIN + FOOTER_RESERVE = 110pt, well clear of the footer baseline at 24pt.
 */
internal const val FOOTER_RESERVE = 70f
internal const val COL_NUMBER_WIDTH = 28f
