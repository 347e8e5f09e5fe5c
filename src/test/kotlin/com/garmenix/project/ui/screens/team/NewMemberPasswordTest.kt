/*
 * Checks unmetRule for each complexity level: null when the password passes, otherwise the label
 * of a rule it misses. "abcdefgh" under HIGH lacks length, a digit and a special character, yet
 * reports length, so length is checked first.
 */
package com.garmenix.project.ui.screens.team

import com.garmenix.project.domain.models.authentication.PasswordComplexity
import com.garmenix.project.domain.models.authentication.unmetRule
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

/** Team > Add member takes a password only when it meets the business's saved Password Complexity. */
class NewMemberPasswordTest {
    @Test
    fun `each complexity level asks what its description says`() {
        assertNull(PasswordComplexity.LOW.unmetRule("abcdef"))
        assertEquals("6+ characters", PasswordComplexity.LOW.unmetRule("abcde"))
        assertEquals("a number", PasswordComplexity.MEDIUM.unmetRule("abcdefgh"))
        assertNull(PasswordComplexity.MEDIUM.unmetRule("abcdefg1"))
        assertEquals("10+ characters", PasswordComplexity.HIGH.unmetRule("abcdefgh"))
        assertEquals("a special character", PasswordComplexity.HIGH.unmetRule("Abcdefgh12"))
        assertNull(PasswordComplexity.HIGH.unmetRule("Abcdefgh1!"))
    }
}
