package com.garmenix.project.domain.preference

/**
 * Predicate that clearSessionPreferences applies to preference key names.
 */
internal val sessionPreferenceFilter: (String) -> Boolean = ::isSessionPreference
