package com.garmenix.project.sources.local.database

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver

/**
 * Every statement here is sent with a null identifier and zero parameters, so nothing is bound and
 * SQLDelight caches no prepared statement. The hasColumn queries and the column-adding ALTERs are
 * not wrapped in runCatching. An exception from either ends the call at that point. Every other
 * write is wrapped, so its failure is swallowed and the function moves on to the next step.
 * Because each guard is checked again on every call, a step that failed or was skipped is simply
 * attempted again the next time this runs.
 */
fun applyCompatibilityMigrations(driver: SqlDriver) {
    // Tables are created first so that later ColumnMigration entries and indexes for tables such
    // as OrderReturnEntity or SupplierEntity find their table. Each CREATE has its own
    // runCatching, so one failing statement only leaves that table missing and the loop continues
    // with the next entry.
    tableMigrations.forEach { migration ->
        runCatching { driver.execute(null, migration.createSql, 0) }
    }

    // A UserEntity rebuild that stopped between its DROP and its rename leaves only
    // UserEntity_new; finish the rename before any step touches UserEntity.
    if (driver.hasColumn("UserEntity", "userId").not() && driver.hasColumn("UserEntity_new", "userId")) {
        runCatching { driver.execute(null, "ALTER TABLE UserEntity_new RENAME TO UserEntity", 0) }
    }

    // Each entry is added only when hasColumn reports the column missing, so a column already
    // present is skipped and a repeat call adds nothing. This includes columns that the CREATE
    // statements in tableMigrations already declare. This loop has no runCatching. An ALTER that
    // throws, for example on a table that does not exist, propagates out of
    // applyCompatibilityMigrations, and the backfills, rebuilds and indexes below are not reached
    // on that call.
    compatibilityMigrations.forEach { migration ->
        if (driver.hasColumn(migration.table, migration.columnName).not()) {
            // The statement is assembled by plain string interpolation. For example,
            // ColumnMigration("ProductEntity", "icon", "icon TEXT") becomes "ALTER TABLE
            // ProductEntity ADD COLUMN icon TEXT". SQLite fills existing rows with the column's
            // DEFAULT, or NULL if there is none. So is_active on ProductEntity arrives as 1 on
            // every old product row.
            driver.execute(
                identifier = null,
                sql = "ALTER TABLE ${migration.table} ADD COLUMN ${migration.columnDefinition}",
                parameters = 0
            )
        }
    }

    // This step runs only while the older mpesaBusinessNumber column still exists. It relies on
    // mpesaShortCode having just been added by the loop above. The old column is read and left in
    // place; nothing here removes it.
    if (driver.hasColumn("BusinessEntity", "mpesaBusinessNumber")) {
        runCatching {
            // Only rows whose new code is NULL and whose old number is set are touched. A later
            // call therefore never overwrites a short code that was set after the first copy. For
            // example, a row holding mpesaShortCode NULL and mpesaBusinessNumber "600100" gets
            // "600100", while a row already holding "700200" keeps it.
            driver.execute(
                identifier = null,
                sql = "UPDATE BusinessEntity SET mpesaShortCode = mpesaBusinessNumber WHERE mpesaShortCode IS NULL AND mpesaBusinessNumber IS NOT NULL",
                parameters = 0
            )
        }
    }

    // This runs on every call. After the first successful drop, IF EXISTS makes it a no-op. It
    // names only FacetFlowEntity; FacetFlowCategoryEntity is a different table and is not
    // affected.
    runCatching {
        driver.execute(null, "DROP TABLE IF EXISTS FacetFlowEntity", 0)
    }

    // fullName marks the older UserEntity layout. The rebuilt table has no fullName column, so
    // after one complete pass this test is false and the block is skipped on all later calls. The
    // SELECT that copies rows reads firstName, lastName, is_synced and sync_error from the old
    // table, which is why it must run after the column loop has added those to UserEntity.
    if (driver.hasColumn("UserEntity", "fullName")) {
        // The four statements share one runCatching and no explicit transaction. A failure at any
        // of them is swallowed, the statements after it do not run, and fullName stays, so the
        // block is tried again on the next call. If the CREATE had succeeded, UserEntity_new
        // already exists then, so any leftover copy is dropped before the CREATE.
        runCatching {
            // The drop comes first so that a leftover UserEntity_new from a pass that stopped
            // after its CREATE cannot make the CREATE below fail.
            driver.execute(null, "DROP TABLE IF EXISTS UserEntity_new", 0)
            // The new table lists every kept column explicitly, and fullName is not among them.
            // Worked split for a row with firstName and lastName both NULL: fullName "  Jane Mary
            // Doe " trims to "Jane Mary Doe", and its first space is at position 5. firstName
            // becomes substr(…, 1, 4), which is "Jane". lastName becomes trim(substr(…, 6)), which
            // is "Mary Doe". With fullName "Jane" and no space, firstName takes fullName as stored
            // (untrimmed) and lastName stays NULL. A NULL fullName gives NULL for both. If either
            // name was already set, both carry over unchanged.
            driver.execute(
                identifier = null,
                sql = """
                    CREATE TABLE UserEntity_new (
                        userId TEXT PRIMARY KEY NOT NULL,
                        businessId TEXT NOT NULL,
                        firstName TEXT,
                        lastName TEXT,
                        email TEXT,
                        phone TEXT,
                        roleId TEXT NOT NULL,
                        pin TEXT,
                        profilePicture TEXT,
                        isApproved INTEGER NOT NULL DEFAULT 0,
                        userStatus TEXT NOT NULL DEFAULT 'Active',
                        createdAt TEXT,
                        lastLogin TEXT,
                        is_synced INTEGER NOT NULL DEFAULT 1,
                        sync_error TEXT
                    )
                """.trimIndent(),
                parameters = 0
            )
            // fullName is not kept as a column. Where firstName and lastName are both NULL, they
            // are taken from fullName, split at its first space; otherwise they carry over as held.
            driver.execute(
                identifier = null,
                sql = """
                    INSERT INTO UserEntity_new (
                        userId, businessId, firstName, lastName, email, phone, roleId, pin,
                        profilePicture, isApproved, userStatus, createdAt, lastLogin, is_synced, sync_error
                    )
                    SELECT
                        userId, businessId,
                        CASE
                            WHEN firstName IS NULL AND lastName IS NULL AND instr(trim(fullName), ' ') > 0
                                THEN substr(trim(fullName), 1, instr(trim(fullName), ' ') - 1)
                            WHEN firstName IS NULL AND lastName IS NULL THEN fullName
                            ELSE firstName
                        END,
                        CASE
                            WHEN firstName IS NULL AND lastName IS NULL AND instr(trim(fullName), ' ') > 0
                                THEN trim(substr(trim(fullName), instr(trim(fullName), ' ') + 1))
                            ELSE lastName
                        END,
                        email, phone, roleId, pin,
                        profilePicture, isApproved, userStatus, createdAt, lastLogin, is_synced, sync_error
                    FROM UserEntity
                """.trimIndent(),
                parameters = 0
            )
            // DROP TABLE also removes the indexes defined on UserEntity, such as
            // idx_user_business. The index loop at the end of this function recreates it within
            // the same call. If the sequence stops after this drop but before the rename, only
            // UserEntity_new is left, which is the state the rename check near the top of the
            // function completes.
            driver.execute(null, "DROP TABLE UserEntity", 0)
            // The rename can only happen after the old table is gone, because SQLite refuses to
            // rename onto an existing table name. Swapping these two lines would make the rename
            // fail every time.
            driver.execute(null, "ALTER TABLE UserEntity_new RENAME TO UserEntity", 0)
        }
    }

    // fixedDiscount marks the older DiscountPolicyEntity layout. The rebuilt table omits it, so
    // after one complete pass this test is false and the block no longer runs. All four statements
    // share one runCatching. A failure at any of them skips the rest, the old table keeps
    // fixedDiscount, and the block is attempted again on the next call.
    if (driver.hasColumn("DiscountPolicyEntity", "fixedDiscount")) {
        runCatching {
            // The rebuilt table declares its foreign keys to BusinessEntity and ProductEntity(id),
            // each with ON DELETE CASCADE. type defaults to 'FIXED' and allowNegotiation to 0 for
            // rows inserted later without those values.
            driver.execute(
                identifier = null,
                sql = """
                    CREATE TABLE DiscountPolicyEntity_new (
                        discountId TEXT PRIMARY KEY NOT NULL,
                        businessId TEXT NOT NULL,
                        productId TEXT NOT NULL,
                        type TEXT NOT NULL DEFAULT 'FIXED',
                        minimumAllowedPrice REAL,
                        allowNegotiation INTEGER NOT NULL DEFAULT 0,
                        FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE,
                        FOREIGN KEY (productId) REFERENCES ProductEntity(id) ON DELETE CASCADE
                    )
                """.trimIndent(),
                parameters = 0
            )
            // The column lists on both sides are the same six names in the same order, so each
            // value lands in the column of the same name. fixedDiscount is not read, so its values
            // are not carried into the new table.
            driver.execute(
                identifier = null,
                sql = """
                    INSERT INTO DiscountPolicyEntity_new (
                        discountId, businessId, productId, type, minimumAllowedPrice, allowNegotiation
                    )
                    SELECT
                        discountId, businessId, productId, type, minimumAllowedPrice, allowNegotiation
                    FROM DiscountPolicyEntity
                """.trimIndent(),
                parameters = 0
            )
            // Dropping the old table frees its name so that the rename that follows can succeed.
            // Any indexes on the old table go with it.
            driver.execute(null, "DROP TABLE DiscountPolicyEntity", 0)
            // The rename must follow the drop. If the sequence stops between the two, only
            // DiscountPolicyEntity_new remains until a later pass renames it.
            driver.execute(null, "ALTER TABLE DiscountPolicyEntity_new RENAME TO DiscountPolicyEntity", 0)
        }
    }

    // Backfill expenseDate from lastUpdated for rows that have none.
    runCatching {
        // This runs on every call, but it only changes rows whose expenseDate is NULL, so rows
        // filled on an earlier call are never rewritten. A row whose lastUpdated is also NULL
        // stays NULL. It depends on expenseDate having been added by the column loop. If the
        // statement fails, the failure is swallowed.
        driver.execute(
            null,
            "UPDATE ExpenseEntity SET expenseDate = lastUpdated WHERE expenseDate IS NULL",
            0,
        )
    }

    // This step runs last, after the tables, the added columns and the rebuilt UserEntity all
    // exist. Index columns such as linkedCustomerId or attachedToItemId, and the columns the
    // trigger reads, are therefore present. Each statement carries IF NOT EXISTS and its own
    // runCatching. Repeats are no-ops, and one failing index does not stop the rest of the list.
    indexMigrations.forEach { sql ->
        runCatching { driver.execute(null, sql, 0) }
    }
}

private fun SqlDriver.hasColumn(table: String, columnName: String): Boolean =
    executeQuery(
        identifier = null,
        sql = "PRAGMA table_info($table)",
        mapper = { cursor ->
            var found = false
            while (cursor.next().value) {
                // Column 1 of each table_info row is the column name; column 0 is its position. A
                // null name never equals the non-null columnName.
                if (cursor.getString(1) == columnName) {
                    // Once a match is seen, the result is fixed at true.
                    found = true
                    break
                }
            }
            QueryResult.Value(found)
        },
        parameters = 0
    ).value

/**
 * Every statement uses CREATE TABLE IF NOT EXISTS, so a table that already exists is left exactly
 * as it is. A column added to one of these definitions reaches only fresh tables. Existing ones
 * get it only through an entry in compatibilityMigrations, which is why columns such as
 * OrderReturnEntity.outcome or CashMovementEntity.fromAccount appear in both lists. The list runs
 * in its written order. Some tables declare foreign keys to tables that this list does not create,
 * such as BusinessEntity, ProductEntity, UserEntity and OrderEntity.
 */
private val tableMigrations = listOf(
    TableMigration(
        createSql = """
            CREATE TABLE IF NOT EXISTS MpesaProfileEntity (
                id TEXT PRIMARY KEY NOT NULL,
                organizationShortCode TEXT NOT NULL,
                organizationName TEXT NOT NULL,
                mpesaUsername TEXT NOT NULL,
                channelType TEXT NOT NULL DEFAULT 'PAYBILL',
                status TEXT NOT NULL DEFAULT 'PENDING',
                notes TEXT,
                verifiedAt TEXT,
                lastCheckedAt TEXT,
                createdAt TEXT NOT NULL,
                updatedAt TEXT NOT NULL
            )
        """.trimIndent()
    ),
    TableMigration(
        createSql = """
            CREATE TABLE IF NOT EXISTS MpesaCredentialEntity (
                id TEXT PRIMARY KEY NOT NULL,
                mpesaProfileId TEXT NOT NULL,
                consumerKeyEncrypted TEXT NOT NULL,
                consumerSecretEncrypted TEXT NOT NULL,
                passkeyEncrypted TEXT NOT NULL,
                callbackUrl TEXT NOT NULL,
                environment TEXT NOT NULL,
                createdAt TEXT NOT NULL,
                updatedAt TEXT NOT NULL,
                FOREIGN KEY (mpesaProfileId) REFERENCES MpesaProfileEntity(id) ON DELETE CASCADE,
                UNIQUE(mpesaProfileId)
            )
        """.trimIndent()
    ),
    TableMigration(
        createSql = """
            CREATE TABLE IF NOT EXISTS EntitlementCacheEntity (
                entitlementId TEXT NOT NULL PRIMARY KEY,
                isActive INTEGER NOT NULL DEFAULT 0,
                willRenew INTEGER NOT NULL DEFAULT 0,
                expirationDateMillis INTEGER,
                periodType TEXT NOT NULL DEFAULT 'NORMAL'
            )
        """.trimIndent()
    ),
    TableMigration(
        createSql = """
            CREATE TABLE IF NOT EXISTS BusinessMpesaLinkEntity (
                id TEXT PRIMARY KEY NOT NULL,
                businessId TEXT NOT NULL,
                mpesaProfileId TEXT NOT NULL,
                isPrimary INTEGER NOT NULL DEFAULT 1,
                createdAt TEXT NOT NULL,
                updatedAt TEXT NOT NULL,
                FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE,
                FOREIGN KEY (mpesaProfileId) REFERENCES MpesaProfileEntity(id) ON DELETE CASCADE,
                UNIQUE(businessId, mpesaProfileId)
            )
        """.trimIndent()
    ),
    TableMigration(
        createSql = """
            CREATE TABLE IF NOT EXISTS NotificationHistoryEntity (
                id TEXT NOT NULL PRIMARY KEY,
                type TEXT NOT NULL,
                title TEXT NOT NULL,
                message TEXT NOT NULL,
                created_at INTEGER NOT NULL,
                is_read INTEGER NOT NULL DEFAULT 0
            )
        """.trimIndent()
    ),
    // Product variants: the per-business attribute types they select from
    // and the variants themselves (parent product + attribute values).
    TableMigration(
        createSql = """
            CREATE TABLE IF NOT EXISTS VariantAttributeTypeEntity (
                id TEXT PRIMARY KEY NOT NULL,
                businessId TEXT NOT NULL,
                name TEXT NOT NULL,
                valuesJson TEXT NOT NULL DEFAULT '[]',
                selectorOrder INTEGER NOT NULL DEFAULT 0,
                createdAt TEXT,
                updatedAt TEXT,
                is_synced INTEGER NOT NULL DEFAULT 1,
                sync_error TEXT,
                FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE
            )
        """.trimIndent()
    ),
    TableMigration(
        createSql = """
            CREATE TABLE IF NOT EXISTS ProductVariantEntity (
                id TEXT PRIMARY KEY NOT NULL,
                parentProductId TEXT NOT NULL,
                businessId TEXT NOT NULL,
                attributesJson TEXT NOT NULL DEFAULT '{}',
                currentStock INTEGER NOT NULL DEFAULT 0,
                buyingPrice REAL,
                sellingPrice REAL,
                wholesalePrice REAL,
                resellerPrice REAL,
                barcode TEXT,
                sku TEXT,
                isActive INTEGER NOT NULL DEFAULT 1,
                createdAt TEXT,
                updatedAt TEXT,
                is_synced INTEGER NOT NULL DEFAULT 1,
                sync_error TEXT,
                FOREIGN KEY (parentProductId) REFERENCES ProductEntity(id) ON DELETE CASCADE,
                FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE
            )
        """.trimIndent()
    ),
    // Restock: supplier directory and the request head/lines, each line
    // carrying both the ordered and the received quantity.
    TableMigration(
        createSql = """
            CREATE TABLE IF NOT EXISTS SupplierEntity (
                id TEXT PRIMARY KEY NOT NULL,
                businessId TEXT NOT NULL,
                name TEXT NOT NULL,
                contactPerson TEXT NOT NULL,
                email TEXT NOT NULL,
                phone TEXT NOT NULL,
                address TEXT NOT NULL,
                taxId TEXT NOT NULL,
                paymentTerms INTEGER NOT NULL DEFAULT 30,
                rating REAL,
                isActive INTEGER NOT NULL DEFAULT 1,
                notes TEXT NOT NULL DEFAULT '',
                createdAt TEXT NOT NULL,
                updatedAt TEXT NOT NULL,
                is_synced INTEGER NOT NULL DEFAULT 1,
                sync_error TEXT,
                is_deleted INTEGER NOT NULL DEFAULT 0,
                deleted_at TEXT,
                FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE
            )
        """.trimIndent()
    ),
    TableMigration(
        createSql = """
            CREATE TABLE IF NOT EXISTS RestockRequestEntity (
                id TEXT PRIMARY KEY NOT NULL,
                businessId TEXT NOT NULL,
                supplierId TEXT,
                supplierName TEXT,
                supplierPhone TEXT,
                businessName TEXT NOT NULL DEFAULT '',
                needByDate TEXT,
                notes TEXT,
                status TEXT NOT NULL DEFAULT 'SENT',
                requestedBy TEXT NOT NULL,
                createdAt TEXT,
                updatedAt TEXT,
                receivedAt TEXT,
                is_synced INTEGER NOT NULL DEFAULT 1,
                sync_error TEXT,
                is_deleted INTEGER NOT NULL DEFAULT 0,
                deleted_at TEXT,
                FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE,
                FOREIGN KEY (supplierId) REFERENCES SupplierEntity(id) ON DELETE SET NULL,
                FOREIGN KEY (requestedBy) REFERENCES UserEntity(userId) ON DELETE CASCADE
            )
        """.trimIndent()
    ),
    TableMigration(
        createSql = """
            CREATE TABLE IF NOT EXISTS RestockRequestLineEntity (
                id TEXT PRIMARY KEY NOT NULL,
                requestId TEXT NOT NULL,
                businessId TEXT NOT NULL,
                productId TEXT,
                isVariant INTEGER NOT NULL DEFAULT 0,
                productName TEXT NOT NULL DEFAULT '',
                currentStockAtRequest INTEGER NOT NULL DEFAULT 0,
                orderedQty INTEGER NOT NULL DEFAULT 0,
                receivedQty INTEGER,
                receivingNote TEXT,
                is_synced INTEGER NOT NULL DEFAULT 1,
                sync_error TEXT,
                createdAt TEXT,
                updatedAt TEXT,
                FOREIGN KEY (requestId) REFERENCES RestockRequestEntity(id) ON DELETE CASCADE,
                FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE
            )
        """.trimIndent()
    ),
    // Cash-desk ledger: cash counts (voidable via voidedAt) and cash
    // movements.
    TableMigration(
        createSql = """
            CREATE TABLE IF NOT EXISTS CashCountEntity (
                id TEXT PRIMARY KEY NOT NULL,
                businessId TEXT NOT NULL,
                kind TEXT NOT NULL DEFAULT 'COUNT',
                countedAmount REAL NOT NULL,
                expectedAmount REAL NOT NULL DEFAULT 0.0,
                note TEXT,
                denominations TEXT,
                countedBy TEXT NOT NULL,
                deviceId TEXT,
                countedAt TEXT NOT NULL,
                voidedAt TEXT,
                voidedBy TEXT,
                updatedAt TEXT,
                is_synced INTEGER NOT NULL DEFAULT 0,
                sync_error TEXT,
                FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE
            )
        """.trimIndent()
    ),
    TableMigration(
        createSql = """
            CREATE TABLE IF NOT EXISTS CashMovementEntity (
                id TEXT PRIMARY KEY NOT NULL,
                businessId TEXT NOT NULL,
                kind TEXT NOT NULL,
                amount REAL NOT NULL,
                note TEXT,
                createdBy TEXT NOT NULL,
                occurredAt TEXT NOT NULL,
                deletedAt TEXT,
                updatedAt TEXT,
                is_synced INTEGER NOT NULL DEFAULT 0,
                sync_error TEXT,
                fromAccount TEXT,
                toAccount TEXT,
                reference TEXT,
                FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE
            )
        """.trimIndent()
    ),
    // Returns & exchanges: the per-business policy (mode NONE by default),
    // the return records, their lines, and pending exchange snapshots.
    TableMigration(
        createSql = """
            CREATE TABLE IF NOT EXISTS ReturnPolicyEntity (
                businessId TEXT PRIMARY KEY NOT NULL,
                mode TEXT NOT NULL DEFAULT 'NONE',
                productIds TEXT NOT NULL DEFAULT '[]',
                updatedBy TEXT,
                updatedAt TEXT,
                is_synced INTEGER NOT NULL DEFAULT 0,
                sync_error TEXT,
                FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE
            )
        """.trimIndent()
    ),
    TableMigration(
        createSql = """
            CREATE TABLE IF NOT EXISTS OrderReturnEntity (
                id TEXT PRIMARY KEY NOT NULL,
                businessId TEXT NOT NULL,
                orderId TEXT NOT NULL,
                returnedBy TEXT NOT NULL,
                reason TEXT NOT NULL,
                refundAmount REAL NOT NULL DEFAULT 0.0,
                refundMethod TEXT NOT NULL DEFAULT 'CASH',
                refundReference TEXT,
                note TEXT,
                returnedAt TEXT NOT NULL,
                is_synced INTEGER NOT NULL DEFAULT 0,
                sync_error TEXT,
                outcome TEXT NOT NULL DEFAULT 'REFUND',
                FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE,
                FOREIGN KEY (orderId) REFERENCES OrderEntity(orderId) ON DELETE CASCADE
            )
        """.trimIndent()
    ),
    TableMigration(
        createSql = """
            CREATE TABLE IF NOT EXISTS OrderReturnLineEntity (
                id TEXT PRIMARY KEY NOT NULL,
                returnId TEXT NOT NULL,
                businessId TEXT NOT NULL,
                orderId TEXT NOT NULL,
                orderItemId TEXT NOT NULL,
                productId TEXT NOT NULL,
                variantId TEXT,
                name TEXT NOT NULL,
                quantity INTEGER NOT NULL,
                refundAmount REAL NOT NULL DEFAULT 0.0,
                disposition TEXT NOT NULL,
                FOREIGN KEY (returnId) REFERENCES OrderReturnEntity(id) ON DELETE CASCADE,
                FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE
            )
        """.trimIndent()
    ),
    TableMigration(
        createSql = """
            CREATE TABLE IF NOT EXISTS PendingExchangeEntity (
                orderId TEXT PRIMARY KEY NOT NULL,
                businessId TEXT NOT NULL,
                sourceOrderId TEXT NOT NULL,
                returnDraft TEXT NOT NULL,
                credit REAL NOT NULL,
                leftoverChoice TEXT,
                refundMethod TEXT,
                customerPhone TEXT,
                createdAt TEXT NOT NULL
            )
        """.trimIndent()
    ),
    // Undo records for returns.
    TableMigration(
        createSql = """
            CREATE TABLE IF NOT EXISTS ReturnUndoEntity (
                returnId TEXT PRIMARY KEY NOT NULL,
                businessId TEXT NOT NULL,
                createdAt TEXT NOT NULL
            )
        """.trimIndent()
    ),
    // Store-credit ledger entries, optionally linked to a customer, a
    // voucher code, a return and an order.
    TableMigration(
        createSql = """
            CREATE TABLE IF NOT EXISTS CreditLedgerEntity (
                id TEXT PRIMARY KEY NOT NULL,
                businessId TEXT NOT NULL,
                customerId TEXT,
                voucherCode TEXT,
                kind TEXT NOT NULL,
                amount REAL NOT NULL,
                returnId TEXT,
                orderId TEXT,
                createdBy TEXT NOT NULL,
                createdAt TEXT NOT NULL,
                is_synced INTEGER NOT NULL DEFAULT 0,
                sync_error TEXT,
                FOREIGN KEY (businessId) REFERENCES BusinessEntity(businessId) ON DELETE CASCADE
            )
        """.trimIndent()
    ),
    // Per-business, per-table incremental-sync cursor.
    TableMigration(
        createSql = """
            CREATE TABLE IF NOT EXISTS SyncCursorEntity (
                businessId TEXT NOT NULL,
                tableName TEXT NOT NULL,
                serverUpdatedAt TEXT,
                lastFullSyncAt INTEGER NOT NULL DEFAULT 0,
                PRIMARY KEY (businessId, tableName)
            )
        """.trimIndent()
    ),
    // Sync push retry/backoff state, keyed by (tableName, rowId).
    TableMigration(
        createSql = """
            CREATE TABLE IF NOT EXISTS SyncRetryEntity (
                tableName TEXT NOT NULL,
                rowId TEXT NOT NULL,
                businessId TEXT NOT NULL,
                attempts INTEGER NOT NULL DEFAULT 0,
                nextAttemptAt INTEGER NOT NULL DEFAULT 0,
                lastError TEXT,
                updatedAt INTEGER NOT NULL DEFAULT 0,
                PRIMARY KEY (tableName, rowId)
            )
        """.trimIndent()
    ),
    // Regular orders: saved standing-order templates (items + frequency +
    // due action) per customer.
    TableMigration(
        createSql = """
            CREATE TABLE IF NOT EXISTS RegularOrderEntity (
                id TEXT PRIMARY KEY NOT NULL,
                businessId TEXT NOT NULL,
                customerId TEXT NOT NULL,
                itemsJson TEXT NOT NULL DEFAULT '[]',
                frequency TEXT NOT NULL DEFAULT 'WEEKLY',
                dueAction TEXT NOT NULL DEFAULT 'REMIND',
                nextDueAt TEXT,
                lastStartedAt TEXT,
                is_active INTEGER NOT NULL DEFAULT 1,
                createdBy TEXT,
                updatedAt TEXT,
                is_synced INTEGER NOT NULL DEFAULT 1,
                sync_error TEXT
            )
        """.trimIndent()
    ),
    // Per-product sell-by-unit tiers; factors are relative to the product's
    // base unit.
    TableMigration(
        createSql = """
            CREATE TABLE IF NOT EXISTS ProductSellingUnitEntity (
                id TEXT PRIMARY KEY NOT NULL,
                businessId TEXT NOT NULL,
                productId TEXT NOT NULL,
                unit TEXT NOT NULL,
                factor REAL NOT NULL,
                price REAL NOT NULL DEFAULT 0.0,
                isDefault INTEGER NOT NULL DEFAULT 0,
                sortOrder INTEGER NOT NULL DEFAULT 0,
                is_active INTEGER NOT NULL DEFAULT 1,
                updatedAt TEXT,
                is_synced INTEGER NOT NULL DEFAULT 1,
                sync_error TEXT
            )
        """.trimIndent()
    ),
    // Per-business customer settings for orders.
    TableMigration(
        createSql = """
            CREATE TABLE IF NOT EXISTS CustomerSettingsEntity (
                businessId TEXT PRIMARY KEY NOT NULL,
                orderCustomerMode TEXT NOT NULL DEFAULT 'HIDE',
                spotRegulars INTEGER NOT NULL DEFAULT 0,
                updatedBy TEXT,
                updatedAt TEXT,
                is_synced INTEGER NOT NULL DEFAULT 1,
                sync_error TEXT
            )
        """.trimIndent()
    ),
    TableMigration(
        createSql = """
            CREATE TABLE IF NOT EXISTS RawMaterialLedgerEntity (
                id TEXT PRIMARY KEY NOT NULL,
                businessId TEXT NOT NULL,
                rawMaterialId TEXT NOT NULL,
                userId TEXT,
                name TEXT NOT NULL,
                quantityChange REAL NOT NULL,
                previousQuantity REAL,
                newQuantity REAL,
                updateType TEXT NOT NULL,
                reason TEXT,
                createdAt TEXT NOT NULL,
                is_synced INTEGER NOT NULL DEFAULT 0,
                sync_error TEXT
            )
        """.trimIndent()
    ),
    // Business-wide expense policy: the approval threshold.
    TableMigration(
        createSql = """
            CREATE TABLE IF NOT EXISTS ExpensePolicyEntity (
                businessId TEXT PRIMARY KEY NOT NULL,
                approvalLimit REAL,
                updatedBy TEXT,
                updatedAt TEXT,
                is_synced INTEGER NOT NULL DEFAULT 1,
                sync_error TEXT
            )
        """.trimIndent()
    ),
    // Cached history window, one row per business.
    TableMigration(
        createSql = """
            CREATE TABLE IF NOT EXISTS HistoryWindowEntity (
                businessId TEXT PRIMARY KEY NOT NULL,
                cutoff TEXT,
                cash REAL NOT NULL DEFAULT 0,
                mpesa REAL NOT NULL DEFAULT 0,
                carried REAL NOT NULL DEFAULT 0,
                trackingSince TEXT
            )
        """.trimIndent()
    ),
    // Per-business receipt/invoice branding, one row per business.
    TableMigration(
        createSql = """
            CREATE TABLE IF NOT EXISTS ReceiptBrandingEntity (
                businessId TEXT PRIMARY KEY NOT NULL,
                logoUrl TEXT,
                logoOnReceipts INTEGER NOT NULL DEFAULT 1,
                logoOnInvoices INTEGER NOT NULL DEFAULT 1,
                logoOnEmails INTEGER NOT NULL DEFAULT 1,
                accentColorHex TEXT NOT NULL DEFAULT '#3B82F6',
                footerNote TEXT NOT NULL DEFAULT 'Thank you for your business!',
                updatedBy TEXT,
                updatedAt TEXT,
                is_synced INTEGER NOT NULL DEFAULT 1,
                sync_error TEXT
            )
        """.trimIndent()
    ),
    // Return approval requests: the requested lines, what blocked the
    // return, and the decision.
    TableMigration(
        createSql = """
            CREATE TABLE IF NOT EXISTS ReturnApprovalRequestEntity (
                id TEXT PRIMARY KEY NOT NULL,
                businessId TEXT NOT NULL,
                orderId TEXT NOT NULL,
                requestedBy TEXT NOT NULL,
                decidedBy TEXT,
                status TEXT NOT NULL DEFAULT 'PENDING',
                outcome TEXT NOT NULL DEFAULT 'REFUND',
                refundAmount REAL NOT NULL DEFAULT 0.0,
                refundMethod TEXT NOT NULL DEFAULT 'CASH',
                reason TEXT NOT NULL,
                note TEXT,
                requestedLines TEXT NOT NULL DEFAULT '[]',
                approvedLines TEXT,
                blockKind TEXT NOT NULL,
                blockMode TEXT,
                blockLimit REAL,
                blockWindowDays INTEGER,
                ownerOnly INTEGER NOT NULL DEFAULT 1,
                decisionNote TEXT,
                soldAt TEXT,
                requestedAt TEXT NOT NULL,
                decidedAt TEXT,
                completedReturnId TEXT,
                completedAt TEXT,
                is_synced INTEGER NOT NULL DEFAULT 0,
                sync_error TEXT
            )
        """.trimIndent()
    ),
    // Usage analytics: daily screen visit counts per business, user and
    // platform.
    TableMigration(
        createSql = """
            CREATE TABLE IF NOT EXISTS FeatureVisitEntity (
                businessId TEXT NOT NULL,
                userId TEXT NOT NULL,
                usageDate TEXT NOT NULL,
                screenKey TEXT NOT NULL,
                platform TEXT NOT NULL,
                visitCount INTEGER NOT NULL DEFAULT 0,
                lastVisitAt TEXT NOT NULL,
                is_synced INTEGER NOT NULL DEFAULT 0,
                PRIMARY KEY (businessId, userId, usageDate, screenKey, platform)
            )
        """.trimIndent()
    )
)

/**
 * Each entry names the table and the column to look up with hasColumn, and gives the text placed
 * after ADD COLUMN. That text must therefore begin with the same column name. SQLite rejects ADD
 * COLUMN with NOT NULL unless a non-NULL DEFAULT is given, and every NOT NULL entry in this list
 * carries one. Entries are applied top to bottom. Some columns, such as mpesaShortCode and
 * expenseDate, are added here before the backfills that read them. Others, such as
 * UserEntity.firstName and UserEntity.lastName, are needed by the rebuild that follows.
 */
private val compatibilityMigrations = listOf(
    ColumnMigration("OrderReturnEntity", "outcome", "outcome TEXT NOT NULL DEFAULT 'REFUND'"),
    ColumnMigration("OrderReturnEntity", "exchangeOrderId", "exchangeOrderId TEXT"),
    ColumnMigration("OrderReturnEntity", "exchangeCredit", "exchangeCredit REAL NOT NULL DEFAULT 0.0"),
    ColumnMigration("ReturnPolicyEntity", "returnWindowDays", "returnWindowDays INTEGER DEFAULT 7"),
    ColumnMigration("ReturnPolicyEntity", "exchangeMode", "exchangeMode TEXT NOT NULL DEFAULT 'ANY'"),
    ColumnMigration("ReturnPolicyEntity", "leftoverMode", "leftoverMode TEXT NOT NULL DEFAULT 'CASHIER_CHOOSES'"),
    ColumnMigration("ReturnPolicyEntity", "creditHolder", "creditHolder TEXT NOT NULL DEFAULT 'PHONE_OR_CODE'"),
    ColumnMigration("ReturnPolicyEntity", "creditNeedsConnection", "creditNeedsConnection INTEGER NOT NULL DEFAULT 1"),
    ColumnMigration("ReturnPolicyEntity", "approvalMode", "approvalMode TEXT NOT NULL DEFAULT 'NONE'"),
    ColumnMigration("ReturnPolicyEntity", "approvalLimits", "approvalLimits TEXT NOT NULL DEFAULT '{}'"),
    ColumnMigration("ReturnPolicyEntity", "managersCanApprove", "managersCanApprove INTEGER NOT NULL DEFAULT 1"),
    ColumnMigration("CashMovementEntity", "fromAccount", "fromAccount TEXT"),
    ColumnMigration("CashMovementEntity", "toAccount", "toAccount TEXT"),
    ColumnMigration("CashMovementEntity", "reference", "reference TEXT"),
    ColumnMigration("ExpenseEntity", "paidFrom", "paidFrom TEXT"),
    ColumnMigration("ExpenseEntity", "expenseDate", "expenseDate TEXT"),
    ColumnMigration("AuthSettingsEntity", "requirePinOnAppOpen", "requirePinOnAppOpen INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("AuthSettingsEntity", "requirePinOnAppResume", "requirePinOnAppResume INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("AuthSettingsEntity", "appLockTimeoutMinutes", "appLockTimeoutMinutes INTEGER NOT NULL DEFAULT 5"),
    ColumnMigration("RoleEntity", "ordersView", "ordersView INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "ordersCreate", "ordersCreate INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "ordersUpdate", "ordersUpdate INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "ordersCancel", "ordersCancel INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "ordersDelete", "ordersDelete INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "ordersRefund", "ordersRefund INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "ordersDiscount", "ordersDiscount INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "ordersReprintReceipt", "ordersReprintReceipt INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "inventoryRestock", "inventoryRestock INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "inventoryAdjustStock", "inventoryAdjustStock INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "inventoryAdjustPrices", "inventoryAdjustPrices INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "inventoryAdd", "inventoryAdd INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "inventoryUpdate", "inventoryUpdate INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "inventoryDelete", "inventoryDelete INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "inventoryFullEdit", "inventoryFullEdit INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "paymentsCollect", "paymentsCollect INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "paymentsRefund", "paymentsRefund INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "paymentsVoid", "paymentsVoid INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "paymentsDelete", "paymentsDelete INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "paymentsViewReports", "paymentsViewReports INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "usersInvite", "usersInvite INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "usersEdit", "usersEdit INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "usersDisable", "usersDisable INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "usersDelete", "usersDelete INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "usersEditPrivileges", "usersEditPrivileges INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "settingsView", "settingsView INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "settingsUpdateAuth", "settingsUpdateAuth INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "settingsUpdatePayments", "settingsUpdatePayments INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "settingsUpdateReceipt", "settingsUpdateReceipt INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "settingsUpdateBusiness", "settingsUpdateBusiness INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "salesCheckout", "salesCheckout INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "salesDiscount", "salesDiscount INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "salesPriceOverride", "salesPriceOverride INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "salesHoldCart", "salesHoldCart INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "salesVoidCart", "salesVoidCart INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "salesReturnItems", "salesReturnItems INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("RoleEntity", "manageKitchen", "manageKitchen INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("AuthSettingsEntity", "biometricEnabled", "biometricEnabled INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("AuthSettingsEntity", "twoFactorEnabled", "twoFactorEnabled INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("OrderEntity", "is_synced", "is_synced INTEGER NOT NULL DEFAULT 1"),
    ColumnMigration("OrderEntity", "sync_error", "sync_error TEXT"),
    ColumnMigration("OrderItemEntity", "is_synced", "is_synced INTEGER NOT NULL DEFAULT 1"),
    ColumnMigration("OrderItemEntity", "sync_error", "sync_error TEXT"),
    ColumnMigration("PaymentEntity", "is_synced", "is_synced INTEGER NOT NULL DEFAULT 1"),
    ColumnMigration("PaymentEntity", "sync_error", "sync_error TEXT"),
    ColumnMigration("PaymentEntity", "idempotencyKey", "idempotencyKey TEXT"),
    ColumnMigration("PaymentEntity", "sync_abandoned", "sync_abandoned INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("BusinessEntity", "mpesaProfileId", "mpesaProfileId TEXT"),
    ColumnMigration("BusinessEntity", "mpesaOrganizationShortCode", "mpesaOrganizationShortCode TEXT"),
    ColumnMigration("BusinessEntity", "mpesaOrganizationName", "mpesaOrganizationName TEXT"),
    ColumnMigration("BusinessEntity", "mpesaUsername", "mpesaUsername TEXT"),
    ColumnMigration("ProductEntity", "is_synced", "is_synced INTEGER NOT NULL DEFAULT 1"),
    ColumnMigration("ProductEntity", "sync_error", "sync_error TEXT"),
    ColumnMigration("ProductEntity", "pendingImagePath", "pendingImagePath TEXT"),
    ColumnMigration("ProductEntity", "packSize", "packSize INTEGER"),
    ColumnMigration("ProductEntity", "expiryDate", "expiryDate TEXT"),
    ColumnMigration("ProductEntity", "currentLotNumber", "currentLotNumber TEXT"),
    ColumnMigration("ProductEntity", "hasVariants", "hasVariants INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("ProductBatchEntity", "lotNumber", "lotNumber TEXT"),
    ColumnMigration("ProductBatchEntity", "expiresAt", "expiresAt TEXT"),
    ColumnMigration("ProductBatchEntity", "is_synced", "is_synced INTEGER NOT NULL DEFAULT 1"),
    ColumnMigration("ProductBatchEntity", "sync_error", "sync_error TEXT"),
    ColumnMigration("OrderItemEntity", "unitQuantity", "unitQuantity REAL"),
    ColumnMigration("OrderItemEntity", "discountBucketId", "discountBucketId TEXT"),
    ColumnMigration("ProductUpdateEntity", "is_synced", "is_synced INTEGER NOT NULL DEFAULT 1"),
    ColumnMigration("ProductUpdateEntity", "sync_error", "sync_error TEXT"),
    ColumnMigration("ProductUpdateEntity", "reason", "reason TEXT"),
    ColumnMigration("ProductUpdateEntity", "variantId", "variantId TEXT"),
    ColumnMigration("ProductUpdateEntity", "variantLabel", "variantLabel TEXT"),
    ColumnMigration("RawMaterialEntity", "is_synced", "is_synced INTEGER NOT NULL DEFAULT 1"),
    ColumnMigration("RawMaterialEntity", "sync_error", "sync_error TEXT"),
    ColumnMigration("StockAdjustmentRequestEntity", "is_synced", "is_synced INTEGER NOT NULL DEFAULT 1"),
    ColumnMigration("StockAdjustmentRequestEntity", "sync_error", "sync_error TEXT"),
    ColumnMigration("ExpenseEntity", "is_synced", "is_synced INTEGER NOT NULL DEFAULT 1"),
    ColumnMigration("ExpenseEntity", "sync_error", "sync_error TEXT"),
    ColumnMigration("BusinessEntity", "mpesaShortCode", "mpesaShortCode TEXT"),
    ColumnMigration("OrderEntity", "is_deleted", "is_deleted INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("OrderEntity", "deleted_at", "deleted_at TEXT"),
    ColumnMigration("OrderEntity", "priceTier", "priceTier TEXT NOT NULL DEFAULT 'RETAIL'"),
    ColumnMigration("OrderItemEntity", "referencePrice", "referencePrice REAL"),
    ColumnMigration("OrderItemEntity", "variantId", "variantId TEXT"),
    ColumnMigration("VariantAttributeTypeEntity", "is_synced", "is_synced INTEGER NOT NULL DEFAULT 1"),
    ColumnMigration("VariantAttributeTypeEntity", "sync_error", "sync_error TEXT"),
    ColumnMigration("FacetFlowCategoryEntity", "is_synced", "is_synced INTEGER NOT NULL DEFAULT 1"),
    ColumnMigration("FacetFlowCategoryEntity", "sync_error", "sync_error TEXT"),
    ColumnMigration("UserEntity", "is_synced", "is_synced INTEGER NOT NULL DEFAULT 1"),
    ColumnMigration("UserEntity", "sync_error", "sync_error TEXT"),
    ColumnMigration("RoleEntity", "is_synced", "is_synced INTEGER NOT NULL DEFAULT 1"),
    ColumnMigration("RoleEntity", "sync_error", "sync_error TEXT"),
    ColumnMigration("FacetFlowCategoryEntity", "pending_delete", "pending_delete INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("ExpenseEntity", "pending_delete", "pending_delete INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("ExpenseEntity", "pendingImagePath", "pendingImagePath TEXT"),
    ColumnMigration("ExpenseEntity", "recurrenceFrequency", "recurrenceFrequency TEXT"),
    ColumnMigration("ExpenseEntity", "nextOccurrenceDate", "nextOccurrenceDate TEXT"),
    ColumnMigration("ExpenseEntity", "recurrenceEndDate", "recurrenceEndDate TEXT"),
    ColumnMigration("FacetFlowCategoryEntity", "facetType", "facetType TEXT NOT NULL DEFAULT 'PRODUCT'"),
    ColumnMigration("FacetFlowCategoryEntity", "isFlowRoot", "isFlowRoot INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("UserEntity", "firstName", "firstName TEXT"),
    ColumnMigration("UserEntity", "lastName", "lastName TEXT"),
    // Trial and referral details of the business.
    ColumnMigration("BusinessEntity", "trialStartedAt", "trialStartedAt TEXT"),
    ColumnMigration("BusinessEntity", "trialIsSynced", "trialIsSynced INTEGER NOT NULL DEFAULT 1"),
    ColumnMigration("BusinessEntity", "trialDays", "trialDays INTEGER"),
    ColumnMigration("BusinessEntity", "referralCode", "referralCode TEXT"),
    ColumnMigration("ProductEntity", "isFavorite", "isFavorite INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("ProductEntity", "isService", "isService INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("ProductEntity", "servicePricingType", "servicePricingType TEXT NOT NULL DEFAULT 'FIXED'"),
    ColumnMigration("ProductEntity", "serviceMinimumPrice", "serviceMinimumPrice REAL"),
    ColumnMigration("ProductEntity", "icon", "icon TEXT"),
    // Order line → its parent line; NULL for main items.
    ColumnMigration("OrderItemEntity", "attachedToItemId", "attachedToItemId TEXT"),
    // Variant wholesale/reseller prices.
    ColumnMigration("ProductVariantEntity", "wholesalePrice", "wholesalePrice REAL"),
    ColumnMigration("ProductVariantEntity", "resellerPrice", "resellerPrice REAL"),
    ColumnMigration("RestockRequestLineEntity", "isVariant", "isVariant INTEGER NOT NULL DEFAULT 0"),
    // Supplier sync and soft-delete columns.
    ColumnMigration("SupplierEntity", "is_synced", "is_synced INTEGER NOT NULL DEFAULT 1"),
    ColumnMigration("SupplierEntity", "sync_error", "sync_error TEXT"),
    ColumnMigration("SupplierEntity", "is_deleted", "is_deleted INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("SupplierEntity", "deleted_at", "deleted_at TEXT"),
    // Destination opened when a notification is tapped.
    ColumnMigration("NotificationHistoryEntity", "destination", "destination TEXT"),
    ColumnMigration("CreditLedgerEntity", "customerPhone", "customerPhone TEXT"),
    ColumnMigration("CreditLedgerEntity", "customerName", "customerName TEXT"),
    ColumnMigration("CreditLedgerEntity", "refundMethod", "refundMethod TEXT"),
    ColumnMigration("PendingExchangeEntity", "customerName", "customerName TEXT"),
    // Customer sync and regular-customer columns.
    ColumnMigration("CustomerEntity", "updatedAt", "updatedAt TEXT"),
    ColumnMigration("CustomerEntity", "isRegular", "isRegular INTEGER NOT NULL DEFAULT 0"),
    ColumnMigration("CustomerEntity", "regularSource", "regularSource TEXT"),
    ColumnMigration("CustomerEntity", "createdBy", "createdBy TEXT"),
    ColumnMigration("CustomerEntity", "is_active", "is_active INTEGER NOT NULL DEFAULT 1"),
    ColumnMigration("CustomerEntity", "is_synced", "is_synced INTEGER NOT NULL DEFAULT 1"),
    ColumnMigration("CustomerEntity", "sync_error", "sync_error TEXT"),
    // Individual/company customer kind and contact names.
    ColumnMigration("CustomerEntity", "customerType", "customerType TEXT NOT NULL DEFAULT 'individual'"),
    ColumnMigration("CustomerEntity", "companyName", "companyName TEXT"),
    ColumnMigration("CustomerEntity", "contactFirstName", "contactFirstName TEXT"),
    ColumnMigration("CustomerEntity", "contactLastName", "contactLastName TEXT"),
    // Link from an order to its customer (null = none).
    ColumnMigration("OrderEntity", "linkedCustomerId", "linkedCustomerId TEXT"),
    ColumnMigration("OrderReturnEntity", "approvalRequestId", "approvalRequestId TEXT"),
    ColumnMigration("FacetFlowCategoryEntity", "countsInProfit", "countsInProfit INTEGER NOT NULL DEFAULT 1"),
    ColumnMigration("FacetFlowCategoryEntity", "defaultCoverage", "defaultCoverage TEXT"),
    ColumnMigration("ExpenseEntity", "coverageStart", "coverageStart TEXT"),
    ColumnMigration("ExpenseEntity", "coverageEnd", "coverageEnd TEXT"),
    // Expense approval state.
    ColumnMigration("ExpenseEntity", "approvalStatus", "approvalStatus TEXT NOT NULL DEFAULT 'APPROVED'"),
    ColumnMigration("ExpenseEntity", "approvedBy", "approvedBy TEXT"),
    ColumnMigration("ExpenseEntity", "approvedAt", "approvedAt TEXT"),
    // Unit cost of a product update, filled by the stamp_product_update_cost
    // trigger below.
    ColumnMigration("ProductUpdateEntity", "unitCost", "unitCost REAL"),
    // Product active flag; default 1 keeps existing rows active.
    ColumnMigration("ProductEntity", "is_active", "is_active INTEGER NOT NULL DEFAULT 1"),
    ColumnMigration("OrderItemEntity", "unit", "unit TEXT"),
    ColumnMigration("ProductEntity", "unit_locked", "unit_locked INTEGER NOT NULL DEFAULT 0"),
    // Sell-unit snapshot of the order line: unit label and factor.
    ColumnMigration("OrderItemEntity", "soldUnit", "soldUnit TEXT"),
    ColumnMigration("OrderItemEntity", "unitFactor", "unitFactor REAL"),
    // Order unit and factor of a restock line.
    ColumnMigration("RestockRequestLineEntity", "orderUnit", "orderUnit TEXT"),
    ColumnMigration("RestockRequestLineEntity", "unitFactor", "unitFactor REAL"),
    // Per-product stock-alert mute.
    ColumnMigration("ProductEntity", "stock_alerts_muted", "stock_alerts_muted INTEGER NOT NULL DEFAULT 0"),
)

/**
 * These are raw statements run in order after all tables and columns are in place; the first is a
 * trigger rather than an index. For example, when a row is inserted with is_synced 0 and unitCost
 * NULL, and its variant has buyingPrice 0, the variant subquery finds no row and yields NULL.
 * COALESCE then falls back to the product's buyingPrice, say 120, so unitCost becomes 120. A NULL
 * variantId never matches id = NULL, so the product price is used. If the product price is also
 * NULL, unitCost stays NULL.
 */
private val indexMigrations = listOf(
    // Fills unitCost of a newly inserted, unsynced ProductUpdate row from the
    // variant's buying price when positive, otherwise from the product's.
    """CREATE TRIGGER IF NOT EXISTS stamp_product_update_cost
AFTER INSERT ON ProductUpdateEntity
WHEN NEW.unitCost IS NULL AND NEW.is_synced = 0
BEGIN
    UPDATE ProductUpdateEntity
    SET unitCost = COALESCE(
        (SELECT buyingPrice FROM ProductVariantEntity WHERE id = NEW.variantId AND buyingPrice > 0),
        (SELECT buyingPrice FROM ProductEntity WHERE id = NEW.productId)
    )
    WHERE id = NEW.id;
END""",
    "CREATE INDEX IF NOT EXISTS idx_order_business ON OrderEntity(businessId)",
    "CREATE INDEX IF NOT EXISTS idx_order_business_synced ON OrderEntity(businessId, is_synced)",
    "CREATE INDEX IF NOT EXISTS idx_order_linked_customer ON OrderEntity(businessId, linkedCustomerId)",
    "CREATE INDEX IF NOT EXISTS idx_customer_business_synced ON CustomerEntity(businessId, is_synced)",
    "CREATE INDEX IF NOT EXISTS idx_order_item_order ON OrderItemEntity(orderId)",
    "CREATE INDEX IF NOT EXISTS idx_order_item_business ON OrderItemEntity(businessId)",
    "CREATE INDEX IF NOT EXISTS idx_order_item_attached_to ON OrderItemEntity(attachedToItemId)",
    "CREATE INDEX IF NOT EXISTS idx_restock_request_business ON RestockRequestEntity(businessId)",
    "CREATE INDEX IF NOT EXISTS idx_restock_request_business_synced ON RestockRequestEntity(businessId, is_synced)",
    "CREATE INDEX IF NOT EXISTS idx_restock_request_line_parent ON RestockRequestLineEntity(requestId)",
    "CREATE INDEX IF NOT EXISTS idx_restock_request_line_business ON RestockRequestLineEntity(businessId)",
    "CREATE INDEX IF NOT EXISTS idx_supplier_business ON SupplierEntity(businessId)",
    "CREATE INDEX IF NOT EXISTS idx_supplier_business_synced ON SupplierEntity(businessId, is_synced)",
    "CREATE INDEX IF NOT EXISTS idx_order_return_order ON OrderReturnEntity(orderId)",
    "CREATE INDEX IF NOT EXISTS idx_order_return_business ON OrderReturnEntity(businessId)",
    // Return approval lookups by business and by order.
    "CREATE INDEX IF NOT EXISTS idx_return_approval_business ON ReturnApprovalRequestEntity(businessId, requestedAt)",
    "CREATE INDEX IF NOT EXISTS idx_return_approval_order ON ReturnApprovalRequestEntity(orderId)",
    "CREATE INDEX IF NOT EXISTS idx_credit_ledger_business ON CreditLedgerEntity(businessId, createdAt)",
    "CREATE INDEX IF NOT EXISTS idx_credit_ledger_return ON CreditLedgerEntity(returnId)",
    "CREATE INDEX IF NOT EXISTS idx_order_return_line_order ON OrderReturnLineEntity(orderId)",
    "CREATE INDEX IF NOT EXISTS idx_order_return_line_return ON OrderReturnLineEntity(returnId)",
    "CREATE INDEX IF NOT EXISTS idx_payment_order ON PaymentEntity(orderId)",
    "CREATE INDEX IF NOT EXISTS idx_payment_business ON PaymentEntity(businessId)",
    "CREATE INDEX IF NOT EXISTS idx_payment_business_synced ON PaymentEntity(businessId, is_synced)",
    "CREATE INDEX IF NOT EXISTS idx_product_business ON ProductEntity(businessId)",
    "CREATE INDEX IF NOT EXISTS idx_product_business_synced ON ProductEntity(businessId, is_synced)",
    "CREATE INDEX IF NOT EXISTS idx_product_update_business ON ProductUpdateEntity(businessId)",
    "CREATE INDEX IF NOT EXISTS idx_product_update_business_synced ON ProductUpdateEntity(businessId, is_synced)",
    "CREATE INDEX IF NOT EXISTS idx_raw_material_business ON RawMaterialEntity(businessId)",
    "CREATE INDEX IF NOT EXISTS idx_raw_material_business_synced ON RawMaterialEntity(businessId, is_synced)",
    "CREATE INDEX IF NOT EXISTS idx_product_batch_product ON ProductBatchEntity(productId)",
    "CREATE INDEX IF NOT EXISTS idx_product_batch_business ON ProductBatchEntity(businessId)",
    "CREATE INDEX IF NOT EXISTS idx_product_batch_business_synced ON ProductBatchEntity(businessId, is_synced)",
    "CREATE INDEX IF NOT EXISTS idx_variant_parent ON ProductVariantEntity(parentProductId)",
    "CREATE INDEX IF NOT EXISTS idx_variant_business ON ProductVariantEntity(businessId)",
    "CREATE INDEX IF NOT EXISTS idx_variant_attr_type_business ON VariantAttributeTypeEntity(businessId)",
    "CREATE INDEX IF NOT EXISTS idx_selling_unit_product ON ProductSellingUnitEntity(productId)",
    "CREATE INDEX IF NOT EXISTS idx_selling_unit_business ON ProductSellingUnitEntity(businessId)",
    "CREATE INDEX IF NOT EXISTS idx_user_business ON UserEntity(businessId)",
    "CREATE INDEX IF NOT EXISTS idx_facet_category_business ON FacetFlowCategoryEntity(businessId)",
    "CREATE INDEX IF NOT EXISTS idx_expense_business ON ExpenseEntity(businessId)",
    "CREATE INDEX IF NOT EXISTS idx_expense_business_synced ON ExpenseEntity(businessId, is_synced)",
    "CREATE INDEX IF NOT EXISTS idx_mpesa_profile_status ON MpesaProfileEntity(status)",
    "CREATE INDEX IF NOT EXISTS idx_mpesa_credential_profile ON MpesaCredentialEntity(mpesaProfileId)",
    "CREATE INDEX IF NOT EXISTS idx_business_mpesa_link_business ON BusinessMpesaLinkEntity(businessId)",
    "CREATE INDEX IF NOT EXISTS idx_business_mpesa_link_profile ON BusinessMpesaLinkEntity(mpesaProfileId)"
)
