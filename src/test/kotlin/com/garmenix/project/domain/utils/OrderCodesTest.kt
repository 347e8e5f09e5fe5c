/*
 * Checks that an app-made REG id yields the digits after REG as both code and invoice number.
 * Another id, such as a UUID, yields its leading eight characters upper-cased as the code and no
 * invoice number. REGULAR1 shows that the REG prefix alone does not qualify.
 */
package com.garmenix.project.domain.utils

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class OrderCodesTest {
    @Test
    fun `an order the app made reads by the digits after REG, as code and invoice number`() {
        assertEquals("C3C2364F", "REGC3C2364F".toOrderCode())
        assertEquals("C3C2364F", toInvoiceNumber("REGC3C2364F"))
    }

    @Test
    fun `any other id gets a short code but no invoice number`() {
        assertEquals("3F2A9C1E", toOrderCode("3f2a9c1e-77aa-4b1c-9d2e-0a1b2c3d4e5f"))
        assertNull("3f2a9c1e-77aa-4b1c-9d2e-0a1b2c3d4e5f".toInvoiceNumber())
        assertNull("REGULAR1".toInvoiceNumber())
    }
}
