/*
 * Shows each notification as a desktop tray balloon when a system tray exists, and records it in
 * the notification history repository in the background. The tray icon is built lazily on first
 * use as a 16×16 green circle and added to the system tray. If the tray is unsupported or creating
 * the icon throws, the icon stays null and only the history write happens. Persistence runs on a
 * scope owned by the service. It reads the current history once and skips the insert when a
 * matching type, title and message was stored within the last five minutes.
 */
package com.garmenix.project.domain.services

import com.garmenix.project.Logger
import com.garmenix.project.domain.models.notifications.NotificationData
import com.garmenix.project.domain.models.notifications.NotificationHistoryDomain
import com.garmenix.project.domain.repositories.NotificationHistoryRepository
import com.garmenix.project.domain.time.OraClock

import java.awt.Color
import java.awt.SystemTray
import java.awt.TrayIcon
import java.awt.image.BufferedImage

import kotlin.uuid.Uuid

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class NotificationService(
    private val notificationHistoryRepository: NotificationHistoryRepository,
) {
    /**
     * SupervisorJob keeps one failed persistence coroutine from cancelling the scope, so later
     * launches still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun showNotification(notificationData: NotificationData) {
        // The history write below runs even when there is no tray icon or the balloon failed to
        // display.
        trayIcon?.let { icon ->
            try {
                icon.displayMessage(
                    notificationData.title,
                    notificationData.message,
                    TrayIcon.MessageType.INFO,
                )
            } catch (e: Exception) {
                Logger.logError("Desktop: failed to show tray notification", e)
            }
        }
        persistToHistory(notificationData)
    }

    fun cancelNotification(notificationId: Int) {
    }

    fun cancelAllNotifications() {
    }

    /**
     * Kotlin's lazy runs createTrayIcon at most once and caches a null result as well, so a failed
     * tray setup is not retried.
     */
    private val trayIcon: TrayIcon? by lazy { createTrayIcon() }

    private fun createTrayIcon(): TrayIcon? {
        if (!SystemTray.isSupported()) return null
        return try {
            val image = BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)
            val g = image.createGraphics()
            g.color = Color(0x16, 0xA3, 0x4A)
            g.fillOval(0, 0, 16, 16)
            g.dispose()

            TrayIcon(image, "Ora").also { icon ->
                icon.isImageAutoSize = true
                SystemTray.getSystemTray().add(icon)
            }
        } catch (e: Exception) {
            Logger.logError("Desktop: failed to create system tray icon", e)
            null
        }
    }

    private fun persistToHistory(notificationData: NotificationData) {
        scope.launch {
            val now = OraClock.now().toEpochMilliseconds()
            // first() takes a single snapshot of the observed history instead of staying
            // subscribed.
            val existing = notificationHistoryRepository.observeAll().first()
            // For example, a matching note created 240000 ms ago is under the 300000 ms window, so
            // nothing is inserted; at 360000 ms a new entry is stored.
            val hasRecentDuplicate = existing.any { note ->
                note.type == notificationData.type &&
                        note.title == notificationData.title &&
                        note.message == notificationData.message &&
                        now - note.createdAt < DUPLICATE_WINDOW_MS
            }
            if (hasRecentDuplicate) return@launch
            notificationHistoryRepository.insert(
                NotificationHistoryDomain(
                    id = Uuid.random().toString(),
                    type = notificationData.type,
                    title = notificationData.title,
                    message = notificationData.message,
                    createdAt = now,
                    isRead = false,
                )
            )
        }
    }
}

/**
 * 5 × 60 × 1000 = 300000 ms, the five-minute duplicate window.
 */
private const val DUPLICATE_WINDOW_MS = 5L * 60 * 1000
