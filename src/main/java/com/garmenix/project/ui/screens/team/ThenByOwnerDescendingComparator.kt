/*
 * Chains after another comparator, putting owners ahead of non-owners when it reports a tie.
 */
package com.garmenix.project.ui.screens.team

import kotlin.comparisons.compareValues

class ThenByOwnerDescendingComparator(
    private val previousComparator: Comparator<TeamMember>
) : Comparator<TeamMember> {
    override fun compare(a: TeamMember, b: TeamMember): Int {
        val previousCompare = previousComparator.compare(a, b)
        if (previousCompare != 0) return previousCompare

        // Swapped arguments make true (owner) sort first.
        return compareValues(b.isOwner, a.isOwner)
    }
}
