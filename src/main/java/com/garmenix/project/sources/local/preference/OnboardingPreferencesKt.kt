/*
 * File name for the onboarding DataStore, resolved by createOnboardingDataStore.
 */
package com.garmenix.project.sources.local.preference

const val ONBOARDING_DATASTORE_FILENAME = "onboarding.preferences_pb"
