/*
 * Wires the real notification preferences, trigger, service and history repository to the local
 * database, then checks both screen models. Turning a type off in NotificationSettingsScreenModel
 * keeps it out of the history that NotificationsScreenModel shows, and MarkAllRead marks every
 * entry read. Settings is a Proxy over a map, and the other dependencies are fakes that answer
 * null.
 */
package com.garmenix.project.ui.screens.profile

import com.garmenix.project.data.notifications.NotificationPreferencesManagerImpl
import com.garmenix.project.data.repositories.NotificationHistoryRepositoryImpl
import com.garmenix.project.data.repositories.local.LocalDatabaseTest
import com.garmenix.project.domain.services.NotificationService
import com.garmenix.project.domain.services.NotificationTrigger
import com.garmenix.project.sources.local.notifications.NotificationHistoryLocalDataSourceImpl
import com.russhwolf.settings.Settings
import java.lang.reflect.Proxy
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout

/** Notification settings decide what reaches the inbox; the inbox marks everything read. */
@OptIn(ExperimentalCoroutinesApi::class)
class NotificationsInboxTest : LocalDatabaseTest() {
    /** The stored settings: only string reads and writes are used. */
    private val stored = mutableMapOf<String, String>()
    /**
     * getString returns the stored value or the caller's default, and putString stores; any other
     * Settings call fails the test.
     */
    private val settings = Proxy.newProxyInstance(Settings::class.java.classLoader, arrayOf(Settings::class.java)) { _, method, args ->
        when (method.name) {
            "getString" -> stored[args[0] as String] ?: args[1]
            "putString" -> { stored[args[0] as String] = args[1] as String; Unit }
            else -> error("unexpected settings call ${method.name}")
        }
    } as Settings

    /**
     * Answers null to every call.
     */
    private inline fun <reified T> fake(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    /**
     * An unconfined test Main runs the screen models' work straight away; tearDown restores the
     * default.
     */
    @BeforeTest
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun `a type switched off stays out of the inbox, others arrive unread and mark-all-read clears them`() = runBlocking {
        val history = NotificationHistoryRepositoryImpl(NotificationHistoryLocalDataSourceImpl(factory))
        val preferences = NotificationPreferencesManagerImpl(settings)
        val trigger = NotificationTrigger(NotificationService(history), preferences, fake())
        // The settings screen and the trigger share one preferences manager, so the switch-off
        // reaches the trigger.
        val notificationSettings = NotificationSettingsScreenModel(preferences, trigger, fake(), fake())
        // The inbox reads the same history the service writes.
        val inbox = NotificationsScreenModel(history, fake())

        notificationSettings.onAction(NotificationSettingsAction.UpdateGoodMorningGreeting(false))
        // The choice is kept in the stored settings, so a restart reads it back.
        assertFalse(NotificationPreferencesManagerImpl(settings).getPreferences().goodMorningGreeting)

        // Two notifications are fired; with the greeting off, only the trial warning should land.
        trigger.onGoodMorning()
        trigger.onTrialExpiringSoon(3)
        withTimeout(5_000) { while (inbox.state.value.notifications.isEmpty()) delay(20) }
        // After the first arrival, the extra 200 ms gives a greeting time to show up too, so the
        // single-entry check below would catch it.
        delay(200)
        // One entry, titled Trial ending soon, still unread.
        assertEquals(listOf("Trial ending soon" to false), inbox.state.value.notifications.map { it.title to it.isRead })

        inbox.onAction(NotificationsAction.MarkAllRead)
        // The wait itself is the check: withTimeout fails the test if any entry stays unread for 5
        // seconds.
        withTimeout(5_000) { while (inbox.state.value.notifications.any { !it.isRead }) delay(20) }
    }
}
