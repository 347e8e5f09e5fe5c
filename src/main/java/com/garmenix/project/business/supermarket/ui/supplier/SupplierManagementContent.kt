package com.garmenix.project.business.supermarket.ui.supplier

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.business.supermarket.domain.SupplierDomain

/** The supplier list with add, edit and delete actions. */
@Composable
fun SupplierManagementContent(
    suppliers: List<SupplierDomain>,
    onAddSupplier: () -> Unit,
    onEditSupplier: (SupplierDomain) -> Unit,
    onDeleteSupplier: (SupplierDomain) -> Unit,
    onSupplierClick: (SupplierDomain) -> Unit,
    onBackClick: () -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Suppliers") },
                navigationIcon = {
                    IconButton(onClick = onBackClick) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                },
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = onAddSupplier) { Icon(Icons.Filled.Add, contentDescription = "Add supplier") }
        },
    ) { padding ->
        if (suppliers.isEmpty()) {
            Text("No suppliers yet", modifier = Modifier.padding(padding).padding(24.dp))
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize().padding(padding)) {
                items(suppliers, key = { it.id }) { supplier ->
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { onSupplierClick(supplier) }.padding(16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(supplier.name, style = MaterialTheme.typography.titleMedium)
                            val detail = listOf(supplier.contactPerson, supplier.phone).filter { it.isNotBlank() }.joinToString(" · ")
                            if (detail.isNotBlank()) Text(detail, style = MaterialTheme.typography.bodySmall)
                        }
                        IconButton(onClick = { onEditSupplier(supplier) }) { Icon(Icons.Filled.Edit, contentDescription = "Edit") }
                        IconButton(onClick = { onDeleteSupplier(supplier) }) { Icon(Icons.Filled.Delete, contentDescription = "Delete") }
                    }
                }
            }
        }
    }
}

/** Adds a supplier when [supplier] is null, otherwise edits it; a name is required to save. */
@Composable
fun AddEditSupplierDialog(
    supplier: SupplierDomain?,
    businessId: String,
    onDismiss: () -> Unit,
    onSave: (SupplierDomain) -> Unit,
) {
    var name by remember(supplier) { mutableStateOf(supplier?.name.orEmpty()) }
    var contactPerson by remember(supplier) { mutableStateOf(supplier?.contactPerson.orEmpty()) }
    var phone by remember(supplier) { mutableStateOf(supplier?.phone.orEmpty()) }
    var email by remember(supplier) { mutableStateOf(supplier?.email.orEmpty()) }
    var address by remember(supplier) { mutableStateOf(supplier?.address.orEmpty()) }
    var taxId by remember(supplier) { mutableStateOf(supplier?.taxId.orEmpty()) }
    var paymentTerms by remember(supplier) { mutableStateOf((supplier?.paymentTerms ?: 30).toString()) }
    var notes by remember(supplier) { mutableStateOf(supplier?.notes.orEmpty()) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (supplier == null) "Add supplier" else "Edit supplier") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(name, { name = it }, label = { Text("Name") }, singleLine = true)
                OutlinedTextField(contactPerson, { contactPerson = it }, label = { Text("Contact person") }, singleLine = true)
                OutlinedTextField(phone, { phone = it }, label = { Text("Phone") }, singleLine = true)
                OutlinedTextField(email, { email = it }, label = { Text("Email") }, singleLine = true)
                OutlinedTextField(address, { address = it }, label = { Text("Address") })
                OutlinedTextField(taxId, { taxId = it }, label = { Text("Tax ID") }, singleLine = true)
                OutlinedTextField(paymentTerms, { paymentTerms = it.filter(Char::isDigit) }, label = { Text("Payment terms (days)") }, singleLine = true)
                OutlinedTextField(notes, { notes = it }, label = { Text("Notes") })
            }
        },
        confirmButton = {
            TextButton(
                enabled = name.isNotBlank(),
                onClick = {
                    val base = supplier ?: SupplierDomain(businessId = businessId)
                    onSave(
                        base.copy(
                            name = name.trim(),
                            contactPerson = contactPerson.trim(),
                            phone = phone.trim(),
                            email = email.trim(),
                            address = address.trim(),
                            taxId = taxId.trim(),
                            paymentTerms = paymentTerms.toIntOrNull() ?: base.paymentTerms,
                            notes = notes.trim(),
                        ),
                    )
                },
            ) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
