/*
 * Draws the referral screen from a ReferralUiState and sends Refresh through onAction, while
 * copying and sharing are done here with the clipboard and the URI handler. A card shows the
 * business's code, with copy and WhatsApp buttons only when a code exists. Below it come an
 * offline note, any load error, a spinner while loading, and, when a summary is present, a totals
 * line and one row per referral. Snackbars for a copied code or a failed share are launched in a
 * coroutine scope tied to this composition.
 */
package com.garmenix.project.ui.screens.profile.referral

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import java.net.URLEncoder

/** Refer a shop: the business's code to copy or send, and the referrals and free days so far. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReferralContent(
    state: ReferralUiState,
    snackbarHostState: SnackbarHostState,
    onAction: (ReferralAction) -> Unit,
    onBackClick: () -> Unit,
) {
    // The suppression silences the deprecation warning on LocalClipboardManager, which is still
    // used for its plain setText call.
    @Suppress("DEPRECATION")
    val clipboard = LocalClipboardManager.current
    val uriHandler = LocalUriHandler.current
    // Showing a snackbar suspends and click handlers are not coroutines, so they launch into this
    // scope, which is cancelled when the composable leaves composition.
    val scope = rememberCoroutineScope()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Refer a shop") },
                navigationIcon = { IconButton(onClick = onBackClick) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") } },
                actions = { TextButton(onClick = { onAction(ReferralAction.Refresh) }) { Text("Refresh") } },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopCenter) {
            LazyColumn(
                modifier = Modifier.widthIn(max = 640.dp).fillMaxWidth().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                item {
                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text("Your code", style = MaterialTheme.typography.labelLarge)
                            // A local val lets the null check below smart-cast it inside the
                            // button lambdas; with no code the card shows a dash and no buttons.
                            val code = state.referralCode
                            Text(code ?: "—", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
                            Text("A shop that signs up with your code gets extra trial days, and you get free days when they pay.")
                            if (code != null) {
                                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    // The clipboard write happens at once; only the confirmation
                                    // snackbar is launched asynchronously.
                                    Button(onClick = {
                                        clipboard.setText(AnnotatedString(code))
                                        scope.launch { showCodeCopiedSnackbar(snackbarHostState, code) }
                                    }) { Text("Copy code") }
                                    // The message is built at click time from current state; a
                                    // blank business name becomes "your shop".
                                    OutlinedButton(onClick = {
                                        val text = "Try Ora for ${state.businessName.ifBlank { "your shop" }}: use my code $code when you sign up."
                                        val opened = runCatching {
                                            // URLEncoder form-encodes the whole message so its
                                            // spaces, colon and code travel as one query value.
                                            uriHandler.openUri("https://wa.me/?text=" + URLEncoder.encode(text, "UTF-8"))
                                        }.isSuccess
                                        if (!opened) scope.launch { showWhatsAppFailedSnackbar(snackbarHostState) }
                                    }) { Text("Send on WhatsApp") }
                                }
                            }
                        }
                    }
                }
                // The offline note and any error can appear together with a summary that is
                // already in state.
                if (state.isOffline) item { Text("You're offline — your referrals will show when you reconnect.") }
                state.loadError?.let { error -> item { Text(error, color = MaterialTheme.colorScheme.error) } }
                // The spinner is added alongside, not instead of, the summary, so old figures stay
                // visible during a refresh.
                if (state.isLoading) {
                    item { Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) { CircularProgressIndicator() } }
                }
                state.summary?.let { summary ->
                    item {
                        // With paidCount 2, pendingFreeDays 14 and shopsToNextBonus 1 this reads
                        // "2 paying shops · 14 free days waiting · 1 more to your next bonus"; the
                        // wording does not change for a count of one.
                        Text(
                            "${summary.paidCount} paying shops · ${summary.pendingFreeDays} free days waiting · " +
                                "${summary.shopsToNextBonus} more to your next bonus",
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    // Rows are keyed by referral id so LazyColumn keeps each row's identity when
                    // the list refreshes.
                    items(summary.referrals, key = { it.id }) { referral ->
                        Row(Modifier.fillMaxWidth()) {
                            Text(referral.referredName, modifier = Modifier.weight(1f))
                            // The enum name is shown in sentence case, so PAID would read "Paid";
                            // Kotlin's lowercase() ignores the device language.
                            Text(referral.status.name.lowercase().replaceFirstChar { it.uppercase() })
                        }
                    }
                }
            }
        }
    }
}
