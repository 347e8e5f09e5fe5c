/*
 * Builds the inventory section of the dashboard, which shows either an empty-state card or a table
 * of product updates depending on whether the given list is empty. InventoryUpdatesSection makes
 * that choice and passes businessType down through InventoryUpdatesEmptyState to FunInventoryFact.
 * FunInventoryFact uses businessType to choose one tip from a fixed list. The two animation
 * helpers supply values that are read during composition and applied through the size and rotate
 * modifiers of the empty-state icon.
 */
package com.garmenix.project.ui.screens.composables.dashboard

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Update
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.ui.utils.rememberSettlingOscillation
import com.garmenix.project.ui.utils.rememberSettlingRotation

/**
 * Draws the card shown when no updates exist. Its only input, businessType, is passed unchanged to
 * FunInventoryFact, so this composable decides only the layout and the animation.
 */
@Composable
fun InventoryUpdatesEmptyState(businessType: BusinessType) {
    // Continuous rotation with settleOut.
    val rotation by rememberSettlingRotation(6000, 1)

    // Pulsing effect with settleOut
    val pulseAnimation by rememberSettlingOscillation(
        0.95f,
        1.05f,
        1500,
        2,
        1.0f
    )

    // Fills the available width. The vertical padding separates this card from the section header
    // above it and from any content below it.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        // Centers every child horizontally, so the icon cluster, the three texts and the tip card
        // stay stacked on a single middle axis.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Animated icon container
            Box(
                modifier = Modifier
                    .size(100.dp)
                    .padding(8.dp),
                contentAlignment = Alignment.Center
            ) {
                // Outer circle with gradient
                Box(
                    modifier = Modifier
                        .size(90.dp * pulseAnimation)
                        .clip(RoundedCornerShape(50))
                        .background(
                            brush = Brush.radialGradient(
                                colors = listOf(
                                    MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.7f),
                                    MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.2f)
                                )
                            )
                        )
                )

                // Center icon
                Icon(
                    imageVector = Icons.Default.Update,
                    contentDescription = "No Updates",
                    modifier = Modifier
                        .size(32.dp)
                        .rotate(rotation),
                    tint = MaterialTheme.colorScheme.primary
                )

                // Box stacks its children at its content alignment instead of placing them in a
                // line, so this Spacer does not push the next icon downward.
                Spacer(modifier = Modifier.height(16.dp))

                // Comes last in the Box, so it is drawn on top of the gradient circle and the
                // rotating icon. All three are centered on the same point.
                Icon(
                    imageVector = Icons.Default.Inventory2,
                    contentDescription = "Inventory",
                    modifier = Modifier.size(45.dp),
                    tint = MaterialTheme.colorScheme.onSurface
                )
            }

            // Separates the 100dp icon cluster from the title that follows.
            Spacer(modifier = Modifier.height(16.dp))

            Text(
                text = "Inventory Zen",
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge
            )

            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = "No inventory updates recorded today",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium
            )

            Spacer(modifier = Modifier.height(4.dp))

            Text(
                text = "Your inventory remains peaceful and unchanged",
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                fontStyle = FontStyle.Italic,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Inventory management fact
            FunInventoryFact(businessType)
        }
    }
}

/**
 * Shows one tip card whose text is drawn from a list that depends on businessType.
 */
@Composable
fun FunInventoryFact(businessType: BusinessType) {
    // Is keyed on businessType, so the list is built once for each business type instead of on
    // every recomposition.
    val facts = remember(businessType) {
        // Is used as an expression, so every BusinessType value needs a branch here. If a new type
        // is added without a branch, the code will not compile.
        when (businessType) {
            BusinessType.SalesStore -> listOf(
                "Tip: The 80/20 rule suggests 80% of your profit comes from just 20% of your products.",
                "Did you know? Tracking slow-moving stock can free up cash tied in unsold goods.",
                "Sales insight: Bundling slow sellers with popular items can boost overall revenue.",
                "Smart move: Seasonal demand forecasting reduces overstock by up to 25%.",
                "Did you know? Accurate stock counts reduce customer disappointment from stockouts."
            )
            BusinessType.RestaurantStore -> listOf(
                "Fun fact: The average restaurant turns over its entire inventory 18 times per year.",
                "Tip: FIFO (First In, First Out) is critical in restaurants to minimize food waste.",
                "Did you know? Food waste accounts for up to 10% of restaurant costs on average.",
                "Smart move: Weekly stock counts help catch spoilage before it hits your bottom line.",
                "Insight: Standardized recipes make inventory forecasting significantly more accurate."
            )
            BusinessType.ManufacturingStore -> listOf(
                "Tip: Just-In-Time inventory can reduce storage costs by up to 30%.",
                "Did you know? BOM (Bill of Materials) accuracy directly impacts production efficiency.",
                "Insight: Tracking raw material lead times prevents costly production stoppages.",
                "Smart move: Safety stock calculations should factor in supplier reliability.",
                "Did you know? Poor inventory accuracy costs manufacturers 1-3% of annual revenue."
            )
            BusinessType.Supermarket -> listOf(
                "Did you know? The average supermarket carries over 30,000 SKUs at any given time.",
                "Tip: Category management helps optimize shelf space for maximum revenue per sq ft.",
                "Insight: Dead stock occupying prime shelf space costs you twice — in space and capital.",
                "Smart move: Reorder points based on sales velocity prevent weekend stockouts.",
                "Did you know? Shrinkage (theft + spoilage) averages 1.5% of supermarket revenue."
            )
            BusinessType.Pharmacy -> listOf(
                "Critical tip: FEFO (First Expired, First Out) is essential for medication safety.",
                "Did you know? Expired stock write-offs are one of the top pharmacy cost drivers.",
                "Insight: Tracking controlled substances accurately is both a legal and business necessity.",
                "Smart move: Seasonal illness patterns should inform your reorder quantities.",
                "Did you know? Pharmacies that audit inventory weekly report 40% fewer stockout incidents."
            )
            BusinessType.Warehouse -> listOf(
                "Tip: Bin location tracking reduces average pick time by up to 50%.",
                "Did you know? Poor warehouse layout can increase travel time by 20-30% per shift.",
                "Insight: Cycle counting high-turnover items weekly is more effective than annual counts.",
                "Smart move: ABC analysis helps prioritize which items need tighter inventory control.",
                "Did you know? Warehouse errors cost an average of $50 per mis-pick to correct."
            )
        }
    }

    // Is keyed on businessType, so the same tip stays on screen through recompositions and changes
    // only when the type changes. It is also chosen again when this composable leaves and
    // re-enters composition, for example when AnimatedVisibility hides the empty state and then
    // shows it again. random() throws on an empty list, and every branch above has five entries.
    val randomFact = remember(businessType) { facts.random() }

    // Has a translucent primaryContainer background, so the tip reads as a callout inside the
    // surface-colored card that holds it.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f)
        )
    ) {
        // spacedBy places a fixed 12dp gap between the icon and the text. CenterVertically keeps
        // the 20dp icon level with the middle of a tip that wraps onto several lines.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Default.Inventory,
                contentDescription = "Fact",
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.primary
            )

            // Has no maxLines limit, so long tips wrap onto more lines and the card grows taller
            // to fit them.
            Text(
                text = randomFact,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * Shows the section header and then switches between the empty state and the updates table.
 * navigator is called by the view-all link, and userMap and take are passed unchanged to
 * InventoryUpdatesTable.
 */
@Composable
fun InventoryUpdatesSection(
    updates: List<ProductUpdateDomain>,
    modifier: Modifier = Modifier,
    navigator: () -> Unit,
    userMap: Map<String, String> = emptyMap(),
    businessType: BusinessType,
    take: Int = 4
) {
    // Receives the caller's modifier. The inner children are given their own fresh Modifier, so
    // outer settings such as padding do not reach them.
    Column(modifier = modifier) {
        // Places the view-all link in the header's trailing content slot, so the header is shown
        // whether the list is empty or not.
        DashboardSectionHeader(
            title = "Inventory Tracker",
        ) {
            DashboardViewAllLink(onClick = navigator)
        }

        // Animated content transition between empty state and data
        AnimatedVisibility(
            visible = updates.isEmpty(),
            enter = fadeIn(animationSpec = tween(durationMillis = 300)),
            exit = fadeOut(animationSpec = tween(durationMillis = 300))
        ) {
            // Is composed only while updates is empty. When it leaves composition, its remembered
            // tip and animation state are dropped and then rebuilt on its next appearance.
            InventoryUpdatesEmptyState(businessType)
        }

        // Uses the opposite condition to the block above, so only one of the two is visible once
        // the animations finish. When the list changes between empty and non-empty, one fades out
        // while the other fades in over the same 300ms. Both sit in the Column during that time,
        // so they are briefly stacked.
        AnimatedVisibility(
            visible = updates.isNotEmpty(),
            enter = fadeIn(animationSpec = tween(durationMillis = 300)),
            exit = fadeOut(animationSpec = tween(durationMillis = 300))
        ) {
            // Gets fillMaxWidth instead of the section's modifier. take keeps its default of 4
            // unless the caller passes another value.
            InventoryUpdatesTable(
                updates = updates,
                modifier = Modifier.fillMaxWidth(),
                take = take,
                userMap = userMap
            )
        }
    }
}
