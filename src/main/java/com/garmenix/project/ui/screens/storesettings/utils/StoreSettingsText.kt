package com.garmenix.project.ui.screens.storesettings.utils

import com.garmenix.project.domain.models.ReturnPolicyDomain
import com.garmenix.project.domain.models.ReturnPolicyMode
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain

// Products whose name contains the trimmed query, ignoring case; all of them for a blank query.
fun filterProductsByName(products: List<ProductDomain>, query: String): List<ProductDomain> {
    // Trimming makes a query of only spaces count as blank, and lets " pan " match "Panadol".
    val needle = query.trim()
    if (needle.isEmpty()) return products
    return products.filter { it.name.contains(needle, ignoreCase = true) }
}

// One sentence that states what the saved return policy now means.
fun returnPolicySavedMessage(policy: ReturnPolicyDomain): String = when (policy.mode) {
    ReturnPolicyMode.NONE -> "Returns are off. Sales can't be returned or refunded."
    ReturnPolicyMode.ALL -> "Returns are on for all products."
    ReturnPolicyMode.SELECTED -> {
        val count = policy.productIds.size
        // Only exactly one gets the singular, so zero reads "0 selected products".
        if (count == 1) "Returns are on for 1 selected product."
        else "Returns are on for $count selected products."
    }
}

// Short summary of the return policy.
fun returnPolicySummary(policy: ReturnPolicyDomain): String = when (policy.mode) {
    ReturnPolicyMode.NONE -> "Off"
    ReturnPolicyMode.ALL -> "All products"
    // There is no plural handling here, so one product reads "1 selected".
    ReturnPolicyMode.SELECTED -> "${policy.productIds.size} selected"
}
