/*
 * Returns a lambda; every call drops the last page from pages.
 */
package com.garmenix.project.ui.screens.expense

import androidx.compose.runtime.MutableState

private fun popFormViewAction(pages: MutableState<List<ExpensePage>>) = { pages.pop() }
