/*
 * Declares a constant that is visible only within this file.
 */
package com.garmenix.project.ui.screens.expense

private const val TAG = "ExpenseScreenModel"
