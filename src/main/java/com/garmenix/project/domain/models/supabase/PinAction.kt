package com.garmenix.project.domain.models.supabase

enum class PinAction {
    VIEW_DETAILS, // Access order details
    DELETE_ORDER, // Delete/cancel order
    RETURN_ITEMS, // Return items from completed order
}
