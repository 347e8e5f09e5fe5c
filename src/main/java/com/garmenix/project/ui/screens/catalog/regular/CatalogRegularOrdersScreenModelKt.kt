@file:JvmName("CatalogRegularOrdersScreenModelKt")

package com.garmenix.project.ui.screens.catalog.regular

import com.garmenix.project.domain.models.supabase.RegularOrderDomain
import com.garmenix.project.domain.utils.deterministicUuid
import com.garmenix.project.domain.utils.dueDate

import kotlinx.datetime.TimeZone

// Stable order id derived from the regular order and its current due date.
fun autoStartOrderId(
    regularOrder: RegularOrderDomain,
    zone: TimeZone
): String = "REG${
    deterministicUuid("regular-order", regularOrder.id, regularOrder.dueDate(zone).toString())
        .filter { it != '-' }
        .take(8)
        .uppercase()
}"
