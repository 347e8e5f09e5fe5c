/*
 * Pairs a symbol string with a UnitMeasure, compared by both values.
 */
package com.garmenix.project.domain.utils

data class ProductUnit(
  val symbol: String,
  val measure: UnitMeasure
)
