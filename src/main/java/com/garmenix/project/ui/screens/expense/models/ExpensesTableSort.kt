package com.garmenix.project.ui.screens.expense.models

/** Orden de la tabla de gastos: índice de la columna ordenada y sentido
 *  (por defecto columna 1, descendente). */
data class ExpensesTableSort(
    val column: Int = 1,
    val ascending: Boolean = false,
)
