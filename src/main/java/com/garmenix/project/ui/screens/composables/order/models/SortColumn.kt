package com.garmenix.project.ui.screens.composables.order.models

/** The columns of the orders tracking table that a header tap sorts by. */
enum class SortColumn { ORDER_ID, ITEMS, QTY, CASH, MPESA, TOTAL, CASHIER, STATUS, DATE_TIME }
