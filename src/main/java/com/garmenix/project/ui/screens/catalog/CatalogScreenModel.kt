package com.garmenix.project.ui.screens.catalog

/**
 * File-private, so other files in this package may declare their own TAG.
 */
private const val TAG = "CatalogScreenModel"
