package com.garmenix.project.domain.utils

/**
 * Declaration order sets ordinal and compareTo: OUT < LOW < IN_STOCK.
 */
enum class StockStatus {
    OUT,

    LOW,

    IN_STOCK,
}
