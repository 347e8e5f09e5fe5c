/*
 * Shows a centred one-line footer for the restock preview document: a small "Generated with"
 * caption followed by the wordmark, which opens the site URL through the platform URI handler when
 * tapped.
 */
package com.garmenix.project.ui.screens.inventory.restock.preview

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp

import com.garmenix.project.ui.screens.composables.common.OraWordmark
import com.garmenix.project.ui.utils.AppWebUrls

@Composable
fun RestockDocumentFooter() {
    // The handler is read here, during composition, because composition locals cannot be read
    // inside the click lambda.
    val uriHandler = LocalUriHandler.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
    ) {
        Text(
            text = "Generated with",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        OraWordmark(
            modifier = Modifier.clickable { uriHandler.openUri(AppWebUrls.siteUrl) },
            height = 14.dp,
        )
    }
}
