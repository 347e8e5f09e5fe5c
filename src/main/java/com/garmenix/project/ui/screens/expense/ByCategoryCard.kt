/*
 * Renders a card of spending per category for one period: a heading, then for each entry a label
 * row and a bar whose filled length follows that entry's percent. All data comes in through the
 * parameters, the card holds no state, and entries are drawn in list order. Text, track and border
 * colors come from the passed semantic colors, while each bar's fill is picked from the shared
 * category palette.
 */
package com.garmenix.project.ui.screens.expense

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.common.utils.formatDecimal
import com.garmenix.project.ui.screens.expense.models.CategoryShareUi
import com.garmenix.project.ui.screens.expense.models.ExpenseCategoryColors
import com.garmenix.project.ui.theme.OraSemanticColors
import com.garmenix.project.ui.theme.oraMonoFontFamily
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun ByCategoryCard(
    periodLabel: String,
    items: List<CategoryShareUi>,
    colors: OraSemanticColors = oraSemanticColors(),
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = colors.card,
        border = BorderStroke(1.dp, colors.cardBorder),
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                text = "By category · $periodLabel",
                color = colors.text,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // An empty items list still shows the card, with only its heading.
            items.forEach { item ->
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // The weighted label takes whatever width the amount text leaves, so a long
                    // label wraps instead of pushing the amount off the card, and top alignment
                    // keeps both first lines level.
                    Row(verticalAlignment = Alignment.Top) {
                        Text(
                            text = item.label,
                            modifier = Modifier.weight(1f),
                            color = colors.text,
                            fontSize = 13.sp,
                            lineHeight = 17.sp,
                        )
                        Text(
                            text = "${formatDecimal(item.amount, 0)} · ${item.percent}%",
                            color = colors.muted,
                            fontSize = 13.sp,
                            fontFamily = oraMonoFontFamily(),
                            lineHeight = 17.sp,
                        )
                    }
                    // The outer box is the full-width track in the divider color, and the inner
                    // box is drawn over it from the start edge with the same corner radius.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(6.dp)
                            .background(colors.divider, RoundedCornerShape(3.dp)),
                    ) {
                        // Percent becomes a fraction of the track width, clamped so 42 gives 0.42,
                        // 130 stays at 1 and -5 at 0. The color index is taken modulo the palette
                        // size, so indexes past the last color wrap to the start.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth((item.percent / 100f).coerceIn(0f, 1f))
                                .fillMaxHeight()
                                .background(
                                    ExpenseCategoryColors[item.colorIndex % ExpenseCategoryColors.size],
                                    RoundedCornerShape(3.dp),
                                ),
                        )
                    }
                }
            }
        }
    }
}
