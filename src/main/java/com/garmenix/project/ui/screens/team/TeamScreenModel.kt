/*
 * Runs the team-management screen for one business. It mirrors the local user and role stores into
 * a sorted member list, filters that list for display, and turns each user action into local and
 * remote writes. Start must run first: it records the business and current user, launches one
 * observer that combines both local streams, and starts a refresh that pulls remote roles and
 * users into those stores. Changes to members and filters go through updateFilters so
 * visibleMembers stays in step. Mutations pass guards for self, owner protection and connectivity,
 * and report through a one-shot event that the UI clears with ConsumeEvent.
 */
package com.garmenix.project.ui.screens.team

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.domain.models.authentication.LoginMethod
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.models.supabase.UserStatus
import com.garmenix.project.domain.models.supabase.displayName
import com.garmenix.project.domain.models.supabase.forBusinessType
import com.garmenix.project.domain.models.supabase.kitchenRestrictionError
import com.garmenix.project.domain.repositories.AuthenticationRepository
import com.garmenix.project.domain.repositories.sqldelight.RoleLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.UserLocalRepository
import com.garmenix.project.domain.repositories.supabase.RoleRepository
import com.garmenix.project.domain.repositories.supabase.TeamMembershipRepository
import com.garmenix.project.domain.repositories.supabase.UserRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.usecases.FieldValidationUseCase
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.toKenyanMobileE164
import com.garmenix.project.ui.screens.user.UserMutationUseCase
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class TeamScreenModel(
    private val userLocal: UserLocalRepository,
    private val roleLocal: RoleLocalRepository,
    private val userRepository: UserRepository,
    private val roleRepository: RoleRepository,
    private val userMutationUseCase: UserMutationUseCase,
    private val authenticationRepository: AuthenticationRepository,
    private val teamMembershipRepository: TeamMembershipRepository,
    private val validation: FieldValidationUseCase,
    private val networkMonitor: NetworkMonitor,
) : BaseScreenModel<TeamUiState, TeamAction, TeamEvent>() {

    /**
     * Holds the one collector of the local user and role streams; start cancels and replaces it,
     * so a single collector updates members at a time.
     */
    private var observeJob: Job? = null

    override fun initState() = TeamUiState()

    /**
     * Each action maps to one handler, and handlers that need a loaded business, a known member or
     * the network return early on their own.
     */
    override fun onAction(action: TeamAction) {
        when (action) {
            is TeamAction.Start -> start(action.businessId, action.businessType, action.currentUserId)
            // Refresh is ignored until Start has set a business id, since every fetch in refresh
            // is scoped by it.
            TeamAction.Refresh -> state.value.businessId?.let(::refresh)
            is TeamAction.SelectMember -> updateState { it.copy(selectedMemberId = action.userId) }

            is TeamAction.UpdateQuery -> updateFilters { copy(query = action.query) }
            is TeamAction.SetStatusFilter -> updateFilters { copy(statusFilter = action.filter) }
            is TeamAction.SetRoleFilter -> updateFilters { copy(roleFilter = action.role) }

            is TeamAction.AddMember -> addMember(action.member)
            is TeamAction.UpdateDetails -> updateDetails(action)
            is TeamAction.UpdateRole -> updateRole(action)
            is TeamAction.ResetPin -> resetPin(action.userId, action.pin)
            is TeamAction.SetActive -> setActive(action.userId, action.active)

            is TeamAction.RemoveMember -> removeMember(action.userId)
            is TeamAction.RequestStepDown -> requestStepDown(action.userId)
            is TeamAction.RespondToStepDown -> respondToStepDown(action.approve)
            TeamAction.LeaveBusiness -> leaveBusiness()

            // Events live in state, so the UI must send ConsumeEvent after handling one; until
            // then the same event stays set unless a newer one replaces it.
            TeamAction.ConsumeEvent -> updateState { it.copy(event = null) }
        }
    }

    private fun start(businessId: String, businessType: BusinessType, currentUserId: String?) {
        val current = state.value
        // Calling Start again with the same business and user does nothing while the observer is
        // still running, so re-entering the screen doesn't restart collection or re-fetch. If the
        // ids match but the job has ended, it falls through and restarts both.
        if (current.businessId == businessId && current.currentUserId == currentUserId) {
            if (observeJob?.isActive == true) return
        }
        // The ids are stored before collection starts because toMembers reads currentUserId from
        // state to mark isYou.
        updateState {
            it.copy(businessId = businessId, businessType = businessType, currentUserId = currentUserId)
        }
        observeJob?.cancel()
        // combine emits only after both local streams have produced a value, then again on each
        // later emission of either, rebuilding the whole member list each time.
        observeJob = screenModelScope.launch {
            combine(
                userLocal.observeUsersByBusinessId(businessId),
                roleLocal.observeRolesByBusinessId(businessId),
            ) { users, roles -> toMembers(users, roles) }
                .collect { members ->
                    updateFilters { copy(members = members) }
                }
        }
        // Runs alongside the observer; rows that refresh writes reach the screen through the local
        // streams, not directly.
        refresh(businessId)
    }

    // ── Derivation ──────────────────────────────────────────────────────────

    internal fun toMembers(users: List<UserDomain>, roles: List<RoleDomain>): List<TeamMember> {
        // Users whose roleId matches no loaded role get a null role, so they are never owners and
        // never match a role filter. If two roles share an id, associateBy keeps the last one.
        val rolesById = roles.associateBy { it.roleId }
        val currentUserId = state.value.currentUserId
        // Descending on booleans puts true first; within a group names compare lowercased, so
        // "bob" sorts before "Carol".
        return users
            .map { user ->
                val role = rolesById[user.roleId]
                val isOwner = role?.roleName == DomainPredefinedRole.OWNER
                val isYou = user.userId == currentUserId
                // isProtectedOwner marks owners other than you. Example: current user u1 and u2
                // are both owners, so u1 gets isYou=true and isProtectedOwner=false, while u2 gets
                // isProtectedOwner=true and the guards below block edits to it.
                TeamMember(
                    user = user,
                    role = role,
                    isYou = isYou,
                    isOwner = isOwner,
                    isActive = user.userStatus == UserStatus.Active,
                    isProtectedOwner = isOwner && !isYou,
                )
            }
            // You, then owners, then the rest.
            .sortedWith(
                compareByDescending<TeamMember> { it.isYou }
                    .thenByDescending { it.isOwner }
                    .thenBy { it.user.displayName.lowercase() },
            )
    }

    /** Re-apply the search box + filter chips to the full membership. */
    private fun TeamUiState.applyFilters(): TeamUiState {
        // The query is trimmed and lowercased once; a query of only spaces becomes empty and
        // matches everyone.
        val query = query.trim().lowercase()
        val visible = members.filter { member ->
            val statusOk = when (statusFilter) {
                TeamStatusFilter.ALL -> true
                TeamStatusFilter.ACTIVE -> member.isActive
                TeamStatusFilter.INACTIVE -> !member.isActive
            }
            // A null roleFilter means no role restriction; otherwise only members whose predefined
            // role name equals it pass.
            val roleOk = roleFilter == null || member.role?.roleName == roleFilter
            // Matching is a case-insensitive substring test over name, email, phone and custom
            // role name, skipping null fields. Example: query "ANN" matches a member named
            // "Joanne".
            val queryOk = query.isEmpty() ||
                    listOfNotNull(
                        member.user.displayName,
                        member.user.email,
                        member.user.phone,
                        member.role?.customRoleName,
                    ).any { it.lowercase().contains(query) }
            // A member is shown only when all three tests pass.
            statusOk && roleOk && queryOk
        }
        return copy(visibleMembers = visible)
    }

    /**
     * Use this instead of updateState whenever members or a filter changes, so visibleMembers is
     * recomputed within the same state update.
     */
    internal fun updateFilters(transform: TeamUiState.() -> TeamUiState) {
        updateState { it.transform().applyFilters() }
    }

    // ── Reloading ───────────────────────────────────────────────────────────

    private fun refresh(businessId: String) {
        // Refresh is skipped entirely when offline, and the screen then shows only what the local
        // stores already hold.
        if (!networkMonitor.isConnected.value) return
        screenModelScope.launch {
            // The loading flag is set only when no members are shown yet, so refreshing an
            // existing list doesn't replace it with a spinner.
            updateState { it.copy(isLoading = state.value.members.isEmpty()) }
            // Roles with local edits not yet synced are excluded from the remote write, so a
            // server copy can't overwrite pending local changes.
            val unsyncedRoles = roleLocal.getUnsyncedRoles(businessId).successOrEmpty().map { it.roleId }.toSet()
            // A failed role fetch is ignored and the user step still runs.
            when (val roles = roleRepository.fetchBusinessRoles(businessId)) {
                is DataResult.Success ->
                    roles.data.filterNot { it.roleId in unsyncedRoles }.forEach { roleLocal.insertRole(it) }
                is DataResult.Error -> Unit
            }
            // The same rule applies to users: unsynced local users are neither overwritten nor
            // deleted below.
            val unsyncedUserIds = userLocal.getUnsyncedUsers(businessId).successOrEmpty().map { it.userId }.toSet()
            when (val remote = userRepository.fetchUsers(businessId)) {
                is DataResult.Success -> {
                    val remoteIds = remote.data.map { it.userId }.toSet()
                    // Each remote user that has no pending local change is upserted into the local
                    // store.
                    remote.data.filterNot { it.userId in unsyncedUserIds }.forEach { userLocal.insertUser(it) }
                    // Only reconcile a non-empty response: a transient empty result would
                    // otherwise wipe the whole local mirror.
                    if (remoteIds.isNotEmpty()) {
                        // Deletion candidates come from the in-memory members of this business,
                        // not from a fresh local query. Example: locally u1, u2 and u3, remote
                        // returns u1 and u2; u3 is deleted unless it is unsynced.
                        state.value.members.filter { it.user.businessId == businessId }.map { it.user.userId }
                            .filter { it !in remoteIds && it !in unsyncedUserIds }
                            .forEach { userLocal.deleteUser(it) }
                    }
                }
                is DataResult.Error -> Unit
            }
            // Runs after the user sync, so the requester's display name can be looked up among
            // members.
            loadStepDownRequests(businessId)
            // The flag is cleared even when a fetch failed, since those errors are swallowed
            // above.
            updateState { it.copy(isLoading = false) }
        }
    }

    private suspend fun loadStepDownRequests(businessId: String) {
        // A failed fetch yields an empty list, which clears any request shown before.
        val requests = teamMembershipRepository.fetchPendingOwnerStepDowns(businessId).successOrEmpty()
        // Only the first pending request aimed at the current user is kept; requests for other
        // users are ignored here.
        val incoming = requests.firstOrNull { it.targetUserId == state.value.currentUserId }
        // The requester's name stays null when they aren't among the loaded members.
        val fromName = incoming?.let { findMember(it.requesterUserId)?.user?.displayName }
        updateState { it.copy(incomingStepDown = incoming, incomingStepDownFrom = fromName) }
    }

    // ── Create ──────────────────────────────────────────────────────────────

    @OptIn(ExperimentalUuidApi::class)
    private fun addMember(member: NewTeamMember) {
        // Does nothing before Start. When offline, requireOnline shows a snackbar and stops, since
        // the role is created remotely.
        val businessId = state.value.businessId ?: return
        if (!requireOnline("Adding a team member")) return
        screenModelScope.launch {
            updateState { it.copy(isSaving = true) }
            // One timestamp is shared by the new role and user, so both carry the same creation
            // time.
            val now = OraClock.now()
            // The new member gets a role row of their own; privileges pass through forBusinessType
            // with the current business type, and a blank custom name becomes null.
            val role = RoleDomain(
                businessId = businessId,
                customRoleName = member.customRoleName.trim().ifBlank { null },
                roleName = member.role,
                privileges = forBusinessType(member.privileges, state.value.businessType),
                createdAt = now,
                lastUpdate = now,
            )
            // A rejected role stops here, before any remote call, so nothing needs rolling back.
            kitchenRestrictionError(role, state.value.businessType)?.let { message ->
                finishSaving(message, isError = true)
                return@launch
            }
            // Create the role first and attach its id to the user.
            val createdRole = when (val result = roleRepository.createRole(businessId, role)) {
                is DataResult.Success -> result.data
                is DataResult.Error -> {
                    // finishSaving clears isSaving and shows the error; return@launch ends only
                    // this coroutine.
                    finishSaving("Couldn't add ${member.firstName}: ${result.message}", isError = true)
                    return@launch
                }
            }
            // The server-returned role, with its id, is cached locally, and that id is put on the
            // user.
            roleLocal.insertRole(createdRole)

            // The user id is generated on the device as a random UUID string.
            val userId = Uuid.random().toString()
            // The phone is first tried as a Kenyan E.164 number; if that returns null, the raw
            // digits are kept unless blank. The PIN is hashed only when it has exactly four
            // characters, otherwise it is null.
            val user = UserDomain(
                userId = userId,
                businessId = businessId,
                firstName = member.firstName.trim(),
                lastName = member.lastName.trim().ifBlank { null },
                email = member.email.trim().ifBlank { null },
                phone = toKenyanMobileE164(member.phoneDigits) ?: member.phoneDigits.ifBlank { null },
                roleId = createdRole.roleId,
                pin = member.pin.takeIf { it.length == 4 }?.let(validation::hashPin),
                userStatus = UserStatus.Active,
                createdAt = now,
            )
            // There are two creation paths. Non-PIN logins go through an invite that returns the
            // created user, which is then cached locally; PIN logins are written locally first and
            // then synced.
            val outcome: DataResult<UserDomain> =
                if (member.loginMethod != LoginMethod.PIN) {
                    when (val created = authenticationRepository.inviteNewStaff(user, member.password)) {
                        is DataResult.Success -> {
                            userLocal.insertUser(created.data)
                            created
                        }
                        is DataResult.Error -> created
                    }
                } else {
                    when (val local = userMutationUseCase.createLocal(user)) {
                        is DataResult.Success -> {
                            // The result of syncCreateToRemote doesn't feed into outcome, which is
                            // Success once the local write succeeds.
                            userMutationUseCase.syncCreateToRemote(user, businessId)
                            DataResult.Success(user)
                        }
                        is DataResult.Error -> local
                    }
                }

            // On success the new member is selected and a MemberAdded event carries the
            // confirmation text.
            when (outcome) {
                is DataResult.Success -> updateState {
                    it.copy(
                        selectedMemberId = outcome.data.userId,
                        isSaving = false,
                        event = TeamEvent.MemberAdded("${outcome.data.displayName} added as ${createdRole.displayName()}"),
                    )
                }
                is DataResult.Error -> {
                    // Roll the orphan role back so a retry doesn't stack another one.
                    roleRepository.deleteRole(createdRole.roleId, businessId)
                    // Any user-creation failure removes the role both remotely and locally, so the
                    // role created above doesn't remain without a user.
                    roleLocal.deleteRole(createdRole.roleId)
                    finishSaving("Couldn't add ${member.firstName}: ${outcome.message}", isError = true)
                }
            }
        }
    }

    // ── Update ──────────────────────────────────────────────────────────────

    private fun updateDetails(action: TeamAction.UpdateDetails) {
        // Unknown ids are ignored silently, and the owner guard runs before any write.
        val member = findMember(action.userId) ?: return
        if (!canEditPersonally(member)) return
        // Only name, email and phone change; role, PIN and status are copied from the cached user.
        val updated = member.user.copy(
            firstName = action.firstName.trim(),
            lastName = action.lastName.trim().ifBlank { null },
            email = action.email.trim().ifBlank { null },
            phone = toKenyanMobileE164(action.phoneDigits) ?: action.phoneDigits.ifBlank { null },
        )
        saveUser(
            updated,
            successMessage = "${updated.displayName}'s details saved",
            failurePrefix = "Couldn't save ${member.user.displayName}'s details",
        )
    }

    private fun resetPin(userId: String, pin: String) {
        val member = findMember(userId) ?: return
        if (!canEditPersonally(member)) return
        // Exactly four digit characters are required. Example: "0123" passes, while "12a4" and
        // "12345" fail with a snackbar.
        if (pin.length != 4 || !pin.all { it.isDigit() }) {
            showMessage("A PIN needs exactly 4 digits", isError = true)
            return
        }
        // Only the hash is put on the user copy that gets saved.
        saveUser(
            member.user.copy(pin = validation.hashPin(pin)),
            successMessage = "New PIN set for ${member.user.displayName}",
            failurePrefix = "Couldn't set a new PIN for ${member.user.displayName}",
        )
    }

    private fun setActive(userId: String, active: Boolean) {
        val member = findMember(userId) ?: return
        // Changing status uses the stricter lifecycle guard, so it can't target yourself or any
        // owner, unlike detail edits.
        if (!canManageOthers(member)) return
        val status = if (active) UserStatus.Active else UserStatus.InActive
        saveUser(
            member.user.copy(userStatus = status),
            successMessage = if (active) "${member.user.displayName} can sign in again"
            else "${member.user.displayName} deactivated. They can't sign in until you reactivate them.",
            failurePrefix = if (active) "Couldn't reactivate ${member.user.displayName}"
            else "Couldn't deactivate ${member.user.displayName}",
        )
    }

    /**
     * The local write must succeed first. Offline, success is reported with a pending-sync note;
     * online, the change is pushed at once. A local failure aborts before any network use.
     */
    private fun saveUser(user: UserDomain, successMessage: String, failurePrefix: String) {
        screenModelScope.launch {
            when (val local = userMutationUseCase.updateLocal(user)) {
                is DataResult.Error -> {
                    showMessage("$failurePrefix: ${local.message}", isError = true)
                    return@launch
                }
                is DataResult.Success -> Unit
            }
            if (!networkMonitor.isConnected.value) {
                showMessage("$successMessage. It will sync when you're back online.")
                return@launch
            }
            // A server failure is reported as an error, while the local change from the first step
            // stays in place.
            when (val remote = userMutationUseCase.syncUpdateToRemote(user)) {
                is DataResult.Success -> showMessage(successMessage)
                is DataResult.Error -> showMessage("$failurePrefix on the server: ${remote.message}", isError = true)
            }
        }
    }

    private fun updateRole(action: TeamAction.UpdateRole) {
        val member = findMember(action.userId) ?: return
        // Members with no resolved role can't have their role changed here.
        val role = member.role ?: return
        if (member.isProtectedOwner) {
            showMessage("Owners can't change each other's role. Ask them to step down instead.", isError = true)
            return
        }
        // A lone owner can't be demoted out from under the business.
        if (member.isYou && member.isOwner && action.role != DomainPredefinedRole.OWNER &&
            ownerCount() <= 1
        ) {
            // ownerCount counts only active owners. Example: you plus one deactivated owner gives
            // 1, so demoting yourself is refused.
            showMessage("You're the only owner. Make someone else an owner first.", isError = true)
            return
        }
        // The existing roleId is kept, so the update replaces the same role row.
        val updated = role.copy(
            customRoleName = action.customRoleName.trim().ifBlank { null },
            roleName = action.role,
            privileges = forBusinessType(action.privileges, state.value.businessType),
            lastUpdate = OraClock.now(),
        )
        // This is the same kitchen restriction check used when adding, and it runs before any
        // write.
        kitchenRestrictionError(updated, state.value.businessType)?.let { message ->
            showMessage(message, isError = true)
            return
        }
        screenModelScope.launch {
            // The row is marked unsynced first, so refresh won't overwrite it with the server copy
            // until markRoleSynced runs.
            when (val local = roleLocal.updateRoleUnsynced(updated)) {
                is DataResult.Error -> {
                    showMessage("Couldn't change ${member.user.displayName}'s role: ${local.message}", isError = true)
                    return@launch
                }
                is DataResult.Success -> Unit
            }
            if (!networkMonitor.isConnected.value) {
                showMessage(
                    "${member.user.displayName} is now ${updated.displayName()}. " +
                            "It will sync when you're back online.",
                )
                return@launch
            }
            // Remote success clears the unsynced mark. On failure, markRoleSyncFailed records the
            // message on the row and the local change stays.
            when (val remote = roleRepository.updateRole(updated)) {
                is DataResult.Success -> {
                    roleLocal.markRoleSynced(updated.roleId)
                    showMessage("${member.user.displayName} is now ${updated.displayName()}")
                }
                is DataResult.Error -> {
                    roleLocal.markRoleSyncFailed(updated.roleId, remote.message)
                    showMessage("Couldn't change ${member.user.displayName}'s role: ${remote.message}", isError = true)
                }
            }
        }
    }

    // ── Remove / step down / leave ──────────────────────────────────────────

    private fun removeMember(userId: String) {
        // Removal goes to the server first: local rows are deleted only after the remote call
        // succeeds, so a failure leaves the screen unchanged.
        val businessId = state.value.businessId ?: return
        val member = findMember(userId) ?: return
        if (!canManageOthers(member)) return
        if (!requireOnline("Removing a team member")) return
        screenModelScope.launch {
            updateState { it.copy(isSaving = true) }
            when (val result = teamMembershipRepository.removeMember(businessId, userId)) {
                is DataResult.Error -> {
                    finishSaving("Couldn't remove ${member.user.displayName}: ${result.message}", isError = true)
                    return@launch
                }
                is DataResult.Success -> Unit
            }
            userLocal.deleteUser(userId)
            member.role?.let { roleLocal.deleteRole(it.roleId) }
            // Selection moves back to the current user, since the removed member no longer exists.
            updateState { it.copy(selectedMemberId = it.currentUserId, isSaving = false) }
            showMessage("${member.user.displayName} removed from the team. Their past sales stay in your records.")
        }
    }

    private fun requestStepDown(userId: String) {
        val businessId = state.value.businessId ?: return
        val member = findMember(userId) ?: return
        // Step-down requests can only target other owners; for anyone else the action is ignored
        // without a message.
        if (!member.isProtectedOwner) return
        if (!requireOnline("Sending a step-down request")) return
        screenModelScope.launch {
            when (val result = teamMembershipRepository.requestOwnerStepDown(businessId, userId)) {
                is DataResult.Success -> showMessage(
                    "Request sent. ${member.user.displayName} will be asked to approve or decline.",
                )
                is DataResult.Error -> showMessage("Couldn't send the request: ${result.message}", isError = true)
            }
        }
    }

    private fun respondToStepDown(approve: Boolean) {
        // Does nothing unless refresh has loaded a pending request aimed at the current user.
        val request = state.value.incomingStepDown ?: return
        if (!requireOnline("Answering the request")) return
        screenModelScope.launch {
            when (val result = teamMembershipRepository.respondToOwnerStepDown(request.requestId, approve)) {
                is DataResult.Success -> {
                    // The request is cleared from state as soon as the server accepts the answer.
                    updateState { it.copy(incomingStepDown = null, incomingStepDownFrom = null) }
                    if (approve) {
                        // An approval is reported as LeftBusiness, the same event that
                        // leaveBusiness emits on success.
                        updateState { it.copy(event = TeamEvent.LeftBusiness) }
                    } else {
                        showMessage("Request declined. You're still an owner.")
                    }
                }
                is DataResult.Error -> showMessage("Couldn't answer the request: ${result.message}", isError = true)
            }
        }
    }

    private fun leaveBusiness() {
        val businessId = state.value.businessId ?: return
        val currentUserId = currentUserId ?: return
        // An owner can't leave while they are the only active owner; non-owners skip this check.
        if (state.value.members.any { it.isYou && it.isOwner } && ownerCount() <= 1) {
            showMessage("You're the only owner. Make someone else an owner before you leave.", isError = true)
            return
        }
        if (!requireOnline("Leaving the business")) return
        screenModelScope.launch {
            when (val result = teamMembershipRepository.leaveBusiness(businessId, currentUserId)) {
                is DataResult.Success -> updateState { it.copy(event = TeamEvent.LeftBusiness) }
                is DataResult.Error -> showMessage("Couldn't leave the business: ${result.message}", isError = true)
            }
        }
    }

    // ── Guards & helpers ────────────────────────────────────────────────────

    private val currentUserId get() = state.value.currentUserId

    private fun findMember(userId: String): TeamMember? =
        state.value.members.firstOrNull { it.user.userId == userId }

    /**
     * Only active owners count, so deactivated owners don't satisfy the sole-owner checks.
     */
    private fun ownerCount() = state.value.members.count { it.isOwner && it.isActive }

    /** Lifecycle actions (deactivate / remove): yourself and owners are off-limits here. */
    private fun canManageOthers(member: TeamMember): Boolean {
        // Each refusal shows its own error, so the user learns why nothing happened.
        if (member.isYou) {
            showMessage("You can't do that to your own account.", isError = true)
            return false
        }
        if (member.isOwner) {
            showMessage("Owners can't deactivate or remove each other. Ask them to step down instead.", isError = true)
            return false
        }
        return true
    }

    /** Personal details/PIN of an owner are theirs alone to change. */
    private fun canEditPersonally(member: TeamMember): Boolean {
        // Only owners other than you are protected here; your own details and those of any
        // non-owner can be edited.
        if (member.isProtectedOwner) {
            showMessage("Only ${member.user.displayName} can change their own details or PIN.", isError = true)
            return false
        }
        return true
    }

    /**
     * Shows "<what> needs an internet connection." and returns false; callers check it before
     * launching, so offline attempts never start a coroutine.
     */
    private fun requireOnline(what: String): Boolean {
        if (networkMonitor.isConnected.value) return true
        showMessage("$what needs an internet connection.", isError = true)
        return false
    }

    private fun finishSaving(message: String, isError: Boolean) {
        updateState { it.copy(isSaving = false) }
        showMessage(message, isError)
    }

    private fun showMessage(message: String, isError: Boolean = false) {
        // Every message becomes a ShowSnackbar event, replacing any event that hasn't been
        // consumed yet.
        updateState { it.copy(event = TeamEvent.ShowSnackbar(message, isError)) }
    }

    /**
     * Treats any error result as an empty list, for callers where a failed lookup should simply
     * mean nothing to apply.
     */
    private fun <T> DataResult<List<T>>.successOrEmpty(): List<T> =
        (this as? DataResult.Success)?.data ?: emptyList()
}
