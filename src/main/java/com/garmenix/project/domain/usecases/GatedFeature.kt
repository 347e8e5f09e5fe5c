/*
 * Lists the app features that can be gated, one enum constant per feature.
 */
package com.garmenix.project.domain.usecases

enum class GatedFeature {
    InventoryWrite,
    CompleteSale,
    RawMaterials,
    Expenses,
    Analytics,
    CsvExport,
    ReceiptCustomization,
    BiometricAppLock,
    LowStockAlerts,
    AddOperator,
    AddBusiness,
    Suppliers,
    Returns,
    Customers,
}
