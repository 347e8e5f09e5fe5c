package com.garmenix.project.data.receipt

import com.garmenix.project.domain.models.ReceiptDomain

/**
 * One place that turns a [ReceiptDomain] into the text a thermal printer
 * prints.
 *
 * Thin wrapper over [ThermalReceiptLayout], laid out for 58mm paper.
 */
internal object ReceiptFormatter {
    /**
     * The same width is passed to both lines and plainText, so wrapping and padding use one paper
     * size.
     */
    private const val PLAIN_TEXT_PAPER_MM = 58

    fun format(receipt: ReceiptDomain): String =
        ThermalReceiptLayout
            .plainText(ThermalReceiptLayout.lines(receipt, PLAIN_TEXT_PAPER_MM), PLAIN_TEXT_PAPER_MM)
}
