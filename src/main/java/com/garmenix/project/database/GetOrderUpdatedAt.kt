/*
 * Holds a single nullable updatedAt string as an immutable, value-compared record.
 */
package com.garmenix.project.database

data class GetOrderUpdatedAt(

    val updatedAt: String?

)
