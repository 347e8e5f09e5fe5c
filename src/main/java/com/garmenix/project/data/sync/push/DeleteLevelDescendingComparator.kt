package com.garmenix.project.data.sync.push

import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain

/** Orders facet categories for deletion by descending level. */
internal val DeleteLevelDescendingComparator =
    compareByDescending<FacetFlowCategoryDomain> { it.level }
