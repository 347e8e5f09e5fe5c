/*
 * Holder's nullable phone, name and code, with balance and credit count.
 */
package com.garmenix.project.domain.models

data class StoreCreditBalance(
    val holderPhone: String?,
    val holderName: String?,
    val holderCode: String?,
    val balance: Double,
    val credits: Int
)
