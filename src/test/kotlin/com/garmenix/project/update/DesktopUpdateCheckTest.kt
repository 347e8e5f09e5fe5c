/*
 * Checks DesktopUpdateRepository's update lookup and download against a local Supabase stub server
 * set up to offer one installer file at a given version. offering writes that installer to a
 * temporary directory, starts the stub with its version and path, runs the test body, and stops
 * the stub even if the body throws.
 */
package com.garmenix.project.update

import com.garmenix.project.data.repositories.remote.stubSupabaseClient
import java.io.File
import java.nio.file.Files
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.runBlocking
import stubs.supabase.startSupabaseStub

/** The update check and download against the Supabase stand-in, which offers one release file. */
class DesktopUpdateCheckTest {
    private fun offering(version: String, block: suspend (DesktopUpdateRepository, File) -> Unit) {
        // The installer's contents are known text, so the downloaded bytes can be compared with it
        // exactly.
        val installer = File(createTempDirectory("release").toFile(), "Ora-$version.msi").apply { writeText("installer $version") }
        val stub = startSupabaseStub(
            port = 0, dataDir = createTempDirectory("supabase-stub").toFile(),
            settings = mapOf("STUB_RELEASE_VERSION" to version, "STUB_RELEASE_FILE" to installer.path),
        )
        try {
            runBlocking { block(DesktopUpdateRepository(stubSupabaseClient(stub.url), stub.url, "stand-in-anon-key"), installer) }
        } finally {
            stub.stop()
        }
    }

    @Test
    fun `a newer release is found and its installer downloads with a matching checksum`() = offering("999.1.0") { updates, installer ->
        val update = updates.checkForUpdate().getOrThrow()!!
        assertEquals("999.1.0", update.latestVersion)

        val downloaded = updates.downloadUpdate(update) {}.getOrThrow()
        try {
            assertEquals("Ora-999.1.0.msi", downloaded.fileName.toString())
            assertContentEquals(installer.readBytes(), Files.readAllBytes(downloaded))
        } finally {
            // The downloaded file is deleted whether or not the comparisons pass.
            Files.deleteIfExists(downloaded)
        }
    }

    @Test
    fun `a release of the running version is no update`() = offering(DesktopAppInfo.versionName) { updates, _ ->
        assertNull(updates.checkForUpdate().getOrThrow())
    }
}
