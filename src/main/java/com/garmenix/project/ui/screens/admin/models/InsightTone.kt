/*
 * Four tones for admin insights, declared from critical to positive.
 */
package com.garmenix.project.ui.screens.admin.models

enum class InsightTone { CRITICAL, WARNING, NEUTRAL, POSITIVE }
