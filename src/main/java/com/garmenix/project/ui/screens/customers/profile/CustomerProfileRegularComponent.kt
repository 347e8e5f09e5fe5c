/*
 * Renders a card with a "Regular customer" heading, a subtitle and a switch for one customer. The
 * subtitle depends on whether the customer is a regular and whether that status came from
 * RegularSource.AUTO. The switch holds no state of its own: it shows customer.isRegular and passes
 * each toggle to onChange.
 */
package com.garmenix.project.ui.screens.customers.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.models.supabase.RegularSource
import com.garmenix.project.ui.screens.expense.form.OraSwitch
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun CustomerProfileRegularComponent(customer: CustomerDomain, onChange: (Boolean) -> Unit) {
    val colors = oraSemanticColors()
    // Keeps the text before the first space, so "Ana Lopez" gives "Ana"; a name with no space is
    // used whole.
    val firstName = customer.fullName.substringBefore(' ')
    // The AUTO case must stay ahead of the plain isRegular case, or auto-detected regulars would
    // get the "You marked" wording.
    val subtitle = when {
        customer.isRegular && customer.regularSource == RegularSource.AUTO ->
            "Ora spotted that $firstName keeps coming back. Turn this off if that's not right."
        customer.isRegular -> "You marked $firstName as a regular."
        else -> "Turn on to mark $firstName as a regular."
    }
    Surface(
        shape = RoundedCornerShape(16.dp),
        color = colors.card,
        border = BorderStroke(1.dp, colors.cardBorder),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // weight(1f) gives the text column the leftover width, so long subtitles wrap while
            // the switch keeps its size at the end of the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(3.dp),
            ) {
                Text("Regular customer", color = colors.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                Text(subtitle, color = colors.muted, fontSize = 12.sp, lineHeight = 16.sp)
            }
            // The caller has to pass back a customer with the new isRegular value for the switch
            // and subtitle to change.
            OraSwitch(
                checked = customer.isRegular,
                label = "Regular customer",
                colors = colors,
                onChange = onChange,
            )
        }
    }
}
