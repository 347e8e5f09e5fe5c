/*
 * Builds interface fakes from dynamic proxies and assembles the user and authentication screen
 * models from them. Tests override only the collaborators they exercise. userModel is the default
 * user model inside authenticationModel, and signingInModel fixes the repository answers needed
 * for a successful sign-in. Every fake built from one call list records into that shared list,
 * under a lock on it.
 */
package com.garmenix.project.ui.screens.authentication

import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.sync.SyncEngine
import com.garmenix.project.domain.models.authentication.AuthenticateDomain
import com.garmenix.project.domain.repositories.AuthenticationRepository
import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.domain.repositories.sqldelight.RoleLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.UserLocalRepository
import com.garmenix.project.domain.usecases.FieldValidationUseCase
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.screens.business.BusinessScreenModel
import com.garmenix.project.ui.screens.user.InventoryAdjustmentPinLockoutTracker
import com.garmenix.project.ui.screens.user.UserScreenModel
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf

/**
 * Answers [answer] by method name, else booleans read false, read* streams give null, observe* are empty, the rest null.
 * Each call's name is added to [calls] when given.
 */
internal inline fun <reified T> fake(calls: MutableList<String>? = null, crossinline answer: (String) -> Any? = { null }): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
        if (calls != null) synchronized(calls) { calls += method.name }
        // A non-null answer wins; a null falls through to the defaults, so answer cannot make a
        // "read" method return a bare null.
        answer(method.name) ?: when {
            // A proxy cannot return null for a primitive boolean, so Boolean methods read false.
            method.returnType == Boolean::class.javaPrimitiveType -> false
            // One-shot reads get a flow that emits a single null; observe* and watch* get a flow
            // that completes with no value.
            method.name.startsWith("read") -> flowOf(null)
            method.name.startsWith("observe") || method.name.startsWith("watch") -> emptyFlow<Nothing>()
            else -> null
        }
    } as T

/** The shared user model over fakes (recording into [calls] when given), with the preferences it reads at start ([storedOperatorId] as stored); [pinLockoutTracker] when a test keeps wrong PINs. */
internal fun userModel(
    network: NetworkMonitor,
    calls: MutableList<String>? = null,
    userLocal: UserLocalRepository = fake(calls),
    roleLocal: RoleLocalRepository = fake(calls),
    storedOperatorId: String? = null,
    pinLockoutTracker: InventoryAdjustmentPinLockoutTracker = fake(calls),
): UserScreenModel {
    // The preferences answer the reads the user model makes at start; readActiveOperatorId emits
    // storedOperatorId, which defaults to null.
    val userPreferences = fake<PreferenceRepository>(calls) { name ->
        when (name) {
            "getThemeMode" -> emptyFlow<Nothing>()
            "readActiveOperatorId" -> flowOf(storedOperatorId)
            "readAutoUpdatePaused", "readProductQuickLookEnabled" -> flowOf(false)
            else -> null
        }
    }
    // Arguments are positional, so their order must match the constructor. Only
    // FieldValidationUseCase and network are real; the rest are fakes or given.
    return UserScreenModel(
        fake(calls), userLocal, fake(calls), roleLocal, fake(calls), userPreferences, fake(calls), fake(calls), pinLockoutTracker,
        FieldValidationUseCase(), fake(calls), network,
    )
}

/** The shared authentication model: the collaborators a test gives, fakes (recording into [calls] when given) for the rest. */
internal fun authenticationModel(
    network: NetworkMonitor = NetworkMonitor(),
    calls: MutableList<String>? = null,
    authenticationRepository: AuthenticationRepository = fake(calls) { name -> if (name == "awaitReady") Unit else null },
    preferenceRepository: PreferenceRepository = fake(calls),
    authSettingsGateway: AuthSettingsGateway = fake(calls),
    sessionDataWiper: SessionDataWiper = fake(calls),
    syncEngine: SyncEngine = fake(calls),
    userScreenModel: UserScreenModel = userModel(network, calls),
) = AuthenticationScreenModel(
    authenticationRepository = authenticationRepository,
    preferenceRepository = preferenceRepository,
    authSettingsGateway = authSettingsGateway,
    sessionTimeoutMonitor = fake(calls),
    roleRepository = fake(calls),
    fieldValidationUseCase = FieldValidationUseCase(),
    retryManager = fake(calls),
    networkMonitor = network,
    sessionDataWiper = sessionDataWiper,
    signedInReporter = fake(calls),
    syncEngine = syncEngine,
    userScreenModel = userScreenModel,
    businessScreenModel = BusinessScreenModel(
        fake(calls), fake(calls), fake(calls), fake(calls), fake(calls), fake(calls), fake(calls), fake(calls), fake(calls),
        fake(calls), fake(calls), network,
    ),
    businessLocalRepository = fake(calls),
    analyticsTracker = fake(calls),
    connectionChecker = fake(calls),
    referralRepository = fake(calls),
    deviceSessionReporter = fake(calls) { name -> if (name == "getSignedOut") MutableSharedFlow<Unit>() else null },
)

/** The authentication model over [users] whose sign-in succeeds as [userId]; the wiper answers [wipesLocalData] before it. */
internal fun signingInModel(network: NetworkMonitor, users: UserScreenModel, userId: String, wipesLocalData: Boolean) = authenticationModel(
    network = network,
    authenticationRepository = fake { name ->
        when (name) {
            "awaitReady" -> Unit
            "signIn" -> DataResult.Success(AuthenticateDomain(true, "Signed in"))
            "getCurrentUserId" -> userId
            else -> null
        }
    },
    sessionDataWiper = fake { name -> if (name == "prepareForSignIn") wipesLocalData else null },
    userScreenModel = users,
)
