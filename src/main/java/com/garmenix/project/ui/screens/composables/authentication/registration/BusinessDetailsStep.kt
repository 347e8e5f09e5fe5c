/*
 * Renders the business-details step of registration as a stateless form: the caller owns every
 * value and error, and each field reports edits back through its change callback. One shared
 * address error is spread over the street, city and country fields and lit only where that field
 * is blank, while the business-name error shows whenever it is set.
 */
package com.garmenix.project.ui.screens.composables.authentication.registration

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationCity
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Store
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.garmenix.project.ui.screens.composables.common.CountryField
import com.garmenix.project.ui.screens.composables.common.OraTextField

/**
 * Pressing Done on the city field calls onStepDone; the wrapper lambda is remembered with
 * onStepDone as its key, so it is rebuilt only when the caller passes a new callback. For example,
 * with addressError set, street filled and city empty, only the city field shows the message, and
 * the country field gets just an error flag with no text.
 */
@Composable
fun BusinessDetailsStep(
    businessName: String,
    onBusinessNameChange: (String) -> Unit,
    addressStreet: String,
    onAddressStreetChange: (String) -> Unit,
    addressCity: String,
    onAddressCityChange: (String) -> Unit,
    addressCountry: String,
    onAddressCountryChange: (String) -> Unit,
    businessNameError: String?,
    addressError: String?,
    onStepDone: () -> Unit, // Invoked by the keyboard's Done action on the city field
    footer: @Composable () -> Unit = {},
) {
    // Stacks the fields at full width with 20dp between them, in the order business name, street,
    // city, country, then the footer.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The name and street fields use the Next action so the keyboard moves on, while only the
        // city field ends the step.
        OraTextField(
            value = businessName,
            onValueChange = onBusinessNameChange,
            label = "Business Name",
            leadingIcon = Icons.Default.Store,
            errorMessage = businessNameError,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            capitalization = KeyboardCapitalization.Words
        )
        
        // Street address
        OraTextField(
            value = addressStreet,
            onValueChange = onAddressStreetChange,
            label = "Street Address",
            leadingIcon = Icons.Default.LocationOn,
            errorMessage = if (addressError != null && addressStreet.isBlank()) addressError else null,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            capitalization = KeyboardCapitalization.Words
        )

        // City
        OraTextField(
            value = addressCity,
            onValueChange = onAddressCityChange,
            label = "City",
            leadingIcon = Icons.Default.LocationCity,
            modifier = Modifier.fillMaxWidth(),
            errorMessage = if (addressError != null && addressCity.isBlank()) addressError else null,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = remember(onStepDone) { { onStepDone() } }),
            capitalization = KeyboardCapitalization.Words
        )

        // Country
        CountryField(
            value = addressCountry,
            onValueChange = onAddressCountryChange,
            modifier = Modifier.fillMaxWidth(),
            isError = addressError != null && addressCountry.isBlank()
        )
        // Drawn below the country field inside the same column, so it shares the 20dp spacing; by
        // default it draws nothing.
        footer()
    }
}
