/*
 * Tests the pure rules of the growth console. These are filterAndSort over admin business rows and
 * templateKeyFor on possibly absent stats, with "now" fixed at day 100.
 */
package com.garmenix.project.ui.screens.admin

import com.garmenix.project.domain.models.admin.AdminBusinessDomain
import com.garmenix.project.domain.models.admin.AdminFeature
import com.garmenix.project.domain.models.admin.AdminStatsDomain
import com.garmenix.project.ui.screens.admin.models.DAY_MS
import com.garmenix.project.ui.screens.admin.models.GrowthFilters
import com.garmenix.project.ui.screens.admin.models.NotOpenedFilter
import com.garmenix.project.ui.screens.admin.models.filterAndSort
import com.garmenix.project.ui.screens.admin.models.templateKeyFor
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class GrowthConsoleRulesTest {
    /**
     * Day 100 in milliseconds keeps now − 10 days positive.
     */
    private val now = 100 * DAY_MS

    /**
     * Shops differ only in id and last-seen time; a null last-seen means the shop was never seen.
     */
    private fun shop(id: String, lastSeen: Long?) = AdminBusinessDomain(
        businessId = id, name = id, createdAtMs = 0, planStatus = "trial_active", trialEndsAtMs = null,
        lastSeenAtMs = lastSeen, lastNudgedAtMs = null, capped = false, hasPush = true, hasOwner = true,
        features = emptySet(), segmentKeys = emptySet(),
    )

    @Test
    fun `not-opened filter keeps quiet and never-seen shops, most recently seen first`() {
        // "today" was last seen one hour (3,600,000 ms) ago, and "quiet" ten days ago.
        val shops = listOf(shop("never", null), shop("today", now - 3_600_000), shop("quiet", now - 10 * DAY_MS))
        val visible = shops.filterAndSort(GrowthFilters(notOpened = NotOpenedFilter.DAYS_7), now)
        // DAYS_7 drops "today", seen within 7 days, and keeps "quiet" and "never"; the seen shop
        // sorts before the never-seen one.
        assertEquals(listOf("quiet", "never"), visible.map { it.businessId })
        // NEVER keeps only the shop with no last-seen time.
        assertEquals(listOf("never"), shops.filterAndSort(GrowthFilters(notOpened = NotOpenedFilter.NEVER), now).map { it.businessId })
    }

    @Test
    fun `a picked unused feature chooses the nudge template even before stats load`() {
        val noStats: AdminStatsDomain? = null
        val filters = GrowthFilters(unusedFeature = AdminFeature.EXPENSES)
        // templateKeyFor is called on null stats; a picked unused feature alone yields
        // "track_expenses".
        assertEquals("track_expenses", noStats.templateKeyFor(filters, setOf("b1"), now))
        // With no feature picked and no stats, there is no template.
        assertNull(noStats.templateKeyFor(GrowthFilters(), setOf("b1"), now))
    }
}
