/*
 * Renders a wrapping row of tappable chips, one per label and URL pair in the fixed list below,
 * and each chip opens its URL through the URI handler taken from the current composition. Chips
 * move to a new line when the width runs out, with 8dp gaps horizontally and vertically.
 */
package com.garmenix.project.ui.screens.composables.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * List order is display order; each pair is the chip label, then the URL it opens.
 */
private val OraSocials = listOf(
    "TikTok" to "https://www.tiktok.com/@sample_brand",
    "Instagram" to "https://www.instagram.com/samplebrand/",
    "X" to "https://x.com/SampleBrand",
)

@Composable
fun OraSocialLinks(modifier: Modifier = Modifier) {
    val uriHandler = LocalUriHandler.current
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        OraSocials.forEach { (label, url) ->
            val onClick = remember(uriHandler, url) { { uriHandler.openUri(url) } }
            Surface(
                onClick = onClick,
                shape = RoundedCornerShape(8.dp),
                color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.5f),
            ) {
                // The chip's size comes from this text padding, since the Surface itself sets
                // none.
                Text(
                    text = label,
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                )
            }
        }
    }
}
