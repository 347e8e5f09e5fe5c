/*
 * Lists the receiving stages a restock request can be in.
 */
package com.garmenix.project.domain.models

enum class RestockRequestStatus {
    SENT,
    PARTIALLY_RECEIVED,
    RECEIVED
}
