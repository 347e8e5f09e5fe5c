/*
 * Immutable bundle of device counts, compared by value as a data class.
 */
package com.garmenix.project.ui.screens.profile.devices

data class DevicesStats(
  val total: Int,
  val activeToday: Int,
  val phones: Int,
  val computers: Int,
  val people: Int,
)
