/*
 * Lists the kinds an AttentionUi item can have: approval, overdue, due, or trend direction.
 */
package com.garmenix.project.ui.screens.expense.models

enum class AttentionKind { APPROVAL, OVERDUE, DUE, TREND_UP, TREND_DOWN }
