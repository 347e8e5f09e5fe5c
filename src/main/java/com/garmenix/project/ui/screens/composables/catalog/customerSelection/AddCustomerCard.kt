/*
 * Draws a pill-shaped, outlined, see-through card that has no content and reports each tap through
 * a callback.
 */
package com.garmenix.project.ui.screens.composables.catalog.customerSelection

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The caller's onClick is passed straight to clickable, so the caller decides what a tap does; the
 * only state kept here is the remembered interaction source.
 */
@Composable
fun AddCustomerCard(
    onClick: () -> Unit,
) {
    // The clip uses the same 50 percent corner shape as the card so the tap indication stays
    // inside the pill outline; the content slot is empty and no size is set here.
    Card(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = LocalIndication.current,
                onClick = onClick
            ),
        shape = RoundedCornerShape(50),
        colors = CardColors(
            containerColor = Color.Transparent,
            contentColor = MaterialTheme.colorScheme.onPrimary,
            disabledContainerColor = Color.Transparent,
            disabledContentColor = Color.Transparent
        ),
        border = BorderStroke(1.5.dp, MaterialTheme.colorScheme.primary.copy(0.3f)),
    ) {}
}
