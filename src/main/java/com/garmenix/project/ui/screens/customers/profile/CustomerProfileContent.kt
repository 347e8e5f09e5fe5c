/*
 * Renders a customer profile from a UI state object and reports every user intent through
 * callbacks rather than changing any state itself. When the state has no summary, it shows a
 * spinner while loading or a deleted-customer message, and nothing else. Otherwise it lays out a
 * header row followed by the contact, stats, regular flag, regular order, top items and recent
 * orders sections in a fixed order. Edit, regular toggling and deletion go out as
 * CustomerProfileAction values through onAction, while link opening and regular-order handling use
 * their own callbacks. The delete dialog shows only while state.confirmDelete is true, so the
 * caller must update that flag in response to SetConfirmDelete.
 */
package com.garmenix.project.ui.screens.customers.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.domain.models.supabase.RegularOrderDomain
import com.garmenix.project.ui.screens.composables.common.OraConfirmDialog
import com.garmenix.project.ui.screens.customers.components.CustomerAvatarComponent
import com.garmenix.project.ui.screens.customers.components.CustomerCompanyTagComponent
import com.garmenix.project.ui.screens.customers.components.CustomerStatusTagComponent
import com.garmenix.project.ui.theme.oraSemanticColors
import kotlin.time.Instant

/**
 * now is only passed on to the stats section, and headerEndSpace adds end padding to the header
 * row alone, defaulting to 0.dp.
 */
@Composable
fun CustomerProfileContent(
    state: CustomerProfileUiState,
    now: Instant,
    onAction: (CustomerProfileAction) -> Unit,
    onOpenLink: (String) -> Unit,
    onStartRegularOrder: (RegularOrderDomain) -> Unit,
    onEditRegularOrder: () -> Unit,
    modifier: Modifier = Modifier,
    headerEndSpace: Dp = 0.dp,
) {
    val colors = oraSemanticColors()
    val summary = state.summary
    // A null summary with isLoading false is always treated as a deleted customer.
    if (summary == null) {
        Box(modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
            if (state.isLoading) CircularProgressIndicator() else {
                Text("This customer was deleted.", color = colors.muted, fontSize = 14.sp)
            }
        }
        // Returning here means nothing below runs without a summary, including the confirm dialog,
        // even if confirmDelete is set.
        return
    }
    val custom = summary.customer

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Row(
            modifier = Modifier.padding(end = headerEndSpace),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            CustomerAvatarComponent(custom.fullName, 56, custom.isCompany)
            // weight(1f) gives this column whatever width is left after the avatar and the Edit
            // button.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // weight(1f, false) lets a long name shrink and ellipsize after two lines so
                    // the tags stay visible, without stretching a short name across the row.
                    Text(
                        custom.fullName, Modifier.weight(1f, false), color = colors.text,
                        fontSize = 20.sp, fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis, maxLines = 2)
                    if (custom.isCompany) CustomerCompanyTagComponent()
                    CustomerStatusTagComponent(summary.status)
                }
                if (custom.isCompany && custom.contactName.isNotBlank()) Text(
                    "Contact: ${custom.contactName}", color = colors.text, fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold)
                // Blank values are dropped before joining, so a phone of "555" with a blank email
                // gives just "555" with no separator, and if both are blank the fallback text is
                // shown.
                val contact = buildString {
                    listOf(custom.phone, custom.email)
                        .filter { it.isNotBlank() }.joinTo(this, " · ")
                }.ifBlank {
                    "No phone or email saved"
                }
                Text(contact, color = colors.muted, fontSize = 13.sp)
            }
            TextButton({ onAction(CustomerProfileAction.StartEdit) }) {
                Text("Edit", color = colors.accent, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            }
        }
        CustomerProfileContactSection(custom, onOpenLink)
        CustomerProfileStatsSection(summary, state.customerCount, now)
        // The component's value is wrapped into SetRegular, so toggling the regular flag also goes
        // through onAction.
        CustomerProfileRegularComponent(custom, { onAction(CustomerProfileAction.SetRegular(it)) })
        CustomerProfileRegularOrderSection(
            custom.fullName,
            state.regularOrder,
            onStartRegularOrder,
            onEditRegularOrder
        )
        // The items section is skipped entirely when there are no top items, while the orders
        // section is always shown, even with an empty list.
        if (state.topItems.isNotEmpty()) CustomerProfileItemsSection(state.topItems)
        CustomerProfileOrdersSection(state.recentOrders)
        TextButton(
            { onAction(CustomerProfileAction.SetConfirmDelete(true)) },
            Modifier.align(Alignment.Start)
        ) {
            Text("Delete customer", color = colors.negative, fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold)
        }
    }
    // The dialog sits outside the Column, so it is not part of the spaced layout. Confirming sends
    // Delete, and the other callback sends SetConfirmDelete(false) to hide it again.
    if (state.confirmDelete) OraConfirmDialog(
        "Delete ${custom.fullName}?",
        "They disappear from your customer list on every till. Their past orders stay in your records.",
        "Delete",
        { onAction(CustomerProfileAction.Delete) },
        { onAction(CustomerProfileAction.SetConfirmDelete(false)) },
        "Keep",
        true
    )
}
