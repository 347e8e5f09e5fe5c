/*
 * Enumerates the four credit ledger entry kinds: issue, spend, refund, expire.
 */
package com.garmenix.project.domain.models

enum class CreditLedgerKind { ISSUE, SPEND, REFUND, EXPIRE }
