/*
 * Builds a callback that pops the top expense page when invoked.
 */
package com.garmenix.project.ui.screens.expense

import androidx.compose.runtime.MutableState

private fun popDetailViewAction(pages: MutableState<List<ExpensePage>>) = { pages.pop() }
