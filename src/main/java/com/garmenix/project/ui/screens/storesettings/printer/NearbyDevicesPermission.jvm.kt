/*
 * Returns onGranted unchanged, so requesting permission runs the granted callback at once.
 */
package com.garmenix.project.ui.screens.storesettings.printer

import androidx.compose.runtime.Composable

@Composable
internal fun rememberNearbyDevicesPermissionRequest(
    onGranted: () -> Unit,
): () -> Unit = onGranted
