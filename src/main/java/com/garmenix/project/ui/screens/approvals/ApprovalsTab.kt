/*
 * Selects which approvals list is shown: still pending or already decided.
 */
package com.garmenix.project.ui.screens.approvals

enum class ApprovalsTab { PENDING, DECIDED }
