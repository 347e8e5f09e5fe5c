/*
 * The four stock tracker tiles, as bare constants without labels.
 */
package com.garmenix.project.ui.screens.stocktracker.models

enum class StockTrackerTile { PENDING, RUNNING_LOW, RESTOCKED, PRICE_CHANGES }
