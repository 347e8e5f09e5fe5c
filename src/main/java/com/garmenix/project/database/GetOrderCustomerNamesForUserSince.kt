/*
 * Holds a single nullable customer name as an immutable value compared by content.
 */
package com.garmenix.project.database

data class GetOrderCustomerNamesForUserSince(

    val customerName: String?

)
