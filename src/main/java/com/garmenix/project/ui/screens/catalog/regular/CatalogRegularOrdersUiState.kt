package com.garmenix.project.ui.screens.catalog.regular

import com.garmenix.project.domain.models.supabase.RegularOrderDomain
import com.garmenix.project.ui.utils.UiState

/*
  CatalogRegularOrdersUiState.kt
  ORA
*/

data class CatalogRegularOrdersUiState(
  val byCustomer: Map<String, RegularOrderDomain> = emptyMap(),
  val event: CatalogRegularOrdersEvent? = null
) : UiState
