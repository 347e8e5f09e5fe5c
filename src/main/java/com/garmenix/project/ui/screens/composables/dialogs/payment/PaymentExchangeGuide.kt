/*
 * Renders a full-width rounded card for the exchange step. It computes whether the exchange is
 * over the limit for the given total once, then uses that flag for the container colour, the icon
 * tint and the body text colour. The title and body text come from extension functions on
 * PaymentExchangeUi, so this composable only handles layout and colour.
 */
package com.garmenix.project.ui.screens.composables.dialogs.payment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.ui.screens.composables.dialogs.payment.models.PaymentExchangeUi
import com.garmenix.project.ui.screens.composables.dialogs.payment.utils.ExchangeStep
import com.garmenix.project.ui.screens.composables.dialogs.payment.utils.guidance
import com.garmenix.project.ui.screens.composables.dialogs.payment.utils.guidanceTitle
import com.garmenix.project.ui.screens.composables.dialogs.payment.utils.step
import com.garmenix.project.ui.theme.OraSemanticColors

/**
 * The guide shown while the cashier works out the exchange: a title from [guidanceTitle] and the
 * text from [guidance], drawn in the negative colours when the exchange is over the limit.
 */
@Composable
internal fun PaymentExchangeGuide(
    exchange: PaymentExchangeUi,
    total: Int,
    colors: OraSemanticColors,
) {
    // The same total is passed to step here and to guidance below, so the colour and the text
    // describe the same state. Every step other than OVER_LIMIT keeps the accent colours.
    val blocked = exchange.step(total) == ExchangeStep.OVER_LIMIT
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = if (blocked) colors.negativeContainer else colors.accentContainer,
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The content description is null, so accessibility services skip the icon and read
            // only the title and guidance text.
            Icon(
                imageVector = Icons.Default.SwapHoriz,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = if (blocked) colors.negative else colors.accent,
            )
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The title does not depend on total and always uses the plain text colour. Only
                // the container, the icon and the body turn negative when blocked.
                Text(
                    text = exchange.guidanceTitle(),
                    color = colors.text,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // The body is the only text recoloured when blocked, so the over-limit warning
                // stands out below the unchanged title.
                Text(
                    text = exchange.guidance(total),
                    color = if (blocked) colors.negative else colors.text,
                    fontSize = 13.sp,
                    lineHeight = 18.sp,
                )
            }
        }
    }
}
