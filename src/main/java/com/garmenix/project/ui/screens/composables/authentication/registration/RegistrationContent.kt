/*
 * Renders a multi-step business registration form in a scrollable column: a header, a progress
 * indicator, the panel for the current step and navigation buttons. The caller holds every field
 * value, error and validity flag and passes them in, and edits flow back through the change
 * callbacks. Each step panel and the navigation buttons get the same advance handler. That handler
 * decides whether to move to the next step, submit or re-run validation. A step change plays a
 * horizontal slide whose direction depends on whether the step number went up or down.
 */
package com.garmenix.project.ui.screens.composables.authentication.registration

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.domain.models.supabase.BusinessType

/**
 * Holds no form state of its own: the step number and all values come from the caller, and a step
 * only changes when the caller acts on onNextStep or onPreviousStep. Steps are numbered from 1,
 * and only 1 to 5 have panels.
 */
@Composable
fun RegistrationContent(
    step: Int,
    stepsCount: Int,
    stepTitles: List<String>,
    selectedBusinessType: BusinessType?,
    businessName: String,
    ownerFirstName: String,
    ownerLastName: String,
    email: String,
    phoneNumber: String,
    password: String,
    confirmPassword: String,
    addressStreet: String,
    addressCity: String,
    addressCountry: String,
    businessTypeError: String?,
    businessNameError: String?,
    addressError: String?,
    ownerFirstNameError: String?,
    ownerLastNameError: String?,
    emailError: String?,
    phoneError: String?,
    registrationFirstNameValid: Boolean,
    registrationLastNameValid: Boolean,
    registrationEmailValid: Boolean,
    registrationPhoneValid: Boolean,
    passwordError: String?,
    confirmPasswordError: String?,
    acceptedTerms: Boolean,
    onAcceptedTermsChange: (Boolean) -> Unit,
    termsError: String?,
    onBusinessTypeSelect: (BusinessType) -> Unit,
    onBusinessNameChange: (String) -> Unit,
    onOwnerFirstNameChange: (String) -> Unit,
    onOwnerLastNameChange: (String) -> Unit,
    onEmailChange: (String) -> Unit,
    onPhoneChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onConfirmPasswordChange: (String) -> Unit,
    onAddressStreetChange: (String) -> Unit,
    onAddressCityChange: (String) -> Unit,
    onAddressCountryChange: (String) -> Unit,
    onNextStep: () -> Unit,
    onValidateStep: () -> Unit,
    onPreviousStep: () -> Unit,
    navigator : Navigator,
    onSubmit: () -> Unit,
    isLoading: Boolean,
    canSubmit: Boolean,
    modifier: Modifier = Modifier,
    businessDetailsFooter: @Composable () -> Unit = {}
) {
    // Only the first step gets the extra top gap; the rest start flush under whatever sits above
    // this column.
    val topSpacing = if (step == 1) 28.dp else 0.dp

    // A quick completeness check for the visible step, handed to NavigationButtons. Steps 2 and 5
    // test the raw strings here, while steps 3 and 4 rely on flags the caller computes. For
    // example, on step 2 with a blank city the result is false. Any step number outside 1 to 5
    // gives false.
    val stepFieldsValid = when (step) {
        1 -> selectedBusinessType != null
        2 -> businessName.isNotBlank() && addressStreet.isNotBlank() && addressCity.isNotBlank() && addressCountry.isNotBlank()
        3 -> registrationFirstNameValid && registrationLastNameValid
        4 -> registrationEmailValid && registrationPhoneValid
        5 -> password.isNotBlank() && confirmPassword.isNotBlank() && acceptedTerms
        else -> false
    }

    // The keys rebuild the lambda whenever the step, count, loading or submit state, or a callback
    // changes, so it never acts on stale values. This handler does not look at stepFieldsValid.
    val handleAdvance = remember(step, stepsCount, isLoading, canSubmit, onNextStep, onSubmit, onValidateStep) {
        {
            // Branch order matters. While loading, nothing happens. Before the last step it always
            // advances. On the last step it submits only when canSubmit is true and otherwise asks
            // the caller to validate so errors appear. With stepsCount 5, step 5 and canSubmit
            // false, only onValidateStep runs.
            if (isLoading) {
                // Ignore during loading
            } else if (step < stepsCount) {
                onNextStep()
            } else if (canSubmit) {
                onSubmit()
            } else {
                onValidateStep()
            }
        }
    }

    // Vertical scrolling keeps long step forms reachable on short screens.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
    ) {
        Spacer(modifier = Modifier.height(topSpacing))

        AnimatedHeader(step = step, stepTitles = stepTitles)

        Spacer(modifier = Modifier.height(32.dp))

        // Receives the raw step and total, so it reflects the same numbering as the when branches
        // below.
        EnhancedProgressIndicator(
            currentStep = step,
            totalSteps = stepsCount,
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Going forward, the new panel enters from the right and the old one leaves to the left;
        // going back reverses both. An unclipped size transform lets panels of different heights
        // resize without cutting off content during the slide.
        AnimatedContent(
            targetState = step,
            transitionSpec = {
                if (targetState > initialState) {
                    slideInHorizontally { width -> width } + fadeIn() togetherWith
                            slideOutHorizontally { width -> -width } + fadeOut()
                } else {
                    slideInHorizontally { width -> -width } + fadeIn() togetherWith
                            slideOutHorizontally { width -> width } + fadeOut()
                }.using(SizeTransform(clip = false))
            },
            label = "step_transition"
        ) { currentStep ->
            when (currentStep) {
                // Each branch wires one step's values, errors and callbacks. A step number with no
                // branch leaves this area empty.
                1 -> BusinessTypeSelectionStep(
                    selectedType = selectedBusinessType,
                    onTypeSelect = onBusinessTypeSelect,
                    error = businessTypeError)
                // Only this step takes the optional footer slot supplied by the caller.
                2 -> BusinessDetailsStep(
                    businessName = businessName,
                    onBusinessNameChange = onBusinessNameChange,
                    addressStreet = addressStreet,
                    onAddressStreetChange = onAddressStreetChange,
                    addressCity = addressCity,
                    onAddressCityChange = onAddressCityChange,
                    addressCountry = addressCountry,
                    onAddressCountryChange = onAddressCountryChange,
                    businessNameError = businessNameError,
                    addressError = addressError,
                    onStepDone = handleAdvance,
                    footer = businessDetailsFooter
                )
                3 -> OwnerInformationStep(
                    firstName = ownerFirstName,
                    onFirstNameChange = onOwnerFirstNameChange,
                    lastName = ownerLastName,
                    onLastNameChange = onOwnerLastNameChange,
                    firstNameError = ownerFirstNameError,
                    lastNameError = ownerLastNameError,
                    onStepDone = handleAdvance
                )
                4 -> ContactDetailsStep(
                    email = email,
                    onEmailChange = onEmailChange,
                    phoneNumber = phoneNumber,
                    onPhoneNumberChange = onPhoneChange,
                    emailError = emailError,
                    phoneError = phoneError,
                    onStepDone = handleAdvance
                )
                // The last step's own advance action uses the shared handler, so finishing here
                // can submit or trigger validation as well as advance.
                5 -> SecuritySetupStep(
                    password = password,
                    onPasswordChange = onPasswordChange,
                    confirmPassword = confirmPassword,
                    onConfirmPasswordChange = onConfirmPasswordChange,
                    passwordError = passwordError,
                    confirmPasswordError = confirmPasswordError,
                    acceptedTerms = acceptedTerms,
                    onAcceptedTermsChange = onAcceptedTermsChange,
                    termsError = termsError,
                    onNextStep = handleAdvance
                )
            }
        }

        Spacer(modifier = Modifier.height(32.dp))

        // The buttons share the handler used by the step panels, so both paths apply the same
        // loading, submit and validation rules.
        NavigationButtons(
            step = step,
            stepsCount = stepsCount,
            isLoading = isLoading,
            canSubmit = canSubmit,
            stepFieldsValid = stepFieldsValid,
            onPreviousStep = onPreviousStep,
            onAdvanceStep = handleAdvance,
            navigator = navigator
        )
    }
}
