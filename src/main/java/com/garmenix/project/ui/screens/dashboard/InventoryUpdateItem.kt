/*
 * One inventory change record; without an explicit updateTime, each instance is stamped with
 * OraClock.now() at construction.
 */
package com.garmenix.project.ui.screens.dashboard

import com.garmenix.project.domain.time.OraClock
import kotlin.time.Instant

data class InventoryUpdateItem(
    val itemId: String = "",
    val itemName: String = "",
    val quantityChange: Int = 0,
    val updateTime: Instant = OraClock.now(),
    val updateType: String = "",
    val updatedBy: String = ""
)
