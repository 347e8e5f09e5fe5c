package com.garmenix.project.data.sync.models

/** A canonical 8-4-4-4-12 hex UUID, as the backend's uuid ids are written. */
val UUID_REGEX = Regex("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$")
