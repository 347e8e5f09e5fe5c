/*
 * Names three inventory costing methods as enum constants.
 */
package com.garmenix.project.domain.models.supabase.inventory

enum class CostingMethod {
    FIFO,
    WEIGHTED_AVERAGE,
    LIFO
}
