/*
 * Draws the colored top band of a restock document preview and fills it with the store block and
 * the document meta block. Both blocks get the same request, and only the store block also gets
 * the branding.
 */
package com.garmenix.project.ui.screens.inventory.restock.preview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.models.RestockDocumentBranding
import com.garmenix.project.domain.models.RestockRequestDomain

/**
 * Accented header band containing store block + document meta.
 * Stacks the blocks vertically when compact, otherwise lays them out in a row.
 */
@Composable
fun RestockDocumentHeaderBar(
    request: RestockRequestDomain,
    branding: RestockDocumentBranding,
    accent: Color,
    compact: Boolean,
) {
    // Both branches share this full-width accent background. Each branch adds its own padding
    // after the background, so the color also fills the padded area.
    val modifier = Modifier
        .fillMaxWidth()
        .background(accent)
    if (compact) {
        Column(
            modifier = modifier.padding(horizontal = 20.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            RestockDocumentStoreBlock(request, branding)
            // alignEnd is false here to match the column's start alignment.
            RestockDocumentMetaBlock(request, alignEnd = false)
        }
    } else {
        Row(
            modifier = modifier.padding(horizontal = 28.dp, vertical = 22.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) gives the store block all width left after the meta block is measured,
            // which pushes the meta block to the row's end.
            RestockDocumentStoreBlock(request, branding, modifier = Modifier.weight(1f))
            RestockDocumentMetaBlock(request, alignEnd = true)
        }
    }
}
