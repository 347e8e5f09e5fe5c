package com.garmenix.project.ui.screens.profile.storeManagement.logo

// 2 MiB
private const val MAX_LOGO_BYTES = 2097152
