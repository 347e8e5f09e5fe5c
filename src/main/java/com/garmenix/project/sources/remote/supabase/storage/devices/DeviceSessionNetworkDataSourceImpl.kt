package com.garmenix.project.sources.remote.supabase.storage.devices

/**
 * These strings must match the remote procedure and table names exactly; a mismatch shows up only
 * when a call is made.
 */
private const val REGISTER_DEVICE = "register_device"
private const val LIST_MY_DEVICES = "list_my_devices"
private const val LIST_BUSINESS_DEVICES = "list_business_devices"
private const val SIGN_OUT_DEVICE = "sign_out_device"
private const val SIGN_OUT_OTHER_DEVICES = "sign_out_other_devices"
private const val SIGN_OUT_MEMBER_DEVICES = "sign_out_member_devices"
private const val SIGN_OUT_CURRENT_DEVICE = "sign_out_current_device"
private const val DEVICES_TABLE = "user_devices"
