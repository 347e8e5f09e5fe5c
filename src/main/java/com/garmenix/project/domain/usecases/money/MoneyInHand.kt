/*
 * Maps each MoneyAccount value onto the MoneyMethod of the same name.
 */
package com.garmenix.project.domain.usecases.money

import com.garmenix.project.domain.models.MoneyAccount

/**
 * With no else branch, a new MoneyAccount case fails to compile here until mapped.
 */
internal fun MoneyAccount.toMethod(): MoneyMethod = when (this) {
    MoneyAccount.CASH -> MoneyMethod.CASH
    MoneyAccount.MPESA -> MoneyMethod.MPESA
    MoneyAccount.BANK -> MoneyMethod.BANK
}
