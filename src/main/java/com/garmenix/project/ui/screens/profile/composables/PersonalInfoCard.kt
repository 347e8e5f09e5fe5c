/*
 * Shows one user's profile as a card that switches between a read-only view and an editable form.
 * The card keeps no state of its own. Each edit builds a copy of profileData with one field
 * changed and passes it to onProfileChange, so the caller must pass the updated value back in as
 * profileData before the change appears. isEditing chooses between the Edit button and the
 * Save/Cancel pair, and it also turns the text fields on or off. isConnected gates both the Save
 * button and the keyboard actions that save. The email and phone rows appear only when those
 * fields are non-null, and the role name is looked up in the roles cache held by userState.
 */
package com.garmenix.project.ui.screens.profile.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Work
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.utils.kenyanMobileLocalDigits
import com.garmenix.project.domain.utils.toKenyanMobileE164
import com.garmenix.project.ui.screens.composables.common.KenyanPhoneField
import com.garmenix.project.ui.screens.composables.common.phoneLabel
import com.garmenix.project.ui.screens.user.UserUiState
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * onEditToggle is only ever called with true in this card, so leaving edit mode is not handled
 * here. onSave and onCancel carry no data, so the caller has to hold the latest profile it
 * received through onProfileChange.
 */
@Composable
fun PersonalInfoCard(
    profileData: UserDomain,
    isEditing: Boolean,
    onProfileChange: (UserDomain) -> Unit,
    onEditToggle: (Boolean) -> Unit,
    isConnected: Boolean,
    onSave: () -> Unit,
    onCancel: () -> Unit,
    userState: UserUiState
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(
            modifier = Modifier.padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Header
            Text(
                "Personal Information",
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onSurface
            )

            // Edit Controls
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.End
            ) {
                // Outside edit mode only the Edit button is shown. Inside edit mode it is replaced
                // by Save and Cancel, so both sets of controls are never visible at once.
                if (!isEditing) {
                    Button(
                        onClick = { onEditToggle(true) },
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.primary
                        )
                    ) {
                        // The icon has no content description because the text label next to it
                        // already names the action.
                        Icon(Icons.Filled.Edit, null, Modifier.size(16.dp))
                        Spacer(Modifier.width(8.dp))
                        Text("Edit Profile", fontWeight = FontWeight.SemiBold)
                    }
                } else {
                    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Save is disabled while offline. The keyboard actions below check the
                        // same isConnected flag, so neither path can call onSave without a
                        // connection.
                        Button(
                            onClick = { onSave() },
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF22C55E)),
                            enabled = isConnected
                        ) {
                            Icon(Icons.Filled.Save, null, Modifier.size(16.dp))
                            Spacer(Modifier.width(8.dp))
                            Text("Save", fontWeight = FontWeight.SemiBold)
                        }
                        // Cancel only forwards the click. Nothing is reverted here, so restoring
                        // the original profile data is up to the caller.
                        OutlinedButton(
                            onClick = onCancel
                        ) {
                            Icon(Icons.Filled.Close, null, Modifier.size(16.dp))
                            Spacer(Modifier.width(8.dp))
                            Text("Cancel", fontWeight = FontWeight.SemiBold)
                        }
                    }
                }
            }

            // Profile Form Grid
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Name Row
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // A null firstName is shown as an empty field. The first keystroke, for
                    // example "A", stores the non-null string "A" through a copy of profileData.
                    FormField(
                        label = "First Name",
                        value = profileData.firstName ?: "",
                        onValueChange = { onProfileChange(profileData.copy(firstName = it)) },
                        icon = Icons.Filled.Person,
                        enabled = isEditing,
                        modifier = Modifier.weight(1f)
                    )
                    // The IME action is Done only when neither email nor phone is present, which
                    // means no row follows this one. Otherwise it is Next. The onImeAction
                    // callback saves only when connected.
                    FormField(
                        label = "Last Name",
                        value = profileData.lastName ?: "",
                        onValueChange = { onProfileChange(profileData.copy(lastName = it)) },
                        icon = Icons.Filled.Person,
                        enabled = isEditing,
                        keyboardImeAction = if (profileData.email == null && profileData.phone == null) {
                            ImeAction.Done
                        } else {
                            ImeAction.Next
                        },
                        onImeAction = { if (isConnected) onSave() },
                        modifier = Modifier.weight(1f)
                    )
                }

                // Email Row
                profileData.email?.let { email ->
                    FormField(
                        label = "Email",
                        value = email,
                        onValueChange = { onProfileChange(profileData.copy(email = it)) },
                        icon = Icons.Filled.Email,
                        enabled = isEditing,
                        keyboardType = KeyboardType.Email,
                        keyboardImeAction = if (profileData.phone != null) {
                            // Next is used because a phone row follows the email row. When phone
                            // is null, email is the last field and its action becomes Done.
                            ImeAction.Next
                        } else {
                            ImeAction.Done
                        },
                        onImeAction = { if (isConnected) onSave() }
                    )
                }

                // Phone Row
                profileData.phone?.let { phone ->
                    if (isEditing) {
                        // In edit mode the number is shown as local digits. Each change is
                        // converted back with toKenyanMobileE164. When that returns null, for
                        // example while the number is only partly typed, the raw local text is
                        // stored as the phone value, so the stored value is not always in E.164
                        // form.
                        KenyanPhoneField(
                            value = kenyanMobileLocalDigits(phone),
                            onValueChange = { local ->
                                val e164 = local.toKenyanMobileE164() ?: local
                                onProfileChange(profileData.copy(phone = e164))
                            },
                            imeAction = ImeAction.Done,
                            onImeAction = { if (isConnected) onSave() },
                        )
                    } else {
                        // In view mode the phone is shown formatted by phoneLabel, or raw when
                        // phoneLabel returns null. The field is disabled, so the empty
                        // onValueChange is never relied on.
                        FormField(
                            label = "Phone",
                            value = phoneLabel(phone) ?: phone,
                            onValueChange = {},
                            icon = Icons.Filled.Phone,
                            enabled = false,
                        )
                    }
                }

                // Role/Date Row
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The role comes from rolesCache keyed by roleId. If there is no cache entry
                    // or its roleName is null, the Role field is skipped. Join Date is then the
                    // only weighted child, so it takes the full row width instead of half.
                    val profileRole: DomainPredefinedRole? =
                        userState.rolesCache[profileData.roleId]?.roleName
                    profileRole?.let {
                        FormField(
                            label = "Role",
                            value = it.name,
                            onValueChange = {},
                            icon = Icons.Filled.Work,
                            enabled = false,
                            readOnly = true,
                            modifier = Modifier.weight(1f)
                        )
                    }
                    // createdAt is converted to the device's current time zone and only the date
                    // part is kept, printed by LocalDate.toString as year-month-day. An instant
                    // near midnight UTC can therefore show a different day on devices in different
                    // zones. A null createdAt shows an empty field.
                    FormField(
                        label = "Join Date",
                        value = profileData.createdAt?.toLocalDateTime(TimeZone.currentSystemDefault())
                            ?.date?.toString() ?: "",
                        onValueChange = {},
                        icon = Icons.Filled.DateRange,
                        enabled = false,
                        readOnly = true,
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }
    }
}
