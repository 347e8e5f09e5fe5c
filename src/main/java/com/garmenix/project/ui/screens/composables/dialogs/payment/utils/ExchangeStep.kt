package com.garmenix.project.ui.screens.composables.dialogs.payment.utils

/**
 * Where the exchange conversation is.
 */
enum class ExchangeStep { ADD_ITEMS, PAY_DIFFERENCE, COVERED, LEFTOVER, OVER_LIMIT }
