/*
 * Runs a five-step business sign-up form whose field values, error messages and current step all
 * live in local remembered state, while the name, email, phone and password validity flags come
 * back from the authentication state after actions are dispatched through onAction. Each edit
 * callback cleans the input, clears that field's error and, for owner and contact fields, asks for
 * fresh validation. validateStep checks only the fields of the current step and gates both moving
 * forward and submitting. On submit, the form values become a BusinessDomain that is sent with the
 * password and an optional referral code.
 */
package com.garmenix.project.ui.screens.composables.authentication.registration

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.material.icons.outlined.Sell
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material.icons.outlined.Store
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.navigator.Navigator

import com.garmenix.project.common.utils.withoutSpaces
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.domain.models.ReferralCodeCheck
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.usecases.FieldValidationUseCase
import com.garmenix.project.domain.utils.toKenyanMobileE164
import com.garmenix.project.ui.screens.authentication.AuthenticationAction
import com.garmenix.project.ui.screens.authentication.AuthenticationUiState
import com.garmenix.project.ui.screens.composables.common.AuthBackgroundPattern
import com.garmenix.project.ui.screens.profile.composables.businessManagement.AddBusinessReferralCodeComponent
import com.garmenix.project.ui.utils.capitalizeWords
import com.garmenix.project.ui.utils.sanitizePhoneInput
import com.garmenix.project.ui.utils.sanitizeTextOnlyInput

import org.koin.compose.koinInject

/**
 * Stateless towards its caller: every field lives in this composable's remembered state, so it is
 * lost when the composable leaves composition, and the parent only sees actions passed to
 * onAction.
 */
@Composable
fun MultiStepRegistration(
    navigator: Navigator,
    onAction: (AuthenticationAction) -> Unit,
    authState: AuthenticationUiState,
    isDarkMode: Boolean
) {
    // One-based step index; step N shows stepTitles[N - 1], so step 1 is "Business Type" and step
    // 5 is "Security Setup".
    var step by remember { mutableIntStateOf(1) }

    // Form field states
    var businessName by remember { mutableStateOf("") }
    // The owner first and last names are sanitized and capitalized before they are stored, so
    // validation and sign-up both see the cleaned text.
    var ownerFirstName by remember { mutableStateOf("") }
    var ownerLastName by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    // Holds the sanitized typed digits; they become E.164 only when the sign-up object is built.
    var phoneNumber by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }
    // Null until the user picks a type; step 1 cannot pass while it is null.
    var selectedBusinessType by remember { mutableStateOf<BusinessType?>(null) }
    // Address fields (street, city, country)
    var addressStreet by remember { mutableStateOf("") }
    var addressCity by remember { mutableStateOf("") }
    // Country starts filled in, so a user who never touches the field still passes the country
    // check in step 2.
    var addressCountry by remember { mutableStateOf("Kenya") }
    var acceptedTerms by remember { mutableStateOf(false) }

    // Referral code state
    var referralCode by remember { mutableStateOf("") }

    // Network monitoring
    val networkMonitor = koinInject<NetworkMonitor>()
    // Collected from the injected monitor's state flow and passed only to the referral component,
    // so the connection state affects the code check alone.
    val isConnected by networkMonitor.isConnected.collectAsState()

    // Validation errors
    var businessNameError by remember { mutableStateOf<String?>(null) }
    // Street, city and country share this one error slot, so at most one address problem is shown
    // at a time.
    var addressError by remember { mutableStateOf<String?>(null) }
    var ownerFirstNameError by remember { mutableStateOf<String?>(null) }
    var ownerLastNameError by remember { mutableStateOf<String?>(null) }
    var emailError by remember { mutableStateOf<String?>(null) }
    var phoneError by remember { mutableStateOf<String?>(null) }

    // The two password errors are recomputed from the current text on every recomposition, unlike
    // the other errors, which are set only by validateStep.
    var passwordError by remember { mutableStateOf<String?>(null) }
    var confirmPasswordError by remember { mutableStateOf<String?>(null) }
    var businessTypeError by remember { mutableStateOf<String?>(null) }

    // Set only by step 5 validation and cleared as soon as the box is ticked.
    var termsError by remember { mutableStateOf<String?>(null) }

    // Real-time password validation
    val currentPassword = password
    val currentConfirmPassword = confirmPassword
    // Keyed on both strings, so the use case runs again only when the password or its confirmation
    // changes, not on every recomposition.
    val passwordValidation = remember(currentPassword, currentConfirmPassword) {
        FieldValidationUseCase().validateRegistrationPassword(
            password = currentPassword,
            confirmation = currentConfirmPassword
        )
    }

    // Update errors based on real-time validation
    passwordError = passwordValidation.passwordError
    // These assignments run on each recomposition, so the password errors follow the typed text
    // live instead of waiting for Next; any value set in validateStep is replaced on the next
    // pass.
    confirmPasswordError = passwordValidation.confirmationError

    // Must match the five entries in stepTitles and the five branches of validateStep.
    val totalSteps = 5

    // Sets the error fields of the current step only and returns whether that step may be left;
    // errors from other steps stay as they were. Every error is computed before the return, so all
    // problems in a step show at once.
    fun validateStep(): Boolean {
        when (step) {
            1 -> {
                // A step 1 error appears only after Next is pressed, and picking a type clears it
                // through onBusinessTypeSelect.
                businessTypeError = if (selectedBusinessType == null) "Please select a business type" else null
                return selectedBusinessType != null
            }
            2 -> {
                businessNameError = when {
                    businessName.isBlank() -> "Business name is required"
                    // The length counts the capitalized stored text, so "Ab" fails with the
                    // three-character message while "Abc" passes.
                    businessName.length < 3 -> "Business name must be at least 3 characters"
                    else -> null
                }

                // Validate address fields
                addressError = when {
                    // Checked in order street, city, country, so with street and city both blank
                    // only "Street address is required" is shown; fixing the street then shows the
                    // city message on the next Next.
                    addressStreet.isBlank() -> "Street address is required"
                    addressCity.isBlank() -> "City is required"
                    addressCountry.isBlank() -> "Country is required"
                    else -> null
                }

                // Both errors were assigned above, so a bad name and a bad address are reported
                // together.
                return addressError == null && businessNameError == null
            }
            3 -> {
                ownerFirstNameError = when {
                    ownerFirstName.isBlank() -> "First name is required"
                    // The blank check runs first; after that the result comes from the flag
                    // computed by the authentication state, which each name edit refreshes by
                    // dispatching ValidateRegistrationFields.
                    !authState.registrationFirstNameValid -> "First name must contain at least 2 letters"
                    else -> null
                }
                ownerLastNameError = when {
                    ownerLastName.isBlank() -> "Last name is required"
                    // Same pattern as the first name, using the last-name flag from the
                    // authentication state.
                    !authState.registrationLastNameValid -> "Last name must contain at least 2 letters"
                    else -> null
                }
                // Both name errors are already set, so both messages show together when both names
                // fail.
                return ownerFirstNameError == null && ownerLastNameError == null
            }
            4 -> {
                emailError = when {
                    email.isBlank() -> "Email is required"
                    // Format checking is left to the authentication state; this only turns its
                    // flag into a message.
                    !authState.registrationEmailValid -> "Invalid email format"
                    else -> null
                }
                phoneError = when {
                    phoneNumber.isBlank() -> "Phone number is required"
                    // The phone flag is computed from the sanitized digits that onPhoneChange
                    // sends with its validation action.
                    !authState.registrationPhoneValid -> "Invalid phone number"
                    else -> null
                }
                // Step 4 passes only when both the email and the phone flags are set and neither
                // field is blank.
                return emailError == null && phoneError == null
            }
            // Validates the current password strings again directly instead of reading the
            // remembered result, so Next and submit use the exact values at the time of the click.
            5 -> {
                // Use real-time password validation for form submission
                val currentPasswordValidation = FieldValidationUseCase().validateRegistrationPassword(
                    password = password,
                    confirmation = confirmPassword
                )

                // Update errors based on current state
                passwordError = currentPasswordValidation.passwordError
                confirmPasswordError = currentPasswordValidation.confirmationError
                // The terms message is set here, but the step result below reads acceptedTerms
                // itself, not this error.
                termsError = if (!acceptedTerms) "Please accept the Terms and Conditions to continue" else null

                // For example, a valid matching password with the terms box unticked returns false
                // and shows only the terms message.
                return passwordError == null &&
                        confirmPasswordError == null &&
                        acceptedTerms
            }
        }
        // Reached only for a step outside 1 to 5; such a step never passes validation.
        return false
    }

    // The backdrop blends the primary color over the surface at 3% in dark mode and 5% in light
    // mode, which gives a faint tint on an opaque base.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(
                MaterialTheme.colorScheme.primary.copy(alpha = if (isDarkMode) 0.03f else 0.05f).compositeOver(
                    MaterialTheme.colorScheme.surface.copy(alpha = 1f)
                )
            ),
        contentAlignment = Alignment.Center
    ) {

        // Icons drawn by the decorative background pattern behind the form.
        val patternIcons = listOf(
            Icons.Outlined.Store,
            Icons.Outlined.Receipt,
            Icons.Outlined.ShoppingCart,
            Icons.Outlined.Sell,
            Icons.Outlined.BarChart,
            Icons.Outlined.LocationOn
        )

        // The excluded width equals the card's maximum width set below, so the pattern stays out
        // of the form area.
        AuthBackgroundPattern(
            patternIcons,
            isDarkMode = isDarkMode,
            excludeWidth = 600.dp
        )

        // State validation needed for UI
        val allPasswordsValid = acceptedTerms &&
                authState.getRegistrationPasswordValidationOrDefault().isPasswordValid &&
                authState.getRegistrationPasswordValidationOrDefault().passwordsMatch

        // The card grows up to 600dp, then stays that width and is centered by the box alignment;
        // the 24dp side padding stays inside that limit.
        val maxWidth = 600.dp
        val cardModifier = Modifier
            .widthIn(max = maxWidth)
            .fillMaxWidth()
            .padding(horizontal = 24.dp)

        // All state stays here, and RegistrationContent gets values and callbacks only. canSubmit
        // comes from the authentication state's password flags plus acceptedTerms, while onSubmit
        // runs the local validateStep, so the button state and the submit check come from two
        // separate validations.
        RegistrationContent(
            step = step,
            stepsCount = totalSteps,
            stepTitles = listOf("Business Type", "Business Details", "Owner Information", "Contact Details", "Security Setup"),
            selectedBusinessType = selectedBusinessType,
            businessName = businessName,
            ownerFirstName = ownerFirstName,
            ownerLastName = ownerLastName,
            email = email,
            phoneNumber = phoneNumber,
            password = password,
            confirmPassword = confirmPassword,

            addressStreet = addressStreet,
            addressCity = addressCity,
            addressCountry = addressCountry,


            businessTypeError = businessTypeError,
            businessNameError = businessNameError,
            addressError = addressError,
            ownerFirstNameError = ownerFirstNameError,
            ownerLastNameError = ownerLastNameError,
            emailError = emailError,
            phoneError = phoneError,

            registrationFirstNameValid = authState.registrationFirstNameValid,
            registrationLastNameValid = authState.registrationLastNameValid,
            registrationEmailValid = authState.registrationEmailValid,
            registrationPhoneValid = authState.registrationPhoneValid,


            passwordError = passwordError,
            confirmPasswordError = confirmPasswordError,
            acceptedTerms = acceptedTerms,
            onAcceptedTermsChange = { checked ->
                acceptedTerms = checked
                if (checked) termsError = null
            },
            termsError = termsError,
            onBusinessTypeSelect = { type ->
                selectedBusinessType = type
                businessTypeError = null
            },
            onBusinessNameChange = { value ->
                businessName = capitalizeWords(value)
                businessNameError = null
            },
            onOwnerFirstNameChange = { value ->

                val capitalizedValue      = capitalizeWords(sanitizeTextOnlyInput(value))
                ownerFirstName = capitalizedValue
                ownerFirstNameError = null
                onAction(AuthenticationAction.ValidateRegistrationFields(capitalizedValue, ownerLastName, email, phoneNumber))
            },
            onOwnerLastNameChange = { value ->

                val capitalizedValue = capitalizeWords(sanitizeTextOnlyInput(value))
                ownerLastName = capitalizedValue
                ownerLastNameError = null
                onAction(AuthenticationAction.ValidateRegistrationFields(ownerFirstName, capitalizedValue, email, phoneNumber))
            },
            onEmailChange = { value ->
                email = value
                emailError = null
                onAction(AuthenticationAction.ValidateRegistrationFields(ownerFirstName, ownerLastName, value, phoneNumber))
            },

            onPhoneChange = { value ->
                val sanitizedValue = sanitizePhoneInput(value)
                phoneNumber = sanitizedValue
                phoneError = null
                onAction(AuthenticationAction.ValidateRegistrationFields(ownerFirstName, ownerLastName, email, sanitizedValue))
            },
            onPasswordChange = { value ->
                password = withoutSpaces(value)
                onAction(AuthenticationAction.ValidateRegistrationPassword(password, confirmPassword))
            },
            onConfirmPasswordChange = { value ->
                confirmPassword = withoutSpaces(value)
                onAction(AuthenticationAction.ValidateRegistrationPassword(password, confirmPassword))
            },

            onAddressStreetChange = { value ->
                addressStreet = capitalizeWords(value)
                addressError = null
            },
            onAddressCityChange = { value ->
                val capitalizedValue = capitalizeWords(sanitizeTextOnlyInput(value))
                addressCity = capitalizedValue
                addressError = null
            },
            onAddressCountryChange = { value ->
                val capitalizedValue = capitalizeWords(sanitizeTextOnlyInput(value))
                addressCountry = capitalizedValue
                addressError = null
            },

            onNextStep = {
                if (validateStep()) {
                    // The step moves forward only after the current step validates; Back goes down
                    // only while the step is above 1.
                    step++
                }
            },
            onValidateStep = {
                validateStep()
            },
            onPreviousStep = { if (step > 1) step-- },
            navigator = navigator,
            onSubmit = {
                if (validateStep() && selectedBusinessType != null && acceptedTerms) {
                    // Submission needs step validation, a chosen type and accepted terms. The
                    // phone is converted to Kenyan E.164 form, and if toKenyanMobileE164 returns
                    // null the sanitized input is sent as it was typed.
                    val signupDomain = BusinessDomain(
                        businessId = "",
                        name = businessName,
                        businessType = selectedBusinessType!!,
                        contactEmail = email,
                        contactPhone = toKenyanMobileE164(phoneNumber) ?: phoneNumber,
                        contactFirstName = ownerFirstName,
                        contactLastName = ownerLastName,
                        addressStreet = addressStreet,
                        addressCity = addressCity,
                        addressCountry = addressCountry,
                    )

                    // Apply the referral code unless it is blank or was checked and not found.
                    val appliedReferralCode = referralCode
                        .takeIf { it.isNotBlank() && authState.signupReferralCheck != ReferralCodeCheck.NotFound }

                    // The password travels beside the domain object, not inside it. The referral
                    // code is dropped when blank or when the last check returned NotFound, so a
                    // code that was typed but never checked, or that a later edit cleared, is
                    // still sent.
                    onAction(
                        AuthenticationAction.OnSignUpClick(
                            signupDomain,
                            password,
                            appliedReferralCode,
                        )
                    )
                }
            },
            isLoading = authState.isLoading,
            canSubmit = allPasswordsValid,
            modifier = cardModifier,
            businessDetailsFooter = {
                AddBusinessReferralCodeComponent(
                    code = referralCode,
                    check = authState.signupReferralCheck,
                    isChecking = authState.isCheckingSignupReferral,
                    isConnected = isConnected,
                    onCodeChange = { value ->
                        // Referral codes are kept upper-case in the field.
                        referralCode = value.uppercase()
                        // Editing the code invalidates a previous result — require a fresh check.
                        if (authState.signupReferralCheck != null) {
                            // Clears a stored check result only when one exists, so typing with no
                            // earlier check sends no extra actions, and any edit after a check
                            // requires a new check.
                            onAction(AuthenticationAction.ClearSignupReferralCheck)
                        }
                    },
                    onCheck = {
                        onAction(AuthenticationAction.CheckSignupReferralCode(referralCode))
                    },
                )
            },
        )
    }
}
