/*
 * Maps any string key to the single shared ScreenModelStore object; the key is ignored.
 */
package com.garmenix.project.ui.screens.customers.profile

import cafe.adriel.voyager.core.model.ScreenModelStore

private object CustomerProfileScreenContentKoinStore9 : (String) -> ScreenModelStore {
  override fun invoke(it: String) = ScreenModelStore
}
