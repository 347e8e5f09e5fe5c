package com.garmenix.project.business.supermarket.domain

/**
 * Location Type - Physical storage classification
 */
enum class LocationType {
    WAREHOUSE,    // Main storage warehouse
    STORE,        // Retail store/shop
    ZONE,         // Warehouse zone (e.g., Zone A, Zone B)
    AISLE,        // Aisle within zone
    RACK,         // Storage rack
    SHELF,        // Shelf within rack
    BIN,          // Individual storage bin
    COLD_STORAGE, // Refrigerated storage
    /**
     * The semicolon ending the constants is required because members follow.
     */
    FREEZER;      // Frozen storage

    val displayName: String
        get() = when (this) {
            WAREHOUSE -> "Warehouse"
            STORE -> "Store"
            ZONE -> "Zone"
            AISLE -> "Aisle"
            RACK -> "Rack"
            SHELF -> "Shelf"
            BIN -> "Bin"
            COLD_STORAGE -> "Cold Storage"
            FREEZER -> "Freezer"
        }
}
