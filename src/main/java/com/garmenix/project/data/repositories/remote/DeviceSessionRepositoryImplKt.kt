/*
 * Maps server rejection codes to the messages shown when a device request is refused.
 */
package com.garmenix.project.data.repositories.remote

/**
 * Keys match by substring, and mapOf keeps this order, so earlier entries win.
 */
internal val DEVICE_SERVER_REJECTIONS = mapOf(
    "OWNER_PROTECTED" to "Owners can't sign each other out.",
    "CURRENT_DEVICE" to "To sign out this device, use Log out instead.",
    "NOT_ALLOWED" to "Only the owner can manage team devices.",
    "MEMBER_NOT_FOUND" to "That person is no longer on this team.",
    "DEVICE_NOT_FOUND" to "That device is already signed out.",
)
