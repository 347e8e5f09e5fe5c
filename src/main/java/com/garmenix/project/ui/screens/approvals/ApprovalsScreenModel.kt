package com.garmenix.project.ui.screens.approvals

private const val DECIDED_LIMIT = 30
