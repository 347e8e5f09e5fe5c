/*
 * Renders one expense as a read-only screen: a pinned top bar with back navigation, then a
 * scrolling body holding a highlighted amount card, an optional approval note and decision
 * buttons, a label/value table, the receipt photo or a placeholder, and action buttons. All shown
 * data comes from a single ExpenseDetailUi value. The only local state is whether the full-screen
 * receipt viewer is open. Every user action is passed out through the onBack, onEdit, onDelete and
 * onDecide callbacks, so the caller owns navigation, deletion and the approval result. canDelete
 * controls both whether the Delete button appears and whether a note explaining its absence is
 * shown instead.
 */
package com.garmenix.project.ui.screens.expense

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.garmenix.project.common.utils.formatCurrency
import com.garmenix.project.ui.screens.composables.accounts.dashboard.WarningNote
import com.garmenix.project.ui.screens.composables.accounts.dashboard.dashedBorder
import com.garmenix.project.ui.screens.composables.common.MoneyTopBar
import com.garmenix.project.ui.screens.composables.dialogs.ImageViewerDialog
import com.garmenix.project.ui.screens.expense.models.ExpenseDetailUi
import com.garmenix.project.ui.theme.oraMonoFontFamily
import com.garmenix.project.ui.theme.oraSemanticColors

/** view-only expense detail with Edit */
@Composable
fun ExpenseDetailContent(
    ui: ExpenseDetailUi,
    canDelete: Boolean,
    onBack: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onDecide: ((Boolean) -> Unit)? = null
) {
    // Colors are read once here and reused by every tinted element below, so all sections share
    // one palette.
    val semantic = oraSemanticColors()
    // The outer column fills the screen so the top bar stays fixed while only the inner column
    // scrolls.
    Column(modifier = Modifier.fillMaxSize()) {
        MoneyTopBar("Expense details", null, onBack)
        // weight(1f) gives this column only the height left below the top bar, which bounds the
        // scroll area. Padding comes after verticalScroll, so it sits inside the scrolled content
        // and the 28dp bottom gap scrolls into view with the last button.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // hero card: name and amount
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(semantic.accentContainer, RoundedCornerShape(20.dp))
                    .padding(horizontal = 16.dp, vertical = 20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // The name is small, muted and centered above the amount, so a long name wraps
                // centered.
                Text(
                    text = ui.name,
                    color = semantic.muted,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )
                // The minus sign is prepended to whatever formatCurrency returns, so the figure
                // always reads as money spent. The monospace font and slightly negative letter
                // spacing keep the digits evenly sized.
                Text(
                    text = "−" + formatCurrency(ui.amount),
                    color = semantic.spend,
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = oraMonoFontFamily(),
                    letterSpacing = (-0.02).em,
                    lineHeight = 38.sp
                )
            }

            // approval note and, when a decision callback is given, the decision buttons
            ui.approvalNote?.let { WarningNote(it) }
            // Passing a null onDecide hides the whole button row while still showing any approval
            // note above it.
            if (onDecide != null) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Approve reports true through onDecide. Both buttons use weight(1f), so they
                    // split the row's width evenly.
                    Surface(
                        onClick = { onDecide(true) },
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp),
                        shape = RoundedCornerShape(14.dp),
                        color = semantic.positive
                    ) {
                        // The Box centers the label within the fixed 48dp button height.
                        Box(contentAlignment = Alignment.Center) {
                            Text(
                                text = "Approve",
                                fontSize = 15.sp,
                                fontWeight = FontWeight.SemiBold,
                                color = Color.White
                            )
                        }
                    }
                    // Not approved reports false through onDecide. Its outlined card style, rather
                    // than a filled color, sets it apart from Approve.
                    Surface(
                        onClick = { onDecide(false) },
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp),
                        shape = RoundedCornerShape(14.dp),
                        color = semantic.card,
                        border = BorderStroke(1.dp, Color(0xFFFCA5A5))
                    ) {
                        // The label is centered the same way as Approve so the two buttons line
                        // up.
                        Box(contentAlignment = Alignment.Center) {
                            Text(
                                text = "Not approved",
                                fontSize = 15.sp,
                                fontWeight = FontWeight.SemiBold,
                                color = semantic.negative
                            )
                        }
                    }
                }
            }

            // explanation list: label left, value right
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                color = semantic.card,
                border = BorderStroke(1.dp, semantic.cardBorder)
            ) {
                // Vertical padding is only 4dp because each row adds its own 10dp above and below.
                Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
                    // Each entry is destructured into label and value. A divider is drawn before
                    // every row except the first, so three rows get two dividers, and an empty
                    // list leaves an empty bordered card.
                    ui.rows.forEachIndexed { index, (label, value) ->
                        if (index > 0) {
                            // The divider is a 1dp-tall box filled with the divider color. It
                            // spans the padded content width.
                            Box(Modifier.fillMaxWidth().height(1.dp).background(semantic.divider))
                        }
                        // The minimum height of 42dp keeps short rows uniform, while values that
                        // wrap to several lines make their row taller.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 42.dp)
                                .padding(vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The label takes weight 1 against the value's 1.6. That gives it
                            // about 1/2.6, roughly 38% of the row, and the value gets roughly 62%.
                            Text(
                                text = label,
                                modifier = Modifier.weight(1f),
                                color = semantic.muted,
                                fontSize = 13.sp,
                                lineHeight = 17.sp
                            )
                            // The value is end-aligned so all values form a right-edged column
                            // regardless of length.
                            Text(
                                text = value,
                                modifier = Modifier.weight(1.6f),
                                color = semantic.text,
                                fontSize = 13.sp,
                                textAlign = TextAlign.End,
                                lineHeight = 17.sp
                            )
                        }
                    }
                }
            }

            // receipt: show the attached photo, or an empty placeholder
            if (ui.receiptUrl != null) {
                // This state is remembered inside the non-null branch. If receiptUrl later becomes
                // null, the state is dropped and an open viewer disappears with it. It starts
                // false each time the branch is entered.
                var viewingReceipt by remember { mutableStateOf(false) }
                // The image is cropped to fill the fixed 180dp height and clipped to rounded
                // corners. A tap sets the flag that opens the viewer.
                AsyncImage(
                    model = ui.receiptUrl,
                    contentDescription = "Receipt photo",
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(180.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .clickable { viewingReceipt = true },
                    contentScale = ContentScale.Crop
                )
                // The viewer stays shown while the flag is true. Its dismiss callback clears the
                // flag, which removes the dialog on the next recomposition.
                if (viewingReceipt) {
                    ImageViewerDialog(ui.receiptUrl, "Receipt photo") { viewingReceipt = false }
                }
            } else {
                // The placeholder is shorter than the image (96dp vs 180dp) and uses a dashed
                // outline instead of a photo.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(96.dp)
                        .dashedBorder(Color(0xFFCBD5E1), 16.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The placeholder text is centered by the surrounding Box's contentAlignment.
                    Text(
                        text = "No receipt attached",
                        fontSize = 13.sp,
                        color = semantic.muted
                    )
                }
            }

            // Edit + Delete (delete is owner-only)
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Edit is always present. When canDelete is false it is the only weighted child,
                // so it takes the full row width instead of half.
                Surface(
                    onClick = onEdit,
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp),
                    shape = RoundedCornerShape(14.dp),
                    color = semantic.accent
                ) {
                    // The label is centered inside the 48dp button like the other action buttons.
                    Box(contentAlignment = Alignment.Center) {
                        Text(
                            text = "Edit",
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = semantic.onAccent
                        )
                    }
                }
                // Delete uses the same outlined red-border style as Not approved, marking it as
                // the destructive choice.
                if (canDelete) {
                    Surface(
                        onClick = onDelete,
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp),
                        shape = RoundedCornerShape(14.dp),
                        color = semantic.card,
                        border = BorderStroke(1.dp, Color(0xFFFCA5A5))
                    ) {
                        // The label uses the negative color to match the red border.
                        Box(contentAlignment = Alignment.Center) {
                            Text(
                                text = "Delete",
                                fontSize = 15.sp,
                                fontWeight = FontWeight.SemiBold,
                                color = semantic.negative
                            )
                        }
                    }
                }
            }
            // This note appears exactly when the Delete button is hidden, so the screen always
            // shows either the button or the reason it is missing.
            if (!canDelete) {
                Text(
                    text = "Only the owner can delete expenses.",
                    fontSize = 12.sp,
                    color = semantic.muted
                )
            }
        }
    }
}
