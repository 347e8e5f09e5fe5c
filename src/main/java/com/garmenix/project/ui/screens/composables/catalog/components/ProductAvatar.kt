package com.garmenix.project.ui.screens.composables.catalog.components

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.garmenix.project.ui.theme.OraTheme

import kotlin.math.absoluteValue

/**
 * Avatar de producto: iniciales del nombre sobre un campo de color determinado por hash.
 *
 * Es determinista (mismo nombre => mismo color) y no depende de imagenes.
 */
private val avatarPalette = listOf(
    OraTheme.primaryBlue,
    OraTheme.tealAccent,
    OraTheme.violetAccent,
    OraTheme.amberAccent,
    OraTheme.primaryBlueDark,
    OraTheme.roseAccent,
    OraTheme.indigoAccent
)

private fun avatarColorFor(seed: String): Color {
    // A blank name has no meaningful hash, so it falls back to the first color.
    if (seed.isBlank()) return avatarPalette.first()
    // Trimming and lowercasing first lets " Leche" and "leche" share a color. The index depends on
    // the palette size, so adding or reordering colors recolors existing names. For example, "a"
    // hashes to 97, and 97 % 7 = 6, which gives indigoAccent.
    val index = (seed.trim().lowercase().hashCode().absoluteValue) % avatarPalette.size
    return avatarPalette[index]
}

private fun initialsFor(name: String): String {
    // Splitting on runs of whitespace and dropping blanks gives "pan integral" -> "PI" and "leche"
    // -> "LE". Words after the second are ignored.
    val parts = name.trim().split("\\s+".toRegex()).filter { it.isNotBlank() }
    return when {
        // This covers an empty or whitespace-only name.
        parts.isEmpty() -> "?"
        parts.size == 1 -> parts[0].take(2).uppercase()
        else -> (parts[0].take(1) + parts[1].take(1)).uppercase()
    }
}

/**
 * Superficie con inicial(es) sobre un color determinista derivado del nombre.
 *
 * @param name Nombre del producto (determina el color).
 * @param modifier Modifier externo (tamano, padding, etc.).
 * @param shape Forma del avatar.
 * @param textStyle Estilo tipografico del texto de iniciales.
 */
@Composable
fun ProductAvatar(
    name: String,
    modifier: Modifier = Modifier,
    shape: Shape = MaterialTheme.shapes.medium,
    textStyle: TextStyle = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Bold)
) {
    val color = avatarColorFor(name)

    Surface(
        modifier = modifier,
        shape = shape,
        color = color
    ) {
        // The Box centers the initials within whatever size the outer modifier gives the surface.
        Box(contentAlignment = Alignment.Center) {
            Text(
                text = initialsFor(name),
                color = Color.White,
                style = textStyle
            )
        }
    }
}
