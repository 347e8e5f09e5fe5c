/*
 * Shows a compact label above a monospaced value, with an optional muted note below, all colored
 * from the app's semantic palette. When tiled, the caller's modifier gains a 12dp rounded
 * background and inner padding; otherwise it is used unchanged. The warn flag switches the
 * background, label and value to warning and spend shades, and each text is capped at one line.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.ui.theme.oraSemanticColors
import com.garmenix.project.ui.theme.oraMonoFontFamily

@Composable
fun OraStatTile(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    note: String? = null,
    valueColor: Color? = null,
    tiled: Boolean = true,
    warn: Boolean = false,
) {
    val semantic = oraSemanticColors()
    // The background comes before the padding, so the color fills the padded area; swapping the
    // two calls would leave a 10dp uncolored margin inside the tile.
    val tileModifier =
        if (tiled) {
            modifier
                .background(
                    if (warn) semantic.spendContainer else semantic.tile,
                    RoundedCornerShape(12.dp),
                )
                .padding(10.dp)
        } else {
            modifier
        }
    Column(
        modifier = tileModifier,
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Text(
            text = label,
            color = if (warn) semantic.warningText else semantic.muted,
            fontSize = 11.sp,
            lineHeight = 14.sp,
            maxLines = 1,
        )
        // An explicit valueColor overrides warn: with warn true and no valueColor the value uses
        // spend, with warn false it uses text.
        Text(
            text = value,
            color = valueColor ?: if (warn) semantic.spend else semantic.text,
            fontSize = 13.sp,
            fontFamily = oraMonoFontFamily(),
            lineHeight = 17.sp,
            maxLines = 1,
        )
        // With a null note the third line is left out entirely, so the tile is shorter.
        if (note != null) {
            Text(
                text = note,
                color = semantic.muted,
                fontSize = 11.sp,
                lineHeight = 14.sp,
                maxLines = 1,
            )
        }
    }
}
