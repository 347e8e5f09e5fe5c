/*
 * Names the four tones that a movement row or its count can take.
 */
package com.garmenix.project.ui.screens.movements

enum class MovementTone { IN, OUT, MOVE, COUNT }
