package com.garmenix.project.ui.screens.customers.profile

private const val RECENT_ORDERS = 10
private const val TOP_ITEMS = 6
