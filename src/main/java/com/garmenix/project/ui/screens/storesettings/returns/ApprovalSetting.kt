/*
 * Renders the return-approval part of the store settings: a mode selector and, unless the mode is
 * NONE, a limit row for each approval role, a fixed owner row and a switch for manager approval.
 * It holds no state of its own. It reads the current ReturnPolicyDomain and turns each edit into a
 * StoreSettingsAction passed to onAction. The screen therefore changes only after the caller
 * applies that action and recomposes with new rules.
 */
package com.garmenix.project.ui.screens.storesettings.returns

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.domain.models.ApprovalMode
import com.garmenix.project.domain.models.ReturnPolicyDomain
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.ui.screens.composables.common.SegmentedTabStrip
import com.garmenix.project.ui.screens.storesettings.StoreSettingsAction
import com.garmenix.project.ui.screens.storesettings.utils.approvalLabel
import com.garmenix.project.ui.screens.storesettings.utils.approvalLimitFor
import com.garmenix.project.ui.screens.storesettings.utils.approvalRoles
import com.garmenix.project.ui.screens.storesettings.utils.label
import com.garmenix.project.ui.theme.OraSemanticColors

@Composable
fun ApprovalSetting(
    rules: ReturnPolicyDomain,
    colors: OraSemanticColors,
    onAction: (StoreSettingsAction) -> Unit
) {
    ReturnRuleSection(
        title = "Ask for approval",
        description = "Over the limit, the cashier sends the return for approval. The owner, " +
                "or a manager if allowed, approves it from their own phone, or records it on " +
                "their own account. The owner never needs approval.",
        colors = colors
    ) {
        // The tabs list every ApprovalMode entry in declaration order. Picking one only emits
        // SetApprovalMode, so the highlighted tab follows rules.approvalMode, not a local
        // selection.
        SegmentedTabStrip(
            options = ApprovalMode.entries,
            selected = rules.approvalMode,
            label = { it.label() },
            onSelect = { onAction(StoreSettingsAction.SetApprovalMode(it)) },
            modifier = Modifier.fillMaxWidth()
        )

        // With NONE selected, the limit rows and the manager switch are hidden. This code leaves
        // the stored limits and managersCanApprove in rules as they are.
        if (rules.approvalMode != ApprovalMode.NONE) {
            Column {
                // Each role in approvalRoles gets one row showing the value from approvalLimitFor
                // and the current mode. An edit sends SetApprovalLimit keyed by that same role.
                approvalRoles.forEach { role ->
                    ApprovalLimitRow(
                        roleLabel = role.approvalLabel(),
                        mode = rules.approvalMode,
                        limit = rules.approvalLimitFor(role),
                        colors = colors,
                        onLimitChange = { limit ->
                            onAction(StoreSettingsAction.SetApprovalLimit(role, limit))
                        }
                    )
                    // A divider follows every role row, including the last one, so it also
                    // separates the roles from the owner row.
                    HorizontalDivider(color = colors.divider, thickness = 0.5.dp)
                }
                // The owner is always shown without a limit
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) takes the remaining width, which pushes the "No limit" text to
                    // the right edge.
                    Text(
                        text = DomainPredefinedRole.OWNER.approvalLabel(),
                        modifier = Modifier.weight(1f),
                        color = colors.text,
                        fontSize = 14.sp
                    )
                    Text(
                        text = "No limit",
                        color = colors.muted,
                        fontSize = 14.sp
                    )
                }
            }

            // Toggling this sends SetManagersCanApprove with the new checked value.
            ReturnRuleSwitchRow(
                title = "Managers can approve returns",
                description = "Managers get approval requests within their own limit. Off: only the owner can approve.",
                checked = rules.managersCanApprove,
                colors = colors,
                onCheckedChange = { onAction(StoreSettingsAction.SetManagersCanApprove(it)) }
            )
        }
    }
}
