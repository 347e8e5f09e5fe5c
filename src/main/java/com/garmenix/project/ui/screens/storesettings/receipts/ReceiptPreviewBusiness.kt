/*
 * Holds a business's name, address and phone for receipt previews; servedBy defaults to "Cashier"
 * when omitted.
 */
package com.garmenix.project.ui.screens.storesettings.receipts

data class ReceiptPreviewBusiness(
    val name: String,
    val address: String,
    val phone: String,
    val servedBy: String = "Cashier",
)
