/*
 * Holds the orders observer's debounce delay in milliseconds.
 */
@file:JvmName("CatalogOrdersObserverKt")

package com.garmenix.project.ui.screens.catalog

internal const val ORDER_CHANGE_DEBOUNCE_MS = 120L
