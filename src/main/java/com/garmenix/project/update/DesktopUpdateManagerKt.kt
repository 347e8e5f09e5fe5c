/*
 * Holds only a file-private log tag.
 */
package com.garmenix.project.update

private const val TAG = "DesktopUpdateManager"
