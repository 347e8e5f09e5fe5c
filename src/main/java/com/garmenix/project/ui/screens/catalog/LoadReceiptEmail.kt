/*
 * Fills the receipt email field with the saved email of the completed order's customer, or an
 * empty string when none is found, and leaves the field unchanged when there is no completed
 * order.
 */
package com.garmenix.project.ui.screens.catalog

import androidx.compose.runtime.MutableState

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.repositories.sqldelight.CustomerLocalRepository

internal suspend fun loadReceiptEmail(
    completedReceiptOrder: MutableState<OrderDomain?>,
    receiptEmailAddress: MutableState<String>,
    customerLocalRepository: CustomerLocalRepository
) {
    val order = completedReceiptOrder.value ?: return
    val savedEmail = getCustomerEmail(customerLocalRepository, order.customerId)
    receiptEmailAddress.value = savedEmail ?: ""
}
