/*
 * Holds a file-private tag constant, visible only within this file.
 */
package com.garmenix.project.ui.screens.orders

private const val TAG = "OrderScreenModel"
