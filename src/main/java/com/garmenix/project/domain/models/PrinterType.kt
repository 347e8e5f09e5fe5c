/*
 * Lists six printer kinds, including NONE, from which PrinterConfig.type is chosen.
 */
package com.garmenix.project.domain.models

enum class PrinterType {
    NONE,
    BLUETOOTH,
    USB,
    NETWORK,
    PDF,
    SYSTEM,
}
