package com.garmenix.project.domain.models

/**
 * Drives ReturnPolicyDomain.allows; only SELECTED consults productIds.
 */
enum class ReturnPolicyMode {
    /** No items may be returned / exchanged. */
    NONE,

    /** Any item may be returned / exchanged. */
    ALL,

    /** Only the explicitly-selected items may be returned / exchanged. */
    SELECTED
}
