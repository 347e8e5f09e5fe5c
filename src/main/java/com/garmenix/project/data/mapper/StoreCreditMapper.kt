/*
 * Copies a remote store-credit balance record into the domain model field for field, with no
 * conversion or defaulting.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.domain.models.StoreCreditBalance
import com.garmenix.project.sources.remote.supabase.models.StoreCreditBalanceDto

fun StoreCreditBalanceDto.toDomain(): StoreCreditBalance = StoreCreditBalance(
    holderPhone = holderPhone,
    holderName = holderName,
    holderCode = holderCode,
    balance = balance,
    credits = credits
)
