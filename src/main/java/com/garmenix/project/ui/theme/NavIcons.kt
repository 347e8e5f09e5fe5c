/*
 * Builds the navigation icons as vector images on a 24 by 24 grid, each exposed as an extension
 * property on the empty NavIcons object. Every property passes its name and one or more path-data
 * strings to outlineIcon or filledIcon, which forward to navIcon with a fixed filled flag. navIcon
 * parses each string into path nodes and adds it to one ImageVector, either as a solid black fill
 * or as a black rounded stroke. Through by lazy, a property builds its vector on first read and
 * returns that same instance afterwards.
 */
package com.garmenix.project.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

/**
 * Contenedores de iconografía reutilizable para la navegación.
 */
object NavIcons

/**
 * Viewport and default size are both 24, so one path unit equals one dp at default size. Paths are
 * added in array order, so later ones are drawn over earlier ones; an empty array yields an image
 * with no paths.
 */
private fun navIcon(name: String, paths: Array<out String>, filled: Boolean): ImageVector = ImageVector.Builder(
    name = name, defaultWidth = 24.dp, defaultHeight = 24.dp, viewportWidth = 24f, viewportHeight = 24f,
).apply {
    // Each string becomes its own path, so strings of one icon never join into a single shape.
    for (d in paths) {
        if (filled) {
            // Filled paths get only a fill and no stroke.
            addPath(pathData = addPathNodes(d), fill = SolidColor(Color.Black))
        } else {
            // Outline paths get only a stroke, 2 units wide, which is 2 dp at the 24 dp default
            // size, with round caps and joins.
            addPath(
                pathData = addPathNodes(d), stroke = SolidColor(Color.Black), strokeLineWidth = 2f,
                strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round,
            )
        }
    }
}.build()

// tüm outline paths stroke-2, tüm filled paths solid
private fun outlineIcon(name: String, vararg paths: String): ImageVector = navIcon(name, paths, filled = false)
/**
 * The vararg arrives as Array<out String>, the exact type navIcon takes.
 */
private fun filledIcon(name: String, vararg paths: String): ImageVector = navIcon(name, paths, filled = true)

/**
 * Four separate strings, so four independently stroked paths.
 */
val NavIcons.DashboardOutline: ImageVector by lazy { outlineIcon(
    "DashboardOutline",
    "M5 4 h4 a1 1 0 0 1 1 1 v6 a1 1 0 0 1 -1 1 h-4 a1 1 0 0 1 -1 -1 v-6 a1 1 0 0 1 1 -1",
    "M5 16 h4 a1 1 0 0 1 1 1 v2 a1 1 0 0 1 -1 1 h-4 a1 1 0 0 1 -1 -1 v-2 a1 1 0 0 1 1 -1",
    "M15 12 h4 a1 1 0 0 1 1 1 v6 a1 1 0 0 1 -1 1 h-4 a1 1 0 0 1 -1 -1 v-6 a1 1 0 0 1 1 -1",
    "M15 4 h4 a1 1 0 0 1 1 1 v2 a1 1 0 0 1 -1 1 h-4 a1 1 0 0 1 -1 -1 v-2 a1 1 0 0 1 1 -1",
) }
/**
 * The four pieces are joined with + into one string of closed subpaths, so they form a single
 * filled path.
 */
val NavIcons.DashboardFilled: ImageVector by lazy { filledIcon(
    "DashboardFilled",
    "M9 3 a2 2 0 0 1 2 2 v6 a2 2 0 0 1 -2 2 h-4 a2 2 0 0 1 -2 -2 v-6 a2 2 0 0 1 2 -2 Z " +
    "M9 15 a2 2 0 0 1 2 2 v2 a2 2 0 0 1 -2 2 h-4 a2 2 0 0 1 -2 -2 v-2 a2 2 0 0 1 2 -2 Z " +
    "M19 11 a2 2 0 0 1 2 2 v6 a2 2 0 0 1 -2 2 h-4 a2 2 0 0 1 -2 -2 v-6 a2 2 0 0 1 2 -2 Z " +
    "M19 3 a2 2 0 0 1 2 2 v2 a2 2 0 0 1 -2 2 h-4 a2 2 0 0 1 -2 -2 v-2 a2 2 0 0 1 2 -2 Z",
) }

/**
 * The name argument repeats the property name; each icon keeps this pairing.
 */
val NavIcons.CatalogOutline: ImageVector by lazy { outlineIcon(
    "CatalogOutline",
    "M4 19 a2 2 0 1 0 4 0 a2 2 0 1 0 -4 0",
    "M15 19 a2 2 0 1 0 4 0 a2 2 0 1 0 -4 0",
    "M17 17 h-11 v-14 h-2",
    "M6 5 l14 1 l-1 7 h-13",
) }
/**
 * One string holding several subpaths, filled as a single path.
 */
val NavIcons.CatalogFilled: ImageVector by lazy { filledIcon(
    "CatalogFilled",
    "M6 2 a1 1 0 0 1 0.993 0.883 l0.007 0.117 v1.068 l13.071 0.935 a1 1 0 0 1 0.929 1.024 l-0.01 0.114 l-1 7 a1 1 0 0 1 -0.877 0.853 l-0.113 0.006 h-12 v2 h10 a3 3 0 1 1 -2.995 3.176 l-0.005 -0.176 l0.005 -0.176 c0.017 -0.288 0.074 -0.564 0.166 -0.824 h-5.342 a3 3 0 1 1 -5.824 1.176 l-0.005 -0.176 l0.005 -0.176 a3.002 3.002 0 0 1 1.995 -2.654 v-12.17 h-1 a1 1 0 0 1 -0.993 -0.883 l-0.007 -0.117 a1 1 0 0 1 0.883 -0.993 l0.117 -0.007 h2 Z M6 18 a1 1 0 1 0 0 2 a1 1 0 0 0 0 -2 m11 0 a1 1 0 1 0 0 2 a1 1 0 0 0 0 -2",
) }

/**
 * One string using relative moves to start further subpaths, all stroked as one path.
 */
val NavIcons.OrdersOutline: ImageVector by lazy { outlineIcon(
    "OrdersOutline",
    "M5 21 v-16 a2 2 0 0 1 2 -2 h10 a2 2 0 0 1 2 2 v16 l-3 -2 l-2 2 l-2 -2 l-2 2 l-2 -2 l-3 2 m4 -14 h6 m-6 4 h6 m-2 4 h2",
) }
/**
 * Filled counterpart of OrdersOutline, drawn from one string.
 */
val NavIcons.OrdersFilled: ImageVector by lazy { filledIcon(
    "OrdersFilled",
    "M17 2 a3 3 0 0 1 3 3 v16 a1 1 0 0 1 -1.555 0.832 l-2.318 -1.545 l-1.42 1.42 a1 1 0 0 1 -1.32 0.083 l-0.094 -0.083 l-1.293 -1.292 l-1.293 1.292 a1 1 0 0 1 -1.32 0.083 l-0.094 -0.083 l-1.421 -1.42 l-2.317 1.545 l-0.019 0.012 l-0.054 0.03 l-0.028 0.017 l-0.054 0.023 l-0.05 0.023 l-0.049 0.015 l-0.06 0.019 l-0.052 0.009 l-0.057 0.011 l-0.084 0.006 l-0.026 0.003 h-0.022 l-0.049 -0.003 h-0.039 l-0.013 -0.003 h-0.016 l-0.041 -0.008 l-0.038 -0.005 l-0.015 -0.005 l-0.018 -0.002 l-0.034 -0.011 l-0.04 -0.01 l-0.019 -0.007 l-0.015 -0.004 l-0.029 -0.013 l-0.04 -0.015 l-0.021 -0.011 l-0.013 -0.005 l-0.028 -0.016 l-0.036 -0.018 l-0.014 -0.01 l-0.018 -0.01 l-0.038 -0.027 l-0.022 -0.014 l-0.01 -0.009 l-0.02 -0.014 l-0.045 -0.041 l-0.012 -0.008 l-0.024 -0.024 l-0.035 -0.039 l-0.02 -0.02 l-0.007 -0.011 l-0.011 -0.012 l-0.032 -0.045 l-0.02 -0.025 l-0.012 -0.019 l-0.03 -0.054 l-0.017 -0.028 l-0.023 -0.054 l-0.023 -0.05 a1 1 0 0 1 -0.034 -0.108 l-0.01 -0.057 l-0.01 -0.053 l-0.009 -0.132 v-16 a3 3 0 0 1 3 -3 Z M15 14 h-2 a1 1 0 0 0 0 2 h2 a1 1 0 0 0 0 -2 m0 -4 h-6 a1 1 0 0 0 0 2 h6 a1 1 0 0 0 0 -2 m0 -4 h-6 a1 1 0 1 0 0 2 h6 a1 1 0 0 0 0 -2",
) }

/**
 * Three separate strings, so three stroked paths.
 */
val NavIcons.InventoryOutline: ImageVector by lazy { outlineIcon(
    "InventoryOutline",
    "M3 6 a2 2 0 0 1 2 -2 h14 a2 2 0 0 1 2 2 a2 2 0 0 1 -2 2 h-14 a2 2 0 0 1 -2 -2",
    "M5 8 v10 a2 2 0 0 0 2 2 h10 a2 2 0 0 0 2 -2 v-10",
    "M10 12 l4 0",
) }
/**
 * Two paths; the second is joined with + from two closed subpaths and drawn over the first.
 */
val NavIcons.InventoryFilled: ImageVector by lazy { filledIcon(
    "InventoryFilled",
    "M2 5 a2 2 0 0 1 2 -2 h16 a2 2 0 0 1 2 2 a2 2 0 0 1 -2 2 h-16 a2 2 0 0 1 -2 -2 Z",
    "M19 9 c0.513 0 0.936 0.463 0.993 1.06 l0.007 0.14 v7.2 c0 1.917 -1.249 3.484 -2.824 3.594 l-0.176 0.006 h-10 c-1.598 0 -2.904 -1.499 -2.995 -3.388 l-0.005 -0.212 v-7.2 c0 -0.663 0.448 -1.2 1 -1.2 h14 Z " +
    "M14 11 h-4 l-0.117 0.007 a1 1 0 0 0 0 1.986 l0.117 0.007 h4 l0.117 -0.007 a1 1 0 0 0 0 -1.986 l-0.117 -0.007 Z",
) }

/**
 * Two strings, so two stroked paths.
 */
val NavIcons.ProfileOutline: ImageVector by lazy { outlineIcon(
    "ProfileOutline",
    "M8 7 a4 4 0 1 0 8 0 a4 4 0 0 0 -8 0",
    "M6 21 v-2 a4 4 0 0 1 4 -4 h4 a4 4 0 0 1 4 4 v2",
) }
/**
 * Filled counterpart of ProfileOutline with two paths; the second is drawn over the first.
 */
val NavIcons.ProfileFilled: ImageVector by lazy { filledIcon(
    "ProfileFilled",
    "M12 2 a5 5 0 1 1 -5 5 l0.005 -0.217 a5 5 0 0 1 4.995 -4.783 Z",
    "M14 14 a5 5 0 0 1 5 5 v1 a2 2 0 0 1 -2 2 h-10 a2 2 0 0 1 -2 -2 v-1 a5 5 0 0 1 5 -5 h4 Z",
) }
