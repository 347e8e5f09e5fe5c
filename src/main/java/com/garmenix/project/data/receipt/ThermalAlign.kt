package com.garmenix.project.data.receipt

/** Horizontal alignment for a thermal receipt element. */
enum class ThermalAlign { LEFT, CENTER }
