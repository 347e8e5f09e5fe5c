package com.garmenix.project.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Tokens de diseño comunes para los formularios de la aplicación.
 */
object FormTokens {
    /** Forma redondeada usada por los campos de texto. */
    val inputShape: RoundedCornerShape = RoundedCornerShape(14.dp)
    /** Forma redondeada usada por los botones. */
    val buttonShape: RoundedCornerShape = RoundedCornerShape(14.dp)

    /**
     * Color base para etiquetas y textos de ayuda de los formularios.
     */
    @Composable
    fun hintColor(): Color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f)

    /**
     * Configura los colores de los campos de texto siguiendo el esquema Material 3.
     */
    @Composable
    fun fieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = MaterialTheme.colorScheme.onSurface,
        unfocusedTextColor = MaterialTheme.colorScheme.onSurface,
        focusedContainerColor = MaterialTheme.colorScheme.surface,
        unfocusedContainerColor = MaterialTheme.colorScheme.surface,
        focusedBorderColor = MaterialTheme.colorScheme.primary,
        unfocusedBorderColor = MaterialTheme.colorScheme.outline,
        focusedPlaceholderColor = hintColor(),
        unfocusedPlaceholderColor = hintColor(),
        focusedLabelColor = MaterialTheme.colorScheme.primary,
        unfocusedLabelColor = hintColor(),
    )

    /**
     * Colores de los botones principales.
     */
    @Composable
    fun buttonColors() = ButtonDefaults.buttonColors(
        containerColor = MaterialTheme.colorScheme.primary,
        contentColor = MaterialTheme.colorScheme.onPrimary,
        disabledContainerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.2f),
        disabledContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
    )

    /**
     * Colores de los botones de texto.
     */
    @Composable
    fun textButtonColors() = ButtonDefaults.textButtonColors(
        contentColor = MaterialTheme.colorScheme.primary,
    )

    /**
     * Color que se emplea para indicar elementos seleccionados.
     */
    @Composable
    fun selectedContainer(): Color = MaterialTheme.colorScheme.secondaryContainer
}
