@file:JvmName("FeatureUsageAnalyticsTrackerKt")

package com.garmenix.project.analytics

import com.garmenix.project.domain.models.admin.FeatureActionKey

/**
 * Maps an analytics event to the feature action it counts as, or null when the event isn't a
 * feature-usage action.
 */
fun AnalyticsEvent.featureAction(): FeatureActionKey? = when (this) {
    is AnalyticsEvent.ReceiptAction -> when (action) {
        "emailed" -> FeatureActionKey.RECEIPT_EMAILED
        "printed" -> FeatureActionKey.RECEIPT_PRINTED
        "share_sheet" -> FeatureActionKey.RECEIPT_SHARED
        else -> null
    }
    else -> null
}
