/*
 * Holds a file-private attempt limit of five.
 */
package com.garmenix.project.update

private const val MAX_DOWNLOAD_ATTEMPTS = 5
