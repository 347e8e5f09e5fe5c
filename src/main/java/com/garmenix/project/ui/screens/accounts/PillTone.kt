/*
 * Lists four tones; KpiUi falls back to NEUTRAL when no tone is given.
 */
package com.garmenix.project.ui.screens.accounts

enum class PillTone { POSITIVE, NEGATIVE, NEUTRAL, WARNING }
