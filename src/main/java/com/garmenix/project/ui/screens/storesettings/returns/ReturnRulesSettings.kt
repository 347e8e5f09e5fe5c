/*
 * Renders the store's returns policy as a column of settings built from one ReturnPolicyDomain
 * value. No control changes the rules directly: each one wraps the picked value in a
 * StoreSettingsAction and hands it to onAction, and the screen shows new values only when the
 * caller passes in updated rules. The leftover-credit and credit-lookup sections depend on earlier
 * choices, so they appear or disappear as exchangeMode and leftoverMode change.
 */
package com.garmenix.project.ui.screens.storesettings.returns

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.CreditHolder
import com.garmenix.project.domain.models.ExchangeMode
import com.garmenix.project.domain.models.LeftoverMode
import com.garmenix.project.domain.models.ReturnPolicyDomain
import com.garmenix.project.ui.screens.storesettings.StoreSettingsAction
import com.garmenix.project.ui.screens.storesettings.utils.description
import com.garmenix.project.ui.screens.storesettings.utils.title
import com.garmenix.project.ui.theme.OraSemanticColors

/** Store returns policy: return window, exchanges, leftover-credit modes, approvals. */
@Composable
internal fun ReturnRulesSettings(
    rules: ReturnPolicyDomain,
    colors: OraSemanticColors,
    onAction: (StoreSettingsAction) -> Unit,
) {
    // Puts 12dp between each setting block and keeps them left-aligned.
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Passes the current day count in and reports each edit as SetReturnWindowDays.
        ReturnWindowSetting(rules.returnWindowDays, colors) { onAction(StoreSettingsAction.SetReturnWindowDays(it)) }

        ReturnRuleSection(
            title = "Exchanges",
            description = "Customers swap a returned item for something else.",
            colors = colors,
        ) {
            // The rows come from ExchangeMode.entries, so they follow the enum's declaration
            // order. A new constant gets a row automatically but needs its own title() and
            // description().
            ReturnRuleOptions(
                options = ExchangeMode.entries,
                selected = rules.exchangeMode,
                title = { it.title() },
                description = { it.description() },
                colors = colors,
                onSelect = { onAction(StoreSettingsAction.SetExchangeMode(it)) },
            )
        }

        // Hiding this section when exchanges are OFF does not reset rules.leftoverMode, so the
        // stored value comes back when exchanges are turned on again.
        if (rules.exchangeMode != ExchangeMode.OFF) {
            ReturnRuleSection(
                title = "When the new items cost less",
                description = "What happens to the credit left over.",
                colors = colors,
            ) {
                ReturnRuleOptions(
                    options = LeftoverMode.entries,
                    selected = rules.leftoverMode,
                    title = { it.title() },
                    description = { it.description() },
                    colors = colors,
                    onSelect = { onAction(StoreSettingsAction.SetLeftoverMode(it)) },
                )
            }
        }

        // For example, with exchanges on and leftoverMode set to REFUND, this section is hidden.
        // Any other leftover mode shows it.
        if (rules.exchangeMode != ExchangeMode.OFF && rules.leftoverMode != LeftoverMode.REFUND) {
            ReturnRuleSection(
                title = "How kept credit is found later",
                description = "When the customer keeps leftover credit.",
                colors = colors,
            ) {
                ReturnRuleOptions(
                    options = CreditHolder.entries,
                    selected = rules.creditHolder,
                    title = { it.title() },
                    description = { it.description() },
                    colors = colors,
                    onSelect = { onAction(StoreSettingsAction.SetCreditHolder(it)) },
                )
                // The switch sits inside the same section, so it shows and hides together with the
                // credit-holder choice.
                ReturnRuleSwitchRow(
                    title = "Needs a connection to use",
                    description = "Off: tills can use credit offline and you're told about any clash.",
                    checked = rules.creditNeedsConnection,
                    colors = colors,
                    onCheckedChange = { onAction(StoreSettingsAction.SetCreditNeedsConnection(it)) },
                )
            }
        }

        // Always shown whatever the exchange settings are, and it gets the whole rules object plus
        // the raw onAction.
        ApprovalSetting(rules, colors, onAction)
    }
}
