package com.garmenix.project.domain.usecases

/**
 * Sort options for orders.
 */
enum class OrderSortOption { LATEST_FIRST, OLDEST_FIRST, HIGHEST_VALUE, LOWEST_VALUE }
