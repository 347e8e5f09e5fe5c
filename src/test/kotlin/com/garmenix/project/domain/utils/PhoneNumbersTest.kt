/*
 * Checks that toKenyanMobileE164 turns the local, bare, country-code and spaced plus-sign forms of
 * one mobile number into a single +254 form. It returns null for a non-mobile prefix, a short
 * number or null. formatKenyanMobile groups a valid number in threes but returns unrecognised
 * input unchanged.
 */
package com.garmenix.project.domain.utils

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class PhoneNumbersTest {
    @Test
    fun `every Kenyan mobile input form normalises to one E164 number`() {
        listOf("0712345678", "712345678", "254712345678", "+254 712-345-678").forEach {
            assertEquals("+254712345678", toKenyanMobileE164(it), it)
        }
        assertEquals("+254 712 345 678", formatKenyanMobile("0712345678"))
    }

    @Test
    fun `numbers that are not Kenyan mobiles are refused`() {
        assertNull(toKenyanMobileE164("0812345678"))
        assertNull(toKenyanMobileE164("07123"))
        assertNull(toKenyanMobileE164(null))
        assertEquals("12345", formatKenyanMobile("12345"))
    }
}
