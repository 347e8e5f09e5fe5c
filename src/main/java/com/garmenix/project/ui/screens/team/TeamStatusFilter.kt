/*
 * Three status choices: every member, only active, or only inactive.
 */
package com.garmenix.project.ui.screens.team

enum class TeamStatusFilter { ALL, ACTIVE, INACTIVE }
