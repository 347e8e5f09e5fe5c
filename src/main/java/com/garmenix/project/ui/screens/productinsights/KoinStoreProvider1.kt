/*
 * Returns Voyager's single ScreenModelStore whatever string key is passed.
 */
package com.garmenix.project.ui.screens.productinsights

import cafe.adriel.voyager.core.model.ScreenModelStore

private val KoinStoreProvider1 =
  { _: String -> ScreenModelStore }
