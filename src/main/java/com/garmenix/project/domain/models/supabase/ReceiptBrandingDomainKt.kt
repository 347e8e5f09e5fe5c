@file:JvmName("ReceiptBrandingDomainKt")

package com.garmenix.project.domain.models.supabase

/** The baked-in default receipt footer. */
const val DEFAULT_RECEIPT_FOOTER = "Thank you for your business!"
