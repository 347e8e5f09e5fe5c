/*
 * Bundles seven no-argument action lambdas for a team member into one value that can be passed as
 * a unit.
 */
package com.garmenix.project.ui.screens.team.composables

data class TeamMemberCallbacks(
    val onEditDetails: () -> Unit,
    val onChangeRole: () -> Unit,
    val onResetPin: () -> Unit,
    val onToggleActive: () -> Unit,
    val onRemove: () -> Unit,
    val onRequestStepDown: () -> Unit,
    val onLeave: () -> Unit
)
