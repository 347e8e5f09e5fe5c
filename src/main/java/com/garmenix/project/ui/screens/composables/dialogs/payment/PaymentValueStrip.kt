/*
 * Draws a full-width rounded strip on a caller-supplied background, with one column per
 * PaymentStripCell from left to right. Each column stacks the cell's label, in the palette's muted
 * colour, above its value, in the cell's own colour and a monospaced font.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.ui.theme.OraSemanticColors
import com.garmenix.project.ui.theme.oraMonoFontFamily

/**
 * Tira de celdas sobre el fondo dado, repartidas a lo ancho. Cada celda muestra la etiqueta
 * arriba (en `muted`) y el valor monoespaciado debajo, con el color propio de la celda.
 */
@Composable
fun PaymentValueStrip(
    cells: List<PaymentStripCell>,
    background: Color,
    colors: OraSemanticColors,
) {
    // Resolved once before the loop, so every value text reuses the same font family.
    val mono = oraMonoFontFamily()
    // With SpaceBetween, a single cell sits at the start. With three cells, the first and last
    // touch the padded edges and the middle one takes the centre.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(background, RoundedCornerShape(14.dp))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // An empty list draws only the padded background.
        cells.forEach { cell ->
            Column(
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // When label and value each fit on one line, a cell is 16sp plus 2dp plus 19sp
                // tall.
                Text(cell.label, color = colors.muted, fontSize = 12.sp, lineHeight = 16.sp)
                Text(
                    cell.value,
                    color = cell.color,
                    fontSize = 15.sp,
                    fontFamily = mono,
                    lineHeight = 19.sp,
                )
            }
        }
    }
}
