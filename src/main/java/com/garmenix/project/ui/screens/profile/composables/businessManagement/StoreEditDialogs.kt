package com.garmenix.project.ui.screens.profile.composables.businessManagement

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.MpesaAccountType
import com.garmenix.project.domain.models.supabase.MpesaConfigStatus
import com.garmenix.project.domain.models.supabase.deriveMpesaConfigStatus
import com.garmenix.project.ui.screens.business.BusinessAction
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * Form for another store of the owner: name, type, phone and town, plus an optional referral
 * code that is checked before it is sent along.
 */
@OptIn(ExperimentalUuidApi::class)
@Composable
internal fun AddNewBusinessDialog(
    onDismiss: () -> Unit,
    onSave: (BusinessDomain, String?) -> Unit,
    ownerId: String,
    businessScreenModel: BusinessScreenModel,
) {
    val businessState by businessScreenModel.state.collectAsState()
    val isConnected by koinInject<NetworkMonitor>().isConnected.collectAsState()
    var name by remember { mutableStateOf("") }
    var type by remember { mutableStateOf(BusinessType.SalesStore) }
    var phone by remember { mutableStateOf("") }
    var city by remember { mutableStateOf("") }
    var referralCode by remember { mutableStateOf("") }
    DisposableEffect(businessScreenModel) { ClearReferralCodeOnDispose(businessScreenModel) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("New store", fontWeight = FontWeight.Bold) },
        text = {
            Column(
                Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("Store name") }, singleLine = true)
                StoreTypeChips(type) { type = it }
                OutlinedTextField(phone, { phone = it }, Modifier.fillMaxWidth(), label = { Text("Phone (optional)") }, singleLine = true)
                OutlinedTextField(city, { city = it }, Modifier.fillMaxWidth(), label = { Text("Town (optional)") }, singleLine = true)
                AddBusinessReferralCodeComponent(
                    code = referralCode,
                    check = businessState.referralCodeCheck,
                    isChecking = businessState.isCheckingReferralCode,
                    isConnected = isConnected,
                    onCodeChange = {
                        referralCode = it
                        businessScreenModel.onAction(BusinessAction.ClearReferralCodeCheck)
                    },
                    onCheck = { businessScreenModel.onAction(BusinessAction.CheckReferralCode(referralCode.trim())) },
                )
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    onSave(
                        BusinessDomain(
                            businessId = Uuid.random().toString(),
                            name = name.trim(),
                            ownerId = ownerId,
                            businessType = type,
                            contactPhone = phone.trim().ifBlank { null },
                            addressCity = city.trim().ifBlank { null },
                        ),
                        referralCode.trim().ifBlank { null },
                    )
                },
                enabled = name.isNotBlank() && !businessState.isLoading,
            ) { Text("Create store") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

/**
 * Edits the store's details and its M-Pesa setup. Credentials go through their own call and are
 * never kept on the store; go-live is offered while M-Pesa waits for activation.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun EditBusinessBottomSheet(
    business: BusinessDomain,
    onDismiss: () -> Unit,
    onSave: (BusinessDomain) -> Unit,
    onSaveMpesaCredentials: suspend (String, String?, String?, String?) -> Result<Unit>,
    onRequestMpesaGoLive: suspend (String) -> Result<Unit>,
    canEditMpesaFields: Boolean,
) {
    val scope = rememberCoroutineScope()
    var name by remember(business) { mutableStateOf(business.name) }
    var phone by remember(business) { mutableStateOf(business.contactPhone.orEmpty()) }
    var email by remember(business) { mutableStateOf(business.contactEmail.orEmpty()) }
    var street by remember(business) { mutableStateOf(business.addressStreet.orEmpty()) }
    var city by remember(business) { mutableStateOf(business.addressCity.orEmpty()) }
    var mpesaEnabled by remember(business) { mutableStateOf(business.mpesaEnabled) }
    var accountType by remember(business) { mutableStateOf(business.mpesaAccountType) }
    var shortCode by remember(business) { mutableStateOf(business.mpesaShortCode.orEmpty()) }
    var passkey by remember { mutableStateOf("") }
    var consumerKey by remember { mutableStateOf("") }
    var consumerSecret by remember { mutableStateOf("") }
    var saving by remember { mutableStateOf(false) }
    var credentialsError by remember { mutableStateOf<String?>(null) }
    val isRequestingGoLive = remember { mutableStateOf(false) }
    val goLiveRequestError = remember { mutableStateOf<String?>(null) }
    val goLiveRequestSent = remember { mutableStateOf(false) }

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text("Edit store", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("Store name") }, singleLine = true)
            OutlinedTextField(phone, { phone = it }, Modifier.fillMaxWidth(), label = { Text("Phone") }, singleLine = true)
            OutlinedTextField(email, { email = it }, Modifier.fillMaxWidth(), label = { Text("Invoice email") }, singleLine = true)
            OutlinedTextField(street, { street = it }, Modifier.fillMaxWidth(), label = { Text("Street") }, singleLine = true)
            OutlinedTextField(city, { city = it }, Modifier.fillMaxWidth(), label = { Text("Town") }, singleLine = true)

            Text("M-Pesa", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Accept M-Pesa", Modifier.weight(1f))
                Switch(mpesaEnabled, { mpesaEnabled = it }, enabled = canEditMpesaFields)
            }
            if (mpesaEnabled) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    listOf(MpesaAccountType.TILL to "Till", MpesaAccountType.PAYBILL to "Paybill").forEach { (option, label) ->
                        FilterChip(
                            selected = accountType == option,
                            onClick = { accountType = option },
                            label = { Text(label) },
                            enabled = canEditMpesaFields,
                        )
                    }
                }
                OutlinedTextField(
                    shortCode, { shortCode = it }, Modifier.fillMaxWidth(),
                    enabled = canEditMpesaFields, label = { Text("Short code") }, singleLine = true,
                )
                if (canEditMpesaFields) {
                    OutlinedTextField(passkey, { passkey = it }, Modifier.fillMaxWidth(), label = { Text("Passkey (optional)") }, singleLine = true)
                    OutlinedTextField(consumerKey, { consumerKey = it }, Modifier.fillMaxWidth(), label = { Text("Consumer key (optional)") }, singleLine = true)
                    OutlinedTextField(consumerSecret, { consumerSecret = it }, Modifier.fillMaxWidth(), label = { Text("Consumer secret (optional)") }, singleLine = true)
                }
                if (business.mpesaConfigStatus == MpesaConfigStatus.PENDING_VERIFICATION) {
                    when {
                        goLiveRequestSent.value -> Text("Activation requested", color = MaterialTheme.colorScheme.primary)
                        else -> TextButton(
                            onClick = {
                                scope.launch {
                                    requestGoLive(onRequestMpesaGoLive, business, isRequestingGoLive, goLiveRequestError, goLiveRequestSent)
                                }
                            },
                            enabled = !isRequestingGoLive.value,
                        ) { Text("Request activation") }
                    }
                    goLiveRequestError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }
            }
            credentialsError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = onDismiss) { Text("Cancel") }
                Button(
                    enabled = name.isNotBlank() && !saving,
                    onClick = {
                        scope.launch {
                            saving = true
                            credentialsError = null
                            // Credentials go first and only when at least one was typed in, since
                            // saving the store closes this sheet.
                            if (canEditMpesaFields && listOf(passkey, consumerKey, consumerSecret).any { it.isNotBlank() }) {
                                onSaveMpesaCredentials(
                                    business.businessId,
                                    passkey.trim().ifBlank { null },
                                    consumerKey.trim().ifBlank { null },
                                    consumerSecret.trim().ifBlank { null },
                                ).onFailure { credentialsError = "Couldn't save the M-Pesa credentials." }
                            }
                            saving = false
                            if (credentialsError != null) return@launch
                            val code = shortCode.trim().ifBlank { null }
                            val type = if (mpesaEnabled) accountType else MpesaAccountType.NONE
                            val changed = code != business.mpesaShortCode || type != business.mpesaAccountType
                            onSave(
                                business.copy(
                                    name = name.trim(),
                                    contactPhone = phone.trim().ifBlank { null },
                                    contactEmail = email.trim().ifBlank { null },
                                    addressStreet = street.trim().ifBlank { null },
                                    addressCity = city.trim().ifBlank { null },
                                    mpesaEnabled = mpesaEnabled,
                                    mpesaAccountType = type,
                                    mpesaShortCode = code,
                                    mpesaConfigStatus = deriveMpesaConfigStatus(
                                        mpesaEnabled, code, type, business.mpesaConfigStatus, changed,
                                    ),
                                ),
                            )
                        }
                    },
                ) { Text("Save") }
            }
        }
    }
}

@Composable
private fun StoreTypeChips(selected: BusinessType, onSelect: (BusinessType) -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        listOf(BusinessType.SalesStore, BusinessType.RestaurantStore, BusinessType.Pharmacy, BusinessType.Supermarket)
            .forEach { type ->
                FilterChip(selected = selected == type, onClick = { onSelect(type) }, label = { Text(storeTypeLabel(type)) })
            }
    }
}
