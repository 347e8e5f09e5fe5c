/*
 * Clears the onActivate callback of singleInstance once the effect is disposed.
 */
package com.garmenix.project

import androidx.compose.runtime.DisposableEffectResult

private class SingleInstanceDisposable : DisposableEffectResult {
    override fun dispose() {
        singleInstance.onActivate = null
    }
}
