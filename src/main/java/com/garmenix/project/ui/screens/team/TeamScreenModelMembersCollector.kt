package com.garmenix.project.ui.screens.team

import kotlinx.coroutines.flow.FlowCollector

internal class TeamScreenModelMembersCollector(
    private val screenModel: TeamScreenModel
) : FlowCollector<List<TeamMember>> {
    override suspend fun emit(value: List<TeamMember>) {
        // Each emitted list replaces the members in the filter state wholesale.
        screenModel.updateFilters { copy(members = value) }
    }
}
