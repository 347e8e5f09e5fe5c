/*
 * Defines the closed set of actions for the store settings screen, each a UiAction value grouped
 * by area: loading, section choice, return policy, exchange and credit, approvals, quick look,
 * discarding changes and consuming events. Because the interface is sealed, a when over
 * StoreSettingsAction can be exhaustive, so adding a case makes each such when handle it.
 */
package com.garmenix.project.ui.screens.storesettings

import com.garmenix.project.domain.models.ApprovalMode
import com.garmenix.project.domain.models.CreditHolder
import com.garmenix.project.domain.models.ExchangeMode
import com.garmenix.project.domain.models.LeftoverMode
import com.garmenix.project.domain.models.ReturnPolicyMode
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.DomainPredefinedRole
import com.garmenix.project.ui.screens.storesettings.models.StoreSettingsSection
import com.garmenix.project.ui.utils.UiAction

sealed interface StoreSettingsAction : UiAction {
    /**
     * businessType is nullable, so a Load can arrive without a known type.
     */
    data class Load(
        val businessId: String,
        val businessType: BusinessType?,
    ) : StoreSettingsAction

    /**
     * section is nullable, so this action can carry no section at all.
     */
    data class SelectSection(val section: StoreSettingsSection?) : StoreSettingsAction

    data class SetReturnMode(val mode: ReturnPolicyMode) : StoreSettingsAction
    data class ToggleReturnProduct(val productId: String) : StoreSettingsAction
    data object SelectAllShownProducts : StoreSettingsAction
    data object ClearReturnProducts : StoreSettingsAction
    data class SearchProducts(val query: String) : StoreSettingsAction
    data class SaveReturnPolicy(val userId: String) : StoreSettingsAction
    /**
     * days is nullable, so this action can carry no window length.
     */
    data class SetReturnWindowDays(val days: Int?) : StoreSettingsAction

    data class SetExchangeMode(val mode: ExchangeMode) : StoreSettingsAction
    data class SetLeftoverMode(val mode: LeftoverMode) : StoreSettingsAction
    data class SetCreditHolder(val holder: CreditHolder) : StoreSettingsAction
    data class SetCreditNeedsConnection(val needed: Boolean) : StoreSettingsAction

    data class SetApprovalMode(val mode: ApprovalMode) : StoreSettingsAction
    /**
     * Pairs one role with its own limit; no range is enforced here.
     */
    data class SetApprovalLimit(val role: DomainPredefinedRole, val limit: Double) : StoreSettingsAction
    data class SetManagersCanApprove(val allowed: Boolean) : StoreSettingsAction

    data class SetQuickLookEnabled(val enabled: Boolean) : StoreSettingsAction
    data class ShowQuickLookInfo(val show: Boolean) : StoreSettingsAction

    data object DiscardReturnChanges : StoreSettingsAction

    /**
     * Carries no payload; as a data object it has a single instance.
     */
    data object ConsumeEvent : StoreSettingsAction
}
