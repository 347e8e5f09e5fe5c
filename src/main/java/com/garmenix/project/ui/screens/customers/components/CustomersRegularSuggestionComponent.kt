/*
 * Renders an accent-tinted card that names a returning customer and offers to save their usual
 * order. Its two buttons only hand the choice back through callbacks. The card keeps no state of
 * its own, so hiding it after either tap is left to the caller.
 */
package com.garmenix.project.ui.screens.customers.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.ui.theme.oraSemanticColors

/** Suggests a regular order for a customer who keeps coming back. */
@Composable
fun CustomersRegularSuggestionComponent(
    suggestion: CustomerDomain,
    onTried: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Colors are read from the theme at composition, so the card follows a light or dark switch
    // without extra parameters.
    val c = oraSemanticColors()
    Surface(modifier = modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp), color = c.accentContainer) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Only fullName is read from the customer; which customer is suggested is decided by
            // the caller.
            Text("${suggestion.fullName} keeps coming back", color = c.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text("Save their usual order so the next sale is one tap.", color = c.muted, fontSize = 12.sp)
            // Each button calls only its own callback, with no other effect here.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = onTried) { Text("Set up a regular order") }
                TextButton(onClick = onDismiss) { Text("Not now") }
            }
        }
    }
}
