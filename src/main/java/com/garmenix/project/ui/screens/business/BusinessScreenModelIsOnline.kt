/*
 * Suspend identity function that returns the given Boolean unchanged.
 */
package com.garmenix.project.ui.screens.business

internal class BusinessScreenModelIsOnline :
    suspend (Boolean) -> Boolean {
    override suspend fun invoke(p1: Boolean): Boolean = p1
}
