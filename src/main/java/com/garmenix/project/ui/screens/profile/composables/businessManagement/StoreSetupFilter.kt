/*
 * Filter choices for listing all stores, ready ones, or those needing setup.
 */
package com.garmenix.project.ui.screens.profile.composables.businessManagement

enum class StoreSetupFilter { ALL, READY, NEEDS_SETUP }
