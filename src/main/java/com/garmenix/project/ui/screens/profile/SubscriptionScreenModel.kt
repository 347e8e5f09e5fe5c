package com.garmenix.project.ui.screens.profile

private const val TAG = "SubscriptionScreenModel"

/**
 * Public, unlike the file-private TAG, so code outside this file can reference it.
 */
const val STORE_UNAVAILABLE_MESSAGE =
    "Purchases aren't available on this device. Make sure you're signed in to the store with an account that can make purchases, then try again."
