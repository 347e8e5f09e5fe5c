/*
 * Checks that formatCurrency and toKsh group a value in the millions with commas and keep two
 * decimals, with toKsh adding a Ksh prefix.
 */
package com.garmenix.project.common.utils

import kotlin.test.Test
import kotlin.test.assertEquals

class FormatUtilsTest {
    @Test
    fun `a sales total of millions keeps every digit`() {
        assertEquals("12,500,000.00", formatCurrency(12_500_000.0))
        assertEquals("Ksh 12,500,000.00", 12_500_000.0.toKsh())
    }
}
