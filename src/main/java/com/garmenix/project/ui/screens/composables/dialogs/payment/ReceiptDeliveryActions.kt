/*
 * Draws the receipt delivery controls from flags and callbacks the caller supplies, with no state
 * of its own beyond a remembered keyboard handler. The print/share row appears only when at least
 * one of those actions is allowed, and the e-mail row only when e-mail is allowed. While isBusy is
 * true, every control is disabled and a spinner takes the place of the status text. Outcomes reach
 * the screen only when the caller passes new isBusy and statusMessage values.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.screens.composables.common.sheet.SheetSectionLabel
import com.garmenix.project.ui.theme.oraSemanticColors
import com.garmenix.project.ui.utils.ConfigUtils

/**
 * Invoice section with print/share and e-mail receipt actions, followed by
 * either a busy indicator or the latest status message.
 */
@Composable
fun ReceiptDeliveryActions(
    canPrint: Boolean,
    canShare: Boolean,
    canEmail: Boolean,
    emailAddress: String,
    onEmailAddressChange: (String) -> Unit,
    onPrintReceipt: () -> Unit,
    onShareReceipt: () -> Unit,
    onEmailReceipt: () -> Unit,
    isBusy: Boolean,
    statusMessage: String?,
    modifier: Modifier = Modifier
) {
    // The colours are resolved once here and passed to the label, the pills, the spinner and the
    // status text.
    val colors = oraSemanticColors()

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        SheetSectionLabel("Invoice", colors)

        // The row is left out when neither action is allowed, so an empty child does not add an
        // extra 8 dp gap to the column.
        if (canPrint || canShare) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each pill is enabled as !isBusy, so every action is blocked while an operation
                // runs.
                if (canPrint) {
                    ReceiptActionPill(
                        label = "Print",
                        icon = Icons.Filled.Print,
                        enabled = !isBusy,
                        colors = colors,
                        onClick = onPrintReceipt
                    )
                }
                if (canShare) {
                    // Desktop has no share sheet, so the receipt is saved as a PDF instead
                    if (ConfigUtils.platform == "Desktop") {
                        ReceiptActionPill(
                            label = "Save PDF", icon = Icons.Filled.Download,
                            enabled = !isBusy, colors = colors, onClick = onShareReceipt
                        )
                    } else {
                        ReceiptActionPill(
                            label = "Share", icon = Icons.Filled.Share,
                            enabled = !isBusy, colors = colors, onClick = onShareReceipt
                        )
                    }
                }
            }
        }

        if (canEmail) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Bottom
            ) {
                // weight(1f) lets the e-mail field fill whatever width the Send pill leaves.
                Box(modifier = Modifier.weight(1f)) {
                    PaymentReceiptEmailField(
                        value = emailAddress,
                        onValueChange = onEmailAddressChange,
                        enabled = !isBusy,
                        onDone = remember(isBusy, onEmailReceipt) {
                            {
                                // The busy check is repeated here so the keyboard Done action
                                // cannot start a send while one is running, matching the disabled
                                // Send pill; remembering the handler on isBusy and onEmailReceipt
                                // rebuilds it when either changes.
                                if (!isBusy) onEmailReceipt()
                            }
                        }
                    )
                }
                // The Send pill has no icon and calls onEmailReceipt directly, so it depends only
                // on enabled to block presses while busy.
                ReceiptActionPill(
                    label = "Send",
                    icon = null,
                    enabled = !isBusy,
                    colors = colors,
                    onClick = onEmailReceipt,
                    modifier = Modifier
                )
            }
        }

        // The busy state wins, so a status message passed in at the same time is hidden until
        // isBusy turns false.
        if (isBusy) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(14.dp),
                    color = colors.accent,
                    strokeWidth = 2.dp
                )
                Text(
                    text = "Working…",
                    color = colors.muted,
                    fontSize = 12.sp
                )
            }
        } else {
            // A null, empty or whitespace-only message such as " " shows nothing, and any other
            // text always uses the positive colour whatever it says.
            statusMessage?.takeIf { it.isNotBlank() }?.let {
                Text(
                    text = it,
                    color = colors.positive,
                    fontSize = 12.sp,
                    lineHeight = 16.sp
                )
            }
        }
    }
}
