/*
 * File name for the general settings DataStore, used by createDataStore.
 */
package com.garmenix.project.sources.local.preference

const val DATASTORE_FILENAME = "settings.preferences_pb"
