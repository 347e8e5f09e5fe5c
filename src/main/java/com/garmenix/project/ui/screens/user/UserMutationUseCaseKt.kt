/*
 * Holds only a file-private log tag that nothing outside this file can see.
 */
package com.garmenix.project.ui.screens.user

private const val TAG = "UserMutationUseCase"
