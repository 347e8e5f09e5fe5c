/*
 * Renders the store header of a restock document: an optional logo tile beside the store name and
 * its contact lines, in white text meant for a dark background. The store name falls back from the
 * branding to the request, then to a fixed label. The contact lines come from the private
 * extension below, which keeps phone, email and address in that order and drops any that are null
 * or blank.
 */
package com.garmenix.project.ui.screens.inventory.restock.preview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage

import com.garmenix.project.domain.models.RestockDocumentBranding
import com.garmenix.project.domain.models.RestockRequestDomain

@Composable
fun RestockDocumentStoreBlock(
    request: RestockRequestDomain,
    branding: RestockDocumentBranding,
    modifier: Modifier = Modifier
) {
    // White at 82% opacity sets the contact lines apart from the fully white bold name.
    val subtle = Color.White.copy(alpha = 0.82f)
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.Top
    ) {
        // With no logo URL the whole tile is left out, and since spacedBy only spaces existing
        // children, the text column starts flush at the row's edge.
        branding.logoUrl?.let { logo ->
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.White)
                    .padding(6.dp)
            ) {
                // Fit keeps the whole logo visible within the 44dp left inside the 56dp tile after
                // 6dp padding on each side.
                AsyncImage(
                    model = logo,
                    contentDescription = "${branding.businessName} logo",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
            }
        }
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // A blank branding name with request name "North" shows "North"; if both are blank,
            // "Your store" is shown.
            Text(
                text = branding.businessName.ifBlank { request.businessName.ifBlank { "Your store" } },
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge
            )
            // If all three contact fields are missing, the list is empty and only the name is
            // drawn.
            branding.contactLines.forEach { line ->
                Text(
                    text = line,
                    color = subtle,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

/** Phone, email and address of the store, the blank ones left out. */
private val RestockDocumentBranding.contactLines: List<String>
    get() = listOf(phone, email, address).mapNotNull { it?.takeIf { line -> line.isNotBlank() } }
