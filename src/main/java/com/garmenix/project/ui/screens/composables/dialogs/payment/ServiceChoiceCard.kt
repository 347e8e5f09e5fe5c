/*
 * Renders one tappable card for a service product: an icon or initials, the name, a Fixed or
 * Variable pricing badge, an "Added" marker and a one-line price or attachment summary. The card
 * keeps no state. Selection and attachment status come from the caller, and taps go back through
 * onClick. Selection decides the border and background first, and attachment only shows when the
 * card is not selected. The bottom line prefers the attachment description over any price, so a
 * service that is already attached shows where it applies instead of what it costs.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ServicePricingType
import com.garmenix.project.ui.theme.OraSemanticColors
import com.garmenix.project.ui.theme.oraMonoFontFamily

@Composable
internal fun ServiceChoiceCard(
    item: ProductDomain,
    selected: Boolean,
    attachmentStatus: ServiceAttachmentStatus?,
    colors: OraSemanticColors,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Any pricing type other than VARIABLE is treated as fixed for the badge, the colours and the
    // price line.
    val isVariable = item.servicePricingType == ServicePricingType.VARIABLE
    // A non-null status means the service is attached. Its fields also choose the wording of the
    // price line below.
    val isAdded = attachmentStatus != null
    // Selection is checked first, so a card that is both selected and added gets the accent
    // border, not the positive one.
    val borderColor = when {
        selected -> colors.accent
        isAdded -> colors.positive
        else -> colors.cardBorder
    }

    Surface(
        onClick = onClick,
        modifier = modifier.semantics {
            // Selection is otherwise shown only through colour, so it is also exposed as a
            // semantics property for accessibility services.
            this.selected = selected
        },
        shape = RoundedCornerShape(14.dp),
        color = if (selected) colors.accentContainer else colors.card,
        border = BorderStroke(1.5.dp, borderColor),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .background(colors.segmentTrack, RoundedCornerShape(10.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // A null icon and a blank icon both fall through to the initials.
                val icon = item.icon.orEmpty()
                if (icon.isNotBlank()) {
                    Text(text = icon, fontSize = 16.sp)
                } else {
                    Text(
                        text = item.name.serviceInitials(),
                        color = colors.accent,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }

            Text(
                text = item.name,
                color = colors.text,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 18.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )

            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // The 999.dp corner radius is larger than half the chip's height, so the badge is
                // drawn as a pill.
                Text(
                    text = if (isVariable) "Variable" else "Fixed",
                    modifier = Modifier
                        .background(
                            if (isVariable) colors.warningContainer else colors.segmentTrack,
                            RoundedCornerShape(999.dp),
                        )
                        .padding(horizontal = 8.dp, vertical = 2.dp),
                    color = if (isVariable) colors.warningText else colors.accent,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                if (isAdded) {
                    Text(
                        text = "✓ Added",
                        color = colors.positive,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }

            // Order matters here: the attachment cases come before the pricing cases. For example,
            // a variable service attached to 3 items reads "Applied to 3 items" rather than its
            // minimum price. The whole-order flag wins over any item count.
            val priceText = when {
                attachmentStatus?.appliedToWholeOrder == true -> "Applied to whole order"
                // A count of exactly 1 gets the singular wording; every other count, including 0,
                // uses the plural form on the next line.
                attachmentStatus?.attachedItemCount == 1 -> "Applied to 1 item"
                attachmentStatus != null -> "Applied to ${attachmentStatus.attachedItemCount} items"
                isVariable && item.serviceMinimumPrice != null -> "From ${formatCurrency(item.serviceMinimumPrice)}"
                isVariable -> "Set at checkout"
                else -> formatCurrency(item.sellingPrice)
            }

            Text(
                text = priceText,
                color = if (isAdded) colors.positive else colors.muted,
                fontSize = 12.sp,
                fontFamily = if (isAdded || (isVariable && item.serviceMinimumPrice == null)) null else oraMonoFontFamily(),
                lineHeight = 16.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

// Up to two upper-case initials for services without an icon, falling back to "S".
private fun String.serviceInitials(): String {
    // Blank pieces are dropped so that repeated spaces do not create empty words. For example,
    // "oil  change" gives "OC", a single word such as "wash" gives "WA", and a blank name gives
    // "S".
    val words = trim().split(" ").filter { it.isNotBlank() }
    return when {
        words.size >= 2 -> "${words[0].first()}${words[1].first()}"
        else -> trim().take(2)
    }.uppercase().ifBlank { "S" }
}
