/*
 * Checks DesktopUpdateSupport's version ordering and file checksum against fixed expected results.
 */
package com.garmenix.project.update

import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class DesktopUpdateSupportTest {
    @Test
    fun `versions compare part by part as numbers, missing parts and suffixes ignored`() {
        assertTrue(DesktopUpdateSupport.compareVersions("1.10.0", "1.9.2") > 0)
        // Parts compare as numbers, so 51 beats 6, even though "51" sorts before "6" as text.
        assertTrue(DesktopUpdateSupport.compareVersions("1.0.51", "1.0.6") > 0)
        assertTrue(DesktopUpdateSupport.compareVersions("2.0", "2.0.1") < 0)
        // The -beta suffix and the absent third part both drop out, so these compare equal.
        assertEquals(0, DesktopUpdateSupport.compareVersions("1.2", "1.2.0-beta"))
    }

    @Test
    fun `the downloaded file's checksum is the lowercase hex SHA-256 of its bytes`() {
        val file = Files.createTempFile("update", ".bin")
        try {
            Files.writeString(file, "abc")
            assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", DesktopUpdateSupport.sha256(file))
        } finally {
            // Runs even when the assertion fails, so no temporary file is left behind.
            Files.delete(file)
        }
    }
}
