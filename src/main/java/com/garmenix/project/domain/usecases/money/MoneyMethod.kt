package com.garmenix.project.domain.usecases.money

/** The money “leg” a payment or expense belongs to. */
enum class MoneyMethod { CASH, MPESA, BANK }
