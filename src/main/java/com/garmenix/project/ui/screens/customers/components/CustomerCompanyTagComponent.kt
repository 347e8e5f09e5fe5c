/*
 * Draws a fixed "Company" pill: bold 11sp text on a rounded neutral background, using the theme's
 * semantic colors.
 */
package com.garmenix.project.ui.screens.customers.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun CustomerCompanyTagComponent() {
    val colors = oraSemanticColors()
    Text(
        text = "Company",
        modifier = Modifier
            .background(colors.neutralPill, RoundedCornerShape(6.dp))
            .padding(horizontal = 7.dp, vertical = 2.dp),
        color = colors.onNeutralPill,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
    )
}
