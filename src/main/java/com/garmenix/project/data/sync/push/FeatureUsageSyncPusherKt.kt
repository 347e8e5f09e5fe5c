
package com.garmenix.project.data.sync.push

import kotlin.time.Duration.Companion.days

/** Synced visits older than this are pruned on each push. */
internal val KEEP_SYNCED_FOR = 30.days
