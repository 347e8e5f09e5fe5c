/*
 * Whether the picker starts a new order or changes an existing order's customer.
 */
package com.garmenix.project.ui.screens.catalog.customerpicker

enum class CustomerPickerMode {
    START,
    CHANGE,
}
