package com.garmenix.project.ui.screens.accounts

/** The daily net trend as bars, with day counts and summary figures. */
data class TrendUi(
  val bars: List<TrendBarUi>,
  val startLabel: String,
  val endLabel: String,
  val upDays: Int,
  val lossDays: Int,
  val best: SummaryStatUi?,
  val average: SummaryStatUi,
  val weakest: SummaryStatUi?,
)
