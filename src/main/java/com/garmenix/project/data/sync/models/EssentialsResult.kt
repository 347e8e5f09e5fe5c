/*
 * Five result states; the two failure states differ only in whether a cache exists.
 */
package com.garmenix.project.data.sync.models

enum class EssentialsResult {
    NOT_STARTED,
    IN_PROGRESS,
    READY,
    FAILED_WITHOUT_CACHE,
    FAILED_WITH_CACHE,
}
