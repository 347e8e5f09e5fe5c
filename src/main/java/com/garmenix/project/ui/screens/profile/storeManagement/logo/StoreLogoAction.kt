/*
 * Actions the store logo screen model handles: loading logos for the current store and a list of
 * stores, picking or removing a logo, and clearing a pending event.
 */
package com.garmenix.project.ui.screens.profile.storeManagement.logo

import com.garmenix.project.ui.utils.UiAction

sealed interface StoreLogoAction : UiAction {
    data class Load(
        val currentBusinessId: String?,
        val businessIds: List<String>
    ) : StoreLogoAction

    /**
     * PickLogo is a plain class, so two instances are equal only if they are the same object.
     */
    class PickLogo(val bytes: ByteArray, val userId: String) : StoreLogoAction

    data class RemoveLogo(val userId: String) : StoreLogoAction

    data object ConsumeEvent : StoreLogoAction
}
