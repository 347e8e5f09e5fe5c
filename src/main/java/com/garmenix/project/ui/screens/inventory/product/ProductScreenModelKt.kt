/*
 * Declares a file-private log tag string for the product screen model.
 */
package com.garmenix.project.ui.screens.inventory.product

private const val TAG = "ProductScreenModel"
