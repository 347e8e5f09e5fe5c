/*
 * Renders a stateless card for editing a product's discount policy: every value comes in as a
 * parameter and every edit goes out through a callback, so the caller owns the state and must pass
 * the new value back before the screen changes. The "Enable Discount" checkbox gates the rest of
 * the card, and when it is off only the heading, the explanation and that checkbox appear. With
 * discounts on, a radio pair picks FIXED or FLEXIBLE and a text field holds the minimum price.
 * Only FLEXIBLE reveals the bargaining checkbox, and the helper texts switch with the chosen type
 * and the bargaining flag.
 */
package com.garmenix.project.ui.screens.composables.inventory.detailsheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.inventory.DiscountType

/**
 * minimumPrice stays a raw String; nothing here parses or validates it, so empty or non-numeric
 * text reaches the caller as typed.
 */
@Composable
fun DiscountPolicySection(
    enabled: Boolean,
    onEnabledChange: (Boolean) -> Unit,
    discountType: DiscountType,
    onDiscountTypeChange: (DiscountType) -> Unit,
    minimumPrice: String,
    onMinimumPriceChange: (String) -> Unit,
    allowNegotiation: Boolean,
    onAllowNegotiationChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier is applied first and fillMaxWidth is chained after it, so the card
    // always spans the available width.
    Card(
        modifier = modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        )
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                text = "Discount Policy",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface
            )

            Text(
                text = "Fixed keeps the discount locked to one amount. Flexible lets the seller bargain during checkout as long as the final price stays at or above the minimum allowed price.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )

            Row(verticalAlignment = Alignment.CenterVertically) {
                // The box shows only the passed-in enabled flag, so a tap that the caller does not
                // write back leaves the box unchanged.
                Checkbox(checked = enabled, onCheckedChange = onEnabledChange)
                Text(text = "Enable Discount")
            }

            // Turning discounts off removes these controls from the composition, but their values
            // live with the caller, so re-enabling shows the previous type, price and bargaining
            // choice again.
            if (enabled) {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "Discount Type:",
                            style = MaterialTheme.typography.bodyMedium
                        )

                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Clicking the button that is already selected still calls
                            // onDiscountTypeChange with the same value; nothing here filters
                            // repeats.
                            RadioButton(
                                selected = discountType == DiscountType.FIXED,
                                onClick = { onDiscountTypeChange(DiscountType.FIXED) }
                            )
                            Text(text = "Fixed")
                        }

                        Row(verticalAlignment = Alignment.CenterVertically) {
                            RadioButton(
                                selected = discountType == DiscountType.FLEXIBLE,
                                onClick = { onDiscountTypeChange(DiscountType.FLEXIBLE) }
                            )
                            Text(text = "Flexible")
                        }
                    }

                    // The decimal keyboard is only an input hint, and every keystroke is forwarded
                    // unfiltered, so letters or several dots can still arrive in
                    // onMinimumPriceChange.
                    OutlinedTextField(
                        value = minimumPrice,
                        onValueChange = onMinimumPriceChange,
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Minimum Price") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        singleLine = true
                    )

                    // For example, with FIXED selected this reads "This is the locked floor
                    // price."; any other type gets the flexible wording.
                    Text(
                        text = if (discountType == DiscountType.FIXED) {
                            "This is the locked floor price."
                        } else {
                            "In flexible mode, the seller can reduce the price by any amount, but the final price cannot go below this floor."
                        },
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )

                    // Any type other than FLEXIBLE takes the else branch. Switching away from
                    // FLEXIBLE only hides the bargaining checkbox, and allowNegotiation keeps its
                    // value.
                    if (discountType == DiscountType.FLEXIBLE) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Checkbox(
                                checked = allowNegotiation,
                                onCheckedChange = onAllowNegotiationChange
                            )
                            Text(text = "Allow Bargaining")
                        }

                        // With FLEXIBLE and allowNegotiation false, the text says checkout stays
                        // locked until bargaining is enabled; setting it to true swaps in the
                        // bargaining rule.
                        Text(
                            text = if (allowNegotiation) {
                                "Users can bargain the price during checkout by any amount, but the final price must stay at or above the minimum allowed price."
                            } else {
                                "The discount is flexible, but checkout stays locked until bargaining is enabled."
                            },
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    } else {
                        Text(
                            text = "Bargain options are hidden in fixed mode.",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }
        }
    }
}
