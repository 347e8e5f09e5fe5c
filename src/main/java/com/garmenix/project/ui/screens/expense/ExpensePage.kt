/*
 * Closed set of expense screen states, each carrying its own arguments.
 */
package com.garmenix.project.ui.screens.expense

sealed interface ExpensePage {
    data class All(val search : Boolean = false) : ExpensePage
    data class Form(val editId : String?) : ExpensePage
    data class Detail(val id : String) : ExpensePage
}
