/*
 * Holds the business screen's state in one immutable data class that implements UiState. Every
 * field has a default, so BusinessUiState() is the starting state, and changes can be made with
 * the generated copy.
 */
package com.garmenix.project.ui.screens.business

import com.garmenix.project.domain.models.ReferralCodeCheck
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.ui.utils.UiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

data class BusinessUiState(
    val errorMessage: String? = null,
    val isLoading: Boolean = false,
    val businessId: String? = null,
    val activeBusiness: Flow<BusinessDomain?> = flowOf(BusinessDomain()),
    val searchTerm: String = "",
    val showAddBusiness: Boolean = false,
    val selectedFilter: String = "All",
    val businesses: List<BusinessDomain> = emptyList(),
    val searchedBusinesses: List<BusinessDomain>? = null,
    val editingBusiness: Boolean = false,
    val businessToBeEdited: BusinessDomain? = null,
    val showDeleteBusinessDialog: Boolean = false,
    val businessSwitchInProgress: Boolean = false,
    val businessesFetched: Boolean = false,
    val newlyCreatedBusiness: BusinessDomain? = null,
    val verificationToastMessage: String? = null,
    val verificationToastIsError: Boolean = false,
    val businessFetchRetryCount: Int = 0,
    val connectionIssue: Boolean = false,

    val staffResolutionStatus: StaffResolutionStatus = StaffResolutionStatus.IDLE,

    /** Result of the last referral-code lookup. */
    val referralCodeCheck: ReferralCodeCheck? = null,
    /** Whether a referral-code lookup is in-flight. */
    val isCheckingReferralCode: Boolean = false,

    val event: BusinessEvent? = null
) : UiState
