/*
 * Lists the four kinds of sheet the movements screen names.
 */
package com.garmenix.project.ui.screens.movements

internal enum class MovementsSheetKind { COUNT, MOVE, WRITE_OFF, CHECK_MPESA }
