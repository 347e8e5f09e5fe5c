/*
 * Creates a callback; nothing is popped until the lambda runs.
 */
package com.garmenix.project.ui.screens.expense

import androidx.compose.runtime.MutableState

private fun popNestedPageAction(pages: MutableState<List<ExpensePage>>) = { pages.pop() }
