/*
 * Which movement rows to show; entry order sets the menu's option order.
 */
package com.garmenix.project.ui.screens.movements

enum class MovementsFilter { ALL, CASH, MPESA, MOVED }
