/*
 * There are three size classes for table screens: compact, medium and expanded.
 */
package com.garmenix.project.ui.screens.composables.common

enum class TableScreenType { COMPACT, MEDIUM, EXPANDED }
