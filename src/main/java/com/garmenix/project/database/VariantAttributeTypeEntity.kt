/*
 * Holds one VariantAttributeTypeEntity row: INTEGER columns become Long, nullable TEXT columns
 * String?.
 */
package com.garmenix.project.database

data class VariantAttributeTypeEntity(val id: String, val businessId: String, val name: String, val valuesJson: String, val selectorOrder: Long, val createdAt: String?, val updatedAt: String?, val is_synced: Long, val sync_error: String?)
