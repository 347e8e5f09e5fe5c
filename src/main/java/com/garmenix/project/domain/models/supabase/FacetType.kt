/*
 * Lists the three facet kinds that flows and categories are tagged with.
 */
package com.garmenix.project.domain.models.supabase

enum class FacetType { PRODUCT, RAW_MATERIAL, EXPENSE }
