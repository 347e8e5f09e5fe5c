/*
 * Creates the app's local SQLite schema and connects it to the query layer. Schema.create sends
 * one CREATE statement per table through the given SqlDriver, then the stamp_product_update_cost
 * trigger, then the indexes. Every statement says IF NOT EXISTS, so a second run only adds objects
 * that are missing. OraDatabaseImpl passes that same driver to TransacterImpl for transactions and
 * to OraDatabaseQueries for statements. The two KClass extensions let callers reach the schema and
 * a new instance through OraDatabase::class. The schema reports version 1, and its migrate step
 * runs no SQL.
 */
package com.garmenix.project.database.composeApp

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.garmenix.project.database.OraDatabase
import com.garmenix.project.database.OraDatabaseQueries
import kotlin.Unit
import kotlin.reflect.KClass

/**
 * Exposes Schema through OraDatabase::class, so callers outside this file can get the schema
 * without naming the internal OraDatabaseImpl; each access returns the same singleton Schema
 * object.
 */
internal val KClass<OraDatabase>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = OraDatabaseImpl.Schema

/**
 * Builds a fresh OraDatabaseImpl on each call, so two calls with one driver give two objects that
 * share that driver.
 */
internal fun KClass<OraDatabase>.newInstance(driver: SqlDriver): OraDatabase =
    OraDatabaseImpl(driver)

/**
 * TransacterImpl and oraDatabaseQueries both receive the same driver, so transactions opened on
 * this object and statements issued through the queries go through one driver.
 */
internal class OraDatabaseImpl(
    driver: SqlDriver,
) : TransacterImpl(driver), OraDatabase {
  // Describes the schema to SQLDelight through SqlSchema: version is the schema number this code
  // expects, create builds the schema on a database, and migrate is the hook for moving an older
  // one forward.
  object Schema : SqlSchema<QueryResult.Value<Unit>> {
    /**
     * Always returns 1; nothing in this object reads the version stored in the database itself.
     */
    override val version: Long
      get() = 1

    /**
     * Runs each statement in turn with a null identifier, zero parameters and no binder, so none
     * is kept as a cached prepared statement. Tables come first, then the trigger, then the
     * indexes, because CREATE INDEX and CREATE TRIGGER fail when their table does not exist yet.
     * The order of the tables among themselves matters less, since SQLite accepts a foreign key
     * that names a table not yet created. Because of IF NOT EXISTS, adding a column to one of
     * these statements does not change a table that already exists.
     */
    override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
        // Root of most foreign keys below. Deleting a business row cascades to users, roles,
        // products, orders and every other table whose businessId is declared ON DELETE CASCADE.
        // Tables that carry a businessId without a foreign key, such as RegularOrderEntity,
        // CustomerSettingsEntity and ProductSellingUnitEntity, keep their rows.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS BusinessEntity (
        |    businessId TEXT PRIMARY KEY NOT NULL,
        |    name TEXT NOT NULL,
        |    ownerId TEXT NOT NULL,
        |    inventoryId TEXT,
        |    approvalStatus TEXT NOT NULL DEFAULT 'PENDING',
        |    businessType TEXT NOT NULL DEFAULT 'RestaurantStore',
        |    businessStatus TEXT NOT NULL DEFAULT 'Active',
        |    contactEmail TEXT,
        |    contactEmailVerified INTEGER NOT NULL DEFAULT 0,
        |    contactEmailVerifiedAt TEXT,
        |    contactPhone TEXT,
        |    contactFirstName TEXT,
        |    contactLastName TEXT,
        |    addressStreet TEXT,
        |    addressCity TEXT,
        |    addressCountry TEXT,
        |    mpesaEnabled INTEGER NOT NULL DEFAULT 0,
        |    mpesaProfileId TEXT,
        |    mpesaOrganizationName TEXT,
        |    mpesaUsername TEXT,
        |    mpesaShortCode TEXT,
        |    mpesaAccountType TEXT NOT NULL DEFAULT 'NONE',
        |    mpesaConfigStatus TEXT NOT NULL DEFAULT 'NOT_CONFIGURED',
        |    createdAt TEXT,
        |    updatedAt TEXT,
        |    -- One-time free-trial grant, anchored independently of createdAt so a business that
        |    -- predates the subscription feature still gets a real trial window the first time it
        |    -- hits the paywall, instead of being judged against its (possibly ancient) creation date.
        |    -- Kept out of updateBusinessColumns/insertBusiness's generic refresh path so a routine
        |    -- business-profile sync can never clobber a locally-pending, not-yet-synced grant.
        |    trialStartedAt TEXT,
        |    trialIsSynced INTEGER NOT NULL DEFAULT 1,
        |    trialDays INTEGER,
        |    referralCode TEXT
        |)
    """.trimMargin(), 0, null)
        // Like every statement here, the raw string goes through trimMargin, which drops the blank
        // first and last lines and everything up to and including each leading bar; a line '
        // |    id TEXT' reaches the driver as '    id TEXT'. This table has no businessId: a
        // business reaches a profile through BusinessMpesaLinkEntity. status defaults to 'PENDING'
        // and channelType to 'PAYBILL' when an insert leaves them out.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS MpesaProfileEntity (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    organizationShortCode TEXT NOT NULL,
        |    organizationName TEXT NOT NULL,
        |    mpesaUsername TEXT NOT NULL,
        |    channelType TEXT NOT NULL DEFAULT 'PAYBILL',
        |    status TEXT NOT NULL DEFAULT 'PENDING',
        |    notes TEXT,
        |    verifiedAt TEXT,
        |    lastCheckedAt TEXT,
        |    createdAt TEXT NOT NULL,
        |    updatedAt TEXT NOT NULL
        |)
    """.trimMargin(), 0, null)
        // UNIQUE(mpesaProfileId) allows at most one credential row per profile, so a plain INSERT
        // of a second row for the same profile violates the constraint. Deleting the profile
        // removes its credential row. That ON DELETE action, like every foreign key action in this
        // schema, runs only while SQLite foreign key enforcement is on for the connection.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS MpesaCredentialEntity (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    mpesaProfileId TEXT NOT NULL,
        |    consumerKeyEncrypted TEXT NOT NULL,
        |    consumerSecretEncrypted TEXT NOT NULL,
        |    passkeyEncrypted TEXT NOT NULL,
        |    callbackUrl TEXT NOT NULL,
        |    environment TEXT NOT NULL,
        |    createdAt TEXT NOT NULL,
        |    updatedAt TEXT NOT NULL,
        |    FOREIGN KEY (mpesaProfileId) REFERENCES MpesaProfileEntity(id) ON DELETE CASCADE,
        |    UNIQUE(mpesaProfileId)
        |)
    """.trimMargin(), 0, null)
        // Links businesses and profiles many to many. The UNIQUE pair forbids linking the same
        // profile to the same business twice but lets one business hold several profiles.
        // isPrimary defaults to 1, and the table itself puts no limit on how many links for one
        // business have isPrimary = 1. Deleting either the business or the profile removes the
        // link.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS BusinessMpesaLinkEntity (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    businessId TEXT NOT NULL,
        |    mpesaProfileId TEXT NOT NULL,
        |    isPrimary INTEGER NOT NULL DEFAULT 1,
        |    createdAt TEXT NOT NULL,
        |    updatedAt TEXT NOT NULL,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE,
        |    FOREIGN KEY (mpesaProfileId) REFERENCES MpesaProfileEntity(id) ON DELETE CASCADE,
        |    UNIQUE(businessId, mpesaProfileId)
        |)
    """.trimMargin(), 0, null)
        // roleId is NOT NULL but has no foreign key, so the schema does not check that it names an
        // existing RoleEntity row. Deleting a user cascades widely: to ProductUpdateEntity and
        // RawMaterialUpdateEntity rows, to stock adjustment and restock requests they raised, and
        // to expenses they created. It also reaches stock and inventory movements and memberships.
        // Orders they took go too, and through those orders their items, payments and returns.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS UserEntity (
        |    userId TEXT PRIMARY KEY NOT NULL,
        |    businessId TEXT NOT NULL,
        |    firstName TEXT,
        |    lastName TEXT,
        |    email TEXT,
        |    phone TEXT,
        |    roleId TEXT NOT NULL,
        |    pin TEXT,
        |    profilePicture TEXT,
        |    isApproved INTEGER NOT NULL DEFAULT 0,
        |    userStatus TEXT NOT NULL DEFAULT 'Active',
        |    createdAt TEXT,
        |    lastLogin TEXT,
        |    is_synced INTEGER NOT NULL DEFAULT 1,
        |    sync_error TEXT,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE
        |)
    """.trimMargin(), 0, null)
        // Holds one INTEGER flag per permission, each defaulting to 0, while roleName defaults to
        // 'OWNER'. A row inserted with only roleId and businessId is therefore named OWNER yet has
        // every permission at 0. The flags carry no CHECK, so values other than 0 and 1 are stored
        // as given.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS RoleEntity (
        |    roleId TEXT PRIMARY KEY NOT NULL,
        |    businessId TEXT NOT NULL,
        |    customRoleName TEXT,
        |    roleName TEXT NOT NULL DEFAULT 'OWNER',
        |    manageOrders INTEGER NOT NULL DEFAULT 0,
        |    ordersView INTEGER NOT NULL DEFAULT 0,
        |    ordersCreate INTEGER NOT NULL DEFAULT 0,
        |    ordersUpdate INTEGER NOT NULL DEFAULT 0,
        |    ordersCancel INTEGER NOT NULL DEFAULT 0,
        |    ordersDelete INTEGER NOT NULL DEFAULT 0,
        |    ordersRefund INTEGER NOT NULL DEFAULT 0,
        |    ordersDiscount INTEGER NOT NULL DEFAULT 0,
        |    ordersReprintReceipt INTEGER NOT NULL DEFAULT 0,
        |    manageInventory INTEGER NOT NULL DEFAULT 0,
        |    inventoryRestock INTEGER NOT NULL DEFAULT 0,
        |    inventoryAdjustStock INTEGER NOT NULL DEFAULT 0,
        |    inventoryAdjustPrices INTEGER NOT NULL DEFAULT 0,
        |    inventoryAdd INTEGER NOT NULL DEFAULT 0,
        |    inventoryUpdate INTEGER NOT NULL DEFAULT 0,
        |    inventoryDelete INTEGER NOT NULL DEFAULT 0,
        |    inventoryFullEdit INTEGER NOT NULL DEFAULT 0,
        |    managePayments INTEGER NOT NULL DEFAULT 0,
        |    paymentsCollect INTEGER NOT NULL DEFAULT 0,
        |    paymentsRefund INTEGER NOT NULL DEFAULT 0,
        |    paymentsVoid INTEGER NOT NULL DEFAULT 0,
        |    paymentsDelete INTEGER NOT NULL DEFAULT 0,
        |    paymentsViewReports INTEGER NOT NULL DEFAULT 0,
        |    manageUsers INTEGER NOT NULL DEFAULT 0,
        |    usersInvite INTEGER NOT NULL DEFAULT 0,
        |    usersEdit INTEGER NOT NULL DEFAULT 0,
        |    usersDisable INTEGER NOT NULL DEFAULT 0,
        |    usersDelete INTEGER NOT NULL DEFAULT 0,
        |    usersEditPrivileges INTEGER NOT NULL DEFAULT 0,
        |    viewReports INTEGER NOT NULL DEFAULT 0,
        |    manageSettings INTEGER NOT NULL DEFAULT 0,
        |    settingsView INTEGER NOT NULL DEFAULT 0,
        |    settingsUpdateAuth INTEGER NOT NULL DEFAULT 0,
        |    settingsUpdatePayments INTEGER NOT NULL DEFAULT 0,
        |    settingsUpdateReceipt INTEGER NOT NULL DEFAULT 0,
        |    settingsUpdateBusiness INTEGER NOT NULL DEFAULT 0,
        |    manageSales INTEGER NOT NULL DEFAULT 0,
        |    salesCheckout INTEGER NOT NULL DEFAULT 0,
        |    salesDiscount INTEGER NOT NULL DEFAULT 0,
        |    salesPriceOverride INTEGER NOT NULL DEFAULT 0,
        |    salesHoldCart INTEGER NOT NULL DEFAULT 0,
        |    salesVoidCart INTEGER NOT NULL DEFAULT 0,
        |    salesReturnItems INTEGER NOT NULL DEFAULT 0,
        |    manageBusiness INTEGER NOT NULL DEFAULT 0,
        |    manageSuppliers INTEGER NOT NULL DEFAULT 0,
        |    manageKitchen INTEGER NOT NULL DEFAULT 0,
        |    createdAt TEXT,
        |    lastUpdate TEXT,
        |    is_synced INTEGER NOT NULL DEFAULT 1,
        |    sync_error TEXT,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE
        |)
    """.trimMargin(), 0, null)
        // email and phone are NOT NULL with no default, so every insert must supply them. Deleting
        // a customer sets OrderEntity.customerId to NULL. The same delete removes the customer's
        // CustomerOrderHistoryEntity rows and, through them, their OrderHistoryItem rows.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS CustomerEntity (
        |    customerId TEXT PRIMARY KEY NOT NULL,
        |    businessId TEXT NOT NULL,
        |    fullName TEXT NOT NULL,
        |    email TEXT NOT NULL,
        |    phone TEXT NOT NULL,
        |    loyaltyPoints INTEGER NOT NULL DEFAULT 0,
        |    createdAt TEXT,
        |    updatedAt TEXT,
        |    isRegular INTEGER NOT NULL DEFAULT 0,
        |    regularSource TEXT,
        |    createdBy TEXT,
        |    is_active INTEGER NOT NULL DEFAULT 1,
        |    is_synced INTEGER NOT NULL DEFAULT 1,
        |    sync_error TEXT,
        |    customerType TEXT NOT NULL DEFAULT 'individual',
        |    companyName TEXT,
        |    contactFirstName TEXT,
        |    contactLastName TEXT,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE
        |)
    """.trimMargin(), 0, null)
        // Has no foreign keys, so deleting the business or the customer leaves these rows in
        // place. itemsJson starts as the JSON array '[]', frequency defaults to 'WEEKLY' and
        // dueAction to 'REMIND', and nextDueAt may be NULL.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS RegularOrderEntity (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    businessId TEXT NOT NULL,
        |    customerId TEXT NOT NULL,
        |    itemsJson TEXT NOT NULL DEFAULT '[]',
        |    frequency TEXT NOT NULL DEFAULT 'WEEKLY',
        |    dueAction TEXT NOT NULL DEFAULT 'REMIND',
        |    nextDueAt TEXT,
        |    lastStartedAt TEXT,
        |    is_active INTEGER NOT NULL DEFAULT 1,
        |    createdBy TEXT,
        |    updatedAt TEXT,
        |    is_synced INTEGER NOT NULL DEFAULT 1,
        |    sync_error TEXT
        |)
    """.trimMargin(), 0, null)
        // Keyed by businessId alone, so each business has at most one settings row. With no
        // foreign key, that row survives deletion of the business. ExpensePolicyEntity,
        // HistoryWindowEntity and ReceiptBrandingEntity below use the same one-row-per-business
        // layout without a foreign key.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS CustomerSettingsEntity (
        |    businessId TEXT PRIMARY KEY NOT NULL,
        |    orderCustomerMode TEXT NOT NULL DEFAULT 'HIDE',
        |    spotRegulars INTEGER NOT NULL DEFAULT 0,
        |    updatedBy TEXT,
        |    updatedAt TEXT,
        |    is_synced INTEGER NOT NULL DEFAULT 1,
        |    sync_error TEXT
        |)
    """.trimMargin(), 0, null)
        // approvalLimit is a nullable REAL with no default, so a fresh row holds NULL there rather
        // than 0.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS ExpensePolicyEntity (
        |    businessId TEXT PRIMARY KEY NOT NULL,
        |    approvalLimit REAL,
        |    updatedBy TEXT,
        |    updatedAt TEXT,
        |    is_synced INTEGER NOT NULL DEFAULT 1,
        |    sync_error TEXT
        |)
    """.trimMargin(), 0, null)
        // Unlike its neighbours, this table has no is_synced or sync_error column. cash, mpesa and
        // carried start at 0, while cutoff and trackingSince stay NULL until written.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS HistoryWindowEntity (
        |    businessId TEXT PRIMARY KEY NOT NULL,
        |    cutoff TEXT,
        |    cash REAL NOT NULL DEFAULT 0,
        |    mpesa REAL NOT NULL DEFAULT 0,
        |    carried REAL NOT NULL DEFAULT 0,
        |    trackingSince TEXT
        |)
    """.trimMargin(), 0, null)
        // The three logo flags default to 1. accentColorHex and footerNote are NOT NULL with
        // defaults, so a row inserted with only businessId still holds a colour and a footer note.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS ReceiptBrandingEntity (
        |    businessId TEXT PRIMARY KEY NOT NULL,
        |    logoUrl TEXT,
        |    logoOnReceipts INTEGER NOT NULL DEFAULT 1,
        |    logoOnInvoices INTEGER NOT NULL DEFAULT 1,
        |    logoOnEmails INTEGER NOT NULL DEFAULT 1,
        |    accentColorHex TEXT NOT NULL DEFAULT '#3B82F6',
        |    footerNote TEXT NOT NULL DEFAULT 'Thank you for your business!',
        |    updatedBy TEXT,
        |    updatedAt TEXT,
        |    is_synced INTEGER NOT NULL DEFAULT 1,
        |    sync_error TEXT
        |)
    """.trimMargin(), 0, null)
        // Forms a tree through parentCategoryId, whose self-referencing cascade removes a
        // category's whole subtree. For example, deleting root A also deletes child B and
        // grandchild C. Products, raw materials and expenses filed under A, B or C keep their
        // rows, with categoryId set to NULL. createdAt and updatedAt are INTEGER here where most
        // tables use TEXT, and isFlowRoot is the only column in the schema limited by a CHECK, to
        // 0 or 1.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS FacetFlowCategoryEntity (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    flowId TEXT NOT NULL,
        |    businessId TEXT NOT NULL,
        |    categoryName TEXT NOT NULL,
        |    parentCategoryId TEXT,
        |    level INTEGER NOT NULL DEFAULT 0,
        |    orderIndex INTEGER NOT NULL DEFAULT 0,
        |    createdAt INTEGER NOT NULL,
        |    updatedAt INTEGER NOT NULL,
        |    is_synced INTEGER NOT NULL DEFAULT 1,
        |    sync_error TEXT,
        |    pending_delete INTEGER NOT NULL DEFAULT 0,
        |    facetType TEXT NOT NULL DEFAULT 'PRODUCT',
        |    isFlowRoot INTEGER NOT NULL DEFAULT 0 CHECK (isFlowRoot IN (0, 1)),
        |    countsInProfit INTEGER NOT NULL DEFAULT 1,
        |    defaultCoverage TEXT,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE,
        |    FOREIGN KEY (parentCategoryId) REFERENCES FacetFlowCategoryEntity(id) ON DELETE CASCADE
        |)
    """.trimMargin(), 0, null)
        // Deleting a product cascades to its ProductUpdateEntity, ProductBatchEntity,
        // ProductVariantEntity, DiscountPolicyEntity, ProductSupplierEntity, ProductLocationEntity
        // and InventoryMovementEntity rows. It also removes the OrderItemEntity rows that sold it.
        // ExpenseEntity.productId only becomes NULL, and ProductSellingUnitEntity, which has no
        // foreign key, keeps its rows. buyingPrice is NOT NULL with default 0.0, which the trigger
        // at the end of create falls back on.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS ProductEntity (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    businessId TEXT NOT NULL,
        |    name TEXT NOT NULL,
        |    currentStock REAL NOT NULL DEFAULT 0,
        |    buyingPrice REAL NOT NULL DEFAULT 0.0,
        |    sellingPrice REAL NOT NULL DEFAULT 0.0,
        |    resellerPrice REAL,
        |    wholesalePrice REAL,
        |    description TEXT NOT NULL DEFAULT '',
        |    categoryId TEXT,
        |    lastUpdated TEXT,
        |    createdAt TEXT,
        |    image TEXT,
        |    pendingImagePath TEXT,
        |    isRawMaterial INTEGER NOT NULL DEFAULT 0,
        |    isExpense INTEGER NOT NULL DEFAULT 0,
        |    isService INTEGER NOT NULL DEFAULT 0,
        |    servicePricingType TEXT NOT NULL DEFAULT 'FIXED',
        |    serviceMinimumPrice REAL,
        |    icon TEXT,
        |    unit TEXT,
        |    reorderLevel TEXT NOT NULL DEFAULT '',
        |    costingMethod TEXT NOT NULL DEFAULT 'FIFO',
        |    barcode TEXT,
        |    supplierId TEXT,
        |    expiresIn TEXT,
        |    expiryDate TEXT,
        |    locationId TEXT,
        |    packSize INTEGER,
        |    currentLotNumber TEXT,
        |    hasVariants INTEGER NOT NULL DEFAULT 0,
        |    isFavorite INTEGER NOT NULL DEFAULT 0,
        |    is_synced INTEGER NOT NULL DEFAULT 1,
        |    sync_error TEXT,
        |    is_active INTEGER NOT NULL DEFAULT 1,
        |    unit_locked INTEGER NOT NULL DEFAULT 0,
        |    stock_alerts_muted INTEGER NOT NULL DEFAULT 0,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE,
        |    FOREIGN KEY (categoryId) REFERENCES FacetFlowCategoryEntity(id) ON DELETE SET NULL
        |)
    """.trimMargin(), 0, null)
        // Rows inserted with is_synced = 0 and no unitCost get a unitCost from the
        // stamp_product_update_cost trigger. Rows inserted with is_synced left at its default of
        // 1, or with a unitCost given, are stored exactly as supplied.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS ProductUpdateEntity (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    businessId TEXT NOT NULL,
        |    productId TEXT NOT NULL,
        |    userId TEXT NOT NULL,
        |    name TEXT NOT NULL,
        |    quantityChange REAL NOT NULL DEFAULT 0,
        |    totalQuantity REAL NOT NULL DEFAULT 0,
        |    updateTime TEXT,
        |    createdAt TEXT,
        |    updateType TEXT NOT NULL DEFAULT 'QUANTITY_UPDATED',
        |    previousQuantity REAL,
        |    is_synced INTEGER NOT NULL DEFAULT 1,
        |    sync_error TEXT,
        |    reason TEXT,
        |    -- No FK to ProductVariantEntity: this is a historical log entry and must survive the
        |    -- variant later being deleted, so variantLabel is captured at write time instead of
        |    -- looked up live.
        |    variantId TEXT,
        |    variantLabel TEXT,
        |    unitCost REAL,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE,
        |    FOREIGN KEY (productId) REFERENCES ProductEntity(id) ON DELETE CASCADE,
        |    FOREIGN KEY (userId) REFERENCES UserEntity(userId) ON DELETE CASCADE
        |)
    """.trimMargin(), 0, null)
        // The quantity and cost columns default to 0 and 0.0, so a batch inserted without them
        // carries a cost of 0.0. The timestamp columns are createdAt and updateAt, both NOT NULL
        // with no default, so each insert must give both.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS ProductBatchEntity (
        |    batchId TEXT PRIMARY KEY NOT NULL,
        |    businessId TEXT NOT NULL,
        |    productId TEXT NOT NULL,
        |    batchNumber INTEGER NOT NULL DEFAULT 0,
        |    originalQuantity REAL NOT NULL DEFAULT 0,
        |    remainingQuantity REAL NOT NULL DEFAULT 0,
        |    unitCost REAL NOT NULL DEFAULT 0.0,
        |    totalCost REAL NOT NULL DEFAULT 0.0,
        |    createdAt TEXT NOT NULL,
        |    updateAt TEXT NOT NULL,
        |    lotNumber TEXT,
        |    expiresAt TEXT,
        |    is_synced INTEGER NOT NULL DEFAULT 1,
        |    sync_error TEXT,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE,
        |    FOREIGN KEY (productId) REFERENCES ProductEntity(id) ON DELETE CASCADE
        |)
    """.trimMargin(), 0, null)
        // Matches the VariantAttributeTypeEntity data class field for field. valuesJson starts as
        // '[]' and selectorOrder at 0, so attribute types inserted without an order all tie at 0.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS VariantAttributeTypeEntity (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    businessId TEXT NOT NULL,
        |    name TEXT NOT NULL,
        |    valuesJson TEXT NOT NULL DEFAULT '[]',
        |    selectorOrder INTEGER NOT NULL DEFAULT 0,
        |    createdAt TEXT,
        |    updatedAt TEXT,
        |    is_synced INTEGER NOT NULL DEFAULT 1,
        |    sync_error TEXT,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE
        |)
    """.trimMargin(), 0, null)
        // Prices here are nullable, while ProductEntity's are NOT NULL. The trigger below treats a
        // NULL or non-positive variant buyingPrice as absent and uses the product's instead.
        // attributesJson starts as '{}'. Deleting a variant sets OrderItemEntity.variantId to NULL
        // rather than removing the order item.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS ProductVariantEntity (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    parentProductId TEXT NOT NULL,
        |    businessId TEXT NOT NULL,
        |    attributesJson TEXT NOT NULL DEFAULT '{}',
        |    currentStock REAL NOT NULL DEFAULT 0,
        |    buyingPrice REAL,
        |    sellingPrice REAL,
        |    wholesalePrice REAL,
        |    resellerPrice REAL,
        |    barcode TEXT,
        |    sku TEXT,
        |    isActive INTEGER NOT NULL DEFAULT 1,
        |    createdAt TEXT,
        |    updatedAt TEXT,
        |    is_synced INTEGER NOT NULL DEFAULT 1,
        |    sync_error TEXT,
        |    FOREIGN KEY (parentProductId) REFERENCES ProductEntity(id) ON DELETE CASCADE,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE
        |)
    """.trimMargin(), 0, null)
        // factor is NOT NULL without a default, so it must be given on every insert. It is a REAL,
        // like the unitFactor columns of OrderItemEntity and RestockRequestLineEntity. The table
        // has no foreign keys, so its rows outlive both the product and the business.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS ProductSellingUnitEntity (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    businessId TEXT NOT NULL,
        |    productId TEXT NOT NULL,
        |    unit TEXT NOT NULL,
        |    factor REAL NOT NULL,
        |    price REAL NOT NULL DEFAULT 0.0,
        |    isDefault INTEGER NOT NULL DEFAULT 0,
        |    sortOrder INTEGER NOT NULL DEFAULT 0,
        |    is_active INTEGER NOT NULL DEFAULT 1,
        |    updatedAt TEXT,
        |    is_synced INTEGER NOT NULL DEFAULT 1,
        |    sync_error TEXT
        |)
    """.trimMargin(), 0, null)
        // Has no sync columns and no uniqueness on productId, so the schema lets one product carry
        // several policy rows. type defaults to 'FIXED', and minimumAllowedPrice may be NULL.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS DiscountPolicyEntity (
        |    discountId TEXT PRIMARY KEY NOT NULL,
        |    businessId TEXT NOT NULL,
        |    productId TEXT NOT NULL,
        |    type TEXT NOT NULL DEFAULT 'FIXED',
        |    minimumAllowedPrice REAL,
        |    allowNegotiation INTEGER NOT NULL DEFAULT 0,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE,
        |    FOREIGN KEY (productId) REFERENCES ProductEntity(id) ON DELETE CASCADE
        |)
    """.trimMargin(), 0, null)
        // Holds only an id and its business; the BOM's lines live in BOMItemEntity, and they are
        // removed when the BOM row or the business row is deleted.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS BOMEntity (
        |    bomId TEXT PRIMARY KEY NOT NULL,
        |    businessId TEXT NOT NULL,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE
        |)
    """.trimMargin(), 0, null)
        // References RawMaterialEntity, which the next statement creates. SQLite accepts this
        // forward reference at CREATE time and checks it only when rows change. Deleting a raw
        // material removes every BOM line that uses it.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS BOMItemEntity (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    businessId TEXT NOT NULL,
        |    bomId TEXT NOT NULL,
        |    rawMaterialId TEXT NOT NULL,
        |    quantity REAL NOT NULL DEFAULT 0.0,
        |    unit TEXT NOT NULL,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE,
        |    FOREIGN KEY (bomId) REFERENCES BOMEntity(bomId) ON DELETE CASCADE,
        |    FOREIGN KEY (rawMaterialId) REFERENCES RawMaterialEntity(id) ON DELETE CASCADE
        |)
    """.trimMargin(), 0, null)
        // categoryId becomes NULL when its category is removed, as in ProductEntity. Deleting a
        // raw material cascades to RawMaterialUpdateEntity and BOMItemEntity and sets
        // ExpenseEntity.rawMaterialId to NULL. RawMaterialLedgerEntity rows stay, because that
        // table has no foreign key.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS RawMaterialEntity (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    businessId TEXT NOT NULL,
        |    name TEXT NOT NULL,
        |    categoryId TEXT,
        |    quantity REAL NOT NULL DEFAULT 0.0,
        |    unitOfMeasure TEXT NOT NULL,
        |    cost REAL NOT NULL DEFAULT 0.0,
        |    reorderPoint REAL NOT NULL DEFAULT 0.0,
        |    lastUpdated TEXT,
        |    createdAt TEXT,
        |    image TEXT,
        |    isProduct INTEGER NOT NULL DEFAULT 0,
        |    isExpense INTEGER NOT NULL DEFAULT 0,
        |    is_synced INTEGER NOT NULL DEFAULT 1,
        |    sync_error TEXT,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE,
        |    FOREIGN KEY (categoryId) REFERENCES FacetFlowCategoryEntity(id) ON DELETE SET NULL
        |)
    """.trimMargin(), 0, null)
        // Quantity columns are INTEGER here but REAL in RawMaterialLedgerEntity and
        // RawMaterialEntity. SQLite's INTEGER affinity keeps a value such as 2.5 as a REAL,
        // because it cannot be converted to an integer exactly, so fractions are not cut off when
        // stored. The table has no sync columns.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS RawMaterialUpdateEntity (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    businessId TEXT NOT NULL,
        |    rawMaterialId TEXT NOT NULL,
        |    userId TEXT NOT NULL,
        |    name TEXT NOT NULL,
        |    quantityChange INTEGER NOT NULL DEFAULT 0,
        |    totalQuantity INTEGER NOT NULL DEFAULT 0,
        |    updateTime TEXT,
        |    createdAt TEXT,
        |    updateType TEXT NOT NULL DEFAULT 'QUANTITY_UPDATED',
        |    previousQuantity INTEGER,
        |    reason TEXT,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE,
        |    FOREIGN KEY (rawMaterialId) REFERENCES RawMaterialEntity(id) ON DELETE CASCADE,
        |    FOREIGN KEY (userId) REFERENCES UserEntity(userId) ON DELETE CASCADE
        |)
    """.trimMargin(), 0, null)
        // is_synced defaults to 0, the reverse of most tables, so a row inserted without it counts
        // as unsynced. There are no foreign keys, so ledger rows stay after the raw material or
        // user is deleted, and userId may be NULL.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS RawMaterialLedgerEntity (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    businessId TEXT NOT NULL,
        |    rawMaterialId TEXT NOT NULL,
        |    userId TEXT,
        |    name TEXT NOT NULL,
        |    quantityChange REAL NOT NULL,
        |    previousQuantity REAL,
        |    newQuantity REAL,
        |    updateType TEXT NOT NULL,
        |    reason TEXT,
        |    createdAt TEXT NOT NULL,
        |    is_synced INTEGER NOT NULL DEFAULT 0,
        |    sync_error TEXT
        |)
    """.trimMargin(), 0, null)
        // Its two keys to UserEntity behave differently. Deleting the requester deletes the
        // request; deleting the approver keeps the request with approvedBy set to NULL. itemId has
        // no foreign key. The table stores deltaQuantity beside previousQuantity and
        // requestedQuantity without enforcing any relation among them, so 10, 14 and a delta of 4
        // fit as readily as mismatched values.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS StockAdjustmentRequestEntity (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    businessId TEXT NOT NULL,
        |    itemId TEXT NOT NULL,
        |    itemName TEXT NOT NULL,
        |    itemType TEXT NOT NULL DEFAULT 'PRODUCT',
        |    requestedBy TEXT NOT NULL,
        |    approvedBy TEXT,
        |    previousQuantity REAL NOT NULL DEFAULT 0,
        |    requestedQuantity REAL NOT NULL DEFAULT 0,
        |    deltaQuantity REAL NOT NULL DEFAULT 0,
        |    reason TEXT NOT NULL DEFAULT '',
        |    status TEXT NOT NULL DEFAULT 'PENDING',
        |    decisionNote TEXT,
        |    requestedAt TEXT,
        |    approvedAt TEXT,
        |    rejectedAt TEXT,
        |    revertedAt TEXT,
        |    is_synced INTEGER NOT NULL DEFAULT 1,
        |    sync_error TEXT,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE,
        |    FOREIGN KEY (requestedBy) REFERENCES UserEntity(userId) ON DELETE CASCADE,
        |    FOREIGN KEY (approvedBy) REFERENCES UserEntity(userId) ON DELETE SET NULL
        |)
    """.trimMargin(), 0, null)
        // Deleting the user named in createdBy deletes the expense. Deleting its category, raw
        // material or product only clears that column. approvalStatus defaults to 'APPROVED', so
        // an insert that omits it stores the expense as approved. description, amount and
        // paymentMethod are NOT NULL without defaults.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS ExpenseEntity (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    businessId TEXT NOT NULL,
        |    name TEXT NOT NULL,
        |    description TEXT NOT NULL,
        |    categoryId TEXT,
        |    quantity REAL NOT NULL DEFAULT 0.0,
        |    amount REAL NOT NULL,
        |    unit TEXT NOT NULL DEFAULT '',
        |    paymentMethod TEXT NOT NULL,
        |    referenceNumber TEXT DEFAULT NULL,
        |    accountNumber TEXT DEFAULT NULL,
        |    receiptNumber TEXT DEFAULT NULL,
        |    notes TEXT DEFAULT NULL,
        |    supplierName TEXT,
        |    lastUpdated TEXT,
        |    createdBy TEXT NOT NULL,
        |    createdAt TEXT,
        |    image TEXT,
        |    pendingImagePath TEXT,
        |    rawMaterialId TEXT,
        |    productId TEXT,
        |    recurrenceFrequency TEXT,
        |    nextOccurrenceDate TEXT,
        |    recurrenceEndDate TEXT,
        |    is_synced INTEGER NOT NULL DEFAULT 1,
        |    sync_error TEXT,
        |    pending_delete INTEGER NOT NULL DEFAULT 0,
        |    paidFrom TEXT,
        |    expenseDate TEXT,
        |    coverageStart TEXT,
        |    coverageEnd TEXT,
        |    approvalStatus TEXT NOT NULL DEFAULT 'APPROVED',
        |    approvedBy TEXT,
        |    approvedAt TEXT,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE,
        |    FOREIGN KEY (categoryId) REFERENCES FacetFlowCategoryEntity(id) ON DELETE SET NULL,
        |    FOREIGN KEY (createdBy) REFERENCES UserEntity(userId) ON DELETE CASCADE,
        |    FOREIGN KEY (rawMaterialId) REFERENCES RawMaterialEntity(id) ON DELETE SET NULL,
        |    FOREIGN KEY (productId) REFERENCES ProductEntity(id) ON DELETE SET NULL
        |)
    """.trimMargin(), 0, null)
        // is_synced defaults to 0, and countedBy and voidedBy have no foreign key, so they keep
        // their values after the user row is gone. voidedAt and voidedBy may be NULL, kind
        // defaults to 'COUNT', and countedAmount and countedAt must be supplied.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS CashCountEntity (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    businessId TEXT NOT NULL,
        |    kind TEXT NOT NULL DEFAULT 'COUNT',
        |    countedAmount REAL NOT NULL,
        |    expectedAmount REAL NOT NULL DEFAULT 0.0,
        |    note TEXT,
        |    denominations TEXT,
        |    countedBy TEXT NOT NULL,
        |    deviceId TEXT,
        |    countedAt TEXT NOT NULL,
        |    voidedAt TEXT,
        |    voidedBy TEXT,
        |    updatedAt TEXT,
        |    is_synced INTEGER NOT NULL DEFAULT 0,
        |    sync_error TEXT,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE
        |)
    """.trimMargin(), 0, null)
        // kind, amount, createdBy and occurredAt have no defaults and must be supplied;
        // fromAccount, toAccount and reference are nullable. Like CashCountEntity, it defaults
        // is_synced to 0 and keys only businessId to another table.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS CashMovementEntity (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    businessId TEXT NOT NULL,
        |    kind TEXT NOT NULL,
        |    amount REAL NOT NULL,
        |    note TEXT,
        |    createdBy TEXT NOT NULL,
        |    occurredAt TEXT NOT NULL,
        |    deletedAt TEXT,
        |    updatedAt TEXT,
        |    is_synced INTEGER NOT NULL DEFAULT 0,
        |    sync_error TEXT,
        |    fromAccount TEXT,
        |    toAccount TEXT,
        |    reference TEXT,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE
        |)
    """.trimMargin(), 0, null)
        // customerId is cleared to NULL when the customer row is deleted, but linkedCustomerId has
        // no foreign key and keeps its value. Deleting the order, its user or its business
        // cascades to the order's items, payments, returns and CustomerOrderHistoryEntity rows.
        // Setting is_deleted = 1 is a plain update, so it triggers no cascade. totalAmount is REAL
        // here but INTEGER in PaymentEntity.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS OrderEntity (
        |    orderId TEXT PRIMARY KEY NOT NULL,
        |    businessId TEXT NOT NULL,
        |    userId TEXT NOT NULL,
        |    tableNumber INTEGER,
        |    customerId TEXT,
        |    customerName TEXT,
        |    totalAmount REAL NOT NULL DEFAULT 0.0,
        |    status TEXT NOT NULL DEFAULT 'ACTIVE',
        |    serviceType TEXT NOT NULL DEFAULT 'DINE_IN',
        |    priceTier TEXT NOT NULL DEFAULT 'RETAIL',
        |    is_synced INTEGER NOT NULL DEFAULT 1,
        |    sync_error TEXT,
        |    createdAt TEXT,
        |    updatedAt TEXT,
        |    is_deleted INTEGER NOT NULL DEFAULT 0,
        |    deleted_at TEXT,
        |    linkedCustomerId TEXT,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE,
        |    FOREIGN KEY (userId) REFERENCES UserEntity(userId) ON DELETE CASCADE,
        |    FOREIGN KEY (customerId) REFERENCES CustomerEntity(customerId) ON DELETE SET NULL
        |)
    """.trimMargin(), 0, null)
        // attachedToItemId points at another row of this table, and deleting that row deletes
        // every item attached to it; idx_order_item_attached_to lets SQLite find those rows
        // without scanning the table. Deleting the product removes its order items outright,
        // whereas deleting a variant only sets variantId to NULL. The comma that starts the last
        // foreign key line is ordinary list syntax.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS OrderItemEntity (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    businessId TEXT NOT NULL,
        |    orderId TEXT NOT NULL,
        |    productItemId TEXT NOT NULL,
        |    inventoryId TEXT,
        |    name TEXT NOT NULL,
        |    quantity REAL NOT NULL DEFAULT 0,
        |    price REAL NOT NULL DEFAULT 0.0,
        |    totalPrice REAL NOT NULL DEFAULT 0.0,
        |    costPrice REAL NOT NULL DEFAULT 0.0,
        |    totalCost REAL NOT NULL DEFAULT 0.0,
        |    referencePrice REAL,
        |    is_synced INTEGER NOT NULL DEFAULT 1,
        |    sync_error TEXT,
        |    createdAt TEXT,
        |    updatedAt TEXT,
        |    isProcessed INTEGER NOT NULL DEFAULT 0,
        |    processedQuantity REAL NOT NULL DEFAULT 0,
        |    unitQuantity REAL,
        |    variantId TEXT,
        |    discountBucketId TEXT,
        |    attachedToItemId TEXT,
        |    unit TEXT,
        |    soldUnit TEXT,
        |    unitFactor REAL,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE,
        |    FOREIGN KEY (orderId) REFERENCES OrderEntity(orderId) ON DELETE CASCADE,
        |    FOREIGN KEY (productItemId) REFERENCES ProductEntity(id) ON DELETE CASCADE,
        |    FOREIGN KEY (variantId) REFERENCES ProductVariantEntity(id) ON DELETE SET NULL
        |    ,FOREIGN KEY (attachedToItemId) REFERENCES OrderItemEntity(id) ON DELETE CASCADE
        |)
    """.trimMargin(), 0, null)
        // supplierId is cleared when the supplier row is deleted, while supplierName and
        // supplierPhone keep their own values. requestedBy cascades, so deleting the requesting
        // user removes the request and, through RestockRequestLineEntity's key, its lines. status
        // defaults to 'SENT'.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS RestockRequestEntity (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    businessId TEXT NOT NULL,
        |    supplierId TEXT,
        |    supplierName TEXT,
        |    supplierPhone TEXT,
        |    businessName TEXT NOT NULL DEFAULT '',
        |    needByDate TEXT,
        |    notes TEXT,
        |    status TEXT NOT NULL DEFAULT 'SENT',
        |    requestedBy TEXT NOT NULL,
        |    createdAt TEXT,
        |    updatedAt TEXT,
        |    receivedAt TEXT,
        |    is_synced INTEGER NOT NULL DEFAULT 1,
        |    sync_error TEXT,
        |    is_deleted INTEGER NOT NULL DEFAULT 0,
        |    deleted_at TEXT,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE,
        |    FOREIGN KEY (supplierId) REFERENCES SupplierEntity(id) ON DELETE SET NULL,
        |    FOREIGN KEY (requestedBy) REFERENCES UserEntity(userId) ON DELETE CASCADE
        |)
    """.trimMargin(), 0, null)
        // productId has no foreign key, so lines keep productName and currentStockAtRequest
        // whatever happens to the product. receivedQty may be NULL, which the table keeps distinct
        // from a received quantity of 0.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS RestockRequestLineEntity (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    requestId TEXT NOT NULL,
        |    businessId TEXT NOT NULL,
        |    productId TEXT,
        |    isVariant INTEGER NOT NULL DEFAULT 0,
        |    productName TEXT NOT NULL DEFAULT '',
        |    currentStockAtRequest REAL NOT NULL DEFAULT 0,
        |    orderedQty REAL NOT NULL DEFAULT 0,
        |    receivedQty REAL,
        |    receivingNote TEXT,
        |    is_synced INTEGER NOT NULL DEFAULT 1,
        |    sync_error TEXT,
        |    createdAt TEXT,
        |    updatedAt TEXT,
        |    orderUnit TEXT,
        |    unitFactor REAL,
        |    FOREIGN KEY (requestId) REFERENCES RestockRequestEntity(id) ON DELETE CASCADE,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE
        |)
    """.trimMargin(), 0, null)
        // Money columns are INTEGER here, while OrderEntity.totalAmount and the OrderItemEntity
        // prices are REAL. SQLite's INTEGER affinity stores 99.5 as a REAL rather than rounding
        // it. Deleting the order cascades to its payments. sync_abandoned defaults to 0, beside
        // is_synced with its default of 1.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS PaymentEntity (
        |    paymentId TEXT PRIMARY KEY NOT NULL,
        |    orderId TEXT NOT NULL,
        |    businessId TEXT NOT NULL,
        |    totalAmount INTEGER NOT NULL DEFAULT 0,
        |    paidAmount INTEGER NOT NULL DEFAULT 0,
        |    change INTEGER NOT NULL DEFAULT 0,
        |    remainingAmount INTEGER NOT NULL DEFAULT 0,
        |    method TEXT NOT NULL DEFAULT 'CASH',
        |    status TEXT NOT NULL DEFAULT 'PENDING',
        |    referenceNumber TEXT DEFAULT NULL,
        |    accountNumber TEXT DEFAULT NULL,
        |    receiptNumber TEXT DEFAULT NULL,
        |    notes TEXT DEFAULT NULL,
        |    refundedAmount INTEGER NOT NULL DEFAULT 0,
        |    idempotencyKey TEXT DEFAULT NULL,
        |    is_synced INTEGER NOT NULL DEFAULT 1,
        |    sync_error TEXT,
        |    createdAt TEXT,
        |    updatedAt TEXT,
        |    sync_abandoned INTEGER NOT NULL DEFAULT 0,
        |    FOREIGN KEY (orderId) REFERENCES OrderEntity(orderId) ON DELETE CASCADE,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE
        |)
    """.trimMargin(), 0, null)
        // Keyed by businessId like the settings tables above, but this one does cascade with the
        // business. productIds and approvalLimits start as JSON text '[]' and '{}'.
        // returnWindowDays defaults to 7 but, lacking NOT NULL, can hold NULL. is_synced defaults
        // to 0.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS ReturnPolicyEntity (
        |    businessId TEXT PRIMARY KEY NOT NULL,
        |    mode TEXT NOT NULL DEFAULT 'NONE',
        |    productIds TEXT NOT NULL DEFAULT '[]',
        |    updatedBy TEXT,
        |    updatedAt TEXT,
        |    is_synced INTEGER NOT NULL DEFAULT 0,
        |    sync_error TEXT,
        |    returnWindowDays INTEGER DEFAULT 7,
        |    exchangeMode TEXT NOT NULL DEFAULT 'ANY',
        |    leftoverMode TEXT NOT NULL DEFAULT 'CASHIER_CHOOSES',
        |    creditHolder TEXT NOT NULL DEFAULT 'PHONE_OR_CODE',
        |    creditNeedsConnection INTEGER NOT NULL DEFAULT 1,
        |    approvalMode TEXT NOT NULL DEFAULT 'NONE',
        |    approvalLimits TEXT NOT NULL DEFAULT '{}',
        |    managersCanApprove INTEGER NOT NULL DEFAULT 1,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE
        |)
    """.trimMargin(), 0, null)
        // exchangeOrderId and approvalRequestId have no foreign keys, so neither the exchange
        // order nor the approval request is checked or cascaded. Deleting the original order
        // deletes the return. Deleting the return deletes its OrderReturnLineEntity rows. outcome
        // defaults to 'REFUND', with exchangeCredit at 0.0.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS OrderReturnEntity (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    businessId TEXT NOT NULL,
        |    orderId TEXT NOT NULL,
        |    returnedBy TEXT NOT NULL,
        |    reason TEXT NOT NULL,
        |    refundAmount REAL NOT NULL DEFAULT 0.0,
        |    refundMethod TEXT NOT NULL DEFAULT 'CASH',
        |    refundReference TEXT,
        |    note TEXT,
        |    returnedAt TEXT NOT NULL,
        |    is_synced INTEGER NOT NULL DEFAULT 0,
        |    sync_error TEXT,
        |    outcome TEXT NOT NULL DEFAULT 'REFUND',
        |    exchangeOrderId TEXT,
        |    exchangeCredit REAL NOT NULL DEFAULT 0.0,
        |    approvalRequestId TEXT,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE,
        |    FOREIGN KEY (orderId) REFERENCES OrderEntity(orderId) ON DELETE CASCADE
        |)
    """.trimMargin(), 0, null)
        // Carries no foreign keys, so it outlives the order and users it names. The indexes at the
        // end of create cover it by business with requestedAt and by order. requestedLines is NOT
        // NULL with default '[]', while approvedLines may be NULL. blockKind, reason and
        // requestedAt have no defaults and must be supplied.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS ReturnApprovalRequestEntity (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    businessId TEXT NOT NULL,
        |    orderId TEXT NOT NULL,
        |    requestedBy TEXT NOT NULL,
        |    decidedBy TEXT,
        |    status TEXT NOT NULL DEFAULT 'PENDING',
        |    outcome TEXT NOT NULL DEFAULT 'REFUND',
        |    refundAmount REAL NOT NULL DEFAULT 0.0,
        |    refundMethod TEXT NOT NULL DEFAULT 'CASH',
        |    reason TEXT NOT NULL,
        |    note TEXT,
        |    requestedLines TEXT NOT NULL DEFAULT '[]',
        |    approvedLines TEXT,
        |    blockKind TEXT NOT NULL,
        |    blockMode TEXT,
        |    blockLimit REAL,
        |    blockWindowDays INTEGER,
        |    ownerOnly INTEGER NOT NULL DEFAULT 1,
        |    decisionNote TEXT,
        |    soldAt TEXT,
        |    requestedAt TEXT NOT NULL,
        |    decidedAt TEXT,
        |    completedReturnId TEXT,
        |    completedAt TEXT,
        |    is_synced INTEGER NOT NULL DEFAULT 0,
        |    sync_error TEXT
        |)
    """.trimMargin(), 0, null)
        // customerId and voucherCode are both nullable, so the schema accepts a row with either,
        // both or neither; kind and amount are required. Only businessId is a foreign key, so
        // entries survive deletion of the return or order they cite.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS CreditLedgerEntity (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    businessId TEXT NOT NULL,
        |    customerId TEXT,
        |    voucherCode TEXT,
        |    kind TEXT NOT NULL,
        |    amount REAL NOT NULL,
        |    returnId TEXT,
        |    orderId TEXT,
        |    createdBy TEXT NOT NULL,
        |    createdAt TEXT NOT NULL,
        |    is_synced INTEGER NOT NULL DEFAULT 0,
        |    sync_error TEXT,
        |    customerPhone TEXT,
        |    customerName TEXT,
        |    refundMethod TEXT,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE
        |)
    """.trimMargin(), 0, null)
        // The returnId primary key allows at most one row per return. The table has no foreign
        // keys, so a row stays after the OrderReturnEntity row it names is deleted.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS ReturnUndoEntity (
        |    returnId TEXT PRIMARY KEY NOT NULL,
        |    businessId TEXT NOT NULL,
        |    createdAt TEXT NOT NULL
        |)
    """.trimMargin(), 0, null)
        // Keyed by orderId, so each order has at most one pending exchange row. sourceOrderId,
        // returnDraft and credit are required, and neither order id is tied to OrderEntity by a
        // foreign key.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS PendingExchangeEntity (
        |    orderId TEXT PRIMARY KEY NOT NULL,
        |    businessId TEXT NOT NULL,
        |    sourceOrderId TEXT NOT NULL,
        |    returnDraft TEXT NOT NULL,
        |    credit REAL NOT NULL,
        |    leftoverChoice TEXT,
        |    refundMethod TEXT,
        |    customerPhone TEXT,
        |    createdAt TEXT NOT NULL,
        |    customerName TEXT
        |)
    """.trimMargin(), 0, null)
        // Cascades from its return and its business but has no foreign key on orderId, orderItemId
        // or productId, so a line keeps those ids and its name after the order item or product is
        // gone.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS OrderReturnLineEntity (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    returnId TEXT NOT NULL,
        |    businessId TEXT NOT NULL,
        |    orderId TEXT NOT NULL,
        |    orderItemId TEXT NOT NULL,
        |    productId TEXT NOT NULL,
        |    variantId TEXT,
        |    name TEXT NOT NULL,
        |    quantity REAL NOT NULL,
        |    refundAmount REAL NOT NULL DEFAULT 0.0,
        |    disposition TEXT NOT NULL,
        |    FOREIGN KEY (returnId) REFERENCES OrderReturnEntity(id) ON DELETE CASCADE,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE
        |)
    """.trimMargin(), 0, null)
        // inventoryId has no foreign key. performedBy cascades, so deleting the user removes their
        // movements. type defaults to 'SALE' and quantity to 0.0.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS StockMovementEntity (
        |    movementId TEXT PRIMARY KEY NOT NULL,
        |    inventoryId TEXT NOT NULL,
        |    businessId TEXT NOT NULL,
        |    type TEXT NOT NULL DEFAULT 'SALE',
        |    quantity REAL NOT NULL DEFAULT 0.0,
        |    referenceId TEXT,
        |    performedBy TEXT NOT NULL,
        |    createdAt TEXT,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE,
        |    FOREIGN KEY (performedBy) REFERENCES UserEntity(userId) ON DELETE CASCADE
        |)
    """.trimMargin(), 0, null)
        // Has no businessId column and depends on the business only through its customer and its
        // order, both of which cascade. Deleting either one removes the history row and its
        // OrderHistoryItem rows.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS CustomerOrderHistoryEntity (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    customerId TEXT NOT NULL,
        |    orderId TEXT NOT NULL,
        |    totalAmount REAL NOT NULL DEFAULT 0.0,
        |    createdAt TEXT,
        |    FOREIGN KEY (customerId) REFERENCES CustomerEntity(customerId) ON DELETE CASCADE,
        |    FOREIGN KEY (orderId) REFERENCES OrderEntity(orderId) ON DELETE CASCADE
        |)
    """.trimMargin(), 0, null)
        // quantity is INTEGER here, unlike the REAL OrderItemEntity.quantity. itemId has no
        // foreign key, so it stays after the product is gone.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS OrderHistoryItem (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    customerOrderHistoryId TEXT NOT NULL,
        |    itemId TEXT NOT NULL,
        |    name TEXT NOT NULL,
        |    quantity INTEGER NOT NULL DEFAULT 0,
        |    FOREIGN KEY (customerOrderHistoryId) REFERENCES CustomerOrderHistoryEntity(id) ON DELETE CASCADE
        |)
    """.trimMargin(), 0, null)
        // name, contactPerson, email, phone, address, taxId and both timestamps are NOT NULL
        // without defaults, so every insert must give them; paymentTerms defaults to 30. Deleting
        // a supplier cascades to ProductSupplierEntity but only clears
        // RestockRequestEntity.supplierId. is_deleted and deleted_at are plain columns, so setting
        // them triggers no cascade.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS SupplierEntity (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    businessId TEXT NOT NULL,
        |    name TEXT NOT NULL,
        |    contactPerson TEXT NOT NULL,
        |    email TEXT NOT NULL,
        |    phone TEXT NOT NULL,
        |    address TEXT NOT NULL,
        |    taxId TEXT NOT NULL,
        |    paymentTerms INTEGER NOT NULL DEFAULT 30,
        |    rating REAL,
        |    isActive INTEGER NOT NULL DEFAULT 1,
        |    notes TEXT NOT NULL DEFAULT '',
        |    createdAt TEXT NOT NULL,
        |    updatedAt TEXT NOT NULL,
        |    is_synced INTEGER NOT NULL DEFAULT 1,
        |    sync_error TEXT,
        |    is_deleted INTEGER NOT NULL DEFAULT 0,
        |    deleted_at TEXT,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE
        |)
    """.trimMargin(), 0, null)
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS StorageLocationEntity (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    businessId TEXT NOT NULL,
        |    name TEXT NOT NULL,
        |    code TEXT NOT NULL,
        |    type TEXT NOT NULL DEFAULT 'WAREHOUSE',
        |    capacity INTEGER,
        |    currentLoad INTEGER NOT NULL DEFAULT 0,
        |    parentLocation TEXT NOT NULL DEFAULT '',
        |    description TEXT NOT NULL DEFAULT '',
        |    isActive INTEGER NOT NULL DEFAULT 1,
        |    createdAt TEXT NOT NULL,
        |    updatedAt TEXT NOT NULL,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE,
        |    FOREIGN KEY (parentLocation) REFERENCES StorageLocationEntity(id) ON DELETE SET NULL
        |)
    """.trimMargin(), 0, null)
        // productName and userName are stored beside their ids, yet the rows still go when the
        // product or user is deleted, because both keys cascade. fromLocation and toLocation have
        // no key to StorageLocationEntity, and quantity is INTEGER.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS InventoryMovementEntity (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    businessId TEXT NOT NULL,
        |    productId TEXT NOT NULL,
        |    productName TEXT NOT NULL,
        |    movementType TEXT NOT NULL DEFAULT 'STOCK_IN',
        |    quantity INTEGER NOT NULL DEFAULT 0,
        |    fromLocation TEXT NOT NULL DEFAULT '',
        |    toLocation TEXT NOT NULL DEFAULT '',
        |    reason TEXT NOT NULL DEFAULT '',
        |    reference TEXT NOT NULL DEFAULT '',
        |    userId TEXT NOT NULL,
        |    userName TEXT NOT NULL,
        |    costPrice REAL,
        |    timestamp TEXT NOT NULL,
        |    notes TEXT NOT NULL DEFAULT '',
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE,
        |    FOREIGN KEY (productId) REFERENCES ProductEntity(id) ON DELETE CASCADE,
        |    FOREIGN KEY (userId) REFERENCES UserEntity(userId) ON DELETE CASCADE
        |)
    """.trimMargin(), 0, null)
        // No uniqueness on businessId, so a business can have several channel rows, active or not.
        // paybillNumber, tillNumber and accountNumber are all nullable, and channelType defaults
        // to 'M_PESA'.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS BusinessPaymentChannelEntity (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    businessId TEXT NOT NULL,
        |    paybillNumber TEXT,
        |    tillNumber TEXT,
        |    accountNumber TEXT,
        |    channelType TEXT NOT NULL DEFAULT 'M_PESA',
        |    isActive INTEGER NOT NULL DEFAULT 1,
        |    createdAt TEXT NOT NULL,
        |    updatedAt TEXT NOT NULL,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE
        |)
    """.trimMargin(), 0, null)
        // UNIQUE(userId, businessId) allows one membership row per user per business, and deleting
        // the user, the business or the role removes it. Here roleId is a real foreign key, unlike
        // UserEntity.roleId.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS UserBusinessRelationEntity (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    userId TEXT NOT NULL,
        |    businessId TEXT NOT NULL,
        |    roleId TEXT NOT NULL,
        |    isActive INTEGER NOT NULL DEFAULT 1,
        |    joinedAt TEXT NOT NULL,
        |    FOREIGN KEY (userId) REFERENCES UserEntity(userId) ON DELETE CASCADE,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE,
        |    FOREIGN KEY (roleId) REFERENCES RoleEntity(roleId) ON DELETE CASCADE,
        |    UNIQUE(userId, businessId)
        |)
    """.trimMargin(), 0, null)
        // UNIQUE(productId, supplierId) allows one row per pair, while a product may still have
        // several suppliers; nothing limits how many of them have isPreferred = 1. leadTimeDays
        // and minimumOrderQuantity default to 0 and 1 but, lacking NOT NULL, can hold NULL.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS ProductSupplierEntity (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    productId TEXT NOT NULL,
        |    supplierId TEXT NOT NULL,
        |    businessId TEXT NOT NULL,
        |    supplierProductCode TEXT,
        |    lastPurchasePrice REAL,
        |    lastPurchaseDate TEXT,
        |    leadTimeDays INTEGER DEFAULT 0,
        |    minimumOrderQuantity INTEGER DEFAULT 1,
        |    isPreferred INTEGER NOT NULL DEFAULT 0,
        |    createdAt TEXT NOT NULL,
        |    updatedAt TEXT NOT NULL,
        |    FOREIGN KEY (productId) REFERENCES ProductEntity(id) ON DELETE CASCADE,
        |    FOREIGN KEY (supplierId) REFERENCES SupplierEntity(id) ON DELETE CASCADE,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE,
        |    UNIQUE(productId, supplierId)
        |)
    """.trimMargin(), 0, null)
        // UNIQUE(productId, locationId) gives each product at most one row per location, and
        // deleting either side removes it. minStock defaults to 0, while maxStock has no default
        // and starts as NULL.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS ProductLocationEntity (
        |    id TEXT PRIMARY KEY NOT NULL,
        |    productId TEXT NOT NULL,
        |    locationId TEXT NOT NULL,
        |    businessId TEXT NOT NULL,
        |    quantity INTEGER NOT NULL DEFAULT 0,
        |    minStock INTEGER DEFAULT 0,
        |    maxStock INTEGER,
        |    createdAt TEXT NOT NULL,
        |    updatedAt TEXT NOT NULL,
        |    FOREIGN KEY (productId) REFERENCES ProductEntity(id) ON DELETE CASCADE,
        |    FOREIGN KEY (locationId) REFERENCES StorageLocationEntity(id) ON DELETE CASCADE,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE,
        |    UNIQUE(productId, locationId)
        |)
    """.trimMargin(), 0, null)
        // A separate id is the primary key, yet UNIQUE(businessId) still limits each business to
        // one row. loginMethod, loginMode and both timestamps must be supplied.
        // appLockTimeoutMinutes defaults to 5, and the five on/off columns default to 0.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS AuthSettingsEntity(
        |    id TEXT PRIMARY KEY NOT NULL,
        |    businessId TEXT NOT NULL,
        |    loginMethod TEXT NOT NULL,
        |    loginMode TEXT NOT NULL,
        |    sessionTimeout INTEGER,
        |    maxFailedAttempts INTEGER,
        |    passwordComplexity TEXT,
        |    autoLogoutEnabled INTEGER NOT NULL DEFAULT 0,
        |    requirePinOnAppOpen INTEGER NOT NULL DEFAULT 0,
        |    requirePinOnAppResume INTEGER NOT NULL DEFAULT 0,
        |    appLockTimeoutMinutes INTEGER NOT NULL DEFAULT 5,
        |    biometricEnabled INTEGER NOT NULL DEFAULT 0,
        |    twoFactorEnabled INTEGER NOT NULL DEFAULT 0,
        |    createdAt TEXT NOT NULL,
        |    updatedAt TEXT NOT NULL,
        |    FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE,
        |    UNIQUE(businessId)
        |)
    """.trimMargin(), 0, null)
        // Has no businessId, so every business in this database shares its rows, one per
        // entitlementId. isActive defaults to 0 and periodType to 'NORMAL', and
        // expirationDateMillis is a nullable INTEGER.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS EntitlementCacheEntity (
        |    entitlementId TEXT NOT NULL PRIMARY KEY,
        |    isActive INTEGER NOT NULL DEFAULT 0,
        |    willRenew INTEGER NOT NULL DEFAULT 0,
        |    expirationDateMillis INTEGER,
        |    periodType TEXT NOT NULL DEFAULT 'NORMAL'
        |)
    """.trimMargin(), 0, null)
        // Uses snake_case columns, with created_at as an INTEGER and is_read defaulting to 0, so a
        // new row is unread. It has no businessId and no foreign keys.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS NotificationHistoryEntity (
        |    id          TEXT    NOT NULL PRIMARY KEY,
        |    type        TEXT    NOT NULL,
        |    title       TEXT    NOT NULL,
        |    message     TEXT    NOT NULL,
        |    created_at  INTEGER NOT NULL,
        |    is_read     INTEGER NOT NULL DEFAULT 0,
        |    destination TEXT
        |)
    """.trimMargin(), 0, null)
        // The composite key allows one cursor per business and table name, so a second plain
        // INSERT for the same pair violates it. serverUpdatedAt is nullable TEXT, while
        // lastFullSyncAt is an INTEGER starting at 0.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS SyncCursorEntity (
        |    businessId TEXT NOT NULL,
        |    tableName TEXT NOT NULL,
        |    serverUpdatedAt TEXT,
        |    lastFullSyncAt INTEGER NOT NULL DEFAULT 0,
        |    PRIMARY KEY (businessId, tableName)
        |)
    """.trimMargin(), 0, null)
        // Keyed by tableName and rowId only; businessId is stored but is not part of the key, so
        // there is one retry row per row of a given table whatever the business. attempts,
        // nextAttemptAt and updatedAt are INTEGERs that start at 0.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS SyncRetryEntity (
        |    tableName TEXT NOT NULL,
        |    rowId TEXT NOT NULL,
        |    businessId TEXT NOT NULL,
        |    attempts INTEGER NOT NULL DEFAULT 0,
        |    nextAttemptAt INTEGER NOT NULL DEFAULT 0,
        |    lastError TEXT,
        |    updatedAt INTEGER NOT NULL DEFAULT 0,
        |    PRIMARY KEY (tableName, rowId)
        |)
    """.trimMargin(), 0, null)
        // The five-column key gives one row per business, user, day, screen and platform, with
        // visitCount holding the tally. Visits on the same day to the same screen from the same
        // platform by the same user therefore share a row. A different day or platform needs its
        // own row.
        driver.execute(null, """
        |CREATE TABLE IF NOT EXISTS FeatureVisitEntity (
        |    businessId TEXT NOT NULL,
        |    userId TEXT NOT NULL,
        |    usageDate TEXT NOT NULL,
        |    screenKey TEXT NOT NULL,
        |    platform TEXT NOT NULL,
        |    visitCount INTEGER NOT NULL DEFAULT 0,
        |    lastVisitAt TEXT NOT NULL,
        |    is_synced INTEGER NOT NULL DEFAULT 0,
        |    PRIMARY KEY (businessId, userId, usageDate, screenKey, platform)
        |)
    """.trimMargin(), 0, null)
        // Fires after each insert into ProductUpdateEntity but changes only rows with no unitCost
        // and is_synced = 0. It takes the variant's buyingPrice when that price is positive,
        // otherwise the product's. A variant priced 150 gives 150. A variant priced 0 or a NULL
        // variantId (id = NULL matches nothing), with the product at 120, gives 120. If the
        // product row is missing too, unitCost stays NULL. SQLite needs ProductUpdateEntity to
        // exist when the trigger is created.
        driver.execute(null, """
        |CREATE TRIGGER IF NOT EXISTS stamp_product_update_cost
        |AFTER INSERT ON ProductUpdateEntity
        |WHEN new.unitCost IS NULL AND new.is_synced = 0
        |BEGIN
        |    UPDATE ProductUpdateEntity
        |    SET unitCost = COALESCE(
        |        (SELECT buyingPrice FROM ProductVariantEntity WHERE id = new.variantId AND buyingPrice > 0),
        |        (SELECT buyingPrice FROM ProductEntity WHERE id = new.productId)
        |    )
        |    WHERE id = new.id;
        |END
    """.trimMargin(), 0, null)
        // Indexes come last because each one needs its table to exist. This one keeps a business's
        // approval requests ordered by requestedAt, so a query that filters on businessId and
        // sorts or ranges on requestedAt can read the index in order.
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_return_approval_business ON ReturnApprovalRequestEntity(businessId, requestedAt)
    """.trimMargin(), 0, null)
        // Supports finding the approval requests raised for one order.
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_return_approval_order ON ReturnApprovalRequestEntity(orderId)
    """.trimMargin(), 0, null)
        // Leads with businessId and then createdAt, so one business's credit entries can be read
        // from the index in time order.
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_credit_ledger_business ON CreditLedgerEntity(businessId, createdAt)
    """.trimMargin(), 0, null)
        // Finds credit entries by returnId, a column with no foreign key.
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_credit_ledger_return ON CreditLedgerEntity(returnId)
    """.trimMargin(), 0, null)
        // OrderReturnEntity.orderId is a cascading key, so this index lets SQLite find a deleted
        // order's returns without scanning the table.
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_order_return_order ON OrderReturnEntity(orderId)
    """.trimMargin(), 0, null)
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_order_return_business ON OrderReturnEntity(businessId)
    """.trimMargin(), 0, null)
        // Indexes OrderReturnLineEntity by orderId, a column with no foreign key of its own.
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_order_return_line_order ON OrderReturnLineEntity(orderId)
    """.trimMargin(), 0, null)
        // returnId is the column that the cascade from OrderReturnEntity follows.
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_order_return_line_return ON OrderReturnLineEntity(returnId)
    """.trimMargin(), 0, null)
        // This index and the next both start with businessId, so SQLite can answer a filter on
        // businessId alone from either. The second also narrows by is_synced, as in businessId = ?
        // AND is_synced = 0.
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_order_business ON OrderEntity(businessId)
    """.trimMargin(), 0, null)
        // The same businessId plus is_synced pairing recurs for restock requests, payments,
        // products, product updates, raw materials, product batches and expenses.
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_order_business_synced ON OrderEntity(businessId, is_synced)
    """.trimMargin(), 0, null)
        // orderId is the cascading key from OrderEntity, so this index serves both fetching an
        // order's items and deleting them with the order.
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_order_item_order ON OrderItemEntity(orderId)
    """.trimMargin(), 0, null)
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_order_item_business ON OrderItemEntity(businessId)
    """.trimMargin(), 0, null)
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_order_item_attached_to ON OrderItemEntity(attachedToItemId)
    """.trimMargin(), 0, null)
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_restock_request_business ON RestockRequestEntity(businessId)
    """.trimMargin(), 0, null)
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_restock_request_business_synced ON RestockRequestEntity(businessId, is_synced)
    """.trimMargin(), 0, null)
        // Indexes the parent key that deleting a RestockRequestEntity row cascades through.
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_restock_request_line_parent ON RestockRequestLineEntity(requestId)
    """.trimMargin(), 0, null)
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_restock_request_line_business ON RestockRequestLineEntity(businessId)
    """.trimMargin(), 0, null)
        // Payments are found per order through orderId, the column the order cascade uses.
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_payment_order ON PaymentEntity(orderId)
    """.trimMargin(), 0, null)
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_payment_business ON PaymentEntity(businessId)
    """.trimMargin(), 0, null)
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_payment_business_synced ON PaymentEntity(businessId, is_synced)
    """.trimMargin(), 0, null)
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_product_business ON ProductEntity(businessId)
    """.trimMargin(), 0, null)
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_product_business_synced ON ProductEntity(businessId, is_synced)
    """.trimMargin(), 0, null)
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_product_update_business ON ProductUpdateEntity(businessId)
    """.trimMargin(), 0, null)
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_product_update_business_synced ON ProductUpdateEntity(businessId, is_synced)
    """.trimMargin(), 0, null)
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_raw_material_business ON RawMaterialEntity(businessId)
    """.trimMargin(), 0, null)
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_raw_material_business_synced ON RawMaterialEntity(businessId, is_synced)
    """.trimMargin(), 0, null)
        // Batches are indexed by product as well as by business; productId is the column that the
        // cascade from ProductEntity follows.
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_product_batch_product ON ProductBatchEntity(productId)
    """.trimMargin(), 0, null)
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_product_batch_business ON ProductBatchEntity(businessId)
    """.trimMargin(), 0, null)
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_product_batch_business_synced ON ProductBatchEntity(businessId, is_synced)
    """.trimMargin(), 0, null)
        // Indexes the parent product column that a product delete cascades through.
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_variant_parent ON ProductVariantEntity(parentProductId)
    """.trimMargin(), 0, null)
        // ProductSellingUnitEntity has no foreign keys, so this index and the next only speed
        // lookups by product and by business.
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_selling_unit_product ON ProductSellingUnitEntity(productId)
    """.trimMargin(), 0, null)
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_selling_unit_business ON ProductSellingUnitEntity(businessId)
    """.trimMargin(), 0, null)
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_variant_business ON ProductVariantEntity(businessId)
    """.trimMargin(), 0, null)
        // Lets a business's attribute types be fetched without scanning the table.
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_variant_attr_type_business ON VariantAttributeTypeEntity(businessId)
    """.trimMargin(), 0, null)
        // UserEntity.businessId is the column that a business delete cascades through.
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_user_business ON UserEntity(businessId)
    """.trimMargin(), 0, null)
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_facet_category_business ON FacetFlowCategoryEntity(businessId)
    """.trimMargin(), 0, null)
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_expense_business ON ExpenseEntity(businessId)
    """.trimMargin(), 0, null)
        driver.execute(null, """
        |CREATE INDEX IF NOT EXISTS idx_expense_business_synced ON ExpenseEntity(businessId, is_synced)
    """.trimMargin(), 0, null)
        // Signals completion with QueryResult.Unit, the synchronous value the Schema's type
        // parameter calls for; nothing is read back from the driver.
        return QueryResult.Unit
    }

    /**
     * Receives the stored and target versions plus callbacks meant for particular versions, but
     * executes no SQL, invokes none of the callbacks and returns QueryResult.Unit at once.
     */
    override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> = QueryResult.Unit
  }

  // Created once, when OraDatabaseImpl is constructed, from the same driver that was handed to
  // TransacterImpl.
  public override val oraDatabaseQueries: OraDatabaseQueries = OraDatabaseQueries(driver)
}
