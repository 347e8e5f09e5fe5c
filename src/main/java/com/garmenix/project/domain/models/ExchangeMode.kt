/*
 * Lists three exchange modes: OFF, SAME_OR_LOWER, and ANY.
 */
package com.garmenix.project.domain.models

enum class ExchangeMode { OFF, SAME_OR_LOWER, ANY }
