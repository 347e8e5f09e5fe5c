package com.garmenix.project.data.mapper

import com.garmenix.project.database.FacetFlowCategoryEntity
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.FacetType
import com.garmenix.project.domain.models.supabase.inventory.ExpenseCoverage
import com.garmenix.project.sources.remote.supabase.models.FacetFlowCategoryDto
import com.garmenix.project.sources.remote.supabase.models.FacetFlowDto
import com.garmenix.project.sources.remote.supabase.models.FacetTypeDto

/* ── FacetFlowDto <-> FacetFlowDomain ──────────────────────────────────── */

/**
 * Maps a [FacetFlowDto] (top-level flow record) to [FacetFlowDomain].
 * The [categories] default to an empty list.
 */
fun FacetFlowDto.toDomain(
    categories: List<FacetFlowCategoryDomain> = emptyList(),
): FacetFlowDomain = FacetFlowDomain(
    flowId = flowId,
    businessId = businessId,
    name = name,
    facetType = facetType.toDomain(),
    isFixedFlow = isFixedFlow,
    categories = categories,
    createdAt = createdAt,
    updatedAt = updatedAt,
)

/**
 * Maps a [FacetFlowDomain] back to [FacetFlowDto] for creation/update calls.
 */
fun FacetFlowDomain.toDto(): FacetFlowDto = FacetFlowDto(
    flowId = flowId,
    businessId = businessId,
    name = name,
    facetType = facetType.toDto(),
    isFixedFlow = isFixedFlow,
    createdAt = createdAt,
    updatedAt = updatedAt,
)

/* ── FacetFlowCategoryDto <-> FacetFlowCategoryDomain ────────────────── */

/**
 * Maps a [FacetFlowCategoryDto] to [FacetFlowCategoryDomain].
 * Children are attached by [buildCategoryTree].
 */
fun FacetFlowCategoryDto.toDomain(
    children: List<FacetFlowCategoryDomain> = emptyList(),
): FacetFlowCategoryDomain = FacetFlowCategoryDomain(
    id = id,
    flowId = flowId,
    categoryName = categoryName,
    parentCategoryId = parentCategoryId,
    level = level,
    orderIndex = orderIndex,
    children = children,
    facetType = facetType.toDomain(),
    isFlowRoot = isFlowRoot,
    createdAt = createdAt,
    updatedAt = updatedAt,
    businessId = businessId,
    countsInProfit = countsInProfit,
    defaultCoverage = com.garmenix.project.domain.models.supabase.inventory.ExpenseCoverage.fromWire(defaultCoverage),
)

/**
 * Maps a [FacetFlowCategoryDomain] back to [FacetFlowCategoryDto] for creation/update.
 */
fun FacetFlowCategoryDomain.toDto(): FacetFlowCategoryDto = FacetFlowCategoryDto(
    id = id,
    flowId = flowId,
    businessId = businessId,
    categoryName = categoryName,
    parentCategoryId = parentCategoryId,
    level = level,
    orderIndex = orderIndex,
    facetType = facetType.toDto(),
    isFlowRoot = isFlowRoot,
    createdAt = createdAt,
    updatedAt = updatedAt,
    countsInProfit = countsInProfit,
    defaultCoverage = defaultCoverage?.wireValue,
)

/* ── FacetFlowCategoryEntity <-> FacetFlowCategoryDomain ─────────────── */

/**
 * Maps a [FacetFlowCategoryDomain] to a local [FacetFlowCategoryEntity].
 */
fun FacetFlowCategoryDomain.toLocal(isSynced: Boolean = true): FacetFlowCategoryEntity =
    // SQLite has no Boolean — wire 0/1 explicitly.
    FacetFlowCategoryEntity(
        id = id,
        flowId = flowId,
        businessId = businessId,
        categoryName = categoryName,
        parentCategoryId = parentCategoryId,
        level = level.toLong(),
        orderIndex = orderIndex.toLong(),
        createdAt = createdAt,
        updatedAt = updatedAt,
        is_synced = if (isSynced) 1L else 0L,
        // Remaining bookkeeping columns start unset.
        null,
        0L,
        facetType = facetType.name,
        isFlowRoot = if (isFlowRoot) 1L else 0L,
        countsInProfit = if (countsInProfit) 1L else 0L,
        defaultCoverage = defaultCoverage?.wireValue,
    )

/**
 * Maps a local [FacetFlowCategoryEntity] to [FacetFlowCategoryDomain].
 * Children are not populated — the tree is assembled from the flat list.
 */
fun FacetFlowCategoryEntity.toDomain(): FacetFlowCategoryDomain =
    FacetFlowCategoryDomain(
        id = id,
        flowId = flowId,
        businessId = businessId,
        categoryName = categoryName,
        parentCategoryId = parentCategoryId,
        level = level.toInt(),
        orderIndex = orderIndex.toInt(),
        facetType = FacetType.valueOf(facetType),
        isFlowRoot = isFlowRoot == 1L,
        createdAt = createdAt,
        updatedAt = updatedAt,
        countsInProfit = countsInProfit != 0L,
        defaultCoverage = ExpenseCoverage.fromWire(defaultCoverage),
    )

/* ── Domain wrapper conversions ──────────────────────────────────────── */

/**
 * Creates a root [FacetFlowCategoryDomain] representing a flow boundary marker.
 */
fun FacetFlowDomain.toRootCategoryDomain(): FacetFlowCategoryDomain = FacetFlowCategoryDomain(
    id = flowId,
    flowId = flowId,
    businessId = businessId,
    categoryName = name,
    parentCategoryId = null,
    level = 0,
    orderIndex = 0,
    children = categories,
    facetType = facetType,
    isFlowRoot = true,
    createdAt = createdAt,
    updatedAt = updatedAt,
)

/**
 * Extracts a [FacetFlowDomain] from a root [FacetFlowCategoryDomain].
 */
fun FacetFlowCategoryDomain.toFlowDomain(): FacetFlowDomain = FacetFlowDomain(
    flowId = id,
    businessId = businessId,
    name = categoryName,
    facetType = facetType,
    isFixedFlow = false,
    categories = children,
    createdAt = createdAt,
    updatedAt = updatedAt,
)

/* ── DTO wrapper conversions ─────────────────────────────────────────── */

/**
 * Creates a root [FacetFlowCategoryDto] representing a flow boundary marker.
 */
fun FacetFlowDto.toRootCategoryDto(): FacetFlowCategoryDto = FacetFlowCategoryDto(
    id = flowId,
    flowId = flowId,
    businessId = businessId,
    categoryName = name,
    parentCategoryId = null,
    level = 0,
    orderIndex = 0,
    facetType = facetType,
    isFlowRoot = true,
    createdAt = createdAt,
    updatedAt = updatedAt,
)

/**
 * Extracts a [FacetFlowDto] from a root [FacetFlowCategoryDto].
 */
fun FacetFlowCategoryDto.toFlowDto(): FacetFlowDto = FacetFlowDto(
    flowId = id,
    businessId = businessId,
    name = categoryName,
    facetType = facetType,
    isFixedFlow = false,
    createdAt = createdAt,
    updatedAt = updatedAt,
)

/* ── Tree builder utility ────────────────────────────────────────────── */

/**
 * Builds a hierarchical [FacetFlowCategoryDomain] tree from a flat list of
 * [FacetFlowCategoryDto], using [FacetFlowCategoryDto.parentCategoryId] to
 * establish parent–child relationships.
 *
 * This is a pure data transformation utility with no Android dependencies.
 *
 * @return a list of root categories (those with no parent), each with
 *   nested [FacetFlowCategoryDomain.children] populated.
 */
fun List<FacetFlowCategoryDto>.buildCategoryTree(): List<FacetFlowCategoryDomain> {
    // Flow-root markers, such as those built by toRootCategoryDto, are dropped here. A category
    // whose parentCategoryId points at a dropped marker, or at any id not in the list, is neither
    // a root nor anyone's child, so it is left out of the result.
    val realCategories = this.filterNot { it.isFlowRoot }
    // associate keeps insertion order, so roots and siblings with equal orderIndex follow input
    // order. With a duplicate id the last entry wins, and the loop below adds that same entry once
    // per duplicate.
    val allCategories = realCategories.associate { it.id to it.toDomain() }.toMutableMap()
    val childrenMap = mutableMapOf<String, MutableList<FacetFlowCategoryDomain>>()
    // Every realCategories id is a key of allCategories, so the !! lookup below cannot fail.
    for (dto in realCategories) {
        dto.parentCategoryId?.let { parentId ->
            childrenMap.getOrPut(parentId) { mutableListOf() }
                .add(allCategories[dto.id]!!)
        }
    }
    // Recursion starts only from null-parent roots, so nodes in a parent cycle are never reached
    // and cannot loop. Stack depth grows with tree depth. Children are rebuilt with copy, and the
    // entries in childrenMap stay childless.
    fun attachChildren(category: FacetFlowCategoryDomain): FacetFlowCategoryDomain {
        // sortedBy is stable, so siblings B, C, D with orderIndex 2, 1, 1 come out as C, D, B.
        val children = childrenMap[category.id]?.sortedBy { it.orderIndex } ?: emptyList()
        return category.copy(children = children.map { attachChildren(it) })
    }
    // Only categories with a null parentCategoryId become roots. An empty input gives an empty
    // list.
    return allCategories.values
        .filter { it.parentCategoryId == null }
        .sortedBy { it.orderIndex }
        .map { attachChildren(it) }
}

/* ── Tree flattener utility ──────────────────────────────────────────── */

private fun flattenInto(
    result: MutableList<FacetFlowCategoryDto>,
    categories: List<FacetFlowCategoryDomain>,
) {
    // This is a preorder walk, so roots [A(B, C), D] flatten to A, B, C, D. toDto carries no
    // children, so each row is flat and is linked only by parentCategoryId.
    for (category in categories) {
        result.add(category.toDto())
        if (category.hasChildren()) {
            flattenInto(result, category.children)
        }
    }
}

/**
 * Flattens a hierarchical [FacetFlowCategoryDomain] tree back into a flat list
 * of [FacetFlowCategoryDto], depth-first with each parent before its children.
 */
fun List<FacetFlowCategoryDomain>.flattenCategoryTree(): List<FacetFlowCategoryDto> {
    val result = mutableListOf<FacetFlowCategoryDto>()
    flattenInto(result, this)
    return result
}

/* ── FacetType enum mapping ──────────────────────────────────────────── */

/**
 * Maps [FacetType] (domain) to [FacetTypeDto] (wire format).
 */
fun FacetType.toDto(): FacetTypeDto = when (this) {
    // A when without else must stay exhaustive, so a new FacetType value fails to compile until it
    // is mapped here.
    FacetType.PRODUCT -> FacetTypeDto.PRODUCT
    FacetType.RAW_MATERIAL -> FacetTypeDto.RAW_MATERIAL
    FacetType.EXPENSE -> FacetTypeDto.EXPENSE
}

/**
 * Maps [FacetTypeDto] (wire format) to [FacetType] (domain).
 */
fun FacetTypeDto.toDomain(): FacetType = when (this) {
    // Exhaustive like FacetType.toDto, so a new FacetTypeDto value must be mapped here before this
    // compiles.
    FacetTypeDto.PRODUCT -> FacetType.PRODUCT
    FacetTypeDto.RAW_MATERIAL -> FacetType.RAW_MATERIAL
    FacetTypeDto.EXPENSE -> FacetType.EXPENSE
}
