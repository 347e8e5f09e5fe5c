package com.garmenix.project.ui.screens.admin.models

import com.garmenix.project.domain.models.admin.AdminBusinessDomain

/**
 * Referral filter: who a business came from, or who they brought in.
 */
enum class SourceFilter(val label: String, val short: String) {
    REFERRED("Referred by another shop", "referred"), REFERRERS("Referred other shops", "referrers"),
    DIRECT("Direct sign-up", "direct");

    /** Whether [business] falls under this source, based on its referrer and referrals made. */
    fun matches(business: AdminBusinessDomain) = when (this) {
        // REFERRED and DIRECT are exact complements on referredById. REFERRERS overlaps both, so
        // one business can match two filters.
        REFERRED -> business.referredById != null
        // A business counts as a referrer only after making at least one referral, so zero is
        // excluded.
        REFERRERS -> business.referralsMade > 0
        DIRECT -> business.referredById == null
    }
}
