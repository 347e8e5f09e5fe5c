/*
 * Draws a square badge for a stock change kind. The kind's tint gives the icon color and the
 * background fill. A when expression picks a Material icon for each kind, and the icon is centered
 * at half the badge size.
 */
package com.garmenix.project.ui.screens.stocktracker

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.stocktracker.models.StockChangeKind
import com.garmenix.project.ui.screens.stocktracker.utils.tint
import com.garmenix.project.ui.theme.oraSemanticColors

/** Ikona typu zmeny na zafarbenom pozadí so zaoblenými rohmi */
@Composable
fun StockTrackerTypeIcon(kind: StockChangeKind, size: Dp = 32.dp) {
    // The first value of the pair colors the icon glyph, and the second fills the rounded box
    // behind it.
    val (fg, bg) = kind.tint(oraSemanticColors())
    // The when has no else branch, so it must stay exhaustive. Adding a new kind will not compile
    // until it is given an icon here.
    val icon = when (kind) {
        StockChangeKind.SALE -> Icons.Default.ShoppingCart
        StockChangeKind.RESTOCK -> Icons.Default.Inventory2
        StockChangeKind.CORRECTION -> Icons.Default.Tune
        StockChangeKind.PRICE -> Icons.Default.LocalOffer
        StockChangeKind.NEW_ITEM -> Icons.Default.AddCircle
        StockChangeKind.EDITED -> Icons.Default.Edit
        StockChangeKind.DELETED -> Icons.Default.Delete
    }
    // size is applied before background, so the 10.dp rounded fill covers exactly the size-by-size
    // square.
    Box(
        modifier = Modifier.size(size).background(bg, RoundedCornerShape(10.dp)),
        contentAlignment = Alignment.Center
    ) {
        // The icon is half the badge, for example 16.dp inside the default 32.dp. kind.label is
        // its content description for accessibility.
        Icon(icon, kind.label, Modifier.size(size * 0.5f), fg)
    }
}
