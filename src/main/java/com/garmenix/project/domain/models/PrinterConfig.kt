/*
 * Serializable printer settings where only the type is required and paper width defaults to 80 mm.
 */
package com.garmenix.project.domain.models

import kotlinx.serialization.Serializable

@Serializable
data class PrinterConfig(
    val type: PrinterType,
    val name: String? = null,
    val address: String? = null,
    val paperWidthMm: Int = 80,
    val outputPath: String? = null,
    val port: Int? = null,
)
