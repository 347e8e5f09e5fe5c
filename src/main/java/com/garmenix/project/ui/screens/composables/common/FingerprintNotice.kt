/*
 * A file-private enum with two notice cases, NeedsGrowth and NeedsEnrollment.
 */
package com.garmenix.project.ui.screens.composables.common

private enum class FingerprintNotice {
    NeedsGrowth,
    NeedsEnrollment
}
