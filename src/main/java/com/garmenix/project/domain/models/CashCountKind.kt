/*
 * Kinds that a CashCountDomain record can carry in its kind field.
 */
package com.garmenix.project.domain.models

enum class CashCountKind { COUNT, OPENING }
