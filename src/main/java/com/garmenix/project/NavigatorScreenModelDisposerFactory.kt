/*
 * Maps every key to the shared NavigatorScreenModelDisposer object; the key passed in is never
 * read.
 */
package com.garmenix.project

import cafe.adriel.voyager.core.model.NavigatorScreenModelDisposer

private object NavigatorScreenModelDisposerFactory : (String) -> NavigatorScreenModelDisposer {
    override fun invoke(key: String): NavigatorScreenModelDisposer = NavigatorScreenModelDisposer
}
