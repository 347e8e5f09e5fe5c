package com.garmenix.project.ui.screens.storesettings.receipts

import java.util.Arrays

/**
 * 2 MiB: 2 * 1024 * 1024 = 2,097,152 bytes.
 */
private const val MAX_LOGO_BYTES = 2 * 1024 * 1024

/** Compares array contents when both are present, otherwise checks that both are null. */
internal fun ByteArray?.contentEqualsOrBothNull(other: ByteArray?): Boolean =
    if (this != null && other != null) Arrays.equals(this, other) else this === other
