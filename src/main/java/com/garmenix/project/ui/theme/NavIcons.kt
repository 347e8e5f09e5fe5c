package com.garmenix.project.ui.theme

/**
 * Contenedores de iconografÃ­a reutilizable para la navegaciÃ³n.
 */
object NavIcons
