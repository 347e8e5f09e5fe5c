/*
 * Tone of an insight row; rows default to NEUTRAL.
 */
package com.garmenix.project.ui.screens.accounts.models

enum class InsightTone { POSITIVE, NEGATIVE, NEUTRAL }
