/*
 * Returns the ScreenModelStore object for any instanceKey, which the lambda never reads.
 */
package com.garmenix.project.ui.screens.inventory

import cafe.adriel.voyager.core.model.ScreenModelStore

public object KoinScreenModelStore7 : (String) -> ScreenModelStore {
  public override fun invoke(instanceKey: kotlin.String): ScreenModelStore = ScreenModelStore
}
