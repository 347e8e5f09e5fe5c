/*
 * Carries an attached item count and a whole-order flag for one service.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

data class ServiceAttachmentStatus(
    val attachedItemCount: Int,
    val appliedToWholeOrder: Boolean
)
