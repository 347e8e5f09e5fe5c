/*
 * Drops the top expense page from the stack; an empty stack stays empty.
 */
package com.garmenix.project.ui.screens.expense

import androidx.compose.runtime.MutableState

private suspend fun popDetailView(pages: MutableState<List<ExpensePage>>) {
    pages.pop()
}
