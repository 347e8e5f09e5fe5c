/*
 * Holds store credit tender UI state: the entered query, its lookup status, any found balance and
 * an optional message.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment.models

import com.garmenix.project.domain.models.StoreCreditBalance

data class StoreCreditTenderUi(
    val query: String = "",
    val status: StoreCreditLookupStatus = StoreCreditLookupStatus.IDLE,
    val credit: StoreCreditBalance? = null,
    val message: String? = null,
)
