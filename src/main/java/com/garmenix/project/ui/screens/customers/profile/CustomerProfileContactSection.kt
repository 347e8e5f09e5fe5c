/*
 * Shows a customer's contact options as one row of three equal-width buttons: call, WhatsApp and
 * email. Each button's link comes from a helper applied to the customer's phone or email. A tap
 * passes that string to the caller's onOpenLink, so this code never launches anything itself. The
 * buttons read their colours from the shared semantic palette.
 */
package com.garmenix.project.ui.screens.customers.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.utils.callLink
import com.garmenix.project.domain.utils.emailLink
import com.garmenix.project.domain.utils.whatsAppLink
import com.garmenix.project.ui.screens.customers.components.WhatsAppGreen
import com.garmenix.project.ui.screens.customers.components.WhatsAppIcon
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun CustomerProfileContactSection(
    customer: CustomerDomain,
    onOpenLink: (String) -> Unit,
) {
    // Top alignment keeps the three 64dp buttons level even if a label wraps to more lines in one
    // of them.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Weight 1f on each of the three buttons splits the width left after the two 8dp gaps
        // equally among them.
        CustomerProfileContactButton(
            label = "Call",
            icon = Icons.Default.Call,
            tint = null,
            link = callLink(customer.phone),
            onOpenLink = onOpenLink,
            modifier = Modifier.weight(1f),
        )
        // This uses the same phone number as Call but a different link builder, so one button can
        // be usable while the other is not. It is the only button with a fixed tint.
        CustomerProfileContactButton(
            label = "WhatsApp",
            icon = WhatsAppIcon,
            tint = WhatsAppGreen,
            link = whatsAppLink(customer.phone),
            onOpenLink = onOpenLink,
            modifier = Modifier.weight(1f),
        )
        CustomerProfileContactButton(
            label = "Email",
            icon = Icons.Default.Email,
            tint = null,
            link = emailLink(customer.email),
            onOpenLink = onOpenLink,
            modifier = Modifier.weight(1f),
        )
    }
}

// Buttons without a link are shown dimmed and disabled.
@Composable
private fun CustomerProfileContactButton(
    label: String,
    icon: ImageVector,
    tint: Color?,
    link: String?,
    onOpenLink: (String) -> Unit,
    modifier: Modifier,
) {
    // The palette is read once and shared by the surface, the icon and the label.
    val semantic = oraSemanticColors()
    // Both enabled and alpha depend on whether link is null. The onClick still unwraps link with
    // let, because link is typed String? and onOpenLink needs a non-null String.
    Surface(
        onClick = { link?.let(onOpenLink) },
        modifier = modifier
            .height(64.dp)
            .alpha(if (link != null) 1f else 0.45f),
        enabled = link != null,
        shape = RoundedCornerShape(14.dp),
        color = semantic.card,
        border = BorderStroke(1.dp, semantic.cardBorder),
    ) {
        // The column centres the icon above the label inside the fixed 64dp height.
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A null tint falls back to the palette's accent, so only WhatsApp keeps its own
            // colour.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = tint ?: semantic.accent,
            )
            Text(
                text = label,
                color = semantic.text,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
