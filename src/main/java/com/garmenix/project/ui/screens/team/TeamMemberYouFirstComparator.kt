/*
 * Puts members with isYou set first; the arguments are swapped because false sorts before true.
 */
package com.garmenix.project.ui.screens.team

import kotlin.comparisons.compareValues

class TeamMemberYouFirstComparator : Comparator<TeamMember> {
    override fun compare(a: TeamMember, b: TeamMember) = compareValues(b.isYou, a.isYou)
}
