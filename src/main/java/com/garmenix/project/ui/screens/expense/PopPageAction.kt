package com.garmenix.project.ui.screens.expense

import androidx.compose.runtime.MutableState

// Removes the topmost page from the page stack.
internal fun MutableState<List<ExpensePage>>.pop() {
    // On an empty stack dropLast leaves it empty rather than throwing.
    value = value.dropLast(1)
}

private fun popPageAction(pages: MutableState<List<ExpensePage>>) = { pages.pop() }
