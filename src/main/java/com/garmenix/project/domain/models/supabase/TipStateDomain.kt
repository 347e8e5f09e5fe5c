/*
 * Holds whether tips are enabled and the set of screens already seen.
 */
package com.garmenix.project.domain.models.supabase

data class TipStateDomain(
     val tipsEnabled: Boolean,
     val seenScreens: Set<String>
)
