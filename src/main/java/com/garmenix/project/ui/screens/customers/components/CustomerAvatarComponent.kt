/*
 * Draws a rounded-square avatar whose size, corner radius and content size all scale from one
 * integer. It shows a business icon for companies and the name's initials for everyone else.
 */
package com.garmenix.project.ui.screens.customers.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Business
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.domain.utils.initialsOf
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun CustomerAvatarComponent(
    name: String,
    size: Int,
    isCompany: Boolean = false
) {
    // The background and the foreground come from the same theme palette, so the icon or text
    // always uses accent on top of accentContainer.
    val colors = oraSemanticColors()

    // The corner radius uses integer division, so a size of 40 gives 13 dp. Any size below 3 gives
    // 0, which makes the corners square.
    Box(
        modifier = Modifier
            .size(size.dp)
            .background(colors.accentContainer, RoundedCornerShape((size / 3).dp)),
        contentAlignment = Alignment.Center
    ) {
        if (isCompany) {
            // The name is not used in this branch. The icon takes half the box, so 40 gives 20 dp.
            Icon(
                imageVector = Icons.Default.Business,
                contentDescription = "Company",
                modifier = Modifier.size((size / 2).dp),
                tint = colors.accent
            )
        } else {
            // The font is size/3 in sp, so 40 gives 13 sp. The text grows with the user's font
            // scale, but the dp box does not.
            Text(
                text = initialsOf(name),
                color = colors.accent,
                fontSize = (size / 3).sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
