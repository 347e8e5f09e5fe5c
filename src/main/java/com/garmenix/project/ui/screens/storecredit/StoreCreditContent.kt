/*
 * Draws the store-credit screen from a StoreCreditUiState; query text, card expansion, using
 * credit and paying back all go out as StoreCreditAction, while back and export are plain
 * callbacks. A header row and search field sit above a body that shows a spinner until loaded, an
 * empty message when no holders are visible, or a card list. An expanded card whose holder owes
 * credit offers using it on a sale or paying it back in cash. When state.paybackHolder is set, a
 * dialog outside the column edits an amount locally and sends PayBack only for a value in range.
 */
package com.garmenix.project.ui.screens.storecredit

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garmenix.project.common.utils.formatCurrency

/**
 * The store-credit book: who holds credit and how much, searchable; a holder opens to use the
 * credit on a new sale or to pay it back in cash.
 */
@Composable
fun StoreCreditContent(
    state: StoreCreditUiState,
    isDesktop: Boolean,
    onAction: (StoreCreditAction) -> Unit,
    onBack: () -> Unit,
    onExport: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
            Text("Store credit", style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
            // Export follows visibleHolders, so it is disabled whenever the current search leaves
            // no holders.
            TextButton(onClick = onExport, enabled = state.visibleHolders.isNotEmpty()) { Text("Export") }
        }
        OutlinedTextField(
            value = state.query,
            onValueChange = { onAction(StoreCreditAction.SetQuery(it)) },
            label = { Text("Search name, phone or code") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        )
        when {
            // The loading check comes first, so an unloaded state never shows the empty message.
            !state.loaded -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            // The same message shows when a search matches nobody, not only when no credit exists.
            state.visibleHolders.isEmpty() -> Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
                Text("No one holds store credit.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            else -> LazyColumn(
                modifier = Modifier.then(if (isDesktop) Modifier.widthIn(max = 900.dp) else Modifier).fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                items(state.visibleHolders, key = { it.key }) { holder ->
                    val expanded = state.expandedKey == holder.key
                    // The whole card toggles its holder, and only the holder whose key equals
                    // state.expandedKey is expanded, so at most one card is open at a time.
                    Card(modifier = Modifier.fillMaxWidth().clickable { onAction(StoreCreditAction.ToggleHolder(holder.key)) }) {
                        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    // The title falls back from name to phone to the first code,
                                    // then to "Customer".
                                    Text(holder.name ?: holder.phone ?: holder.codes.firstOrNull() ?: "Customer", fontWeight = FontWeight.SemiBold)
                                    // ifBlank { null } drops an empty code list so no stray
                                    // separator appears: phone missing and codes A1 and B2 give
                                    // "A1, B2", and both missing give an empty line.
                                    Text(
                                        text = listOfNotNull(holder.phone, holder.codes.joinToString(", ").ifBlank { null }).joinToString(" · "),
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                }
                                // The "KSh " prefix is added here around formatCurrency's output.
                                Text("KSh ${formatCurrency(holder.balance)}", fontWeight = FontWeight.Bold)
                            }
                            if (holder.pendingUpload) {
                                Text("Waiting to upload", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.tertiary)
                            }
                            // Buttons need both an expanded card and a holder that owes credit;
                            // expanding any other card shows nothing extra.
                            if (expanded && holder.owesCredit) {
                                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    Button(onClick = { onAction(StoreCreditAction.UseCredit(holder.key)) }) { Text("Use on a sale") }
                                    OutlinedButton(onClick = { onAction(StoreCreditAction.OpenPayback(holder.key)) }) { Text("Pay back cash") }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    state.paybackHolder?.let { holder ->
        var amountText by remember(holder.key) { mutableStateOf(formatCurrency(holder.balance).replace(",", "")) }
        // Unparsable text gives null, which disables the confirm button.
        val amount = amountText.toDoubleOrNull()
        AlertDialog(
            onDismissRequest = { onAction(StoreCreditAction.DismissPayback) },
            title = { Text("Pay back store credit") },
            text = {
                OutlinedTextField(
                    value = amountText,
                    onValueChange = { amountText = it },
                    label = { Text("Amount (up to ${formatCurrency(holder.balance)})") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                )
            },
            confirmButton = {
                Button(
                    onClick = { amount?.let { onAction(StoreCreditAction.PayBack(it)) } },
                    enabled = !state.payingBack && amount != null && amount > 0.0 && amount <= holder.balance + 0.009,
                ) { Text("Pay back") }
            },
            dismissButton = { TextButton(onClick = { onAction(StoreCreditAction.DismissPayback) }) { Text("Cancel") } },
        )
    }
}
