/*
 * Renders one customer summary as a list row: an avatar, a weighted middle column with the name,
 * tags and a muted sub-line, and a right-aligned column with total spent and an optional rank. The
 * caller passes the current instant, so the visits text is computed against a clock the caller
 * controls. The caller also decides selection and whether the row is tappable. All colours come
 * from the semantic palette, which is read once at the top of the composable.
 */
package com.garmenix.project.ui.screens.customers.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.domain.models.supabase.CustomerSummaryDomain
import com.garmenix.project.ui.screens.customers.utils.visitsLine
import com.garmenix.project.ui.theme.oraSemanticColors
import kotlin.time.Instant

/**
 * One row of the Customers list.
 * Tapping fires [onClick] when it is non-null;
 * [isSelected] paints the row with the accent container colour.
 */
@Composable
fun CustomersRowItem(
    summary: CustomerSummaryDomain,
    now: Instant,
    isSelected: Boolean,
    onClick: (() -> Unit)?,
) {
    val sem = oraSemanticColors()

    // Modifier order matters here. The background and clickable come before padding, so the tint
    // and the touch area cover the whole row, padding included. Clickable is added only when
    // onClick is non-null, so a null handler leaves the row with no click handling or ripple.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isSelected) sem.accentContainer else Color.Transparent)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        CustomerAvatarComponent(
            name = summary.customer.fullName,
            size = 40,
            isCompany = summary.customer.isCompany,
        )

        // Weight 1f gives this column all the width left after the avatar and the amount column
        // are measured, so the amount keeps its full width and the name column shrinks instead.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            // Name row: the fullName truncates first (it is the weighted child),
            // so a long name always yields to the company and status tags.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // With fill = false, a short name takes only its own width, so the tags sit right
                // after it rather than being pushed to the far end.
                Text(
                    text = summary.customer.fullName,
                    modifier = Modifier.weight(1f, fill = false),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = sem.text,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                if (summary.customer.isCompany) {
                    CustomerCompanyTagComponent()
                }
                CustomerStatusTagComponent(status = summary.status)
            }

            // Muted sub-line: contact name (companies only), then the visits line.
            val subParts = buildList {
                // A blank contact name is skipped, so a company without one shows only the visits
                // line, with no leading separator.
                if (summary.customer.isCompany && summary.customer.contactName.isNotBlank()) {
                    add(summary.customer.contactName)
                }
                add(summary.visitsLine(now))
            }
            Text(
                text = subParts.joinToString(separator = " · "),
                fontSize = 12.sp,
                color = sem.muted,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }

        Column(horizontalAlignment = Alignment.End) {
            Text(
                text = toKsh(summary.stats.totalSpent),
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                color = sem.text,
                textAlign = TextAlign.End,
            )
            // When rank is null, no second line is drawn and the column holds only the amount; a
            // rank of 3 shows as "#3".
            summary.rank?.let { rank ->
                Text(
                    text = "#$rank",
                    fontSize = 11.sp,
                    color = sem.muted,
                )
            }
        }
    }
}
