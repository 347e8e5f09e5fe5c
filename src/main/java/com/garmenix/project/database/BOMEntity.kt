/*
 * Pairs a bomId with the businessId it is stored under.
 */
package com.garmenix.project.database

data class BOMEntity (
    val bomId: String,
    val businessId: String,
)
