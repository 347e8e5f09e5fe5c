/*
 * Draws one selectable discount card for the payment dialog: a check mark, the product name with
 * its quantity label, the struck-through reference price leading to the discounted price, a
 * subtitle of facts about the discount, and the saving on the right. The caller supplies the
 * selection state, the discounted price and the saving. Tapping anywhere on the card calls
 * onToggle. The caller's units content appears below only while the card is selected and the
 * discount can be split.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.domain.models.supabase.inventory.DiscountType
import com.garmenix.project.domain.utils.formatQuantity
import com.garmenix.project.ui.screens.composables.dialogs.payment.models.CheckoutDiscountView
import com.garmenix.project.ui.theme.OraSemanticColors
import com.garmenix.project.ui.theme.oraMonoFontFamily

@Composable
fun DiscountChoiceRow(
    discount: CheckoutDiscountView,
    selected: Boolean,
    discountedPrice: Double,
    saving: Double,
    colors: OraSemanticColors,
    onToggle: () -> Unit,
    units: @Composable () -> Unit,
) {
    // Font is resolved once per composition and shared by the two price texts, so their digits
    // line up.
    val mono = oraMonoFontFamily()

    // The whole Surface is the click target, so the card has no separate toggle control; the
    // selected state switches both the fill and the border to the accent colours.
    Surface(
        onClick = onToggle,
        modifier = Modifier
            .fillMaxWidth()
            .semantics {
                // The this prefix is needed because the selected parameter shadows the semantics
                // property. Together with the Checkbox role, this lets accessibility services
                // announce the card as a toggle with its current state.
                this.selected = selected
                role = Role.Checkbox
            },
        shape = RoundedCornerShape(14.dp),
        color = if (selected) colors.accentContainer else colors.card,
        border = BorderStroke(1.5.dp, if (selected) colors.accent else colors.cardBorder),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Receives the same selected flag as the card, so the mark and the card colours
                // always agree.
                DiscountCheckMark(checked = selected, colors = colors)

                // Weight 1 gives this column all width left over, which keeps the saving text
                // pinned to the row's end.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Text(
                        text = buildAnnotatedString {
                            append(discount.productName)
                            withStyle(SpanStyle(color = colors.muted, fontWeight = FontWeight.Normal)) {
                                // The quantity label is styled muted and at normal weight, so a
                                // row reads like "Shirt ×2" with only the name bold.
                                append(" ×${discount.quantityLabel}")
                            }
                        },
                        color = colors.text,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        text = buildAnnotatedString {
                            withStyle(SpanStyle(textDecoration = TextDecoration.LineThrough)) {
                                // The reference price comes from the discount, but discountedPrice
                                // is passed in separately; nothing here checks that the two or the
                                // saving agree.
                                append(formatCurrency(discount.referencePrice))
                            }
                            append(" → ${formatCurrency(discountedPrice)}")
                        },
                        color = colors.muted,
                        fontSize = 12.sp,
                        fontFamily = mono,
                    )
                    // listOfNotNull drops the missing parts. A flexible variant discount that is
                    // not partly applied gives "Negotiated price · Variant". A fixed discount
                    // applied to 2 of 5 units gives "Fixed discount · Applied to 2 of 5", with
                    // both numbers formatted by formatQuantity.
                    val subtitle = listOfNotNull(
                        if (discount.mode == DiscountType.FLEXIBLE) "Negotiated price" else "Fixed discount",
                        "Variant".takeIf { discount.isVariant },
                        if (discount.isPartlyApplied) {
                            "Applied to ${formatQuantity(discount.appliedQuantity)} of ${formatQuantity(discount.quantity)}"
                        } else {
                            null
                        },
                    )
                    Text(
                        text = subtitle.joinToString(" · "),
                        color = colors.caption,
                        fontSize = 12.sp,
                    )
                }

                // Shown with a leading minus sign, so the caller passes the saving as a positive
                // amount.
                Text(
                    text = "−${formatCurrency(saving)}",
                    color = colors.positive,
                    fontSize = 13.sp,
                    fontFamily = mono,
                )
            }
            // When the card is deselected, units leaves the composition, and any state it keeps
            // with remember is lost.
            if (selected && discount.canSplit) {
                units()
            }
        }
    }
}
