/*
 * Enumerates three layout choices: GRID, LIST and TABLE.
 */
package com.garmenix.project.domain.models.supabase

enum class ViewType {
    GRID, LIST, TABLE
}
