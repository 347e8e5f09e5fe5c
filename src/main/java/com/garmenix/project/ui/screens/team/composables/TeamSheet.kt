package com.garmenix.project.ui.screens.team.composables

/**
 * The sheets the team screen can show.
 */
internal sealed interface TeamSheet {
    /**
     * Add has no target member. Every other sheet carries the member's user id.
     */
    data object Add : TeamSheet

    data class Edit(val userId: String) : TeamSheet

    data class Role(val userId: String) : TeamSheet

    data class Pin(val userId: String) : TeamSheet
}
