package com.garmenix.project.ui.screens.customers.form

import com.garmenix.project.domain.models.supabase.CustomerDomain

/**
 * Outcome of validating the form. The phone number identifies a customer:
 * [PhoneTaken] reports that another customer already has the entered phone.
 */
sealed interface CustomerFormCheck {
    data object Ok : CustomerFormCheck
    /**
     * check returns this before testing the phone, so a form missing both reports only the missing
     * name.
     */
    data object MissingName : CustomerFormCheck
    data object InvalidPhone : CustomerFormCheck
    /** [existing] is the customer that already has the phone. */
    data class PhoneTaken(val existing: CustomerDomain) : CustomerFormCheck
}
