/*
 * Lists the states of a store credit lookup, from idle and searching to its possible outcomes.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment.models

enum class StoreCreditLookupStatus { IDLE, LOOKING, FOUND, NOT_FOUND, OFFLINE, FAILED }
