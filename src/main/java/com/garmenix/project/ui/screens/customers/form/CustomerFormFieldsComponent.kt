/*
 * Renders a stateless customer editing form. Every field reads from the passed-in CustomerForm and
 * reports each edit by calling onFormChange with a new form, so the caller owns the state and must
 * pass the updated form back before an edit shows on screen. A type switch at the top decides
 * whether company fields with a contact person or a single name field appear. A notice appears
 * while form.typeChanged is set. The text fields hand focus downward through the keyboard's Next
 * key and end at email, whose Done key calls onDone.
 */
package com.garmenix.project.ui.screens.customers.form

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.domain.models.supabase.CustomerType
import com.garmenix.project.ui.screens.composables.common.KenyanPhoneField
import com.garmenix.project.ui.screens.composables.common.OraTextField
import com.garmenix.project.ui.screens.composables.common.SegmentedTabStrip
import com.garmenix.project.ui.theme.oraSemanticColors

/**
 * The customer form body (person or company, contact details, optional regular flag).
 */
@Composable
fun CustomerFormFieldsComponent(
    form: CustomerForm,
    onFormChange: (CustomerForm) -> Unit,
    onDone: () -> Unit,
    showRegular: Boolean = true,
) {
    val colors = oraSemanticColors()
    val focus = LocalFocusManager.current
    // One shared action moves focus to the next field below when Next is pressed. Every text field
    // except email reuses it, so the on-screen order of the fields is the order focus follows.
    val next = KeyboardActions(onNext = { focus.moveFocus(FocusDirection.Down) })

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The tabs come straight from CustomerType.entries, so a new enum constant adds a tab, and
        // any constant other than COMPANY is labelled "Person". Selecting a tab goes through
        // form.withType rather than copy, so whatever that method changes on a type switch happens
        // here.
        SegmentedTabStrip(
            options = CustomerType.entries,
            selected = form.type,
            label = { if (it == CustomerType.COMPANY) "Company" else "Person" },
            onSelect = { onFormChange(form.withType(it)) },
            fontSize = 14.sp,
        )

        // The wording depends on isCompany, which is the type being switched to, not the one left
        // behind.
        if (form.typeChanged) {
            Text(
                text = if (form.isCompany) {
                    "Changing to a company. Their orders, regular order and store credit stay with them."
                } else {
                    "Changing to a person. Their orders stay with them, and the company name is kept if you switch back."
                },
                color = colors.text,
                fontSize = 13.sp,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colors.accentContainer, RoundedCornerShape(10.dp))
                    .padding(10.dp),
            )
        }

        // A company shows a company name plus the contact person's first and last name, while a
        // person shows only name. This composable does not clear the fields of the hidden branch,
        // so their values stay in the form.
        if (form.isCompany) {
            OraTextField(
                value = form.companyName,
                onValueChange = { onFormChange(form.copy(companyName = it)) },
                label = "Company name",
                capitalization = KeyboardCapitalization.Words,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                keyboardActions = next,
            )
            Text(
                text = "Contact person",
                color = colors.muted,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // Each field has weight(1f), so the two names split the row width evenly.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                OraTextField(
                    value = form.firstName,
                    onValueChange = { onFormChange(form.copy(firstName = it)) },
                    label = "First name",
                    modifier = Modifier.weight(1f),
                    capitalization = KeyboardCapitalization.Words,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    keyboardActions = next,
                )
                OraTextField(
                    value = form.lastName,
                    onValueChange = { onFormChange(form.copy(lastName = it)) },
                    label = "Last name (optional)",
                    modifier = Modifier.weight(1f),
                    capitalization = KeyboardCapitalization.Words,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    keyboardActions = next,
                )
            }
        } else {
            OraTextField(
                value = form.name,
                onValueChange = { onFormChange(form.copy(name = it)) },
                label = "Name",
                capitalization = KeyboardCapitalization.Words,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                keyboardActions = next,
            )
        }

        // The phone field takes onImeAction instead of KeyboardActions but also moves focus down,
        // so the chain carries on into email.
        KenyanPhoneField(
            value = form.phone,
            onValueChange = { onFormChange(form.copy(phone = it)) },
            compact = true,
            onImeAction = { focus.moveFocus(FocusDirection.Down) },
        )

        // Email is the last field: its Done key calls onDone instead of moving focus, so the
        // caller decides what finishing the form from the keyboard does.
        OraTextField(
            value = form.email,
            onValueChange = { onFormChange(form.copy(email = it)) },
            label = "Email (optional)",
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { onDone() }),
        )

        // When showRegular is false the markRegular value in form is left as it is and can't be
        // edited here.
        if (showRegular) {
            // The whole row is clickable, so tapping the label toggles the flag by negating the
            // markRegular value captured in this composition.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onFormChange(form.copy(markRegular = !form.markRegular)) },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The checkbox has its own handler that stores the checked value it reports, so a
                // tap on the box itself sets the flag directly.
                Checkbox(
                    checked = form.markRegular,
                    onCheckedChange = { onFormChange(form.copy(markRegular = it)) },
                )
                Column(verticalArrangement = Arrangement.Top) {
                    Text("Mark as regular", color = colors.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    Text("You can change this any time", color = colors.muted, fontSize = 12.sp)
                }
            }
        }
    }
}
