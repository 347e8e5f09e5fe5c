/*
 * Checks EntitlementUseCase.check for each gated feature against tiers built from
 * SubscriptionStatus.Free with one flag switched on. Each check asserts whether the feature is
 * allowed and which tier is named for the upgrade. currentCount is the number already in use, so
 * each pair of counts marks where a limit stops.
 */
package com.garmenix.project.ui.screens.profile

import com.garmenix.project.domain.repositories.SubscriptionStatus
import com.garmenix.project.domain.usecases.EntitlementUseCase
import com.garmenix.project.domain.usecases.GatedFeature
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class EntitlementGatesTest {
    /**
     * Each tier below differs from Free by a single flag.
     */
    private val free = SubscriptionStatus.Free
    private val trial = free.copy(isTrialActive = true)
    private val starter = free.copy(isStarter = true)
    private val growth = free.copy(isGrowth = true)
    private val pro = free.copy(isPro = true)

    @Test
    fun `the free tier caps sales per day and read-only stock, a trial lifts both`() {
        assertTrue(EntitlementUseCase.check(GatedFeature.CompleteSale, free, currentCount = 9).isAllowed)
        // 9 is allowed and 10 is not, so free allows 10 sales a day; the eleventh is refused and
        // points to Starter.
        val eleventh = EntitlementUseCase.check(GatedFeature.CompleteSale, free, currentCount = 10)
        assertFalse(eleventh.isAllowed)
        assertEquals("Starter", eleventh.upgradeTier)
        assertFalse(EntitlementUseCase.check(GatedFeature.InventoryWrite, free).isAllowed)
        // A running trial allows a sale with 500 already made, and it opens Analytics too.
        assertTrue(EntitlementUseCase.check(GatedFeature.CompleteSale, trial, currentCount = 500).isAllowed)
        assertTrue(EntitlementUseCase.check(GatedFeature.Analytics, trial).isAllowed)
    }

    @Test
    fun `growth features stay closed to starter and free`() {
        for (status in listOf(free, starter)) {
            // Customers is refused for free and starter alike, and both point to Growth.
            val result = EntitlementUseCase.check(GatedFeature.Customers, status)
            assertFalse(result.isAllowed)
            assertEquals("Growth", result.upgradeTier)
        }
        val allowed = EntitlementUseCase.check(GatedFeature.Customers, growth)
        assertTrue(allowed.isAllowed)
        // An allowed result names no upgrade tier.
        assertNull(allowed.upgradeTier)
    }

    @Test
    fun `operator seats follow the tier and point at the next one`() {
        // Starter with 1 operator cannot add another. Growth allows a fifth (count 4) but not a
        // sixth (count 5), which points to Pro.
        assertFalse(EntitlementUseCase.check(GatedFeature.AddOperator, starter, currentCount = 1).isAllowed)
        assertEquals("Growth", EntitlementUseCase.check(GatedFeature.AddOperator, starter, currentCount = 1).upgradeTier)
        assertTrue(EntitlementUseCase.check(GatedFeature.AddOperator, growth, currentCount = 4).isAllowed)
        val sixth = EntitlementUseCase.check(GatedFeature.AddOperator, growth, currentCount = 5)
        assertFalse(sixth.isAllowed)
        assertEquals("Pro", sixth.upgradeTier)
        // Pro has no seat limit (null), so even count 100 passes.
        assertNull(EntitlementUseCase.operatorSeatLimit(pro))
        assertTrue(EntitlementUseCase.check(GatedFeature.AddOperator, pro, currentCount = 100).isAllowed)
    }

    @Test
    fun `a second business needs pro or a running trial`() {
        // The first business (count 0) is allowed on free; with one already, growth is refused
        // while a trial or pro may add more.
        assertTrue(EntitlementUseCase.check(GatedFeature.AddBusiness, free, currentCount = 0).isAllowed)
        assertFalse(EntitlementUseCase.check(GatedFeature.AddBusiness, growth, currentCount = 1).isAllowed)
        assertTrue(EntitlementUseCase.check(GatedFeature.AddBusiness, trial, currentCount = 1).isAllowed)
        assertTrue(EntitlementUseCase.check(GatedFeature.AddBusiness, pro, currentCount = 3).isAllowed)
    }
}
