package com.garmenix.project.sources.remote.utils

/**
 * The program's settings (SUPABASE_URL, SUPABASE_ANON_KEY, POSTHOG_API_KEY, ORA_SITE_URL,
 * ORA_TERMS_URL...): a JVM system property (-DNAME=value) wins over the environment variable of
 * the same name. Blank values count as unset.
 */
fun getSecret(name: String, default: String = ""): String = readBuildConfigString(name) ?: default

/**
 * The value the build would have baked in for [name], read from the same places as [getSecret];
 * null when it is set nowhere.
 */
fun readBuildConfigString(name: String): String? =
    System.getProperty(name)?.takeIf { it.isNotBlank() }
        ?: System.getenv(name)?.takeIf { it.isNotBlank() }
