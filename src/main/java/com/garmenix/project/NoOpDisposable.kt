/*
 * A DisposableEffectResult whose dispose does nothing, for effects that need no cleanup.
 */
package com.garmenix.project

import androidx.compose.runtime.DisposableEffectResult

private class NoOpDisposable : DisposableEffectResult {
    override fun dispose() {
    }
}
