/*
 * Exposes the customers screen model's onAction as a plain action-consuming function.
 */
package com.garmenix.project.ui.screens.customers

private class CustomersActionHandler(private val screenModel: CustomersScreenModel) :
    (CustomersAction) -> Unit by screenModel::onAction
