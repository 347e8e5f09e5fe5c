/*
 * Lays out the wide-screen store settings screen as a top bar above a row. The row holds a
 * fixed-width section list on the left and a card on the right showing the chosen section's title,
 * scope pill, subtitle and body. Selection flows one way: clicking a list entry sends
 * SelectSection through onAction, and the screen redraws from the new state.selectedSection. The
 * same colors value and sections models go to both the list and the body, and the body also gets
 * isDesktop = true and the save-returns callback.
 */
package com.garmenix.project.ui.screens.storesettings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.ui.screens.composables.common.DesktopCard
import com.garmenix.project.ui.screens.composables.common.DesktopTopBar
import com.garmenix.project.ui.screens.storesettings.models.StoreSettingsSection
import com.garmenix.project.ui.screens.storesettings.models.StoreSettingsSectionModels
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun StoreSettingsDesktopContent(
    state: StoreSettingsUiState,
    onAction: (StoreSettingsAction) -> Unit,
    onBack: () -> Unit,
    onSaveReturns: () -> Unit,
    sections: StoreSettingsSectionModels,
) {
    val colors = oraSemanticColors()
    // When no section has been picked yet (null), RETURNS is used, so the right pane always has
    // content. The list gets this resolved value rather than the raw state field, which keeps the
    // highlighted entry and the shown detail in agreement.
    val selected = state.selectedSection ?: StoreSettingsSection.RETURNS

    Column(
        modifier = Modifier.fillMaxSize(),
    ) {
        DesktopTopBar(
            title = "Store settings",
            subtitle = "How your business and this device work",
            onBack = onBack,
        )

        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(32.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            // Chevrons are turned off because the detail is shown beside the list. The list is
            // fixed at 440dp, and the card takes the remaining width.
            StoreSettingsSectionList(
                state = state,
                sections = sections,
                selected = selected,
                showChevrons = false,
                colors = colors,
                onSelect = { onAction(StoreSettingsAction.SelectSection(it)) },
                modifier = Modifier.width(440.dp),
            )

            // weight(1f) gives the card all width left after the 440dp list, the 20dp gap and 32dp
            // padding on each side.
            DesktopCard(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                padding = 24.dp,
                containerColor = MaterialTheme.colorScheme.background,
            ) {
                // widthIn caps the content at 760dp, so on very wide windows the header and body
                // do not stretch across the whole card.
                Column(
                    modifier = Modifier
                        .widthIn(max = 760.dp)
                        .fillMaxHeight(),
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        Text(
                            text = selected.title,
                            color = colors.text,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        StoreSettingsScopePill(selected.scope, colors)
                    }
                    Text(
                        text = selected.subtitle,
                        color = colors.muted,
                        fontSize = 13.sp,
                        modifier = Modifier.padding(top = 2.dp),
                    )
                    // weight(1f) gives the body all the vertical space remaining below the title
                    // row and subtitle inside the card.
                    StoreSettingsSectionBody(
                        section = selected,
                        state = state,
                        colors = colors,
                        isDesktop = true,
                        onAction = onAction,
                        onSaveReturns = onSaveReturns,
                        sections = sections,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}
