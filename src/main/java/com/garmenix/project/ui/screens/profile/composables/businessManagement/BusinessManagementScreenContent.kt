/*
 * Renders the store-management screen, where the user lists, filters, searches, edits, adds and
 * switches between the businesses on their account. BusinessManagementScreenContent measures the
 * width, and StoresScaffold keeps the local search and filter state, derives the visible store
 * list and routes snackbars. It also opens the add, edit and switch dialogs. The body composables
 * draw one of three layouts: a single-store overview, a table with a side panel on wide screens,
 * or cards with a bottom sheet on narrow ones. Every state-changing action passes through the
 * protect lambda, so a user who can manage the business must clear the PIN gate first. The PIN
 * prompt itself is drawn by PinProtectedActionHost at the end of StoresScaffold.
 */
package com.garmenix.project.ui.screens.profile.composables.businessManagement

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.garmenix.project.domain.models.supabase.AccessAction
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.ui.screens.authentication.AuthenticationScreenModel
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.business.BusinessAction
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.composables.common.BackButton
import com.garmenix.project.ui.screens.composables.common.CollapsibleSearchBarComponent
import com.garmenix.project.ui.screens.composables.common.OraConfirmDialog
import com.garmenix.project.ui.screens.composables.common.OraSnackbarHost
import com.garmenix.project.ui.screens.composables.common.PinProtectedActionHost
import com.garmenix.project.ui.screens.composables.common.PinProtectedActionState
import com.garmenix.project.ui.screens.composables.common.camera.ImageSourceLauncher
import com.garmenix.project.ui.screens.composables.common.camera.PickedImage
import com.garmenix.project.ui.screens.composables.common.camera.rememberImageSourceLauncher
import com.garmenix.project.ui.screens.composables.common.rememberPinProtectedActionState
import com.garmenix.project.ui.screens.orders.OrderAction
import com.garmenix.project.ui.screens.orders.OrderScreenModel
import com.garmenix.project.ui.screens.profile.UserManagementScreen
import com.garmenix.project.ui.screens.profile.storeManagement.logo.StoreLogoAction
import com.garmenix.project.ui.screens.profile.storeManagement.logo.StoreLogoEvent
import com.garmenix.project.ui.screens.profile.storeManagement.logo.StoreLogoUiState
import com.garmenix.project.ui.screens.profile.storeManagement.models.BusinessCardData
import com.garmenix.project.ui.screens.storesettings.StoreSettingsScreen
import com.garmenix.project.ui.screens.user.UserAction
import com.garmenix.project.ui.screens.user.UserScreenModel
import com.garmenix.project.ui.screens.user.UserUiState
import com.garmenix.project.ui.theme.OraSemanticColors
import com.garmenix.project.ui.theme.oraSemanticColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/** Entry point for the stores screen: sizes the stores scaffold to the width the screen gets. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BusinessManagementScreenContent(
    businessScreenModel: BusinessScreenModel,
    businessState: BusinessUiState,
    navigator: Navigator,
    userState: UserUiState,
    businessDataMap: Map<String, BusinessCardData>,
    userScreenModel: UserScreenModel,
    authState: AuthenticationUiState,
    orderScreenModel: OrderScreenModel,
    storeLogoState: StoreLogoUiState,
    createStoreLogoFunction: (StoreLogoAction) -> Unit,
    canAddBusiness: Boolean,
    onSubscribe: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Wide screens cap the store list bar at 560dp so it never stretches full width.
    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        // At 840dp and wider the layout switches to wide mode, which changes the top bar and moves
        // the search into the filter bar.
        val isWide = maxWidth >= 840.dp
        // barWidth is a plain dp number that only sizes the in-bar search field, which subtracts
        // 32dp from it. A 400dp phone gets 400f and a 368dp field. A wide layout fixes the value
        // at 560f, giving 528dp, although the in-bar search is never shown when the layout is
        // wide.
        val barWidth = if (isWide) 560f else maxWidth.value
    // isWide and barWidth are both derived from this BoxWithConstraints' maxWidth, so rotating or
    // resizing recomposes StoresScaffold with new values while its remembered search and filter
    // state persists.
    StoresScaffold(
        businessScreenModel = businessScreenModel,
        businessState = businessState,
        navigator = navigator,
        userState = userState,
        businessDataMap = businessDataMap,
        userScreenModel = userScreenModel,
        authState = authState,
        orderScreenModel = orderScreenModel,
        storeLogo = storeLogoState,
        onStoreLogoAction = createStoreLogoFunction,
        canAddBusiness = canAddBusiness,
        onBusinessLimitReached = onSubscribe,
        isWide = isWide,
        barWidth = barWidth,
    )
    }
}
/**
 * Centred empty-state prompt with an accent circle, a heading and, only when canAdd is true, a
 * "New Store" button that calls onAdd; with canAdd false the screen shows the text alone and
 * offers no action.
 */
@Composable
private fun EmptyStoresState(
    canAdd: Boolean,
    onAdd: () -> Unit,
) {
    // The accent and accentContainer colours come from the app's semantic palette rather than the
    // Material colour scheme, so the circle and button follow that palette.
    val colors = oraSemanticColors()
    Box(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // A 96dp circle holding a 48dp icon leaves 24dp of accent background on each side of
            // the glyph.
            Surface(shape = CircleShape, color = colors.accentContainer, modifier = Modifier.size(96.dp)) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(Icons.Default.Business, null, Modifier.size(48.dp), colors.accent)
                }
            }
            Spacer(Modifier.height(24.dp))
            Text("No stores yet", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            Text(
                text = "Create a store to start selling to customers.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
            // The spacer sits inside the condition, so without the button no trailing 24dp gap is
            // added under the text.
            if (canAdd) {
                Spacer(Modifier.height(24.dp))
                Button(
                    onClick = onAdd,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = colors.accent),
                    contentPadding = PaddingValues(horizontal = 24.dp, vertical = 12.dp),
                ) {
                    // The icon and label are tinted plain white so they stay readable on the
                    // accent container colour set on the button.
                    Icon(Icons.Default.Add, null, Modifier.size(16.dp), androidx.compose.ui.graphics.Color.White)
                    Spacer(Modifier.width(6.dp))
                    Text("New Store", fontWeight = FontWeight.SemiBold, color = androidx.compose.ui.graphics.Color.White)
                }
            }
        }
    }
}
/**
 * Message for a search that matched nothing, with a single button that calls onClear so the caller
 * can reset the query.
 */
@Composable
private fun NoSearchResultsState(onClear: () -> Unit) {
    Box(modifier = Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The search glyph is drawn at half the alpha of onSurfaceVariant so it reads as
            // decoration rather than an action.
            Icon(Icons.Default.Search, null, Modifier.size(40.dp), MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f))
            Spacer(Modifier.height(12.dp))
            Text("No stores match your search", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(12.dp))
            // Only the query is cleared here; setup and type filters are left as they are.
            TextButton(onClick = onClear) { Text("Clear search", fontWeight = FontWeight.SemiBold) }
        }
    }
}
/** Prompt for adding a first business. */
@Composable
private fun EmptyState(
    canAdd: Boolean,
    onAdd: () -> Unit,
) {
    // Same palette source as the other empty states, so the accent circle and button colours match
    // across them.
    val colors = oraSemanticColors()

    Box(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // This prompt uses a larger 120dp circle and 16dp button corners than
            // EmptyStoresState, with the same 48dp icon.
            Surface(shape = CircleShape, color = colors.accentContainer, modifier = Modifier.size(120.dp)) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(Icons.Default.Business, null, Modifier.size(48.dp), colors.accent)
                }
            }
            Spacer(Modifier.height(24.dp))
            Text("Craft Your Business Identity", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(12.dp))
            Text(
                text = "Add your business to get a beautiful storefront and start taking orders.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
            // The add button appears only when canAdd is true; otherwise the prompt is
            // informational and offers no way to add.
            if (canAdd) {
                Spacer(Modifier.height(32.dp))
                Button(
                    onClick = onAdd,
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = colors.accent),
                    contentPadding = PaddingValues(horizontal = 32.dp, vertical = 16.dp),
                ) {
                    Icon(Icons.Default.Add, null, Modifier.size(20.dp), androidx.compose.ui.graphics.Color.White)
                    Spacer(Modifier.width(8.dp))
                    Text("Add Your First Business", fontWeight = FontWeight.SemiBold, color = androidx.compose.ui.graphics.Color.White)
                }
            }
        }
    }
}

/** Shown when stores exist but none pass the active filters. */
@Composable
private fun EmptyResultsState(
    hasSearch: Boolean,
    onClearSearch: () -> Unit,
    onClearFilters: () -> Unit,
) {
    // colors.muted tints the hint text, and colors.accent tints the search icon above it.
    val colors = oraSemanticColors()

    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Icons.Default.Search, null, Modifier.size(48.dp), colors.accent)
        Spacer(Modifier.height(16.dp))
        Text("No stores match the filters", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(8.dp))
        Text(
            text = "Try another store-management filter, category, or search that opens every store.",
            style = MaterialTheme.typography.bodySmall,
            color = colors.muted,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(16.dp))
        // Clearing filters resets both the setup and the type filter through onClearFilters, which
        // the caller implements.
        TextButton(onClick = onClearFilters) { Text("Show all stores", fontWeight = FontWeight.SemiBold) }
        // The second button is drawn only when hasSearch is true; StoresScaffold passes false, so
        // there only "Show all stores" is offered.
        if (hasSearch) TextButton(onClick = onClearSearch) { Text("Clear search", fontWeight = FontWeight.SemiBold) }
    }
}
/**
 * Holds three counts, for stocks, suppliers and workers, each defaulting to zero, so a value built
 * with no arguments reports nothing missing.
 */
data class CategoryMissingStats(
    val stocks: Int = 0,
    val suppliers: Int = 0,
    val workers: Int = 0,
)
/**
 * Holds all local screen state (search text, expansion, selection, setup and type filters,
 * snackbar colour flag) and derives the permissions, the visible list and the sales period. It
 * wires every callback through protect and then composes the top bar, the snackbar host, the body,
 * and whichever dialog the business state asks for. Dialogs and the PIN host are composed after
 * the Scaffold so they draw above it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun StoresScaffold(
    businessScreenModel: BusinessScreenModel,
    businessState: BusinessUiState,
    navigator: Navigator,
    userState: UserUiState,
    businessDataMap: Map<String, BusinessCardData>,
    userScreenModel: UserScreenModel,
    authState: AuthenticationUiState,
    orderScreenModel: OrderScreenModel,
    storeLogo: StoreLogoUiState,
    onStoreLogoAction: (StoreLogoAction) -> Unit,
    canAddBusiness: Boolean,
    onBusinessLimitReached: () -> Unit,
    isWide: Boolean,
    barWidth: Float,
) {
    /**
     * AccessManagerUseCase is built once per composition, not on every recomposition, because it
     * is wrapped in remember with no keys.
     */
    val accessManager = remember { AccessManagerUseCase() }
    val currentUserRole = userState.userRole
    /**
     * Owners always manage; other roles need the MANAGE_BUSINESS action from the access manager. A
     * null role, for example before the user state loads, yields false, which hides the add button
     * and the logo editor.
     */
    val canManageBusiness = currentUserRole?.let {
        it.roleName == DomainPredefinedRole.OWNER ||
            accessManager.canPerformAction(it, AccessAction.MANAGE_BUSINESS)
    } ?: false
    /**
     * colors feeds the snackbar's error colour here and the bottom sheet's container colour in the
     * body.
     */
    val colors = oraSemanticColors()
    /**
     * pinGate must be the same instance that PinProtectedActionHost receives below, or requested
     * actions would never be shown a PIN prompt.
     */
    val pinGate = rememberPinProtectedActionState()
    /**
     * One snackbar host serves verification toasts, business errors and logo messages, so each
     * effect dismisses the current snackbar before showing its own.
     */
    val snackbarHostState = remember { SnackbarHostState() }
    /**
     * Shared by the three snackbar effects and read by the snackbar's container colour: true
     * paints it colors.negative, false uses inverseSurface.
     */
    var isSnackbarError by remember { mutableStateOf(false) }
    /**
     * Kept as a MutableState object rather than only a delegate so helper functions and child
     * composables can write the query directly.
     */
    val queryState = remember { mutableStateOf("") }
    var query by queryState
    /**
     * Whether the narrow-screen search field is open; collapsing it also empties the query through
     * onSearchExpandedChanged.
     */
    val searchExpandedState = remember { mutableStateOf(false) }
    val searchExpanded by searchExpandedState
    /** Tracks the selected store in the list on wide layouts. */
    val selectedStoreId = remember { mutableStateOf<String?>(null) }
    /**
     * Starts at ALL, so on first entry no store is hidden by setup status.
     */
    val setupFilter = remember { mutableStateOf(StoreSetupFilter.ALL) }
    val typeFilter = remember { mutableStateOf<BusinessType?>(null) }
    /**
     * Resolved from Koin on each composition; the sales-period flow below is read from it.
     */
    val preferenceManager = koinInject<AppPreferenceManager>()
    /**
     * The flow is created once by remember, and collectAsState starts from an empty string until
     * the first stored value arrives.
     */
    val savedSalesPeriod by remember { preferenceManager.readStoreSalesPeriod() }
        .collectAsState(initial = "")
    /**
     * The stored text is matched against enum names, so a missing, initial or unknown value falls
     * back to THIS_MONTH rather than failing.
     */
    val salesPeriod = StoreSalesPeriod.entries
        .firstOrNull { it.name == savedSalesPeriod }
        ?: StoreSalesPeriod.THIS_MONTH
    /**
     * Saves run in this composition-bound scope, so a save still running when the screen leaves
     * composition is cancelled with it.
     */
    val salesPeriodScope = rememberCoroutineScope()
    /**
     * The lambda is remembered against the scope and manager so child sections receive a stable
     * reference across recompositions.
     */
    val changeSalesPeriod: (StoreSalesPeriod) -> Unit = remember(salesPeriodScope, preferenceManager) {
        { onSalesPeriodChange(salesPeriodScope, preferenceManager, it) }
    }
    /**
     * Read directly from business state; it decides which store sorts first, which store gets
     * logo, staff and settings actions, and which store the logo editor attaches to.
     */
    val activeBusinessId = businessState.businessId
    /**
     * M-Pesa fields are editable for owners, or for roles holding both the manageBusiness and the
     * manageSettings privilege; either privilege alone is not enough, and a null role gives false.
     */
    val canEditMpesaFields = currentUserRole?.let {
        it.roleName == DomainPredefinedRole.OWNER ||
            (it.privileges.manageBusiness && it.privileges.manageSettings)
    } ?: false

    /**
     * For a user who can manage the business, the action is queued behind the PIN gate and runs
     * only after it clears; for anyone else it runs immediately without a prompt.
     */
    val protect: (() -> Unit) -> Unit = remember(canManageBusiness, pinGate) {
        { action ->
            if (canManageBusiness) pinGate.request { action() } else action()
        }
    }

    /**
     * stores is the full unfiltered list; counts, the summary and the empty-state checks use it,
     * while the list and table use visibleStores.
     */
    val stores = businessState.businesses
    /**
     * singleOrNull is non-null only for exactly one store; zero stores or two and more both give
     * null and the list layout.
     */
    val singleStore = stores.singleOrNull()
    /**
     * Search is offered only from six stores up: five stores show no search icon and no search
     * field in the filter bar.
     */
    val showSearch = stores.size >= 6
    /**
     * The search counts as active while the field is open or text remains, but only when search is
     * offered at all.
     */
    val isSearching = showSearch && (searchExpanded || query.isNotEmpty())
    /**
     * On wide screens the search lives in the filter bar, so only narrow screens replace the title
     * with the search field.
     */
    val searchingInBar = isSearching && !isWide
    /**
     * Snackbar shows run in this scope rather than the effect's own, so clearing the message,
     * which relaunches the effect, does not cancel the snackbar on screen.
     */
    val verificationToastScope = rememberCoroutineScope()

    /**
     * The effect restarts whenever the toast message changes; a null message, including the one
     * produced by clearing, exits at once.
     */
    LaunchedEffect(businessState.verificationToastMessage) {
        // The error flag is captured before the message is cleared in the model, because clearing
        // triggers a new business state.
        val message = businessState.verificationToastMessage ?: return@LaunchedEffect
        isSnackbarError = businessState.verificationToastIsError
        // Clearing the message first means a recomposition with the same state does not show the
        // same toast twice.
        businessScreenModel.onAction(BusinessAction.ClearVerificationToast)
        snackbarHostState.currentSnackbarData?.dismiss()
        verificationToastScope.launch {
            // Errors stay for the long duration and other toasts for the short one, following the
            // flag just set.
            snackbarHostState.showSnackbar(message, duration = if (isSnackbarError) SnackbarDuration.Long else SnackbarDuration.Short)
        }
    }
    /**
     * Business errors always colour the snackbar as an error and use the long duration, and they
     * replace any snackbar already visible.
     */
    LaunchedEffect(businessState.errorMessage) {
        val message = businessState.errorMessage ?: return@LaunchedEffect
        isSnackbarError = true
        businessScreenModel.onAction(BusinessAction.ClearError)
        snackbarHostState.currentSnackbarData?.dismiss()
        verificationToastScope.launch { snackbarHostState.showSnackbar(message, duration = SnackbarDuration.Long) }
    }

    /**
     * The whole switch runs behind protect. On success the user and order state are cleared so
     * data from the previous business is not shown, and the stack returns to its root.
     */
    val switchTo: (BusinessDomain) -> Unit = remember(protect, businessScreenModel, userScreenModel, orderScreenModel, navigator, authState.currentUserId) {
        { business -> onSwitchBusiness(protect, businessScreenModel, userScreenModel, orderScreenModel, navigator, business, authState.currentUserId) }
    }

    /**
     * The launcher asks the user for an image source with this title; the picked image is handed
     * to onLogoImagePicked, which runs behind protect.
     */
    val logoPicker = rememberImageSourceLauncher(
        title = "Choose your store logo",
        onPicked = remember(protect, onStoreLogoAction, userState) {
            { picked -> onLogoImagePicked(protect, onStoreLogoAction, userState, picked) }
        },
    )
    /**
     * Logo, team and settings actions are offered only on the active store; see storeCallbacks.
     */
    val callbacksFor: (BusinessDomain) -> StoreCallbacks = remember(activeBusinessId, canManageBusiness, logoPicker, navigator, switchTo, protect, businessScreenModel) {
        { business ->
            storeCallbacks(activeBusinessId, canManageBusiness, logoPicker, navigator, switchTo, protect, businessScreenModel, business)
        }
    }

    /**
     * When no active user is loaded, the logo actions receive an empty user id.
     */
    val logoUserId = userState.currentActiveUser?.userId ?: ""
    /**
     * Without manage rights there is no logo editor, so the single-store overview and the details
     * sections get null and cannot upload or remove a logo.
     */
    val logoEditor = if (!canManageBusiness) {
        null
    } else {
        // isUploading is passed straight from the logo state so the editor can reflect an upload
        // in progress.
        StoreLogoEditor(
            isUploading = storeLogo.isUploading,
            onPick = remember(protect, onStoreLogoAction, logoUserId) {
                { bytes -> onLogoBytesPicked(protect, onStoreLogoAction, logoUserId, bytes) }
            },
            onRemove = remember(protect, onStoreLogoAction, logoUserId) {
                { protect { onStoreLogoAction(StoreLogoAction.RemoveLogo(logoUserId)) } }
            },
        )
    }

    /**
     * Only ShowSnackbar events are handled; any other event type, or null, ends the effect without
     * consuming it.
     */
    LaunchedEffect(storeLogo.event) {
        val event = storeLogo.event as? StoreLogoEvent.ShowSnackbar ?: return@LaunchedEffect
        // The event is consumed before the show, so it is not replayed when this effect relaunches;
        // the show runs in verificationToastScope, so that relaunch does not cancel it.
        onStoreLogoAction(StoreLogoAction.ConsumeEvent)
        // Logo messages always use the neutral snackbar colour, even after an earlier error
        // snackbar set the flag.
        isSnackbarError = false
        snackbarHostState.currentSnackbarData?.dismiss()
        verificationToastScope.launch { snackbarHostState.showSnackbar(event.message) }
    }

    /**
     * At the plan limit the add request goes to onBusinessLimitReached without a PIN prompt;
     * otherwise opening the form is protected like the other business changes.
     */
    val requestAdd = remember(canAddBusiness, onBusinessLimitReached, protect, businessScreenModel) {
        {
            if (!canAddBusiness) {
                onBusinessLimitReached()
            } else {
                protect { businessScreenModel.onAction(BusinessAction.ToggleShowAddBusiness(true)) }
            }
        }
    }

    /**
     * The query is trimmed and lower-cased once per composition, so "  Main St " searches for
     * "main st", and a whitespace-only query gives an empty needle that matches every store.
     */
    val needle = query.trim().lowercase()
    /**
     * Filters apply in order setup, type, then text. A store counts as READY when storeSetupLeft,
     * given whether it has a logo URL, returns zero. A null type filter keeps every type. The
     * stable sort then moves the active store to the top and keeps the others in their original
     * order.
     */
    val visibleStores = stores
        .filter { store ->
            when (setupFilter.value) {
                StoreSetupFilter.ALL -> true
                StoreSetupFilter.READY -> storeSetupLeft(store, storeLogo.logoUrls[store.businessId] != null) == 0
                StoreSetupFilter.NEEDS_SETUP -> storeSetupLeft(store, storeLogo.logoUrls[store.businessId] != null) > 0
            }
        }
        .filter { typeFilter.value == null || it.businessType == typeFilter.value }
        .filter {
        // Case-insensitive substring match across name, street, city and phone.
        needle.isEmpty() ||
            listOfNotNull(it.name, it.addressStreet, it.addressCity, it.contactPhone)
                .any { field -> field.lowercase().contains(needle) }
    }.sortedByDescending { it.businessId == activeBusinessId }

    /**
     * The snackbar host lives in the Scaffold, while dialogs, sheets and the PIN host are composed
     * after it at the top level.
     */
    Scaffold(
        topBar = {
            // On narrow screens with many stores the search opens in the bar.
            TopAppBar(
                title = { storesScaffoldTitleOrSearch(searchingInBar, barWidth.dp, searchExpandedState, queryState, singleStore) },
                navigationIcon = { storesScaffoldNavigation(searchingInBar, navigator) },
                actions = {
                    if (showSearch && !isWide && !searchingInBar) {
                        // Tapping only expands the field; the field itself then takes over the
                        // title slot, hiding this icon and the add button.
                        IconButton(onClick = { storesScaffoldExpandedChange(searchExpandedState, true) }) {
                            Icon(Icons.Default.Search, contentDescription = "Search stores")
                        }
                    }
                    // The button still responds at the plan limit: requestAdd then reports the
                    // limit instead of opening the form.
                    if (canManageBusiness && !searchingInBar) {
                        // The lock or plus icon and the label come from
                        // storesScaffoldAddButtonContent, and canAddBusiness picks which icon.
                        TextButton(onClick = requestAdd) { storesScaffoldAddButtonContent(canAddBusiness) }
                    }
                },
            )
        },
        snackbarHost = {
            OraSnackbarHost(snackbarHostState) { data ->
                Snackbar(
                    data,
                    containerColor = if (isSnackbarError) colors.negative else MaterialTheme.colorScheme.inverseSurface,
                )
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { paddingValues ->
        if (singleStore == null && stores.isNotEmpty() && visibleStores.isEmpty() && query.isBlank()) {
            // The filters-hid-everything state shows only with several stores and a blank query. A
            // query of two spaces counts as blank and gives an empty needle, so it lands here
            // rather than in the no-search-results branch.
            Box(Modifier.padding(paddingValues)) {
                EmptyResultsState(
                    hasSearch = false,
                    onClearSearch = { storesScaffoldQueryChange(queryState, "") },
                    onClearFilters = {
                        setupFilter.value = StoreSetupFilter.ALL
                        typeFilter.value = null
                    },
                )
            }
        } else if (singleStore == null && query.isNotEmpty() && visibleStores.isEmpty()) {
            // Reached when real search text exists and nothing survives the filters, whether the
            // search or a setup or type filter removed the stores.
            Box(Modifier.padding(paddingValues)) {
                NoSearchResultsState(onClear = { storesScaffoldQueryChange(queryState, "") })
            }
        } else {
            // Arguments are passed positionally and must stay in StoresScaffoldBody's parameter
            // order; the final paddingValues keeps content clear of the top bar.
            StoresScaffoldBody(
                visibleStores, isWide, selectedStoreId, singleStore, businessState, stores, activeBusinessId,
                businessDataMap, storeLogo, salesPeriod, callbacksFor, logoEditor, canAddBusiness, requestAdd,
                changeSalesPeriod, showSearch, queryState, setupFilter, typeFilter, colors, paddingValues,
            )
        }
    }
    /**
     * The add form opens only when the model asks for it and an owner is loaded; with no owner,
     * showAddBusiness stays set but nothing is drawn.
     */
    if (businessState.showAddBusiness) {
        userState.currentOwner?.let { owner ->
            AddNewBusinessDialog(
                onDismiss = remember(businessScreenModel) { { businessScreenModel.onAction(BusinessAction.ToggleShowAddBusiness(false)) } },
                onSave = remember(businessScreenModel, userScreenModel, owner) {
                    { business, referralCode -> createBusinessAndCloseForm(businessScreenModel, userScreenModel, owner, business, referralCode) }
                },
                ownerId = owner.userId,
                businessScreenModel = businessScreenModel,
            )
        }
    }
    /**
     * A non-null newly created business opens the switch prompt; if no store matches the active
     * id, the text names "the current store".
     */
    businessState.newlyCreatedBusiness?.let { freshBusiness ->
        val currentName = stores.firstOrNull { it.businessId == activeBusinessId }?.name ?: "the current store"
        OraConfirmDialog(
            title = "${freshBusiness.name} is ready",
            message = "Switch to it now, or stay on $currentName?",
            confirmLabel = "Switch to ${freshBusiness.name}",
            onConfirm = remember(businessScreenModel, switchTo, freshBusiness) {
                {
                    // The prompt is dismissed in the model before switching, so it does not reopen
                    // while the switch waits behind the PIN gate.
                    businessScreenModel.onAction(BusinessAction.DismissNewBusinessSwitchPrompt)
                    switchTo(freshBusiness)
                }
            },
            onDismiss = remember(businessScreenModel) { { businessScreenModel.onAction(BusinessAction.DismissNewBusinessSwitchPrompt) } },
            dismissLabel = "Stay on $currentName",
        )
    }
    /**
     * The edit sheet is shown while the model holds a business to edit; saving or dismissing
     * clears it through ToggleEditBusiness(null, false).
     */
    businessState.businessToBeEdited?.let { store ->
        EditBusinessBottomSheet(
            business = store,
            onDismiss = remember(businessScreenModel) { { businessScreenModel.onAction(BusinessAction.ToggleEditBusiness(null, false)) } },
            onSave = remember(businessScreenModel) { { business -> saveBusinessAndCloseEditor(businessScreenModel, business) } },
            onSaveMpesaCredentials = { businessId, passkey, consumerKey, consumerSecret ->
                businessScreenModel.saveMpesaCredentials(businessId, passkey, consumerKey, consumerSecret)
            },
            onRequestMpesaGoLive = { businessId -> businessScreenModel.requestMpesaGoLive(businessId) },
            canEditMpesaFields = canEditMpesaFields,
        )
    }
    /**
     * The host draws the PIN prompt for requests made through pinGate, and forwards the user
     * actions it produces to the user screen model.
     */
    PinProtectedActionHost(
        state = pinGate,
        userState = userState,
        onUserAction = remember(userScreenModel) { { action -> userScreenModel.onAction(action) } },
        currentUser = userState.currentActiveUser,
        authState = authState,
    )
}

// Sizes the stores scaffold to the available width; 900.dp and wider counts as a wide screen.
@Composable
private fun BoxWithConstraintsScope.BusinessManagementBody(
    businessScreenModel: BusinessScreenModel,
    businessState: BusinessUiState,
    navigator: Navigator,
    userState: UserUiState,
    businessDataMap: Map<String, BusinessCardData>,
    userScreenModel: UserScreenModel,
    authState: AuthenticationUiState,
    orderScreenModel: OrderScreenModel,
    storeLogo: StoreLogoUiState,
    onStoreLogoAction: (StoreLogoAction) -> Unit,
    canAddBusiness: Boolean,
    onBusinessLimitReached: () -> Unit
) {
    // At exactly 900dp the layout counts as wide; at 899dp it is narrow.
    val isWideScreen = this.maxWidth >= 900.dp

    // Unlike the entry point, this passes the full measured width as barWidth with no 560 cap, in
    // StoresScaffold's positional parameter order.
    StoresScaffold(
        businessScreenModel,
        businessState,
        navigator,
        userState,
        businessDataMap,
        userScreenModel,
        authState,
        orderScreenModel,
        storeLogo,
        onStoreLogoAction,
        canAddBusiness,
        onBusinessLimitReached,
        isWideScreen,
        this.maxWidth.value,
    )
}

/**
 * Plain getter and setter over the snackbar-error state, with no side effects.
 */
private fun readSnackbarError(isSnackbarErrorState: MutableState<Boolean>): Boolean = isSnackbarErrorState.value
private fun writeSnackbarError(isSnackbarErrorState: MutableState<Boolean>, value: Boolean) {
    isSnackbarErrorState.value = value
}

/**
 * Query accessors; writeQuery is what every search and clear callback ultimately calls.
 */
private fun readQuery(queryState: MutableState<String>): String = queryState.value
private fun writeQuery(queryState: MutableState<String>, value: String) {
    queryState.value = value
}

/**
 * Expansion accessors used by the search icon and the collapse path.
 */
private fun readSearchExpanded(searchExpandedState: MutableState<Boolean>): Boolean = searchExpandedState.value
private fun writeSearchExpanded(searchExpandedState: MutableState<Boolean>, value: Boolean) {
    searchExpandedState.value = value
}

/**
 * Passes typed text through unchanged, so trimming and lower-casing happen only where the needle
 * is built.
 */
private fun onQueryChanged(queryState: MutableState<String>, text: String) {
    writeQuery(queryState, text)
}

/** Collapsing the search also clears the query; expanding is not handled here. */
private fun onSearchExpandedChanged(searchExpandedState: MutableState<Boolean>, queryState: MutableState<String>, expanded: Boolean) {
    // Only a collapse request changes state; an expand request leaves both the flag and the query
    // untouched.
    if (!expanded) {
        writeSearchExpanded(searchExpandedState, false)
        // Clearing here means closing the field always restores the unfiltered list.
        writeQuery(queryState, "")
    }
}

/**
 * Accessors typed to a non-null String, while the screen's own selection state is nullable.
 */
private fun readSelectedStoreId(selectedStoreIdState: MutableState<String>): String = selectedStoreIdState.value
private fun writeSelectedStoreId(selectedStoreIdState: MutableState<String>, value: String) {
    selectedStoreIdState.value = value
}

/**
 * Setup-filter accessors with no validation; any enum value is accepted.
 */
private fun readSetupFilter(setupFilterState: MutableState<StoreSetupFilter>): StoreSetupFilter = setupFilterState.value
private fun writeSetupFilter(setupFilterState: MutableState<StoreSetupFilter>, filter: StoreSetupFilter) {
    setupFilterState.value = filter
}

/**
 * Type-filter accessors; null stands for all business types.
 */
private fun readTypeFilter(typeFilterState: MutableState<BusinessType?>): BusinessType? = typeFilterState.value
private fun writeTypeFilter(typeFilterState: MutableState<BusinessType?>, type: BusinessType?) {
    typeFilterState.value = type
}

/** Runs [action] behind the PIN gate; does nothing when the user cannot manage the business. */
private fun protect(canManageBusiness: Boolean, pinGate: PinProtectedActionState, action: () -> Unit) {
    // Unlike the protect lambda in StoresScaffold, this version drops the action entirely when the
    // user cannot manage the business.
    if (canManageBusiness) {
        pinGate.request(action)
    }
}

/** Switches the active business to [store] and resets user and order state on success. */
private fun onSwitchBusiness(
    protect: (() -> Unit) -> Unit,
    businessScreenModel: BusinessScreenModel,
    userScreenModel: UserScreenModel,
    orderScreenModel: OrderScreenModel,
    navigator: Navigator,
    store: BusinessDomain,
    signedInUserId: String?,
) = protect {
    // The switch request reaches the model only after protect allows it. The completion callback
    // then runs in a fixed order: clear user state, seed the signed-in user's membership for the
    // new store, clear orders, pop to the root.
    businessScreenModel.onAction(
        BusinessAction.HandleSwitchingActiveBusiness(
            business = store,
            onSwitchComplete = {
                userScreenModel.onAction(UserAction.ClearState)
                // The signed-in user stays the user, with their membership role of the new store,
                // before the screens load that store's users.
                signedInUserId?.let { userScreenModel.onAction(UserAction.SeedMembershipAccess(it, store)) }
                orderScreenModel.onAction(OrderAction.ClearState)
                navigator.popUntilRoot()
            },
        ),
    )
}

/** Sends a picked logo image for the current active user. */
private fun onLogoImagePicked(
    protect: (() -> Unit) -> Unit,
    onStoreLogoAction: (StoreLogoAction) -> Unit,
    userState: UserUiState,
    image: PickedImage,
) = protect {
    // The image bytes are passed as they are; any resizing or checking is left to whatever handles
    // PickLogo.
    val bytes = image.bytes
    // The user id is read when the pick completes, not when the launcher was created, so it
    // reflects the user active at that moment.
    val userId = userState.currentActiveUser?.userId ?: ""
    onStoreLogoAction(StoreLogoAction.PickLogo(bytes, userId))
}

/** Builds the list callbacks for [store]; logo, staff and settings actions exist only for the active store. */
private fun storeCallbacks(
    activeBusinessId: String?,
    canManageBusiness: Boolean,
    logoPicker: ImageSourceLauncher,
    navigator: Navigator,
    switchTo: (BusinessDomain) -> Unit,
    protect: (() -> Unit) -> Unit,
    businessScreenModel: BusinessScreenModel,
    store: BusinessDomain,
): StoreCallbacks {
    // A store is current when its id equals the active business id; with a null active id no store
    // is current, so no store gets logo, staff or settings actions.
    val isCurrent = store.businessId == activeBusinessId
    // The change-logo action needs both the active store and manage rights; a null callback tells
    // the list to offer no such action.
    val onChangeLogo: (() -> Unit)? = if (isCurrent && canManageBusiness) {
        { logoPicker.launch() }
    } else {
        null
    }
    // Staff management is offered on the active store whatever the role, and pushes the user
    // management screen onto the navigator.
    val onManageStaff: (() -> Unit)? = if (isCurrent) {
        { navigator.push(UserManagementScreen()) }
    } else {
        null
    }
    // Settings likewise open only for the active store, by pushing StoreSettingsScreen.
    val onOpenStoreSettings: (() -> Unit)? = if (isCurrent) {
        { navigator.push(StoreSettingsScreen()) }
    } else {
        null
    }
    // The callbacks are passed positionally and must match StoreCallbacks' parameter order. The
    // second and third both open the edit sheet for this store, and the fourth resends the
    // verification email, each behind protect.
    return StoreCallbacks(
        { switchTo(store) },
        { protect { businessScreenModel.onAction(BusinessAction.ToggleEditBusiness(store, true)) } },
        { protect { businessScreenModel.onAction(BusinessAction.ToggleEditBusiness(store, true)) } },
        { protect { businessScreenModel.onAction(BusinessAction.ResendEmailVerification(store)) } },
        onManageStaff,
        onOpenStoreSettings,
        onChangeLogo,
    )
}

/** Sends picked logo bytes for [logoUserId]. */
private fun onLogoBytesPicked(
    protect: (() -> Unit) -> Unit,
    onStoreLogoAction: (StoreLogoAction) -> Unit,
    logoUserId: String,
    bytes: ByteArray,
) = protect {
    // Like onLogoImagePicked, but with raw bytes and a user id fixed when the editor was built.
    onStoreLogoAction(StoreLogoAction.PickLogo(bytes, logoUserId))
}

/** Reads the persisted sales period key. */
private fun readSavedSalesPeriod(savedSalesPeriodState: State<String>): String = savedSalesPeriodState.value

/** Persists the selected sales period in a coroutine. */
private fun onSalesPeriodChange(salesPeriodScope: CoroutineScope, preferenceManager: AppPreferenceManager, period: StoreSalesPeriod) {
    // The save runs asynchronously; the displayed period changes once the preference flow emits
    // the new value.
    salesPeriodScope.launch { saveSalesPeriod(preferenceManager, period) }
}

// Shows the collapsible search bar while searching, otherwise the title and subtitle.
@Composable
private fun storesScaffoldTitleOrSearch(
    searchingInBar: Boolean,
    barWidth: Dp,
    searchExpanded: MutableState<Boolean>,
    query: MutableState<String>,
    singleStore: BusinessDomain?,
) {
    // While searching in the bar the field is always expanded, and its collapse callback both
    // closes it and clears the query.
    if (searchingInBar) {
        CollapsibleSearchBarComponent(
            expanded = true,
            onExpandedChange = { x ->
                onSearchExpandedChanged(
                    searchExpanded,
                    query,
                    x
                )
            },
            query = readQuery(query),
            onQueryChange = { v -> onQueryChanged(query, v) },
            expandedWidth = barWidth - 32.dp,
            placeholder = "Search store, town or phone",
            contentDescription = "Search stores",
        )
        // The early return keeps the title and subtitle from being drawn under the search field.
        return
    }
    Column {
        // The title is singular for exactly one store and plural otherwise, including zero stores.
        Text(
            if (singleStore != null) "Your store" else "Stores",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The subtitle may wrap to two lines before it is ellipsised, while the title is held to
        // one.
        Text(
            text = if (singleStore != null)
                "Details customers see on receipts, and how they pay you"
            else
                "Every shop on your account, and what each one still needs",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun storesScaffoldNavigation(
    searchingInBar: Boolean,
    navigator: Navigator,
) {
    // While the in-bar search is open there is no back button, so the field's own collapse is the
    // way out.
    if (searchingInBar) return
    // Back pops one screen from the navigator.
    BackButton(onClick = { navigator.pop() })
}

private fun storesScaffoldExpandedChange(
    searchExpanded: MutableState<Boolean>,
    it: Boolean,
) {
    // Writes the flag only, so expanding from the icon keeps any existing query.
    writeSearchExpanded(searchExpanded, it)
}

private fun storesScaffoldQueryChange(
    query: MutableState<String>,
    it: String,
) {
    // Used to clear the query from the empty-result states.
    writeQuery(query, it)
}

@Composable
private fun RowScope.storesScaffoldAddButtonContent(canAddBusiness: Boolean) {
    // At the business limit the icon becomes a lock while the label stays "Add store", and the
    // click still goes to requestAdd.
    Icon(
        if (canAddBusiness) Icons.Default.Add else Icons.Default.Lock,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
    )
    Spacer(Modifier.width(6.dp))
    Text("Add store")
}

// Box content of the stores scaffold: the single-store overview, or the summary, filter bar
// and store list with the selected store's details (side panel when wide, bottom sheet otherwise).
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BoxWithConstraintsScope.storesScaffoldBoxContent(
    visibleStores: List<BusinessDomain>,
    isWide: Boolean,
    selectedStoreId: MutableState<String?>,
    singleStore: BusinessDomain?,
    businessState: BusinessUiState,
    stores: List<BusinessDomain>,
    activeBusinessId: String?,
    businessDataMap: Map<String, BusinessCardData>,
    storeLogo: StoreLogoUiState,
    salesPeriod: StoreSalesPeriod,
    callbacksFor: (BusinessDomain) -> StoreCallbacks,
    logoEditor: StoreLogoEditor?,
    canAddBusiness: Boolean,
    requestAdd: () -> Unit,
    onSalesPeriodChange: (StoreSalesPeriod) -> Unit,
    showSearch: Boolean,
    query: MutableState<String>,
    setupFilter: MutableState<StoreSetupFilter>,
    typeFilter: MutableState<BusinessType?>,
    colors: OraSemanticColors
) {
    // At 600dp and wider the horizontal padding grows from 16dp to 20dp, measured on the width
    // left inside the scaffold padding.
    val horizontalPadding = if (maxWidth >= 600.dp) 20.dp else 16.dp
    // On wide layouts the first visible store is shown when nothing is selected.
    val selected = visibleStores.firstOrNull { it.businessId == selectedStoreId.value }
        ?: if (isWide) visibleStores.firstOrNull() else null

    Column(modifier = Modifier.fillMaxSize()) {
        // With exactly one store, the overview replaces the summary, filter bar and list, and the
        // filters and search are not shown.
        if (singleStore != null) {
            // The progress bar sits above the scrolling overview, so it stays visible while the
            // content scrolls.
            if (businessState.isLoading) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = horizontalPadding, vertical = 16.dp),
                contentAlignment = Alignment.TopCenter
            ) {
                // The overview is capped at 1200dp wide and centred, and its arguments follow
                // SingleStoreOverviewSection's positional order.
                SingleStoreOverviewSection(
                    singleStore,
                    businessDataMap[singleStore.businessId],
                    callbacksFor(singleStore),
                    storeLogo.logoUrls[singleStore.businessId],
                    if (singleStore.businessId == activeBusinessId) logoEditor else null,
                    canAddBusiness,
                    requestAdd,
                    isWide,
                    salesPeriod,
                    onSalesPeriodChange,
                    Modifier.widthIn(max = 1200.dp)
                )
            }
            // Returning here skips the list layout below, so the single-store case never builds
            // the filter bar or the table.
            return
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
        ) {
            // The summary is computed over every store, not just the visible ones, with the logo
            // URL map and the current sales period.
            StoresSummarySection(
                stores,
                businessDataMap,
                storeLogo.logoUrls,
                isWide,
                horizontalPadding,
                salesPeriod,
                onSalesPeriodChange
            )
            // The filter bar receives the full list plus the visible count. Its search field is
            // shown only when the layout is wide and search is offered. The setter lambdas are
            // remembered without keys because they capture the remembered state objects
            // themselves.
            StoresFilterBarSection(
                stores,
                storeLogo.logoUrls,
                visibleStores.size,
                isWide,
                isWide && showSearch,
                horizontalPadding,
                query.value,
                remember { { value: String -> query.value = value } },
                setupFilter.value,
                remember { { value: StoreSetupFilter -> setupFilter.value = value } },
                typeFilter.value,
                remember { { value: BusinessType? -> typeFilter.value = value } }
            )
            // While loading with stores present, a progress bar replaces the divider under the
            // filter bar, so the header height stays the same.
            if (businessState.isLoading && stores.isNotEmpty()) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            } else {
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            }
        }

        // The wide layout puts the table beside a fixed details panel; the narrow layout uses
        // cards, with details in a bottom sheet.
        if (isWide) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = horizontalPadding, vertical = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(20.dp)
            ) {
                // The table takes the remaining width through weight(1f); choosing a row writes
                // its id into selectedStoreId, and the highlighted row is the resolved selection.
                StoresTableSection(
                    visibleStores,
                    stores.size,
                    activeBusinessId,
                    selected?.businessId,
                    businessDataMap,
                    storeLogo.logoUrls,
                    remember { { id: String -> selectedStoreId.value = id } },
                    salesPeriod,
                    Modifier
                        .weight(1f)
                        .fillMaxHeight()
                )
                // If filters remove every store there is nothing to select, and the panel
                // disappears.
                selected?.let { store ->
                    val shape = RoundedCornerShape(14.dp)
                    // The details panel is fixed at 380dp and uses one 14dp shape for both
                    // background and border, so the two edges line up.
                    Box(
                        modifier = Modifier
                            .width(380.dp)
                            .fillMaxHeight()
                            .background(MaterialTheme.colorScheme.surface, shape)
                            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, shape)
                    ) {
                        // The editor is passed as is; logo editing is only reachable through the
                        // current store's change-logo callback, which storeCallbacks sets only for
                        // the active store.
                        StoreDetailsSection(
                            store,
                            store.businessId == activeBusinessId,
                            businessDataMap[store.businessId],
                            callbacksFor(store),
                            storeLogo.logoUrls[store.businessId],
                            logoEditor,
                            salesPeriod,
                            onSalesPeriodChange,
                            Modifier
                                .verticalScroll(rememberScrollState())
                                .padding(20.dp)
                        )
                    }
                }
            }
        } else {
            // The 88dp bottom padding keeps the last card scrollable above content at the bottom
            // of the screen.
            StoreCardsSection(
                visibleStores,
                stores.size,
                activeBusinessId,
                businessDataMap,
                storeLogo.logoUrls,
                remember { { id: String -> selectedStoreId.value = id } },
                PaddingValues(horizontalPadding, 12.dp, horizontalPadding, 88.dp),
                salesPeriod,
                Modifier.fillMaxSize()
            )
            // On narrow screens the sheet opens only after a card is chosen; dismissing it clears
            // the selection, and a selected store that the filters hide also closes it.
            selected?.let { store ->
                ModalBottomSheet(
                    onDismissRequest = remember { { selectedStoreId.value = null } },
                    sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
                    containerColor = colors.card
                ) {
                    // Each composition of the sheet builds a fresh scroll state, so reopening the
                    // sheet starts at the top.
                    StoreDetailsSection(
                        store,
                        store.businessId == activeBusinessId,
                        businessDataMap[store.businessId],
                        callbacksFor(store),
                        storeLogo.logoUrls[store.businessId],
                        logoEditor,
                        salesPeriod,
                        onSalesPeriodChange,
                        Modifier
                            .verticalScroll(rememberScrollState())
                            .padding(20.dp)
                    )
                }
            }
        }
    }
}

// Scaffold body: fills the available space inside the scaffold padding and lays out the stores content.
@Composable
private fun StoresScaffoldBody(
    visibleStores: List<BusinessDomain>,
    isWide: Boolean,
    selectedStoreId: MutableState<String?>,
    singleStore: BusinessDomain?,
    businessState: BusinessUiState,
    stores: List<BusinessDomain>,
    activeBusinessId: String?,
    businessDataMap: Map<String, BusinessCardData>,
    storeLogo: StoreLogoUiState,
    salesPeriod: StoreSalesPeriod,
    callbacksFor: (BusinessDomain) -> StoreCallbacks,
    logoEditor: StoreLogoEditor?,
    canAddBusiness: Boolean,
    requestAdd: () -> Unit,
    onSalesPeriodChange: (StoreSalesPeriod) -> Unit,
    showSearch: Boolean,
    query: MutableState<String>,
    setupFilter: MutableState<StoreSetupFilter>,
    typeFilter: MutableState<BusinessType?>,
    colors: OraSemanticColors,
    padding: PaddingValues
) {
    // The padding is applied before measuring, so the maxWidth seen by the content is the width
    // left inside the scaffold padding.
    BoxWithConstraints(modifier = Modifier.fillMaxSize().padding(padding)) {
        // The extension call runs inside BoxWithConstraints so the content can read maxWidth for
        // its padding choice.
        storesScaffoldBoxContent(
            visibleStores,
            isWide,
            selectedStoreId,
            singleStore,
            businessState,
            stores,
            activeBusinessId,
            businessDataMap,
            storeLogo,
            salesPeriod,
            callbacksFor,
            logoEditor,
            canAddBusiness,
            requestAdd,
            onSalesPeriodChange,
            showSearch,
            query,
            setupFilter,
            typeFilter,
            colors,
        )
    }
}

// Creates the new business, then closes the add-business form.
private fun createBusinessAndCloseForm(
    businessScreenModel: BusinessScreenModel,
    userScreenModel: UserScreenModel,
    owner: UserDomain?,
    newBusiness: BusinessDomain,
    referralCode: String?
) {
    // The create action carries the owner-registration step, or null when there is no owner,
    // together with the optional referral code.
    businessScreenModel.onAction(
        BusinessAction.CreateBusiness(
            newBusiness,
            storesScaffoldCreateBusinessCallback(userScreenModel, newBusiness, owner),
            referralCode
        )
    )
    // The form closes right after the create request is sent, without waiting for creation to
    // succeed; errors come back through errorMessage and its snackbar.
    businessScreenModel.onAction(BusinessAction.ToggleShowAddBusiness(false))
}

// Saves the edited business, then closes the edit form.
private fun saveBusinessAndCloseEditor(
    businessScreenModel: BusinessScreenModel,
    updatedBusiness: BusinessDomain
) {
    // The update is requested and the sheet is closed in the same call, without waiting for the
    // outcome.
    businessScreenModel.onAction(BusinessAction.UpdateBusiness(updatedBusiness))
    // Clearing the edited business with false removes the sheet, because it is shown only while
    // businessToBeEdited is set.
    businessScreenModel.onAction(BusinessAction.ToggleEditBusiness(null, false))
}

// Re-runs StoresScaffold with the same arguments on recomposition.
@Composable
private fun storesScaffoldLambda48(
    businessScreenModel: BusinessScreenModel,
    businessState: BusinessUiState,
    navigator: Navigator,
    userState: UserUiState,
    businessDataMap: Map<String, BusinessCardData>,
    userScreenModel: UserScreenModel,
    authState: AuthenticationUiState,
    orderScreenModel: OrderScreenModel,
    storeLogo: StoreLogoUiState,
    onStoreLogoAction: (StoreLogoAction) -> Unit,
    canAddBusiness: Boolean,
    onBusinessLimitReached: () -> Unit,
    isWide: Boolean,
    barWidth: Float
) {
    // Every argument is forwarded by name, so the output is identical to calling StoresScaffold
    // directly.
    StoresScaffold(
        businessScreenModel = businessScreenModel,
        businessState = businessState,
        navigator = navigator,
        userState = userState,
        businessDataMap = businessDataMap,
        userScreenModel = userScreenModel,
        authState = authState,
        orderScreenModel = orderScreenModel,
        storeLogo = storeLogo,
        onStoreLogoAction = onStoreLogoAction,
        canAddBusiness = canAddBusiness,
        onBusinessLimitReached = onBusinessLimitReached,
        isWide = isWide,
        barWidth = barWidth
    )
}

/** After creation the creator is registered as owner of the new store; without an owner there is no step. */
private fun storesScaffoldCreateBusinessCallback(
    userScreenModel: UserScreenModel,
    newBusiness: BusinessDomain,
    owner: UserDomain?,
): (suspend () -> Unit)? = owner?.let { creator ->
    suspend { registerOwnerMembership(userScreenModel, newBusiness, creator) }
}
