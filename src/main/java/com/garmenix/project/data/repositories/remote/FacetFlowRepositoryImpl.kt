package com.garmenix.project.data.repositories.remote

/**
 * A top-level private const is visible only in this file, so it cannot clash with same-named tags
 * elsewhere in the package.
 */
private const val tag = "FacetFlowRepositoryImpl"
