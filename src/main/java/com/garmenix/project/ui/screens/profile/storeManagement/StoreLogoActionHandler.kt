/*
 * Exposes a store logo screen model's onAction as a plain function that callers can pass actions
 * to.
 */
package com.garmenix.project.ui.screens.profile.storeManagement

import com.garmenix.project.ui.screens.profile.storeManagement.logo.StoreLogoAction
import com.garmenix.project.ui.screens.profile.storeManagement.logo.StoreLogoScreenModel

fun StoreLogoScreenModel.storeLogoActionHandler(): (StoreLogoAction) -> Unit = ::onAction
