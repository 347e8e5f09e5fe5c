package com.garmenix.project.ui.screens.customers.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** WhatsApp's brand green, used to tint its contact button. */
val WhatsAppGreen: Color = Color(0xFF25D366)

/** Plain stand-in for the WhatsApp mark: a chat bubble. */
val WhatsAppIcon: ImageVector = Icons.AutoMirrored.Filled.Chat
