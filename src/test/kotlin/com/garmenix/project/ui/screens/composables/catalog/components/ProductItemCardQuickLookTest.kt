/*
 * Renders one ProductItemCard in an off-screen Compose scene with quick look enabled through
 * LocalProductQuickLook, and taps the card's picture. It then checks that the add callback was
 * never called and that the semantics tree shows the bubble's "Turn off quick look" text.
 */
package com.garmenix.project.ui.screens.composables.catalog.components

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.garmenix.project.domain.models.PriceTier
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.screens.composables.catalog.components.quicklook.LocalProductQuickLook
import com.garmenix.project.ui.screens.composables.catalog.components.quicklook.ProductQuickLookSettings
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class ProductItemCardQuickLookTest {
    @Test
    fun `with quick look on, a tap on a grid card's picture opens the bubble and adds nothing`() {
        val added = mutableListOf<Double>()
        val tea = ProductDomain(businessId = "biz-1", name = "Tea", id = "p1", currentStock = 5.0, sellingPrice = 50.0)
        // In this 400×700 scene, the tap point (200, 100) is meant to fall on the card's picture
        // near the top centre.
        val scene = ImageComposeScene(400, 700) {
            CompositionLocalProvider(LocalProductQuickLook provides ProductQuickLookSettings(enabled = true)) {
                // The fourth argument appends to added, so any add caused by the tap would leave
                // the list non-empty.
                ProductItemCard(
                    tea, 0.0, PriceTier.RETAIL, { added += it }, null, { "" }, false, {}, {}, {}, emptyList(),
                    emptyMap(), { _, _ -> },
                )
            }
        }
        // A first render lays the card out before pointer events, so the press has something to
        // hit.
        scene.render()
        // A press and release at the same point make a tap.
        scene.sendPointerEvent(PointerEventType.Press, Offset(200f, 100f))
        scene.sendPointerEvent(PointerEventType.Release, Offset(200f, 100f))
        // The opened state can reach the scene a frame late in a fresh JVM, so frames are drawn for up to a second.
        fun texts() = scene.render().let { scene.semanticsOwners.flatMap { it.getAllSemanticsNodes(false) } }
            .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        var texts = texts()
        // Twenty tries with a 50 ms sleep each give about a second. The list is only read again
        // while the bubble text is missing.
        repeat(20) { if ("Turn off quick look" !in texts) { Thread.sleep(50); texts = texts() } }
        // The scene is closed before the assertions, so it is released even when one of them
        // fails.
        scene.close()
        assertEquals(emptyList(), added)
        assertTrue("Turn off quick look" in texts, "no quick look bubble in $texts")
    }
}
