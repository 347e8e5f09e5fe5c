package com.garmenix.project.data.sync.utils

import com.garmenix.project.domain.utils.DataResult

/**
 * Counts the synced records for a remote sync step. Failed steps count as zero.
 */
internal fun <T> DataResult<List<T>>.countOrZero(): Int = when (this) {
    is DataResult.Success -> this.data.size
    is DataResult.Error -> 0
}
