package com.garmenix.project.ui.screens.inventory

import cafe.adriel.voyager.core.model.ScreenModelStore

// Every screen model key resolves to the shared ScreenModelStore.
public object KoinScreenModelStore1 : (String) -> ScreenModelStore {
  /**
   * The key is never read, so distinct keys cannot select distinct stores.
   */
  public override fun invoke(instanceKey: kotlin.String): ScreenModelStore = ScreenModelStore
}
