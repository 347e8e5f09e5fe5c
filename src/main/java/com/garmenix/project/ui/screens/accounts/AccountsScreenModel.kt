package com.garmenix.project.ui.screens.accounts

/**
 * File-private, so only declarations in this file can see it.
 */
private const val tag = "AccountsScreenModel"
