/*
 * Checks that DesktopSingleInstance lets one copy hold a lock in a shared temporary data
 * directory, that a later copy is refused the lock but can ask the holder to raise its window and
 * take a link, and that the lock is free again after release. Each test builds its instances
 * through instance(), which records them so cleanUp can release every one before the directory is
 * deleted.
 */
package com.garmenix.project.app

import java.nio.file.Files
import java.util.concurrent.atomic.AtomicInteger
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class DesktopSingleInstanceTest {
    private val dataDir = Files.createTempDirectory("ora-instance").toFile()
    private val started = mutableListOf<DesktopSingleInstance>()

    /**
     * runOnUi defaults to running the callback at once on the calling thread; the ack and port
     * waits are set to 300 and 600 ms.
     */
    private fun instance(runOnUi: (() -> Unit) -> Unit = { it() }) =
        DesktopSingleInstance(dataDir, runOnUi, uiAckTimeoutMs = 300, portWaitMs = 600).also { started += it }

    @AfterTest
    fun cleanUp() {
        // Every recorded instance is released before the directory is removed, including ones that
        // never got the lock.
        started.forEach { it.release() }
        dataDir.deleteRecursively()
    }

    @Test
    fun `a second launch finds the lock held, raises the running window and hands it its link`() {
        val first = instance()
        val raised = AtomicInteger()
        val links = mutableListOf<String>()
        first.onActivate = { raised.incrementAndGet() }
        first.onLink = { links += it }
        assertTrue(first.acquire())

        val second = instance()
        assertFalse(second.acquire())
        assertEquals(ActivationResult.ACTIVATED, second.activateRunning("com.garmenix.project://reset-callback#access_token=a"))
        assertEquals(1, raised.get())
        assertEquals(listOf("com.garmenix.project://reset-callback#access_token=a"), links)
    }

    @Test
    fun `a running copy whose window never answers is reported as not responding`() {
        // This runOnUi drops the callback without calling it, so the running copy never
        // acknowledges and the second copy gets NOT_RESPONDING.
        val first = instance(runOnUi = { })
        assertTrue(first.acquire())

        val second = instance()
        assertFalse(second.acquire())
        assertEquals(ActivationResult.NOT_RESPONDING, second.activateRunning())
    }

    @Test
    fun `the lock is free again once the running copy releases it`() {
        val first = instance()
        assertTrue(first.acquire())
        first.release()

        assertTrue(instance().acquire())
    }
}
