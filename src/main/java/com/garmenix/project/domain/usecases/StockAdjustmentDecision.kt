/*
 * Lists the three decisions that can be taken on a stock adjustment request.
 */
package com.garmenix.project.domain.usecases

enum class StockAdjustmentDecision {
    APPROVE,
    REJECT,
    REVERT
}
