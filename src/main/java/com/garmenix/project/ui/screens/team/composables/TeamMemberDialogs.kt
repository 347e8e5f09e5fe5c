/*
 * Holds the team dialogs for adding a member, editing contact details, changing role and resetting
 * a PIN, along with a shared role picker and a PIN check. Each dialog keeps its form fields in
 * local Compose state, cleans input as it is typed and enables its confirm button only when the
 * fields pass. On confirm, it hands plain values to the caller's callback. The role picker offers
 * only ASSIGNABLE_ROLES, so no dialog here can assign OWNER.
 */
package com.garmenix.project.ui.screens.team.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.authentication.LoginMethod
import com.garmenix.project.domain.models.authentication.PasswordComplexity
import com.garmenix.project.domain.models.authentication.unmetRule
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.displayName
import com.garmenix.project.ui.screens.profile.composables.authenticationManagement.passwordComplexityDescription
import com.garmenix.project.ui.screens.team.NewTeamMember
import com.garmenix.project.ui.screens.team.TeamMember

/** The roles an owner can hand out; ownership moves only through the step-down flow. */
private val ASSIGNABLE_ROLES = DomainPredefinedRole.entries.filter { it != DomainPredefinedRole.OWNER }

/**
 * Draws one FilterChip per assignable role in a single row and highlights the chip equal to
 * selected. It keeps no state. Picking a chip only calls onSelect, and the caller decides what
 * becomes selected.
 */
@Composable
private fun RolePicker(selected: DomainPredefinedRole, onSelect: (DomainPredefinedRole) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        ASSIGNABLE_ROLES.forEach { role ->
            FilterChip(selected = role == selected, onClick = { onSelect(role) }, label = { Text(role.displayName()) })
        }
    }
}

/**
 * Requires exactly four characters, all digits. For example, "0042" passes, while "042" and "12a4"
 * fail.
 */
private fun isPin(value: String) = value.length == 4 && value.all(Char::isDigit)

/** Invite a member: name, contact, role and the sign-in secret the business's login method needs. */
@Composable
fun AddTeamMemberDialog(
    loginMethod: LoginMethod,
    passwordComplexity: PasswordComplexity,
    isSaving: Boolean,
    onDismiss: () -> Unit,
    onAdd: (NewTeamMember) -> Unit,
) {
    // These states are remembered without keys. The form keeps its values while the dialog stays
    // composed and starts empty again only after it leaves composition and returns.
    var firstName by remember { mutableStateOf("") }
    var lastName by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var role by remember { mutableStateOf(DomainPredefinedRole.STAFF) }
    var pin by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // PASSWORD asks only for a password and PIN asks only for a PIN. Any other login method asks
    // for both, since it differs from each of the two.
    val needsPin = loginMethod != LoginMethod.PASSWORD
    val needsPassword = loginMethod != LoginMethod.PIN
    // The business's saved Password Complexity decides what a new member's password needs.
    val unmetRule = passwordComplexity.unmetRule(password)
    // Names must not be blank, and only the secrets the login method needs are checked. For
    // example, with PIN, valid names and pin "123", isPin fails and Add stays disabled, whatever
    // the password field holds. Email and phone are never checked and may be empty.
    val valid = firstName.isNotBlank() && lastName.isNotBlank() &&
        (!needsPin || isPin(pin)) && (!needsPassword || unmetRule == null)
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Add team member") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(firstName, { firstName = it }, label = { Text("First name") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(lastName, { lastName = it }, label = { Text("Last name") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                // Trimming on every keystroke means leading and trailing spaces can never build up
                // in the stored email.
                OutlinedTextField(email, { email = it.trim() }, label = { Text("Email") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                // Only digits are kept, so typing "+1 (555)" stores "1555".
                OutlinedTextField(
                    phone, { phone = it.filter(Char::isDigit) }, label = { Text("Phone") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), modifier = Modifier.fillMaxWidth(),
                )
                RolePicker(role) { role = it }
                if (needsPin) {
                    OutlinedTextField(
                        pin, { if (it.length <= 4) pin = it.filter(Char::isDigit) }, label = { Text("4-digit PIN") }, singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword), modifier = Modifier.fillMaxWidth(),
                    )
                }
                if (needsPassword) {
                    // The red error state and the "Needs …" hint wait until something is typed, so
                    // an empty field is not marked. Add stays disabled, however, for as long as
                    // unmetRule is non-null.
                    OutlinedTextField(
                        password, { password = it }, label = { Text("Password (${passwordComplexityDescription(passwordComplexity)})") }, singleLine = true,
                        isError = password.isNotEmpty() && unmetRule != null,
                        supportingText = unmetRule?.takeIf { password.isNotEmpty() }?.let { { Text("Needs $it") } },
                        visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = valid && !isSaving,
                onClick = {
                    onAdd(
                        NewTeamMember(
                            firstName = firstName.trim(),
                            lastName = lastName.trim(),
                            email = email,
                            phoneDigits = phone,
                            role = role,
                            customRoleName = "",
                            privileges = role.defaultPrivileges,
                            pin = pin,
                            password = password,
                            loginMethod = loginMethod,
                        ),
                    )
                },
            ) { Text(if (isSaving) "Adding…" else "Add") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

/** Edit a member's name and contact details. */
@Composable
fun EditTeamMemberDialog(
    member: TeamMember,
    onDismiss: () -> Unit,
    onSave: (firstName: String, lastName: String, email: String, phoneDigits: String) -> Unit,
) {
    // Keying remember on member reloads the fields when the dialog is shown for a different
    // member. Null names and contacts become empty strings, and the stored phone is reduced to its
    // digits.
    var firstName by remember(member) { mutableStateOf(member.user.firstName.orEmpty()) }
    var lastName by remember(member) { mutableStateOf(member.user.lastName.orEmpty()) }
    var email by remember(member) { mutableStateOf(member.user.email.orEmpty()) }
    var phone by remember(member) { mutableStateOf(member.user.phone.orEmpty().filter(Char::isDigit)) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Edit ${member.user.displayName}") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Save needs both names non-blank and trims them when it sends them. Email and
                // phone are sent as already cleaned while typing.
                OutlinedTextField(firstName, { firstName = it }, label = { Text("First name") }, singleLine = true)
                OutlinedTextField(lastName, { lastName = it }, label = { Text("Last name") }, singleLine = true)
                OutlinedTextField(email, { email = it.trim() }, label = { Text("Email") }, singleLine = true)
                OutlinedTextField(phone, { phone = it.filter(Char::isDigit) }, label = { Text("Phone") }, singleLine = true)
            }
        },
        confirmButton = {
            TextButton(
                enabled = firstName.isNotBlank() && lastName.isNotBlank(),
                onClick = { onSave(firstName.trim(), lastName.trim(), email, phone) },
            ) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

/** Move a member to another predefined role with that role's default access. */
@Composable
fun ChangeTeamMemberRoleDialog(
    member: TeamMember,
    onDismiss: () -> Unit,
    onSave: (DomainPredefinedRole) -> Unit,
) {
    // The picker starts on the member's current role, but falls back to STAFF when the member has
    // no role or is OWNER, because OWNER has no chip. For example, opening this for an owner shows
    // STAFF selected.
    var role by remember(member) { mutableStateOf(member.role?.roleName?.takeIf { it != DomainPredefinedRole.OWNER } ?: DomainPredefinedRole.STAFF) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Change role") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                RolePicker(role) { role = it }
                // The description follows the picked role, so it updates as soon as a different
                // chip is chosen.
                Text(roleDescription(role))
            }
        },
        confirmButton = { TextButton(onClick = { onSave(role) }) { Text("Save") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

/** Set a new 4-digit PIN for a member. */
@Composable
fun ResetMemberPinDialog(
    member: TeamMember,
    onDismiss: () -> Unit,
    onSave: (String) -> Unit,
) {
    // Keyed on member, so the field starts empty for each member. Set PIN is enabled only when
    // isPin accepts the entry.
    var pin by remember(member) { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("New PIN for ${member.user.displayName}") },
        text = {
            OutlinedTextField(
                pin, { if (it.length <= 4) pin = it.filter(Char::isDigit) }, label = { Text("4-digit PIN") }, singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            )
        },
        confirmButton = { TextButton(enabled = isPin(pin), onClick = { onSave(pin) }) { Text("Set PIN") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
