package com.garmenix.project.ui.screens.customers.form

import com.garmenix.project.domain.models.supabase.CustomerType

/**
 * The customer form state shared by creating and editing.
 *
 * An **individual** uses the single [name] field. A **company** instead uses
 * [companyName], [firstName] and [lastName] — the company, and the person there
 * you talk to.
 *
 * [type], [markRegular] and [originalType] apply to both modes — the
 * individual/company switch, the regular toggle, and the type the customer
 * had when the form was opened.
 */
data class CustomerForm(
    val type: CustomerType = CustomerType.INDIVIDUAL,
    val name: String = "",
    // Company-mode fields.
    val companyName: String = "",
    val firstName: String = "",
    val lastName: String = "",
    val phone: String = "",
    val email: String = "",
    val markRegular: Boolean = false,
    /** The customer's type when the form was opened, or null for a new customer. */
    val originalType: CustomerType? = null
) {
    /**
     * hasName and displayName both branch on this. A company is named by companyName and needs a
     * contact first name, and its name field is ignored. Any other type uses the single name
     * field. typeChanged compares the raw type instead.
     */
    val isCompany: Boolean get() = type == CustomerType.COMPANY

    /**
     * Minimal required name. An individual needs a name; a company needs a
     * company name and the first name of the contact person there.
     */
    val hasName: Boolean
        get() = if (isCompany) companyName.isNotBlank() && firstName.isNotBlank()
        else name.isNotBlank()

    /** The name a card, title or label shows for this customer. */
    val displayName: String
        get() = (if (isCompany) companyName else name).trim()

    /** The customer's current type differs from the one it was opened with. */
    val typeChanged: Boolean get() = originalType != null && originalType != type
}
