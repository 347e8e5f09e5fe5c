/*
 * Provides the building blocks for the return-rules settings: a titled section wrapper, a
 * radio-style option card and a switch row. None of them holds state. Each draws the selected or
 * checked value the caller passes and reports changes through its callback. Options and switch
 * rows are meant to go inside a ReturnRuleSection's content, which runs in that section's Column.
 */
package com.garmenix.project.ui.screens.storesettings.returns

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.theme.OraSemanticColors

/** A titled group of settings: the title, what it controls, then its controls. */
@Composable
fun ReturnRuleSection(
    title: String,
    description: String,
    colors: OraSemanticColors,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The 8dp spacing applies between the title, the description and each child that content
    // emits, because content runs inside this same Column.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(text = title, color = colors.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Text(text = description, color = colors.muted, fontSize = 13.sp)
        // content comes after the two texts, so the controls always sit below the section's
        // heading.
        content()
    }
}

/** One choice of a setting shown as a selectable card with a radio mark. */
@Composable
fun ReturnPolicyModeOption(
    title: String,
    description: String,
    selected: Boolean,
    colors: OraSemanticColors,
    onClick: () -> Unit,
) {
    // Both the fill and the border depend on selected, so a chosen option shows the accent outline
    // on an accent fill. Every other option keeps the plain card look.
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(12.dp),
        color = if (selected) colors.accentContainer else colors.card,
        border = BorderStroke(1.dp, if (selected) colors.accent else colors.cardBorder),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The radio button shares onClick with the Surface, so a tap on the mark or anywhere
            // on the card does the same thing. The mark changes only when the caller passes a new
            // selected value.
            RadioButton(selected = selected, onClick = onClick)
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(text = title, color = colors.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                Text(text = description, color = colors.muted, fontSize = 12.sp)
            }
        }
    }
}

/** A setting that is on or off: its title and description beside a switch. */
@Composable
fun ReturnRuleSwitchRow(
    title: String,
    description: String,
    checked: Boolean,
    colors: OraSemanticColors,
    onCheckedChange: (Boolean) -> Unit,
    enabled: Boolean = true,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // enabled = false dims only the title. The description is muted either way, and the
            // Switch gets enabled too, so it ignores taps.
            Text(text = title, color = if (enabled) colors.text else colors.muted, fontSize = 14.sp)
            Text(text = description, color = colors.muted, fontSize = 12.sp)
        }
        // onCheckedChange receives the switch's requested new value. The switch stays at checked
        // until the caller passes an updated value.
        Switch(checked = checked, onCheckedChange = onCheckedChange, enabled = enabled)
    }
}
