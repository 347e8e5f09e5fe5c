/*
 * Holds one movement row's display values, mostly preformatted strings, plus the raw atMillis and
 * amountValue numbers.
 */
package com.garmenix.project.ui.screens.movements

/**
 * Callers must pass id through voidCountId, and tag and voidCountId may be null; every later field
 * defaults to null, empty text or zero.
 */
data class MovementRowUi(
    val id: String,
    val title: String,
    val subtitle: String,
    val icon: String,
    val tone: MovementTone,
    val amount: String,
    val balance: String,
    val tag: String?,
    val voidCountId: String?,
    val writeOffDifference: Double? = null,
    val countStatus: String? = null,
    val countTone: MovementTone? = null,
    val time: String = "",
    val method: String = "",
    val by: String = "",
    val cashAfter: String = "",
    val mpesaAfter: String = "",
    val subtitleExtra: String = "",
    val dayLabel: String = "",
    val atMillis: Long = 0L,
    val amountValue: Double = 0.0,
    val countedLabel: String? = null,
    val expectedLabel: String? = null,
    val countChange: String? = null
)
