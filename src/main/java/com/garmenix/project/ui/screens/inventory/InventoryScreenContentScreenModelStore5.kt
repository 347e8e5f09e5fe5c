/*
 * Maps any key string to the one shared ScreenModelStore object, ignoring the key entirely.
 */
package com.garmenix.project.ui.screens.inventory

import cafe.adriel.voyager.core.model.ScreenModelStore

private object InventoryScreenContentScreenModelStore5 : (String) -> ScreenModelStore {
  override
  fun invoke(
    it: String,
  ): ScreenModelStore = ScreenModelStore
}
