/*
 * Extends another comparator, breaking its ties by display name without regard to case.
 */
package com.garmenix.project.ui.screens.team

import com.garmenix.project.domain.models.supabase.getDisplayName
import kotlin.comparisons.compareValues

class ThenByDisplayNameComparator(
    private val previousComparator: Comparator<TeamMember>
) : Comparator<TeamMember> {
    override fun compare(a: TeamMember, b: TeamMember): Int {
        val previousCompare = previousComparator.compare(a, b)
        // Any non-zero result from the earlier comparator decides the order.
        if (previousCompare != 0) return previousCompare
        // Lowercasing puts "alice" before "Bob"; a plain comparison would put "Bob" first.
        return compareValues(
            getDisplayName(a.user).lowercase(),
            getDisplayName(b.user).lowercase()
        )
    }
}
