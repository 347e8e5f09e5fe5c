/*
 * Draws a stateless toggle switch as a clickable rounded track holding a white circular thumb. The
 * caller owns the checked value, receives the flipped value through onChange, and must pass it
 * back for the thumb to move. Semantics expose the label and a switch role.
 */
package com.garmenix.project.ui.screens.expense.form

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.theme.OraSemanticColors

@Composable
fun OraSwitch(
    checked: Boolean,
    label: String,
    colors: OraSemanticColors,
    enabled: Boolean = true,
    onChange: (Boolean) -> Unit,
) {
    // A click reports the opposite of checked. When enabled is false, Surface takes no clicks and
    // alpha dims the switch to 40%.
    Surface(
        onClick = { onChange(!checked) },
        enabled = enabled,
        modifier = Modifier
            .width(52.dp)
            .height(32.dp)
            .alpha(if (enabled) 1f else 0.4f)
            .semantics {
                // The shown semantics set only this description and the role, with no toggle
                // state.
                contentDescription = label
                role = Role.Switch
            },
        shape = RoundedCornerShape(16.dp),
        color = if (checked) colors.accent else Color(0xFF94A3B8),
    ) {
        // The 52 by 32 dp track minus 4 dp padding leaves 44 by 24 dp. The 24 dp thumb therefore
        // sits flush left when off and flush right when on, shifting 20 dp.
        Box(
            modifier = Modifier.padding(4.dp),
            contentAlignment = if (checked) Alignment.CenterEnd else Alignment.CenterStart,
        ) {
            // The thumb changes sides instantly because no animation is applied.
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .background(Color.White, CircleShape),
            )
        }
    }
}
