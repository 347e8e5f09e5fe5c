package com.garmenix.project.data.receipt

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Formats an epoch-millisecond timestamp for a receipt, in the system
 * time zone.
 */
internal fun Long.formatDateForReceipt(): String {
    val instant = Instant.ofEpochMilli(this)
    // The zone is the machine's default, so the same timestamp can print differently on machines
    // set to other zones.
    val dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy, hh:mm a")
        .withZone(ZoneId.systemDefault())
    return dateFormatter.format(instant)
}
