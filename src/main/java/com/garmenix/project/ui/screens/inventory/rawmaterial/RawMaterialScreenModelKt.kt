/*
 * Declares a log tag that is private to this file.
 */
package com.garmenix.project.ui.screens.inventory.rawmaterial

private const val TAG = "RawMaterialScreenModel"
