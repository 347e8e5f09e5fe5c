/*
 * Names the two catalog layouts: a list or a grid.
 */
package com.garmenix.project.ui.screens.composables.catalog.content

enum class CatalogViewMode { LIST, GRID }
