package com.garmenix.project.ui.screens.storesettings.receipts

/** The surface a logo can be shown on. */
enum class LogoPlacement { RECEIPTS, INVOICES, EMAILS }
