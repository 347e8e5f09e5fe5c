/*
 * Returns the shared ScreenModelStore object for any key, and ignores the key itself.
 */
package com.garmenix.project.ui.screens.profile

import cafe.adriel.voyager.core.model.ScreenModelStore

object UserProfileScreenKoinStoreLambda7 : Function1<String, ScreenModelStore> {
    override fun invoke(key: String): ScreenModelStore {
        return ScreenModelStore
    }
}
