/*
 * Chooses whether keypad input is read as a quantity or as money.
 */
package com.garmenix.project.ui.screens.composables.catalog.components.amountpad.utils

enum class AmountPadMode { QUANTITY, MONEY }
