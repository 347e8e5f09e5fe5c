package com.garmenix.project.database

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import kotlin.Any
import kotlin.Double
import kotlin.Long
import kotlin.String
import kotlin.collections.Collection

/**
 * The statements of OraDatabase, written in the form SQLDelight generates from .sq files, over the
 * tables that OraDatabaseImpl.Schema creates. Reads return Query objects that listen to the tables
 * they read, and every write notifies the queries of the tables it changes.
 */
public class OraDatabaseQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  public fun <T : Any> getAllBusinesses(mapper: (
    businessId: String,
    name: String,
    ownerId: String,
    inventoryId: String?,
    approvalStatus: String,
    businessType: String,
    businessStatus: String,
    contactEmail: String?,
    contactEmailVerified: Long,
    contactEmailVerifiedAt: String?,
    contactPhone: String?,
    contactFirstName: String?,
    contactLastName: String?,
    addressStreet: String?,
    addressCity: String?,
    addressCountry: String?,
    mpesaEnabled: Long,
    mpesaProfileId: String?,
    mpesaOrganizationName: String?,
    mpesaUsername: String?,
    mpesaShortCode: String?,
    mpesaAccountType: String,
    mpesaConfigStatus: String,
    createdAt: String?,
    updatedAt: String?,
    trialStartedAt: String?,
    trialIsSynced: Long,
    trialDays: Long?,
    referralCode: String?,
  ) -> T): Query<T> = Query(1021946499, arrayOf("BusinessEntity"), driver, "OraDatabase.sq", "getAllBusinesses", """
        |SELECT BusinessEntity.businessId, BusinessEntity.name, BusinessEntity.ownerId, BusinessEntity.inventoryId, BusinessEntity.approvalStatus, BusinessEntity.businessType, BusinessEntity.businessStatus, BusinessEntity.contactEmail, BusinessEntity.contactEmailVerified, BusinessEntity.contactEmailVerifiedAt, BusinessEntity.contactPhone, BusinessEntity.contactFirstName, BusinessEntity.contactLastName, BusinessEntity.addressStreet, BusinessEntity.addressCity, BusinessEntity.addressCountry, BusinessEntity.mpesaEnabled, BusinessEntity.mpesaProfileId, BusinessEntity.mpesaOrganizationName, BusinessEntity.mpesaUsername, BusinessEntity.mpesaShortCode, BusinessEntity.mpesaAccountType, BusinessEntity.mpesaConfigStatus, BusinessEntity.createdAt, BusinessEntity.updatedAt, BusinessEntity.trialStartedAt, BusinessEntity.trialIsSynced, BusinessEntity.trialDays, BusinessEntity.referralCode
        |FROM BusinessEntity ORDER BY name
    """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getLong(16)!!,
      cursor.getString(17),
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21)!!,
      cursor.getString(22)!!,
      cursor.getString(23),
      cursor.getString(24),
      cursor.getString(25),
      cursor.getLong(26)!!,
      cursor.getLong(27),
      cursor.getString(28)
    )
  }

  public fun getAllBusinesses(): Query<BusinessEntity> = getAllBusinesses() { businessId, name, ownerId, inventoryId, approvalStatus, businessType, businessStatus, contactEmail, contactEmailVerified, contactEmailVerifiedAt, contactPhone, contactFirstName, contactLastName, addressStreet, addressCity, addressCountry, mpesaEnabled, mpesaProfileId, mpesaOrganizationName, mpesaUsername, mpesaShortCode, mpesaAccountType, mpesaConfigStatus, createdAt, updatedAt, trialStartedAt, trialIsSynced, trialDays, referralCode ->
    BusinessEntity(
      businessId, name, ownerId, inventoryId, approvalStatus, businessType, businessStatus, contactEmail, contactEmailVerified, contactEmailVerifiedAt, contactPhone, contactFirstName, contactLastName, addressStreet, addressCity, addressCountry, mpesaEnabled, mpesaProfileId, mpesaOrganizationName, mpesaUsername, mpesaShortCode, mpesaAccountType, mpesaConfigStatus, createdAt, updatedAt, trialStartedAt, trialIsSynced, trialDays, referralCode
    )
  }

  public fun <T : Any> getBusinessById(businessId: String, mapper: (
    businessId: String,
    name: String,
    ownerId: String,
    inventoryId: String?,
    approvalStatus: String,
    businessType: String,
    businessStatus: String,
    contactEmail: String?,
    contactEmailVerified: Long,
    contactEmailVerifiedAt: String?,
    contactPhone: String?,
    contactFirstName: String?,
    contactLastName: String?,
    addressStreet: String?,
    addressCity: String?,
    addressCountry: String?,
    mpesaEnabled: Long,
    mpesaProfileId: String?,
    mpesaOrganizationName: String?,
    mpesaUsername: String?,
    mpesaShortCode: String?,
    mpesaAccountType: String,
    mpesaConfigStatus: String,
    createdAt: String?,
    updatedAt: String?,
    trialStartedAt: String?,
    trialIsSynced: Long,
    trialDays: Long?,
    referralCode: String?,
  ) -> T): Query<T> = GetBusinessByIdQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getLong(16)!!,
      cursor.getString(17),
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21)!!,
      cursor.getString(22)!!,
      cursor.getString(23),
      cursor.getString(24),
      cursor.getString(25),
      cursor.getLong(26)!!,
      cursor.getLong(27),
      cursor.getString(28)
    )
  }

  public fun getBusinessById(businessId: String): Query<BusinessEntity> = getBusinessById(businessId) { businessId, name, ownerId, inventoryId, approvalStatus, businessType, businessStatus, contactEmail, contactEmailVerified, contactEmailVerifiedAt, contactPhone, contactFirstName, contactLastName, addressStreet, addressCity, addressCountry, mpesaEnabled, mpesaProfileId, mpesaOrganizationName, mpesaUsername, mpesaShortCode, mpesaAccountType, mpesaConfigStatus, createdAt, updatedAt, trialStartedAt, trialIsSynced, trialDays, referralCode ->
    BusinessEntity(
      businessId, name, ownerId, inventoryId, approvalStatus, businessType, businessStatus, contactEmail, contactEmailVerified, contactEmailVerifiedAt, contactPhone, contactFirstName, contactLastName, addressStreet, addressCity, addressCountry, mpesaEnabled, mpesaProfileId, mpesaOrganizationName, mpesaUsername, mpesaShortCode, mpesaAccountType, mpesaConfigStatus, createdAt, updatedAt, trialStartedAt, trialIsSynced, trialDays, referralCode
    )
  }

  public fun <T : Any> getBusinessesByOwnerId(ownerId: String, mapper: (
    businessId: String,
    name: String,
    ownerId: String,
    inventoryId: String?,
    approvalStatus: String,
    businessType: String,
    businessStatus: String,
    contactEmail: String?,
    contactEmailVerified: Long,
    contactEmailVerifiedAt: String?,
    contactPhone: String?,
    contactFirstName: String?,
    contactLastName: String?,
    addressStreet: String?,
    addressCity: String?,
    addressCountry: String?,
    mpesaEnabled: Long,
    mpesaProfileId: String?,
    mpesaOrganizationName: String?,
    mpesaUsername: String?,
    mpesaShortCode: String?,
    mpesaAccountType: String,
    mpesaConfigStatus: String,
    createdAt: String?,
    updatedAt: String?,
    trialStartedAt: String?,
    trialIsSynced: Long,
    trialDays: Long?,
    referralCode: String?,
  ) -> T): Query<T> = GetBusinessesByOwnerIdQuery(ownerId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getLong(16)!!,
      cursor.getString(17),
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21)!!,
      cursor.getString(22)!!,
      cursor.getString(23),
      cursor.getString(24),
      cursor.getString(25),
      cursor.getLong(26)!!,
      cursor.getLong(27),
      cursor.getString(28)
    )
  }

  public fun getBusinessesByOwnerId(ownerId: String): Query<BusinessEntity> = getBusinessesByOwnerId(ownerId) { businessId, name, ownerId, inventoryId, approvalStatus, businessType, businessStatus, contactEmail, contactEmailVerified, contactEmailVerifiedAt, contactPhone, contactFirstName, contactLastName, addressStreet, addressCity, addressCountry, mpesaEnabled, mpesaProfileId, mpesaOrganizationName, mpesaUsername, mpesaShortCode, mpesaAccountType, mpesaConfigStatus, createdAt, updatedAt, trialStartedAt, trialIsSynced, trialDays, referralCode ->
    BusinessEntity(
      businessId, name, ownerId, inventoryId, approvalStatus, businessType, businessStatus, contactEmail, contactEmailVerified, contactEmailVerifiedAt, contactPhone, contactFirstName, contactLastName, addressStreet, addressCity, addressCountry, mpesaEnabled, mpesaProfileId, mpesaOrganizationName, mpesaUsername, mpesaShortCode, mpesaAccountType, mpesaConfigStatus, createdAt, updatedAt, trialStartedAt, trialIsSynced, trialDays, referralCode
    )
  }

  public fun insertBusiness(BusinessEntity: BusinessEntity): QueryResult<Long> {
    val result = driver.execute(1040622149, """
        |INSERT OR IGNORE INTO BusinessEntity (businessId, name, ownerId, inventoryId, approvalStatus, businessType, businessStatus, contactEmail, contactEmailVerified, contactEmailVerifiedAt, contactPhone, contactFirstName, contactLastName, addressStreet, addressCity, addressCountry, mpesaEnabled, mpesaProfileId, mpesaOrganizationName, mpesaUsername, mpesaShortCode, mpesaAccountType, mpesaConfigStatus, createdAt, updatedAt, trialStartedAt, trialIsSynced, trialDays, referralCode)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
    """.trimMargin(), 29) {
      bindString(0, BusinessEntity.businessId)
      bindString(1, BusinessEntity.name)
      bindString(2, BusinessEntity.ownerId)
      bindString(3, BusinessEntity.inventoryId)
      bindString(4, BusinessEntity.approvalStatus)
      bindString(5, BusinessEntity.businessType)
      bindString(6, BusinessEntity.businessStatus)
      bindString(7, BusinessEntity.contactEmail)
      bindLong(8, BusinessEntity.contactEmailVerified)
      bindString(9, BusinessEntity.contactEmailVerifiedAt)
      bindString(10, BusinessEntity.contactPhone)
      bindString(11, BusinessEntity.contactFirstName)
      bindString(12, BusinessEntity.contactLastName)
      bindString(13, BusinessEntity.addressStreet)
      bindString(14, BusinessEntity.addressCity)
      bindString(15, BusinessEntity.addressCountry)
      bindLong(16, BusinessEntity.mpesaEnabled)
      bindString(17, BusinessEntity.mpesaProfileId)
      bindString(18, BusinessEntity.mpesaOrganizationName)
      bindString(19, BusinessEntity.mpesaUsername)
      bindString(20, BusinessEntity.mpesaShortCode)
      bindString(21, BusinessEntity.mpesaAccountType)
      bindString(22, BusinessEntity.mpesaConfigStatus)
      bindString(23, BusinessEntity.createdAt)
      bindString(24, BusinessEntity.updatedAt)
      bindString(25, BusinessEntity.trialStartedAt)
      bindLong(26, BusinessEntity.trialIsSynced)
      bindLong(27, BusinessEntity.trialDays)
      bindString(28, BusinessEntity.referralCode)
    }
    notifyQueries(1040622149) { emit ->
      emit("BusinessEntity")
    }
    return result
  }

  public fun updateBusinessColumns(name: String, ownerId: String, inventoryId: String?, approvalStatus: String, businessType: String, businessStatus: String, contactEmail: String?, contactEmailVerified: Long, contactEmailVerifiedAt: String?, contactPhone: String?, contactFirstName: String?, contactLastName: String?, addressStreet: String?, addressCity: String?, addressCountry: String?, mpesaEnabled: Long, mpesaProfileId: String?, mpesaOrganizationName: String?, mpesaUsername: String?, mpesaShortCode: String?, mpesaAccountType: String, mpesaConfigStatus: String, createdAt: String?, updatedAt: String?, businessId: String): QueryResult<Long> {
    val result = driver.execute(1795645242, """
        |UPDATE BusinessEntity SET
        |    name = ?,
        |    ownerId = ?,
        |    inventoryId = ?,
        |    approvalStatus = ?,
        |    businessType = ?,
        |    businessStatus = ?,
        |    contactEmail = ?,
        |    contactEmailVerified = ?,
        |    contactEmailVerifiedAt = ?,
        |    contactPhone = ?,
        |    contactFirstName = ?,
        |    contactLastName = ?,
        |    addressStreet = ?,
        |    addressCity = ?,
        |    addressCountry = ?,
        |    mpesaEnabled = ?,
        |    mpesaProfileId = ?,
        |    mpesaOrganizationName = ?,
        |    mpesaUsername = ?,
        |    mpesaShortCode = ?,
        |    mpesaAccountType = ?,
        |    mpesaConfigStatus = ?,
        |    createdAt = ?,
        |    updatedAt = ?
        |WHERE businessId = ?
    """.trimMargin(), 25) {
      bindString(0, name)
      bindString(1, ownerId)
      bindString(2, inventoryId)
      bindString(3, approvalStatus)
      bindString(4, businessType)
      bindString(5, businessStatus)
      bindString(6, contactEmail)
      bindLong(7, contactEmailVerified)
      bindString(8, contactEmailVerifiedAt)
      bindString(9, contactPhone)
      bindString(10, contactFirstName)
      bindString(11, contactLastName)
      bindString(12, addressStreet)
      bindString(13, addressCity)
      bindString(14, addressCountry)
      bindLong(15, mpesaEnabled)
      bindString(16, mpesaProfileId)
      bindString(17, mpesaOrganizationName)
      bindString(18, mpesaUsername)
      bindString(19, mpesaShortCode)
      bindString(20, mpesaAccountType)
      bindString(21, mpesaConfigStatus)
      bindString(22, createdAt)
      bindString(23, updatedAt)
      bindString(24, businessId)
    }
    notifyQueries(1795645242) { emit ->
      emit("BusinessEntity")
    }
    return result
  }

  public fun updateBusinessReferralFields(trialDays: Long?, referralCode: String?, businessId: String): QueryResult<Long> {
    val result = driver.execute(298948638, """
        |UPDATE BusinessEntity SET trialDays = COALESCE(?, trialDays), referralCode = COALESCE(?, referralCode) WHERE businessId = ?
    """.trimMargin(), 3) {
      bindLong(0, trialDays)
      bindString(1, referralCode)
      bindString(2, businessId)
    }
    notifyQueries(298948638) { emit ->
      emit("BusinessEntity")
    }
    return result
  }

  public fun updateBusinessStatus(businessStatus: String, updatedAt: String?, businessId: String): QueryResult<Long> {
    val result = driver.execute(1698126951, """
        |UPDATE BusinessEntity SET businessStatus = ?, updatedAt = ? WHERE businessId = ?
    """.trimMargin(), 3) {
      bindString(0, businessStatus)
      bindString(1, updatedAt)
      bindString(2, businessId)
    }
    notifyQueries(1698126951) { emit ->
      emit("BusinessEntity")
    }
    return result
  }

  public fun deleteBusiness(businessId: String): QueryResult<Long> {
    val result = driver.execute(639383877, """
        |DELETE FROM BusinessEntity WHERE businessId = ?
    """.trimMargin(), 1) {
      bindString(0, businessId)
    }
    notifyQueries(639383877) { emit ->
      emit("BusinessEntity")
    }
    return result
  }

  public fun setLocalTrialStartedIfAbsent(trialStartedAt: String?, businessId: String): QueryResult<Long> {
    val result = driver.execute(820014693, """
        |UPDATE BusinessEntity SET trialStartedAt = ?, trialIsSynced = 0
        |WHERE businessId = ? AND trialStartedAt IS NULL
    """.trimMargin(), 2) {
      bindString(0, trialStartedAt)
      bindString(1, businessId)
    }
    notifyQueries(820014693) { emit ->
      emit("BusinessEntity")
    }
    return result
  }

  public fun adoptRemoteTrialStart(trialStartedAt: String?, businessId: String): QueryResult<Long> {
    val result = driver.execute(1804685806, """
        |UPDATE BusinessEntity SET trialStartedAt = ?, trialIsSynced = 1
        |WHERE businessId = ? AND (trialIsSynced = 1 OR trialStartedAt IS NULL)
    """.trimMargin(), 2) {
      bindString(0, trialStartedAt)
      bindString(1, businessId)
    }
    notifyQueries(1804685806) { emit ->
      emit("BusinessEntity")
    }
    return result
  }

  public fun markTrialSynced(businessId: String): QueryResult<Long> {
    val result = driver.execute(1559242459, """
        |UPDATE BusinessEntity SET trialIsSynced = 1 WHERE businessId = ?
    """.trimMargin(), 1) {
      bindString(0, businessId)
    }
    notifyQueries(1559242459) { emit ->
      emit("BusinessEntity")
    }
    return result
  }

  public fun <T : Any> getUnsyncedTrialBusinesses(mapper: (
    businessId: String,
    name: String,
    ownerId: String,
    inventoryId: String?,
    approvalStatus: String,
    businessType: String,
    businessStatus: String,
    contactEmail: String?,
    contactEmailVerified: Long,
    contactEmailVerifiedAt: String?,
    contactPhone: String?,
    contactFirstName: String?,
    contactLastName: String?,
    addressStreet: String?,
    addressCity: String?,
    addressCountry: String?,
    mpesaEnabled: Long,
    mpesaProfileId: String?,
    mpesaOrganizationName: String?,
    mpesaUsername: String?,
    mpesaShortCode: String?,
    mpesaAccountType: String,
    mpesaConfigStatus: String,
    createdAt: String?,
    updatedAt: String?,
    trialStartedAt: String?,
    trialIsSynced: Long,
    trialDays: Long?,
    referralCode: String?,
  ) -> T): Query<T> = Query(587886697, arrayOf("BusinessEntity"), driver, "OraDatabase.sq", "getUnsyncedTrialBusinesses", """
        |SELECT BusinessEntity.businessId, BusinessEntity.name, BusinessEntity.ownerId, BusinessEntity.inventoryId, BusinessEntity.approvalStatus, BusinessEntity.businessType, BusinessEntity.businessStatus, BusinessEntity.contactEmail, BusinessEntity.contactEmailVerified, BusinessEntity.contactEmailVerifiedAt, BusinessEntity.contactPhone, BusinessEntity.contactFirstName, BusinessEntity.contactLastName, BusinessEntity.addressStreet, BusinessEntity.addressCity, BusinessEntity.addressCountry, BusinessEntity.mpesaEnabled, BusinessEntity.mpesaProfileId, BusinessEntity.mpesaOrganizationName, BusinessEntity.mpesaUsername, BusinessEntity.mpesaShortCode, BusinessEntity.mpesaAccountType, BusinessEntity.mpesaConfigStatus, BusinessEntity.createdAt, BusinessEntity.updatedAt, BusinessEntity.trialStartedAt, BusinessEntity.trialIsSynced, BusinessEntity.trialDays, BusinessEntity.referralCode
        |FROM BusinessEntity WHERE trialIsSynced = 0 AND trialStartedAt IS NOT NULL
    """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getLong(16)!!,
      cursor.getString(17),
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21)!!,
      cursor.getString(22)!!,
      cursor.getString(23),
      cursor.getString(24),
      cursor.getString(25),
      cursor.getLong(26)!!,
      cursor.getLong(27),
      cursor.getString(28)
    )
  }

  public fun getUnsyncedTrialBusinesses(): Query<BusinessEntity> = getUnsyncedTrialBusinesses() { businessId, name, ownerId, inventoryId, approvalStatus, businessType, businessStatus, contactEmail, contactEmailVerified, contactEmailVerifiedAt, contactPhone, contactFirstName, contactLastName, addressStreet, addressCity, addressCountry, mpesaEnabled, mpesaProfileId, mpesaOrganizationName, mpesaUsername, mpesaShortCode, mpesaAccountType, mpesaConfigStatus, createdAt, updatedAt, trialStartedAt, trialIsSynced, trialDays, referralCode ->
    BusinessEntity(
      businessId, name, ownerId, inventoryId, approvalStatus, businessType, businessStatus, contactEmail, contactEmailVerified, contactEmailVerifiedAt, contactPhone, contactFirstName, contactLastName, addressStreet, addressCity, addressCountry, mpesaEnabled, mpesaProfileId, mpesaOrganizationName, mpesaUsername, mpesaShortCode, mpesaAccountType, mpesaConfigStatus, createdAt, updatedAt, trialStartedAt, trialIsSynced, trialDays, referralCode
    )
  }

  public fun deleteAllForSignOut(): QueryResult<Long> {
    val result = transactionWithResult {
      driver.execute(318623643, """
          |DELETE FROM MpesaProfileEntity
      """.trimMargin(), 0)
      driver.execute(1710948109, """
          |DELETE FROM MpesaCredentialEntity
      """.trimMargin(), 0)
      driver.execute(2096344759, """
          |DELETE FROM BusinessMpesaLinkEntity
      """.trimMargin(), 0)
      driver.execute(200580641, """
          |DELETE FROM CustomerEntity
      """.trimMargin(), 0)
      driver.execute(361761666, """
          |DELETE FROM RegularOrderEntity
      """.trimMargin(), 0)
      driver.execute(1654078228, """
          |DELETE FROM CustomerSettingsEntity
      """.trimMargin(), 0)
      driver.execute(2073979566, """
          |DELETE FROM ExpensePolicyEntity
      """.trimMargin(), 0)
      driver.execute(211376696, """
          |DELETE FROM HistoryWindowEntity
      """.trimMargin(), 0)
      driver.execute(472270761, """
          |DELETE FROM ReceiptBrandingEntity
      """.trimMargin(), 0)
      driver.execute(1797355327, """
          |DELETE FROM FacetFlowCategoryEntity
      """.trimMargin(), 0)
      driver.execute(177166691, """
          |DELETE FROM ProductEntity
      """.trimMargin(), 0)
      driver.execute(2106092021, """
          |DELETE FROM ProductUpdateEntity
      """.trimMargin(), 0)
      driver.execute(1686190159, """
          |DELETE FROM ProductBatchEntity
      """.trimMargin(), 0)
      driver.execute(327551193, """
          |DELETE FROM VariantAttributeTypeEntity
      """.trimMargin(), 0)
      driver.execute(232955258, """
          |DELETE FROM ProductVariantEntity
      """.trimMargin(), 0)
      driver.execute(2061872620, """
          |DELETE FROM ProductSellingUnitEntity
      """.trimMargin(), 0)
      driver.execute(1676475478, """
          |DELETE FROM DiscountPolicyEntity
      """.trimMargin(), 0)
      driver.execute(350997696, """
          |DELETE FROM BOMEntity
      """.trimMargin(), 0)
      driver.execute(72667473, """
          |DELETE FROM BOMItemEntity
      """.trimMargin(), 0)
      driver.execute(1934877127, """
          |DELETE FROM RawMaterialEntity
      """.trimMargin(), 0)
      driver.execute(564267680, """
          |DELETE FROM RawMaterialUpdateEntity
      """.trimMargin(), 0)
      driver.execute(1453668918, """
          |DELETE FROM RawMaterialLedgerEntity
      """.trimMargin(), 0)
      driver.execute(1336699788, """
          |DELETE FROM StockAdjustmentRequestEntity
      """.trimMargin(), 0)
      driver.execute(950754074, """
          |DELETE FROM ExpenseEntity
      """.trimMargin(), 0)
      driver.execute(651153081, """
          |DELETE FROM CashCountEntity
      """.trimMargin(), 0)
      driver.execute(1372126767, """
          |DELETE FROM CashMovementEntity
      """.trimMargin(), 0)
      driver.execute(1220652949, """
          |DELETE FROM OrderEntity
      """.trimMargin(), 0)
      driver.execute(1069981443, """
          |DELETE FROM OrderItemEntity
      """.trimMargin(), 0)
      driver.execute(796492434, """
          |DELETE FROM RestockRequestEntity
      """.trimMargin(), 0)
      driver.execute(1484698116, """
          |DELETE FROM RestockRequestLineEntity
      """.trimMargin(), 0)
      driver.execute(951663585, """
          |DELETE FROM PaymentEntity
      """.trimMargin(), 0)
      driver.execute(1337854839, """
          |DELETE FROM ReturnPolicyEntity
      """.trimMargin(), 0)
      driver.execute(1454856909, """
          |DELETE FROM OrderReturnEntity
      """.trimMargin(), 0)
      driver.execute(565209691, """
          |DELETE FROM ReturnApprovalRequestEntity
      """.trimMargin(), 0)
      driver.execute(1070923768, """
          |DELETE FROM CreditLedgerEntity
      """.trimMargin(), 0)
      driver.execute(1221840750, """
          |DELETE FROM ReturnUndoEntity
      """.trimMargin(), 0)
      driver.execute(1373282004, """
          |DELETE FROM PendingExchangeEntity
      """.trimMargin(), 0)
      driver.execute(652062274, """
          |DELETE FROM OrderReturnLineEntity
      """.trimMargin(), 0)
      driver.execute(912438227, """
          |DELETE FROM StockMovementEntity
      """.trimMargin(), 0)
      driver.execute(1097171781, """
          |DELETE FROM CustomerOrderHistoryEntity
      """.trimMargin(), 0)
      driver.execute(2012785958, """
          |DELETE FROM OrderHistoryItem
      """.trimMargin(), 0)
      driver.execute(16752048, """
          |DELETE FROM SupplierEntity
      """.trimMargin(), 0)
      driver.execute(435604490, """
          |DELETE FROM StorageLocationEntity
      """.trimMargin(), 0)
      driver.execute(1861352604, """
          |DELETE FROM InventoryMovementEntity
      """.trimMargin(), 0)
      driver.execute(1888839999, """
          |DELETE FROM BusinessPaymentChannelEntity
      """.trimMargin(), 0)
      driver.execute(127031721, """
          |DELETE FROM UserBusinessRelationEntity
      """.trimMargin(), 0)
      driver.execute(513476627, """
          |DELETE FROM ProductSupplierEntity
      """.trimMargin(), 0)
      driver.execute(1771845765, """
          |DELETE FROM ProductLocationEntity
      """.trimMargin(), 0)
      driver.execute(2032346388, """
          |DELETE FROM BusinessEntity
      """.trimMargin(), 0)
    }
    notifyQueries(539717850) { emit ->
      emit("MpesaProfileEntity")
      emit("MpesaCredentialEntity")
      emit("BusinessMpesaLinkEntity")
      emit("CustomerEntity")
      emit("RegularOrderEntity")
      emit("CustomerSettingsEntity")
      emit("ExpensePolicyEntity")
      emit("HistoryWindowEntity")
      emit("ReceiptBrandingEntity")
      emit("FacetFlowCategoryEntity")
      emit("ProductEntity")
      emit("ProductUpdateEntity")
      emit("ProductBatchEntity")
      emit("VariantAttributeTypeEntity")
      emit("ProductVariantEntity")
      emit("ProductSellingUnitEntity")
      emit("DiscountPolicyEntity")
      emit("BOMEntity")
      emit("BOMItemEntity")
      emit("RawMaterialEntity")
      emit("RawMaterialUpdateEntity")
      emit("RawMaterialLedgerEntity")
      emit("StockAdjustmentRequestEntity")
      emit("ExpenseEntity")
      emit("CashCountEntity")
      emit("CashMovementEntity")
      emit("OrderEntity")
      emit("OrderItemEntity")
      emit("RestockRequestEntity")
      emit("RestockRequestLineEntity")
      emit("PaymentEntity")
      emit("ReturnPolicyEntity")
      emit("OrderReturnEntity")
      emit("ReturnApprovalRequestEntity")
      emit("CreditLedgerEntity")
      emit("ReturnUndoEntity")
      emit("PendingExchangeEntity")
      emit("OrderReturnLineEntity")
      emit("StockMovementEntity")
      emit("CustomerOrderHistoryEntity")
      emit("OrderHistoryItem")
      emit("SupplierEntity")
      emit("StorageLocationEntity")
      emit("InventoryMovementEntity")
      emit("BusinessPaymentChannelEntity")
      emit("UserBusinessRelationEntity")
      emit("ProductSupplierEntity")
      emit("ProductLocationEntity")
      emit("BusinessEntity")
    }
    return result
  }

  public fun countUnsyncedSalesOnDevice(): Query<Long> = Query(1915809143, arrayOf("OrderEntity"), driver, "OraDatabase.sq", "countUnsyncedSalesOnDevice", """
        |SELECT COUNT(*) FROM OrderEntity WHERE is_synced = 0
    """.trimMargin()) { cursor ->
    cursor.getLong(0)!!
  }

  public fun insertUser(UserEntity: UserEntity): QueryResult<Long> {
    val result = driver.execute(1742054501, """
        |INSERT INTO UserEntity (userId, businessId, firstName, lastName, email, phone, roleId, pin, profilePicture, isApproved, userStatus, createdAt, lastLogin, is_synced, sync_error)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(userId) DO UPDATE SET
        |    businessId = excluded.businessId,
        |    firstName = excluded.firstName,
        |    lastName = excluded.lastName,
        |    email = excluded.email,
        |    phone = excluded.phone,
        |    roleId = excluded.roleId,
        |    pin = excluded.pin,
        |    profilePicture = excluded.profilePicture,
        |    isApproved = excluded.isApproved,
        |    userStatus = excluded.userStatus,
        |    createdAt = excluded.createdAt,
        |    lastLogin = excluded.lastLogin,
        |    is_synced = excluded.is_synced,
        |    sync_error = excluded.sync_error
    """.trimMargin(), 15) {
      bindString(0, UserEntity.userId)
      bindString(1, UserEntity.businessId)
      bindString(2, UserEntity.firstName)
      bindString(3, UserEntity.lastName)
      bindString(4, UserEntity.email)
      bindString(5, UserEntity.phone)
      bindString(6, UserEntity.roleId)
      bindString(7, UserEntity.pin)
      bindString(8, UserEntity.profilePicture)
      bindLong(9, UserEntity.isApproved)
      bindString(10, UserEntity.userStatus)
      bindString(11, UserEntity.createdAt)
      bindString(12, UserEntity.lastLogin)
      bindLong(13, UserEntity.is_synced)
      bindString(14, UserEntity.sync_error)
    }
    notifyQueries(1742054501) { emit ->
      emit("UserEntity")
    }
    return result
  }

  public fun <T : Any> getUserById(userId: String, mapper: (
    userId: String,
    businessId: String,
    firstName: String?,
    lastName: String?,
    email: String?,
    phone: String?,
    roleId: String,
    pin: String?,
    profilePicture: String?,
    isApproved: Long,
    userStatus: String,
    createdAt: String?,
    lastLogin: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetUserByIdQuery(userId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11),
      cursor.getString(12),
      cursor.getLong(13)!!,
      cursor.getString(14)
    )
  }

  public fun getUserById(userId: String): Query<UserEntity> = getUserById(userId) { userId, businessId, firstName, lastName, email, phone, roleId, pin, profilePicture, isApproved, userStatus, createdAt, lastLogin, is_synced, sync_error ->
    UserEntity(
      userId, businessId, firstName, lastName, email, phone, roleId, pin, profilePicture, isApproved, userStatus, createdAt, lastLogin, is_synced, sync_error
    )
  }

  public fun <T : Any> getUsersByBusinessId(businessId: String, mapper: (
    userId: String,
    businessId: String,
    firstName: String?,
    lastName: String?,
    email: String?,
    phone: String?,
    roleId: String,
    pin: String?,
    profilePicture: String?,
    isApproved: Long,
    userStatus: String,
    createdAt: String?,
    lastLogin: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetUsersByBusinessIdQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11),
      cursor.getString(12),
      cursor.getLong(13)!!,
      cursor.getString(14)
    )
  }

  public fun getUsersByBusinessId(businessId: String): Query<UserEntity> = getUsersByBusinessId(businessId) { userId, businessId, firstName, lastName, email, phone, roleId, pin, profilePicture, isApproved, userStatus, createdAt, lastLogin, is_synced, sync_error ->
    UserEntity(
      userId, businessId, firstName, lastName, email, phone, roleId, pin, profilePicture, isApproved, userStatus, createdAt, lastLogin, is_synced, sync_error
    )
  }

  public fun <T : Any> getUnsyncedUsers(businessId: String, mapper: (
    userId: String,
    businessId: String,
    firstName: String?,
    lastName: String?,
    email: String?,
    phone: String?,
    roleId: String,
    pin: String?,
    profilePicture: String?,
    isApproved: Long,
    userStatus: String,
    createdAt: String?,
    lastLogin: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetUnsyncedUsersQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11),
      cursor.getString(12),
      cursor.getLong(13)!!,
      cursor.getString(14)
    )
  }

  public fun getUnsyncedUsers(businessId: String): Query<UserEntity> = getUnsyncedUsers(businessId) { userId, businessId, firstName, lastName, email, phone, roleId, pin, profilePicture, isApproved, userStatus, createdAt, lastLogin, is_synced, sync_error ->
    UserEntity(
      userId, businessId, firstName, lastName, email, phone, roleId, pin, profilePicture, isApproved, userStatus, createdAt, lastLogin, is_synced, sync_error
    )
  }

  public fun markUserSynced(userId: String): QueryResult<Long> {
    val result = driver.execute(1249337781, """
        |UPDATE UserEntity SET is_synced = 1, sync_error = NULL WHERE userId = ?
    """.trimMargin(), 1) {
      bindString(0, userId)
    }
    notifyQueries(1249337781) { emit ->
      emit("UserEntity")
    }
    return result
  }

  public fun markUserSyncFailed(error: String?, userId: String): QueryResult<Long> {
    val result = driver.execute(686083994, """
        |UPDATE UserEntity SET sync_error = ? WHERE userId = ?
    """.trimMargin(), 2) {
      bindString(0, error)
      bindString(1, userId)
    }
    notifyQueries(686083994) { emit ->
      emit("UserEntity")
    }
    return result
  }

  public fun deleteUser(userId: String): QueryResult<Long> {
    val result = driver.execute(1044172704, """
        |DELETE FROM UserEntity WHERE userId = ?
    """.trimMargin(), 1) {
      bindString(0, userId)
    }
    notifyQueries(1044172704) { emit ->
      emit("UserEntity")
    }
    return result
  }

  public fun updateUserApprovalStatus(is_approved: Long, user_id: String): QueryResult<Long> {
    val result = driver.execute(744945284, """
        |UPDATE UserEntity SET isApproved = ?, is_synced = 0 WHERE userId = ?
    """.trimMargin(), 2) {
      bindLong(0, is_approved)
      bindString(1, user_id)
    }
    notifyQueries(744945284) { emit ->
      emit("UserEntity")
    }
    return result
  }

  public fun deleteAllUsersForSignOut(): QueryResult<Long> {
    val result = driver.execute(1679929363, """
        |DELETE FROM UserEntity
    """.trimMargin(), 0)
    notifyQueries(1679929363) { emit ->
      emit("UserEntity")
    }
    return result
  }

  public fun insertRole(RoleEntity: RoleEntity): QueryResult<Long> {
    val result = driver.execute(1026553926, """
        |INSERT INTO RoleEntity (roleId, businessId, customRoleName, roleName, manageOrders, ordersView, ordersCreate, ordersUpdate, ordersCancel, ordersDelete, ordersRefund, ordersDiscount, ordersReprintReceipt, manageInventory, inventoryRestock, inventoryAdjustStock, inventoryAdjustPrices, inventoryAdd, inventoryUpdate, inventoryDelete, inventoryFullEdit, managePayments, paymentsCollect, paymentsRefund, paymentsVoid, paymentsDelete, paymentsViewReports, manageUsers, usersInvite, usersEdit, usersDisable, usersDelete, usersEditPrivileges, viewReports, manageSettings, settingsView, settingsUpdateAuth, settingsUpdatePayments, settingsUpdateReceipt, settingsUpdateBusiness, manageSales, salesCheckout, salesDiscount, salesPriceOverride, salesHoldCart, salesVoidCart, salesReturnItems, manageBusiness, manageSuppliers, manageKitchen, createdAt, lastUpdate, is_synced, sync_error)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(roleId) DO UPDATE SET
        |    businessId = excluded.businessId,
        |    customRoleName = excluded.customRoleName,
        |    roleName = excluded.roleName,
        |    manageOrders = excluded.manageOrders,
        |    ordersView = excluded.ordersView,
        |    ordersCreate = excluded.ordersCreate,
        |    ordersUpdate = excluded.ordersUpdate,
        |    ordersCancel = excluded.ordersCancel,
        |    ordersDelete = excluded.ordersDelete,
        |    ordersRefund = excluded.ordersRefund,
        |    ordersDiscount = excluded.ordersDiscount,
        |    ordersReprintReceipt = excluded.ordersReprintReceipt,
        |    manageInventory = excluded.manageInventory,
        |    inventoryRestock = excluded.inventoryRestock,
        |    inventoryAdjustStock = excluded.inventoryAdjustStock,
        |    inventoryAdjustPrices = excluded.inventoryAdjustPrices,
        |    inventoryAdd = excluded.inventoryAdd,
        |    inventoryUpdate = excluded.inventoryUpdate,
        |    inventoryDelete = excluded.inventoryDelete,
        |    inventoryFullEdit = excluded.inventoryFullEdit,
        |    managePayments = excluded.managePayments,
        |    paymentsCollect = excluded.paymentsCollect,
        |    paymentsRefund = excluded.paymentsRefund,
        |    paymentsVoid = excluded.paymentsVoid,
        |    paymentsDelete = excluded.paymentsDelete,
        |    paymentsViewReports = excluded.paymentsViewReports,
        |    manageUsers = excluded.manageUsers,
        |    usersInvite = excluded.usersInvite,
        |    usersEdit = excluded.usersEdit,
        |    usersDisable = excluded.usersDisable,
        |    usersDelete = excluded.usersDelete,
        |    usersEditPrivileges = excluded.usersEditPrivileges,
        |    viewReports = excluded.viewReports,
        |    manageSettings = excluded.manageSettings,
        |    settingsView = excluded.settingsView,
        |    settingsUpdateAuth = excluded.settingsUpdateAuth,
        |    settingsUpdatePayments = excluded.settingsUpdatePayments,
        |    settingsUpdateReceipt = excluded.settingsUpdateReceipt,
        |    settingsUpdateBusiness = excluded.settingsUpdateBusiness,
        |    manageSales = excluded.manageSales,
        |    salesCheckout = excluded.salesCheckout,
        |    salesDiscount = excluded.salesDiscount,
        |    salesPriceOverride = excluded.salesPriceOverride,
        |    salesHoldCart = excluded.salesHoldCart,
        |    salesVoidCart = excluded.salesVoidCart,
        |    salesReturnItems = excluded.salesReturnItems,
        |    manageBusiness = excluded.manageBusiness,
        |    manageSuppliers = excluded.manageSuppliers,
        |    manageKitchen = excluded.manageKitchen,
        |    createdAt = excluded.createdAt,
        |    lastUpdate = excluded.lastUpdate,
        |    is_synced = excluded.is_synced,
        |    sync_error = excluded.sync_error
    """.trimMargin(), 54) {
      bindString(0, RoleEntity.roleId)
      bindString(1, RoleEntity.businessId)
      bindString(2, RoleEntity.customRoleName)
      bindString(3, RoleEntity.roleName)
      bindLong(4, RoleEntity.manageOrders)
      bindLong(5, RoleEntity.ordersView)
      bindLong(6, RoleEntity.ordersCreate)
      bindLong(7, RoleEntity.ordersUpdate)
      bindLong(8, RoleEntity.ordersCancel)
      bindLong(9, RoleEntity.ordersDelete)
      bindLong(10, RoleEntity.ordersRefund)
      bindLong(11, RoleEntity.ordersDiscount)
      bindLong(12, RoleEntity.ordersReprintReceipt)
      bindLong(13, RoleEntity.manageInventory)
      bindLong(14, RoleEntity.inventoryRestock)
      bindLong(15, RoleEntity.inventoryAdjustStock)
      bindLong(16, RoleEntity.inventoryAdjustPrices)
      bindLong(17, RoleEntity.inventoryAdd)
      bindLong(18, RoleEntity.inventoryUpdate)
      bindLong(19, RoleEntity.inventoryDelete)
      bindLong(20, RoleEntity.inventoryFullEdit)
      bindLong(21, RoleEntity.managePayments)
      bindLong(22, RoleEntity.paymentsCollect)
      bindLong(23, RoleEntity.paymentsRefund)
      bindLong(24, RoleEntity.paymentsVoid)
      bindLong(25, RoleEntity.paymentsDelete)
      bindLong(26, RoleEntity.paymentsViewReports)
      bindLong(27, RoleEntity.manageUsers)
      bindLong(28, RoleEntity.usersInvite)
      bindLong(29, RoleEntity.usersEdit)
      bindLong(30, RoleEntity.usersDisable)
      bindLong(31, RoleEntity.usersDelete)
      bindLong(32, RoleEntity.usersEditPrivileges)
      bindLong(33, RoleEntity.viewReports)
      bindLong(34, RoleEntity.manageSettings)
      bindLong(35, RoleEntity.settingsView)
      bindLong(36, RoleEntity.settingsUpdateAuth)
      bindLong(37, RoleEntity.settingsUpdatePayments)
      bindLong(38, RoleEntity.settingsUpdateReceipt)
      bindLong(39, RoleEntity.settingsUpdateBusiness)
      bindLong(40, RoleEntity.manageSales)
      bindLong(41, RoleEntity.salesCheckout)
      bindLong(42, RoleEntity.salesDiscount)
      bindLong(43, RoleEntity.salesPriceOverride)
      bindLong(44, RoleEntity.salesHoldCart)
      bindLong(45, RoleEntity.salesVoidCart)
      bindLong(46, RoleEntity.salesReturnItems)
      bindLong(47, RoleEntity.manageBusiness)
      bindLong(48, RoleEntity.manageSuppliers)
      bindLong(49, RoleEntity.manageKitchen)
      bindString(50, RoleEntity.createdAt)
      bindString(51, RoleEntity.lastUpdate)
      bindLong(52, RoleEntity.is_synced)
      bindString(53, RoleEntity.sync_error)
    }
    notifyQueries(1026553926) { emit ->
      emit("RoleEntity")
    }
    return result
  }

  public fun <T : Any> getRoleById(roleId: String, mapper: (
    roleId: String,
    businessId: String,
    customRoleName: String?,
    roleName: String,
    manageOrders: Long,
    ordersView: Long,
    ordersCreate: Long,
    ordersUpdate: Long,
    ordersCancel: Long,
    ordersDelete: Long,
    ordersRefund: Long,
    ordersDiscount: Long,
    ordersReprintReceipt: Long,
    manageInventory: Long,
    inventoryRestock: Long,
    inventoryAdjustStock: Long,
    inventoryAdjustPrices: Long,
    inventoryAdd: Long,
    inventoryUpdate: Long,
    inventoryDelete: Long,
    inventoryFullEdit: Long,
    managePayments: Long,
    paymentsCollect: Long,
    paymentsRefund: Long,
    paymentsVoid: Long,
    paymentsDelete: Long,
    paymentsViewReports: Long,
    manageUsers: Long,
    usersInvite: Long,
    usersEdit: Long,
    usersDisable: Long,
    usersDelete: Long,
    usersEditPrivileges: Long,
    viewReports: Long,
    manageSettings: Long,
    settingsView: Long,
    settingsUpdateAuth: Long,
    settingsUpdatePayments: Long,
    settingsUpdateReceipt: Long,
    settingsUpdateBusiness: Long,
    manageSales: Long,
    salesCheckout: Long,
    salesDiscount: Long,
    salesPriceOverride: Long,
    salesHoldCart: Long,
    salesVoidCart: Long,
    salesReturnItems: Long,
    manageBusiness: Long,
    manageSuppliers: Long,
    manageKitchen: Long,
    createdAt: String?,
    lastUpdate: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetRoleByIdQuery(roleId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!!,
      cursor.getLong(18)!!,
      cursor.getLong(19)!!,
      cursor.getLong(20)!!,
      cursor.getLong(21)!!,
      cursor.getLong(22)!!,
      cursor.getLong(23)!!,
      cursor.getLong(24)!!,
      cursor.getLong(25)!!,
      cursor.getLong(26)!!,
      cursor.getLong(27)!!,
      cursor.getLong(28)!!,
      cursor.getLong(29)!!,
      cursor.getLong(30)!!,
      cursor.getLong(31)!!,
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getLong(34)!!,
      cursor.getLong(35)!!,
      cursor.getLong(36)!!,
      cursor.getLong(37)!!,
      cursor.getLong(38)!!,
      cursor.getLong(39)!!,
      cursor.getLong(40)!!,
      cursor.getLong(41)!!,
      cursor.getLong(42)!!,
      cursor.getLong(43)!!,
      cursor.getLong(44)!!,
      cursor.getLong(45)!!,
      cursor.getLong(46)!!,
      cursor.getLong(47)!!,
      cursor.getLong(48)!!,
      cursor.getLong(49)!!,
      cursor.getString(50),
      cursor.getString(51),
      cursor.getLong(52)!!,
      cursor.getString(53)
    )
  }

  public fun getRoleById(roleId: String): Query<RoleEntity> = getRoleById(roleId) { roleId, businessId, customRoleName, roleName, manageOrders, ordersView, ordersCreate, ordersUpdate, ordersCancel, ordersDelete, ordersRefund, ordersDiscount, ordersReprintReceipt, manageInventory, inventoryRestock, inventoryAdjustStock, inventoryAdjustPrices, inventoryAdd, inventoryUpdate, inventoryDelete, inventoryFullEdit, managePayments, paymentsCollect, paymentsRefund, paymentsVoid, paymentsDelete, paymentsViewReports, manageUsers, usersInvite, usersEdit, usersDisable, usersDelete, usersEditPrivileges, viewReports, manageSettings, settingsView, settingsUpdateAuth, settingsUpdatePayments, settingsUpdateReceipt, settingsUpdateBusiness, manageSales, salesCheckout, salesDiscount, salesPriceOverride, salesHoldCart, salesVoidCart, salesReturnItems, manageBusiness, manageSuppliers, manageKitchen, createdAt, lastUpdate, is_synced, sync_error ->
    RoleEntity(
      roleId, businessId, customRoleName, roleName, manageOrders, ordersView, ordersCreate, ordersUpdate, ordersCancel, ordersDelete, ordersRefund, ordersDiscount, ordersReprintReceipt, manageInventory, inventoryRestock, inventoryAdjustStock, inventoryAdjustPrices, inventoryAdd, inventoryUpdate, inventoryDelete, inventoryFullEdit, managePayments, paymentsCollect, paymentsRefund, paymentsVoid, paymentsDelete, paymentsViewReports, manageUsers, usersInvite, usersEdit, usersDisable, usersDelete, usersEditPrivileges, viewReports, manageSettings, settingsView, settingsUpdateAuth, settingsUpdatePayments, settingsUpdateReceipt, settingsUpdateBusiness, manageSales, salesCheckout, salesDiscount, salesPriceOverride, salesHoldCart, salesVoidCart, salesReturnItems, manageBusiness, manageSuppliers, manageKitchen, createdAt, lastUpdate, is_synced, sync_error
    )
  }

  public fun <T : Any> getRolesByBusinessId(businessId: String, mapper: (
    roleId: String,
    businessId: String,
    customRoleName: String?,
    roleName: String,
    manageOrders: Long,
    ordersView: Long,
    ordersCreate: Long,
    ordersUpdate: Long,
    ordersCancel: Long,
    ordersDelete: Long,
    ordersRefund: Long,
    ordersDiscount: Long,
    ordersReprintReceipt: Long,
    manageInventory: Long,
    inventoryRestock: Long,
    inventoryAdjustStock: Long,
    inventoryAdjustPrices: Long,
    inventoryAdd: Long,
    inventoryUpdate: Long,
    inventoryDelete: Long,
    inventoryFullEdit: Long,
    managePayments: Long,
    paymentsCollect: Long,
    paymentsRefund: Long,
    paymentsVoid: Long,
    paymentsDelete: Long,
    paymentsViewReports: Long,
    manageUsers: Long,
    usersInvite: Long,
    usersEdit: Long,
    usersDisable: Long,
    usersDelete: Long,
    usersEditPrivileges: Long,
    viewReports: Long,
    manageSettings: Long,
    settingsView: Long,
    settingsUpdateAuth: Long,
    settingsUpdatePayments: Long,
    settingsUpdateReceipt: Long,
    settingsUpdateBusiness: Long,
    manageSales: Long,
    salesCheckout: Long,
    salesDiscount: Long,
    salesPriceOverride: Long,
    salesHoldCart: Long,
    salesVoidCart: Long,
    salesReturnItems: Long,
    manageBusiness: Long,
    manageSuppliers: Long,
    manageKitchen: Long,
    createdAt: String?,
    lastUpdate: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetRolesByBusinessIdQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!!,
      cursor.getLong(18)!!,
      cursor.getLong(19)!!,
      cursor.getLong(20)!!,
      cursor.getLong(21)!!,
      cursor.getLong(22)!!,
      cursor.getLong(23)!!,
      cursor.getLong(24)!!,
      cursor.getLong(25)!!,
      cursor.getLong(26)!!,
      cursor.getLong(27)!!,
      cursor.getLong(28)!!,
      cursor.getLong(29)!!,
      cursor.getLong(30)!!,
      cursor.getLong(31)!!,
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getLong(34)!!,
      cursor.getLong(35)!!,
      cursor.getLong(36)!!,
      cursor.getLong(37)!!,
      cursor.getLong(38)!!,
      cursor.getLong(39)!!,
      cursor.getLong(40)!!,
      cursor.getLong(41)!!,
      cursor.getLong(42)!!,
      cursor.getLong(43)!!,
      cursor.getLong(44)!!,
      cursor.getLong(45)!!,
      cursor.getLong(46)!!,
      cursor.getLong(47)!!,
      cursor.getLong(48)!!,
      cursor.getLong(49)!!,
      cursor.getString(50),
      cursor.getString(51),
      cursor.getLong(52)!!,
      cursor.getString(53)
    )
  }

  public fun getRolesByBusinessId(businessId: String): Query<RoleEntity> = getRolesByBusinessId(businessId) { roleId, businessId, customRoleName, roleName, manageOrders, ordersView, ordersCreate, ordersUpdate, ordersCancel, ordersDelete, ordersRefund, ordersDiscount, ordersReprintReceipt, manageInventory, inventoryRestock, inventoryAdjustStock, inventoryAdjustPrices, inventoryAdd, inventoryUpdate, inventoryDelete, inventoryFullEdit, managePayments, paymentsCollect, paymentsRefund, paymentsVoid, paymentsDelete, paymentsViewReports, manageUsers, usersInvite, usersEdit, usersDisable, usersDelete, usersEditPrivileges, viewReports, manageSettings, settingsView, settingsUpdateAuth, settingsUpdatePayments, settingsUpdateReceipt, settingsUpdateBusiness, manageSales, salesCheckout, salesDiscount, salesPriceOverride, salesHoldCart, salesVoidCart, salesReturnItems, manageBusiness, manageSuppliers, manageKitchen, createdAt, lastUpdate, is_synced, sync_error ->
    RoleEntity(
      roleId, businessId, customRoleName, roleName, manageOrders, ordersView, ordersCreate, ordersUpdate, ordersCancel, ordersDelete, ordersRefund, ordersDiscount, ordersReprintReceipt, manageInventory, inventoryRestock, inventoryAdjustStock, inventoryAdjustPrices, inventoryAdd, inventoryUpdate, inventoryDelete, inventoryFullEdit, managePayments, paymentsCollect, paymentsRefund, paymentsVoid, paymentsDelete, paymentsViewReports, manageUsers, usersInvite, usersEdit, usersDisable, usersDelete, usersEditPrivileges, viewReports, manageSettings, settingsView, settingsUpdateAuth, settingsUpdatePayments, settingsUpdateReceipt, settingsUpdateBusiness, manageSales, salesCheckout, salesDiscount, salesPriceOverride, salesHoldCart, salesVoidCart, salesReturnItems, manageBusiness, manageSuppliers, manageKitchen, createdAt, lastUpdate, is_synced, sync_error
    )
  }

  public fun <T : Any> getUnsyncedRoles(businessId: String, mapper: (
    roleId: String,
    businessId: String,
    customRoleName: String?,
    roleName: String,
    manageOrders: Long,
    ordersView: Long,
    ordersCreate: Long,
    ordersUpdate: Long,
    ordersCancel: Long,
    ordersDelete: Long,
    ordersRefund: Long,
    ordersDiscount: Long,
    ordersReprintReceipt: Long,
    manageInventory: Long,
    inventoryRestock: Long,
    inventoryAdjustStock: Long,
    inventoryAdjustPrices: Long,
    inventoryAdd: Long,
    inventoryUpdate: Long,
    inventoryDelete: Long,
    inventoryFullEdit: Long,
    managePayments: Long,
    paymentsCollect: Long,
    paymentsRefund: Long,
    paymentsVoid: Long,
    paymentsDelete: Long,
    paymentsViewReports: Long,
    manageUsers: Long,
    usersInvite: Long,
    usersEdit: Long,
    usersDisable: Long,
    usersDelete: Long,
    usersEditPrivileges: Long,
    viewReports: Long,
    manageSettings: Long,
    settingsView: Long,
    settingsUpdateAuth: Long,
    settingsUpdatePayments: Long,
    settingsUpdateReceipt: Long,
    settingsUpdateBusiness: Long,
    manageSales: Long,
    salesCheckout: Long,
    salesDiscount: Long,
    salesPriceOverride: Long,
    salesHoldCart: Long,
    salesVoidCart: Long,
    salesReturnItems: Long,
    manageBusiness: Long,
    manageSuppliers: Long,
    manageKitchen: Long,
    createdAt: String?,
    lastUpdate: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetUnsyncedRolesQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!!,
      cursor.getLong(18)!!,
      cursor.getLong(19)!!,
      cursor.getLong(20)!!,
      cursor.getLong(21)!!,
      cursor.getLong(22)!!,
      cursor.getLong(23)!!,
      cursor.getLong(24)!!,
      cursor.getLong(25)!!,
      cursor.getLong(26)!!,
      cursor.getLong(27)!!,
      cursor.getLong(28)!!,
      cursor.getLong(29)!!,
      cursor.getLong(30)!!,
      cursor.getLong(31)!!,
      cursor.getLong(32)!!,
      cursor.getLong(33)!!,
      cursor.getLong(34)!!,
      cursor.getLong(35)!!,
      cursor.getLong(36)!!,
      cursor.getLong(37)!!,
      cursor.getLong(38)!!,
      cursor.getLong(39)!!,
      cursor.getLong(40)!!,
      cursor.getLong(41)!!,
      cursor.getLong(42)!!,
      cursor.getLong(43)!!,
      cursor.getLong(44)!!,
      cursor.getLong(45)!!,
      cursor.getLong(46)!!,
      cursor.getLong(47)!!,
      cursor.getLong(48)!!,
      cursor.getLong(49)!!,
      cursor.getString(50),
      cursor.getString(51),
      cursor.getLong(52)!!,
      cursor.getString(53)
    )
  }

  public fun getUnsyncedRoles(businessId: String): Query<RoleEntity> = getUnsyncedRoles(businessId) { roleId, businessId, customRoleName, roleName, manageOrders, ordersView, ordersCreate, ordersUpdate, ordersCancel, ordersDelete, ordersRefund, ordersDiscount, ordersReprintReceipt, manageInventory, inventoryRestock, inventoryAdjustStock, inventoryAdjustPrices, inventoryAdd, inventoryUpdate, inventoryDelete, inventoryFullEdit, managePayments, paymentsCollect, paymentsRefund, paymentsVoid, paymentsDelete, paymentsViewReports, manageUsers, usersInvite, usersEdit, usersDisable, usersDelete, usersEditPrivileges, viewReports, manageSettings, settingsView, settingsUpdateAuth, settingsUpdatePayments, settingsUpdateReceipt, settingsUpdateBusiness, manageSales, salesCheckout, salesDiscount, salesPriceOverride, salesHoldCart, salesVoidCart, salesReturnItems, manageBusiness, manageSuppliers, manageKitchen, createdAt, lastUpdate, is_synced, sync_error ->
    RoleEntity(
      roleId, businessId, customRoleName, roleName, manageOrders, ordersView, ordersCreate, ordersUpdate, ordersCancel, ordersDelete, ordersRefund, ordersDiscount, ordersReprintReceipt, manageInventory, inventoryRestock, inventoryAdjustStock, inventoryAdjustPrices, inventoryAdd, inventoryUpdate, inventoryDelete, inventoryFullEdit, managePayments, paymentsCollect, paymentsRefund, paymentsVoid, paymentsDelete, paymentsViewReports, manageUsers, usersInvite, usersEdit, usersDisable, usersDelete, usersEditPrivileges, viewReports, manageSettings, settingsView, settingsUpdateAuth, settingsUpdatePayments, settingsUpdateReceipt, settingsUpdateBusiness, manageSales, salesCheckout, salesDiscount, salesPriceOverride, salesHoldCart, salesVoidCart, salesReturnItems, manageBusiness, manageSuppliers, manageKitchen, createdAt, lastUpdate, is_synced, sync_error
    )
  }

  public fun markRoleSynced(roleId: String): QueryResult<Long> {
    val result = driver.execute(1600746178, """
        |UPDATE RoleEntity SET is_synced = 1, sync_error = NULL WHERE roleId = ?
    """.trimMargin(), 1) {
      bindString(0, roleId)
    }
    notifyQueries(1600746178) { emit ->
      emit("RoleEntity")
    }
    return result
  }

  public fun markRoleSyncFailed(error: String?, roleId: String): QueryResult<Long> {
    val result = driver.execute(2045809058, """
        |UPDATE RoleEntity SET sync_error = ? WHERE roleId = ?
    """.trimMargin(), 2) {
      bindString(0, error)
      bindString(1, roleId)
    }
    notifyQueries(2045809058) { emit ->
      emit("RoleEntity")
    }
    return result
  }

  public fun deleteRole(roleId: String): QueryResult<Long> {
    val result = driver.execute(1690735491, """
        |DELETE FROM RoleEntity WHERE roleId = ?
    """.trimMargin(), 1) {
      bindString(0, roleId)
    }
    notifyQueries(1690735491) { emit ->
      emit("RoleEntity")
    }
    return result
  }

  public fun deleteAllRolesForSignOut(): QueryResult<Long> {
    val result = driver.execute(1282546899, """
        |DELETE FROM RoleEntity
    """.trimMargin(), 0)
    notifyQueries(1282546899) { emit ->
      emit("RoleEntity")
    }
    return result
  }

  public fun insertAuthSettings(AuthSettingsEntity: AuthSettingsEntity): QueryResult<Long> {
    val result = driver.execute(2045916059, """
        |INSERT INTO AuthSettingsEntity (id, businessId, loginMethod, loginMode, sessionTimeout, maxFailedAttempts, passwordComplexity, autoLogoutEnabled, requirePinOnAppOpen, requirePinOnAppResume, appLockTimeoutMinutes, biometricEnabled, twoFactorEnabled, createdAt, updatedAt)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(id) DO UPDATE SET
        |    businessId = excluded.businessId,
        |    loginMethod = excluded.loginMethod,
        |    loginMode = excluded.loginMode,
        |    sessionTimeout = excluded.sessionTimeout,
        |    maxFailedAttempts = excluded.maxFailedAttempts,
        |    passwordComplexity = excluded.passwordComplexity,
        |    autoLogoutEnabled = excluded.autoLogoutEnabled,
        |    requirePinOnAppOpen = excluded.requirePinOnAppOpen,
        |    requirePinOnAppResume = excluded.requirePinOnAppResume,
        |    appLockTimeoutMinutes = excluded.appLockTimeoutMinutes,
        |    biometricEnabled = excluded.biometricEnabled,
        |    twoFactorEnabled = excluded.twoFactorEnabled,
        |    createdAt = excluded.createdAt,
        |    updatedAt = excluded.updatedAt
    """.trimMargin(), 15) {
      bindString(0, AuthSettingsEntity.id)
      bindString(1, AuthSettingsEntity.businessId)
      bindString(2, AuthSettingsEntity.loginMethod)
      bindString(3, AuthSettingsEntity.loginMode)
      bindLong(4, AuthSettingsEntity.sessionTimeout)
      bindLong(5, AuthSettingsEntity.maxFailedAttempts)
      bindString(6, AuthSettingsEntity.passwordComplexity)
      bindLong(7, AuthSettingsEntity.autoLogoutEnabled)
      bindLong(8, AuthSettingsEntity.requirePinOnAppOpen)
      bindLong(9, AuthSettingsEntity.requirePinOnAppResume)
      bindLong(10, AuthSettingsEntity.appLockTimeoutMinutes)
      bindLong(11, AuthSettingsEntity.biometricEnabled)
      bindLong(12, AuthSettingsEntity.twoFactorEnabled)
      bindString(13, AuthSettingsEntity.createdAt)
      bindString(14, AuthSettingsEntity.updatedAt)
    }
    notifyQueries(2045916059) { emit ->
      emit("AuthSettingsEntity")
    }
    return result
  }

  public fun <T : Any> getAuthSettingsByBusinessId(businessId: String, mapper: (
    id: String,
    businessId: String,
    loginMethod: String,
    loginMode: String,
    sessionTimeout: Long?,
    maxFailedAttempts: Long?,
    passwordComplexity: String?,
    autoLogoutEnabled: Long,
    requirePinOnAppOpen: Long,
    requirePinOnAppResume: Long,
    appLockTimeoutMinutes: Long,
    biometricEnabled: Long,
    twoFactorEnabled: Long,
    createdAt: String,
    updatedAt: String,
  ) -> T): Query<T> = GetAuthSettingsByBusinessIdQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4),
      cursor.getLong(5),
      cursor.getString(6),
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getString(13)!!,
      cursor.getString(14)!!
    )
  }

  public fun getAuthSettingsByBusinessId(businessId: String): Query<AuthSettingsEntity> = getAuthSettingsByBusinessId(businessId) { id, businessId, loginMethod, loginMode, sessionTimeout, maxFailedAttempts, passwordComplexity, autoLogoutEnabled, requirePinOnAppOpen, requirePinOnAppResume, appLockTimeoutMinutes, biometricEnabled, twoFactorEnabled, createdAt, updatedAt ->
    AuthSettingsEntity(
      id, businessId, loginMethod, loginMode, sessionTimeout, maxFailedAttempts, passwordComplexity, autoLogoutEnabled, requirePinOnAppOpen, requirePinOnAppResume, appLockTimeoutMinutes, biometricEnabled, twoFactorEnabled, createdAt, updatedAt
    )
  }

  public fun updateAuthSettings(loginMethod: String, loginMode: String, sessionTimeout: Long?, maxFailedAttempts: Long?, passwordComplexity: String?, autoLogoutEnabled: Long, requirePinOnAppOpen: Long, requirePinOnAppResume: Long, appLockTimeoutMinutes: Long, biometricEnabled: Long, twoFactorEnabled: Long, updatedAt: String, businessId: String, id: String): QueryResult<Long> {
    val result = driver.execute(489480195, """
        |UPDATE AuthSettingsEntity SET
        |    loginMethod = ?,
        |    loginMode = ?,
        |    sessionTimeout = ?,
        |    maxFailedAttempts = ?,
        |    passwordComplexity = ?,
        |    autoLogoutEnabled = ?,
        |    requirePinOnAppOpen = ?,
        |    requirePinOnAppResume = ?,
        |    appLockTimeoutMinutes = ?,
        |    biometricEnabled = ?,
        |    twoFactorEnabled = ?,
        |    updatedAt = ?
        |WHERE businessId = ? AND id = ?
    """.trimMargin(), 14) {
      bindString(0, loginMethod)
      bindString(1, loginMode)
      bindLong(2, sessionTimeout)
      bindLong(3, maxFailedAttempts)
      bindString(4, passwordComplexity)
      bindLong(5, autoLogoutEnabled)
      bindLong(6, requirePinOnAppOpen)
      bindLong(7, requirePinOnAppResume)
      bindLong(8, appLockTimeoutMinutes)
      bindLong(9, biometricEnabled)
      bindLong(10, twoFactorEnabled)
      bindString(11, updatedAt)
      bindString(12, businessId)
      bindString(13, id)
    }
    notifyQueries(489480195) { emit ->
      emit("AuthSettingsEntity")
    }
    return result
  }

  public fun clearAllAuthSettings(businessId: String): QueryResult<Long> {
    val result = driver.execute(794020927, """
        |DELETE FROM AuthSettingsEntity WHERE businessId = ?
    """.trimMargin(), 1) {
      bindString(0, businessId)
    }
    notifyQueries(794020927) { emit ->
      emit("AuthSettingsEntity")
    }
    return result
  }

  public fun settingsExist(businessId: String): Query<Boolean> = SettingsExistQuery(businessId) { cursor ->
    cursor.getBoolean(0)!!
  }

  public fun deleteAllAuthSettingsForSignOut(): QueryResult<Long> {
    val result = driver.execute(1936156961, """
        |DELETE FROM AuthSettingsEntity
    """.trimMargin(), 0)
    notifyQueries(1936156961) { emit ->
      emit("AuthSettingsEntity")
    }
    return result
  }

  public fun insertCustomerIfMissing(CustomerEntity: CustomerEntity): QueryResult<Long> {
    val result = driver.execute(994392522, """
        |INSERT OR IGNORE INTO CustomerEntity (customerId, businessId, fullName, email, phone, loyaltyPoints, createdAt, updatedAt, isRegular, regularSource, createdBy, is_active, is_synced, sync_error, customerType, companyName, contactFirstName, contactLastName)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
    """.trimMargin(), 18) {
      bindString(0, CustomerEntity.customerId)
      bindString(1, CustomerEntity.businessId)
      bindString(2, CustomerEntity.fullName)
      bindString(3, CustomerEntity.email)
      bindString(4, CustomerEntity.phone)
      bindLong(5, CustomerEntity.loyaltyPoints)
      bindString(6, CustomerEntity.createdAt)
      bindString(7, CustomerEntity.updatedAt)
      bindLong(8, CustomerEntity.isRegular)
      bindString(9, CustomerEntity.regularSource)
      bindString(10, CustomerEntity.createdBy)
      bindLong(11, CustomerEntity.is_active)
      bindLong(12, CustomerEntity.is_synced)
      bindString(13, CustomerEntity.sync_error)
      bindString(14, CustomerEntity.customerType)
      bindString(15, CustomerEntity.companyName)
      bindString(16, CustomerEntity.contactFirstName)
      bindString(17, CustomerEntity.contactLastName)
    }
    notifyQueries(994392522) { emit ->
      emit("CustomerEntity")
    }
    return result
  }

  public fun updateCustomer(full_name: String, email: String, phone: String, updated_at: String?, is_regular: Long, regular_source: String?, is_active: Long, marked_synced: Long, customer_type: String, company_name: String?, contact_first_name: String?, contact_last_name: String?, customerId: String): QueryResult<Long> {
    val result = driver.execute(1270224091, """
        |UPDATE CustomerEntity SET
        |    fullName = ?,
        |    email = ?,
        |    phone = ?,
        |    updatedAt = ?,
        |    isRegular = ?,
        |    regularSource = ?,
        |    is_active = ?,
        |    is_synced = ?,
        |    customerType = ?,
        |    companyName = ?,
        |    contactFirstName = ?,
        |    contactLastName = ?
        |WHERE customerId = ?
    """.trimMargin(), 13) {
      bindString(0, full_name)
      bindString(1, email)
      bindString(2, phone)
      bindString(3, updated_at)
      bindLong(4, is_regular)
      bindString(5, regular_source)
      bindLong(6, is_active)
      bindLong(7, marked_synced)
      bindString(8, customer_type)
      bindString(9, company_name)
      bindString(10, contact_first_name)
      bindString(11, contact_last_name)
      bindString(12, customerId)
    }
    notifyQueries(1270224091) { emit ->
      emit("CustomerEntity")
    }
    return result
  }

  public fun <T : Any> getCustomerById(customerId: String, mapper: (
    customerId: String,
    businessId: String,
    fullName: String,
    email: String,
    phone: String,
    loyaltyPoints: Long,
    createdAt: String?,
    updatedAt: String?,
    isRegular: Long,
    regularSource: String?,
    createdBy: String?,
    is_active: Long,
    is_synced: Long,
    sync_error: String?,
    customerType: String,
    companyName: String?,
    contactFirstName: String?,
    contactLastName: String?,
  ) -> T): Query<T> = GetCustomerByIdQuery(customerId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getString(13),
      cursor.getString(14)!!,
      cursor.getString(15),
      cursor.getString(16),
      cursor.getString(17)
    )
  }

  public fun getCustomerById(customerId: String): Query<CustomerEntity> = getCustomerById(customerId) { customerId, businessId, fullName, email, phone, loyaltyPoints, createdAt, updatedAt, isRegular, regularSource, createdBy, is_active, is_synced, sync_error, customerType, companyName, contactFirstName, contactLastName ->
    CustomerEntity(
      customerId, businessId, fullName, email, phone, loyaltyPoints, createdAt, updatedAt, isRegular, regularSource, createdBy, is_active, is_synced, sync_error, customerType, companyName, contactFirstName, contactLastName
    )
  }

  public fun <T : Any> getCustomersByBusinessId(businessId: String, mapper: (
    customerId: String,
    businessId: String,
    fullName: String,
    email: String,
    phone: String,
    loyaltyPoints: Long,
    createdAt: String?,
    updatedAt: String?,
    isRegular: Long,
    regularSource: String?,
    createdBy: String?,
    is_active: Long,
    is_synced: Long,
    sync_error: String?,
    customerType: String,
    companyName: String?,
    contactFirstName: String?,
    contactLastName: String?,
  ) -> T): Query<T> = GetCustomersByBusinessIdQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getString(13),
      cursor.getString(14)!!,
      cursor.getString(15),
      cursor.getString(16),
      cursor.getString(17)
    )
  }

  public fun getCustomersByBusinessId(businessId: String): Query<CustomerEntity> = getCustomersByBusinessId(businessId) { customerId, businessId, fullName, email, phone, loyaltyPoints, createdAt, updatedAt, isRegular, regularSource, createdBy, is_active, is_synced, sync_error, customerType, companyName, contactFirstName, contactLastName ->
    CustomerEntity(
      customerId, businessId, fullName, email, phone, loyaltyPoints, createdAt, updatedAt, isRegular, regularSource, createdBy, is_active, is_synced, sync_error, customerType, companyName, contactFirstName, contactLastName
    )
  }

  public fun <T : Any> getUnsyncedCustomers(businessId: String, mapper: (
    customerId: String,
    businessId: String,
    fullName: String,
    email: String,
    phone: String,
    loyaltyPoints: Long,
    createdAt: String?,
    updatedAt: String?,
    isRegular: Long,
    regularSource: String?,
    createdBy: String?,
    is_active: Long,
    is_synced: Long,
    sync_error: String?,
    customerType: String,
    companyName: String?,
    contactFirstName: String?,
    contactLastName: String?,
  ) -> T): Query<T> = GetUnsyncedCustomersQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getString(13),
      cursor.getString(14)!!,
      cursor.getString(15),
      cursor.getString(16),
      cursor.getString(17)
    )
  }

  public fun getUnsyncedCustomers(businessId: String): Query<CustomerEntity> = getUnsyncedCustomers(businessId) { customerId, businessId, fullName, email, phone, loyaltyPoints, createdAt, updatedAt, isRegular, regularSource, createdBy, is_active, is_synced, sync_error, customerType, companyName, contactFirstName, contactLastName ->
    CustomerEntity(
      customerId, businessId, fullName, email, phone, loyaltyPoints, createdAt, updatedAt, isRegular, regularSource, createdBy, is_active, is_synced, sync_error, customerType, companyName, contactFirstName, contactLastName
    )
  }

  public fun markCustomerSynced(customerId: String): QueryResult<Long> {
    val result = driver.execute(398536650, """
        |UPDATE CustomerEntity SET is_synced = 1, sync_error = NULL WHERE customerId = ?
    """.trimMargin(), 1) {
      bindString(0, customerId)
    }
    notifyQueries(398536650) { emit ->
      emit("CustomerEntity")
    }
    return result
  }

  public fun markCustomerSyncFailed(sync_error: String?, customerId: String): QueryResult<Long> {
    val result = driver.execute(1190788077, """
        |UPDATE CustomerEntity SET sync_error = ? WHERE customerId = ?
    """.trimMargin(), 2) {
      bindString(0, sync_error)
      bindString(1, customerId)
    }
    notifyQueries(1190788077) { emit ->
      emit("CustomerEntity")
    }
    return result
  }

  public fun deleteCustomer(updatedAt: String?, customerId: String): QueryResult<Long> {
    val result = driver.execute(804706676, """
        |UPDATE CustomerEntity SET is_active = 0, updatedAt = ?, is_synced = 0 WHERE customerId = ?
    """.trimMargin(), 2) {
      bindString(0, updatedAt)
      bindString(1, customerId)
    }
    notifyQueries(804706676) { emit ->
      emit("CustomerEntity")
    }
    return result
  }

  public fun isCustomerPendingSync(customerId: String): Query<Long> = IsCustomerPendingSyncQuery(customerId) { cursor ->
    cursor.getLong(0)!!
  }

  public fun upsertRegularOrder(RegularOrderEntity: RegularOrderEntity): QueryResult<Long> {
    val result = driver.execute(1041177468, """
        |INSERT INTO RegularOrderEntity (id, businessId, customerId, itemsJson, frequency, dueAction, nextDueAt, lastStartedAt, is_active, createdBy, updatedAt, is_synced, sync_error)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(id) DO UPDATE SET
        |    businessId = excluded.businessId,
        |    customerId = excluded.customerId,
        |    itemsJson = excluded.itemsJson,
        |    frequency = excluded.frequency,
        |    dueAction = excluded.dueAction,
        |    nextDueAt = excluded.nextDueAt,
        |    lastStartedAt = excluded.lastStartedAt,
        |    is_active = excluded.is_active,
        |    createdBy = excluded.createdBy,
        |    updatedAt = excluded.updatedAt,
        |    is_synced = excluded.is_synced,
        |    sync_error = excluded.sync_error
    """.trimMargin(), 13) {
      bindString(0, RegularOrderEntity.id)
      bindString(1, RegularOrderEntity.businessId)
      bindString(2, RegularOrderEntity.customerId)
      bindString(3, RegularOrderEntity.itemsJson)
      bindString(4, RegularOrderEntity.frequency)
      bindString(5, RegularOrderEntity.dueAction)
      bindString(6, RegularOrderEntity.nextDueAt)
      bindString(7, RegularOrderEntity.lastStartedAt)
      bindLong(8, RegularOrderEntity.is_active)
      bindString(9, RegularOrderEntity.createdBy)
      bindString(10, RegularOrderEntity.updatedAt)
      bindLong(11, RegularOrderEntity.is_synced)
      bindString(12, RegularOrderEntity.sync_error)
    }
    notifyQueries(1041177468) { emit ->
      emit("RegularOrderEntity")
    }
    return result
  }

  public fun <T : Any> getRegularOrdersByBusinessId(businessId: String, mapper: (
    id: String,
    businessId: String,
    customerId: String,
    itemsJson: String,
    frequency: String,
    dueAction: String,
    nextDueAt: String?,
    lastStartedAt: String?,
    is_active: Long,
    createdBy: String?,
    updatedAt: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetRegularOrdersByBusinessIdQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getString(12)
    )
  }

  public fun getRegularOrdersByBusinessId(businessId: String): Query<RegularOrderEntity> = getRegularOrdersByBusinessId(businessId) { id, businessId, customerId, itemsJson, frequency, dueAction, nextDueAt, lastStartedAt, is_active, createdBy, updatedAt, is_synced, sync_error ->
    RegularOrderEntity(
      id, businessId, customerId, itemsJson, frequency, dueAction, nextDueAt, lastStartedAt, is_active, createdBy, updatedAt, is_synced, sync_error
    )
  }

  public fun <T : Any> getRegularOrderForCustomer(customerId: String, mapper: (
    id: String,
    businessId: String,
    customerId: String,
    itemsJson: String,
    frequency: String,
    dueAction: String,
    nextDueAt: String?,
    lastStartedAt: String?,
    is_active: Long,
    createdBy: String?,
    updatedAt: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetRegularOrderForCustomerQuery(customerId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getString(12)
    )
  }

  public fun getRegularOrderForCustomer(customerId: String): Query<RegularOrderEntity> = getRegularOrderForCustomer(customerId) { id, businessId, customerId, itemsJson, frequency, dueAction, nextDueAt, lastStartedAt, is_active, createdBy, updatedAt, is_synced, sync_error ->
    RegularOrderEntity(
      id, businessId, customerId, itemsJson, frequency, dueAction, nextDueAt, lastStartedAt, is_active, createdBy, updatedAt, is_synced, sync_error
    )
  }

  public fun <T : Any> getUnsyncedRegularOrders(businessId: String, mapper: (
    id: String,
    businessId: String,
    customerId: String,
    itemsJson: String,
    frequency: String,
    dueAction: String,
    nextDueAt: String?,
    lastStartedAt: String?,
    is_active: Long,
    createdBy: String?,
    updatedAt: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetUnsyncedRegularOrdersQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getString(12)
    )
  }

  public fun getUnsyncedRegularOrders(businessId: String): Query<RegularOrderEntity> = getUnsyncedRegularOrders(businessId) { id, businessId, customerId, itemsJson, frequency, dueAction, nextDueAt, lastStartedAt, is_active, createdBy, updatedAt, is_synced, sync_error ->
    RegularOrderEntity(
      id, businessId, customerId, itemsJson, frequency, dueAction, nextDueAt, lastStartedAt, is_active, createdBy, updatedAt, is_synced, sync_error
    )
  }

  public fun markRegularOrderSynced(id: String, updatedAt: String?): QueryResult<Long> {
    val result = driver.execute(314755547, """
        |UPDATE RegularOrderEntity SET is_synced = 1, sync_error = NULL
        |WHERE id = ? AND updatedAt IS ?
    """.trimMargin(), 2) {
      bindString(0, id)
      bindString(1, updatedAt)
    }
    notifyQueries(314755547) { emit ->
      emit("RegularOrderEntity")
    }
    return result
  }

  public fun markRegularOrderSyncFailed(error: String?, id: String): QueryResult<Long> {
    val result = driver.execute(902579049, """
        |UPDATE RegularOrderEntity SET sync_error = ? WHERE id = ?
    """.trimMargin(), 2) {
      bindString(0, error)
      bindString(1, id)
    }
    notifyQueries(902579049) { emit ->
      emit("RegularOrderEntity")
    }
    return result
  }

  public fun isRegularOrderPendingSync(id: String): Query<Long> = IsRegularOrderPendingSyncQuery(id) { cursor ->
    cursor.getLong(0)!!
  }

  public fun upsertCustomerSettings(CustomerSettingsEntity: CustomerSettingsEntity): QueryResult<Long> {
    val result = driver.execute(1090807771, """
        |INSERT INTO CustomerSettingsEntity (businessId, orderCustomerMode, spotRegulars, updatedBy, updatedAt, is_synced, sync_error)
        |VALUES (?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(businessId) DO UPDATE SET
        |    orderCustomerMode = excluded.orderCustomerMode,
        |    spotRegulars = excluded.spotRegulars,
        |    updatedBy = excluded.updatedBy,
        |    updatedAt = excluded.updatedAt,
        |    is_synced = excluded.is_synced,
        |    sync_error = excluded.sync_error
    """.trimMargin(), 7) {
      bindString(0, CustomerSettingsEntity.businessId)
      bindString(1, CustomerSettingsEntity.orderCustomerMode)
      bindLong(2, CustomerSettingsEntity.spotRegulars)
      bindString(3, CustomerSettingsEntity.updatedBy)
      bindString(4, CustomerSettingsEntity.updatedAt)
      bindLong(5, CustomerSettingsEntity.is_synced)
      bindString(6, CustomerSettingsEntity.sync_error)
    }
    notifyQueries(1090807771) { emit ->
      emit("CustomerSettingsEntity")
    }
    return result
  }

  public fun <T : Any> getCustomerSettings(businessId: String, mapper: (
    businessId: String,
    orderCustomerMode: String,
    spotRegulars: Long,
    updatedBy: String?,
    updatedAt: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetCustomerSettingsQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getString(6)
    )
  }

  public fun getCustomerSettings(businessId: String): Query<CustomerSettingsEntity> = getCustomerSettings(businessId) { businessId, orderCustomerMode, spotRegulars, updatedBy, updatedAt, is_synced, sync_error ->
    CustomerSettingsEntity(
      businessId, orderCustomerMode, spotRegulars, updatedBy, updatedAt, is_synced, sync_error
    )
  }

  public fun <T : Any> getUnsyncedCustomerSettings(businessId: String, mapper: (
    businessId: String,
    orderCustomerMode: String,
    spotRegulars: Long,
    updatedBy: String?,
    updatedAt: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetUnsyncedCustomerSettingsQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getString(6)
    )
  }

  public fun getUnsyncedCustomerSettings(businessId: String): Query<CustomerSettingsEntity> = getUnsyncedCustomerSettings(businessId) { businessId, orderCustomerMode, spotRegulars, updatedBy, updatedAt, is_synced, sync_error ->
    CustomerSettingsEntity(
      businessId, orderCustomerMode, spotRegulars, updatedBy, updatedAt, is_synced, sync_error
    )
  }

  public fun markCustomerSettingsSynced(businessId: String, updatedAt: String?): QueryResult<Long> {
    val result = driver.execute(1170456221, """
        |UPDATE CustomerSettingsEntity SET is_synced = 1, sync_error = NULL
        |WHERE businessId = ? AND updatedAt IS ?
    """.trimMargin(), 2) {
      bindString(0, businessId)
      bindString(1, updatedAt)
    }
    notifyQueries(1170456221) { emit ->
      emit("CustomerSettingsEntity")
    }
    return result
  }

  public fun markCustomerSettingsSyncFailed(error: String?, businessId: String): QueryResult<Long> {
    val result = driver.execute(907661131, """
        |UPDATE CustomerSettingsEntity SET sync_error = ? WHERE businessId = ?
    """.trimMargin(), 2) {
      bindString(0, error)
      bindString(1, businessId)
    }
    notifyQueries(907661131) { emit ->
      emit("CustomerSettingsEntity")
    }
    return result
  }

  public fun <T : Any> getCustomerOrderStats(businessId: String, status: String, mapper: (
    customerId: String,
    visits: Long,
    spent: Double?,
    firstVisitAt: String?,
    lastVisitAt: String?,
  ) -> T): Query<T> = GetCustomerOrderStatsQuery(businessId, status) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getDouble(2),
      cursor.getString(3),
      cursor.getString(4)
    )
  }

  public fun getCustomerOrderStats(businessId: String, status: String): Query<GetCustomerOrderStats> = getCustomerOrderStats(businessId, status) { customerId, visits, spent, firstVisitAt, lastVisitAt ->
    GetCustomerOrderStats(
      customerId, visits, spent, firstVisitAt, lastVisitAt
    )
  }

  public fun <T : Any> getRecentOrdersForCustomer(customerId: String, limit: Long, mapper: (
    orderId: String,
    businessId: String,
    userId: String,
    tableNumber: Long?,
    customerId: String?,
    customerName: String?,
    totalAmount: Double,
    status: String,
    serviceType: String,
    priceTier: String,
    is_synced: Long,
    sync_error: String?,
    createdAt: String?,
    updatedAt: String?,
    is_deleted: Long,
    deleted_at: String?,
    linkedCustomerId: String?,
  ) -> T): Query<T> = GetRecentOrdersForCustomerQuery(customerId, limit) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getDouble(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14)!!,
      cursor.getString(15),
      cursor.getString(16)
    )
  }

  public fun getRecentOrdersForCustomer(customerId: String, limit: Long): Query<OrderEntity> = getRecentOrdersForCustomer(customerId, limit) { orderId, businessId, userId, tableNumber, customerId, customerName, totalAmount, status, serviceType, priceTier, is_synced, sync_error, createdAt, updatedAt, is_deleted, deleted_at, linkedCustomerId ->
    OrderEntity(
      orderId, businessId, userId, tableNumber, customerId, customerName, totalAmount, status, serviceType, priceTier, is_synced, sync_error, createdAt, updatedAt, is_deleted, deleted_at, linkedCustomerId
    )
  }

  public fun <T : Any> getTopItemsForCustomer(customerId: String, limit: Long, mapper: (
    productId: String,
    name: String,
    orderCount: Long,
    quantity: Double?,
  ) -> T): Query<T> = GetTopItemsForCustomerQuery(customerId, limit) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getDouble(3)
    )
  }

  public fun getTopItemsForCustomer(customerId: String, limit: Long): Query<GetTopItemsForCustomer> = getTopItemsForCustomer(customerId, limit) { productId, name, orderCount, quantity ->
    GetTopItemsForCustomer(
      productId, name, orderCount, quantity
    )
  }

  public fun upsertExpensePolicy(ExpensePolicyEntity: ExpensePolicyEntity): QueryResult<Long> {
    val result = driver.execute(518038879, """
        |INSERT INTO ExpensePolicyEntity (businessId, approvalLimit, updatedBy, updatedAt, is_synced, sync_error)
        |VALUES (?, ?, ?, ?, ?, ?)
        |ON CONFLICT(businessId) DO UPDATE SET
        |    approvalLimit = excluded.approvalLimit,
        |    updatedBy = excluded.updatedBy,
        |    updatedAt = excluded.updatedAt,
        |    is_synced = excluded.is_synced,
        |    sync_error = excluded.sync_error
    """.trimMargin(), 6) {
      bindString(0, ExpensePolicyEntity.businessId)
      bindDouble(1, ExpensePolicyEntity.approvalLimit)
      bindString(2, ExpensePolicyEntity.updatedBy)
      bindString(3, ExpensePolicyEntity.updatedAt)
      bindLong(4, ExpensePolicyEntity.is_synced)
      bindString(5, ExpensePolicyEntity.sync_error)
    }
    notifyQueries(518038879) { emit ->
      emit("ExpensePolicyEntity")
    }
    return result
  }

  public fun <T : Any> getExpensePolicy(businessId: String, mapper: (
    businessId: String,
    approvalLimit: Double?,
    updatedBy: String?,
    updatedAt: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetExpensePolicyQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getDouble(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4)!!,
      cursor.getString(5)
    )
  }

  public fun getExpensePolicy(businessId: String): Query<ExpensePolicyEntity> = getExpensePolicy(businessId) { businessId, approvalLimit, updatedBy, updatedAt, is_synced, sync_error ->
    ExpensePolicyEntity(
      businessId, approvalLimit, updatedBy, updatedAt, is_synced, sync_error
    )
  }

  public fun <T : Any> getUnsyncedExpensePolicy(businessId: String, mapper: (
    businessId: String,
    approvalLimit: Double?,
    updatedBy: String?,
    updatedAt: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetUnsyncedExpensePolicyQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getDouble(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4)!!,
      cursor.getString(5)
    )
  }

  public fun getUnsyncedExpensePolicy(businessId: String): Query<ExpensePolicyEntity> = getUnsyncedExpensePolicy(businessId) { businessId, approvalLimit, updatedBy, updatedAt, is_synced, sync_error ->
    ExpensePolicyEntity(
      businessId, approvalLimit, updatedBy, updatedAt, is_synced, sync_error
    )
  }

  public fun markExpensePolicySynced(businessId: String, updatedAt: String?): QueryResult<Long> {
    val result = driver.execute(338326971, """
        |UPDATE ExpensePolicyEntity SET is_synced = 1, sync_error = NULL
        |WHERE businessId = ? AND updatedAt IS ?
    """.trimMargin(), 2) {
      bindString(0, businessId)
      bindString(1, updatedAt)
    }
    notifyQueries(338326971) { emit ->
      emit("ExpensePolicyEntity")
    }
    return result
  }

  public fun markExpensePolicySyncFailed(error: String?, businessId: String): QueryResult<Long> {
    val result = driver.execute(1030385615, """
        |UPDATE ExpensePolicyEntity SET sync_error = ? WHERE businessId = ?
    """.trimMargin(), 2) {
      bindString(0, error)
      bindString(1, businessId)
    }
    notifyQueries(1030385615) { emit ->
      emit("ExpensePolicyEntity")
    }
    return result
  }

  public fun upsertReturnPolicy(ReturnPolicyEntity: ReturnPolicyEntity): QueryResult<Long> {
    val result = driver.execute(534525103, """
        |INSERT INTO ReturnPolicyEntity (businessId, mode, productIds, updatedBy, updatedAt, is_synced, sync_error, returnWindowDays, exchangeMode, leftoverMode, creditHolder, creditNeedsConnection, approvalMode, approvalLimits, managersCanApprove)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(businessId) DO UPDATE SET
        |    mode = excluded.mode,
        |    productIds = excluded.productIds,
        |    updatedBy = excluded.updatedBy,
        |    updatedAt = excluded.updatedAt,
        |    is_synced = excluded.is_synced,
        |    sync_error = excluded.sync_error,
        |    returnWindowDays = excluded.returnWindowDays,
        |    exchangeMode = excluded.exchangeMode,
        |    leftoverMode = excluded.leftoverMode,
        |    creditHolder = excluded.creditHolder,
        |    creditNeedsConnection = excluded.creditNeedsConnection,
        |    approvalMode = excluded.approvalMode,
        |    approvalLimits = excluded.approvalLimits,
        |    managersCanApprove = excluded.managersCanApprove
    """.trimMargin(), 15) {
      bindString(0, ReturnPolicyEntity.businessId)
      bindString(1, ReturnPolicyEntity.mode)
      bindString(2, ReturnPolicyEntity.productIds)
      bindString(3, ReturnPolicyEntity.updatedBy)
      bindString(4, ReturnPolicyEntity.updatedAt)
      bindLong(5, ReturnPolicyEntity.is_synced)
      bindString(6, ReturnPolicyEntity.sync_error)
      bindLong(7, ReturnPolicyEntity.returnWindowDays)
      bindString(8, ReturnPolicyEntity.exchangeMode)
      bindString(9, ReturnPolicyEntity.leftoverMode)
      bindString(10, ReturnPolicyEntity.creditHolder)
      bindLong(11, ReturnPolicyEntity.creditNeedsConnection)
      bindString(12, ReturnPolicyEntity.approvalMode)
      bindString(13, ReturnPolicyEntity.approvalLimits)
      bindLong(14, ReturnPolicyEntity.managersCanApprove)
    }
    notifyQueries(534525103) { emit ->
      emit("ReturnPolicyEntity")
    }
    return result
  }

  public fun <T : Any> getReturnPolicy(businessId: String, mapper: (
    businessId: String,
    mode: String,
    productIds: String,
    updatedBy: String?,
    updatedAt: String?,
    is_synced: Long,
    sync_error: String?,
    returnWindowDays: Long?,
    exchangeMode: String,
    leftoverMode: String,
    creditHolder: String,
    creditNeedsConnection: Long,
    approvalMode: String,
    approvalLimits: String,
    managersCanApprove: Long,
  ) -> T): Query<T> = GetReturnPolicyQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getLong(7),
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10)!!,
      cursor.getLong(11)!!,
      cursor.getString(12)!!,
      cursor.getString(13)!!,
      cursor.getLong(14)!!
    )
  }

  public fun getReturnPolicy(businessId: String): Query<ReturnPolicyEntity> = getReturnPolicy(businessId) { businessId, mode, productIds, updatedBy, updatedAt, is_synced, sync_error, returnWindowDays, exchangeMode, leftoverMode, creditHolder, creditNeedsConnection, approvalMode, approvalLimits, managersCanApprove ->
    ReturnPolicyEntity(
      businessId, mode, productIds, updatedBy, updatedAt, is_synced, sync_error, returnWindowDays, exchangeMode, leftoverMode, creditHolder, creditNeedsConnection, approvalMode, approvalLimits, managersCanApprove
    )
  }

  public fun <T : Any> getUnsyncedReturnPolicy(businessId: String, mapper: (
    businessId: String,
    mode: String,
    productIds: String,
    updatedBy: String?,
    updatedAt: String?,
    is_synced: Long,
    sync_error: String?,
    returnWindowDays: Long?,
    exchangeMode: String,
    leftoverMode: String,
    creditHolder: String,
    creditNeedsConnection: Long,
    approvalMode: String,
    approvalLimits: String,
    managersCanApprove: Long,
  ) -> T): Query<T> = GetUnsyncedReturnPolicyQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getString(6),
      cursor.getLong(7),
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10)!!,
      cursor.getLong(11)!!,
      cursor.getString(12)!!,
      cursor.getString(13)!!,
      cursor.getLong(14)!!
    )
  }

  public fun getUnsyncedReturnPolicy(businessId: String): Query<ReturnPolicyEntity> = getUnsyncedReturnPolicy(businessId) { businessId, mode, productIds, updatedBy, updatedAt, is_synced, sync_error, returnWindowDays, exchangeMode, leftoverMode, creditHolder, creditNeedsConnection, approvalMode, approvalLimits, managersCanApprove ->
    ReturnPolicyEntity(
      businessId, mode, productIds, updatedBy, updatedAt, is_synced, sync_error, returnWindowDays, exchangeMode, leftoverMode, creditHolder, creditNeedsConnection, approvalMode, approvalLimits, managersCanApprove
    )
  }

  public fun markReturnPolicySynced(businessId: String, updatedAt: String?): QueryResult<Long> {
    val result = driver.execute(698498735, """
        |UPDATE ReturnPolicyEntity SET is_synced = 1, sync_error = NULL
        |WHERE businessId = ? AND updatedAt IS ?
    """.trimMargin(), 2) {
      bindString(0, businessId)
      bindString(1, updatedAt)
    }
    notifyQueries(698498735) { emit ->
      emit("ReturnPolicyEntity")
    }
    return result
  }

  public fun markReturnPolicySyncFailed(error: String?, businessId: String): QueryResult<Long> {
    val result = driver.execute(904696692, """
        |UPDATE ReturnPolicyEntity SET sync_error = ? WHERE businessId = ?
    """.trimMargin(), 2) {
      bindString(0, error)
      bindString(1, businessId)
    }
    notifyQueries(904696692) { emit ->
      emit("ReturnPolicyEntity")
    }
    return result
  }

  public fun upsertReceiptBranding(ReceiptBrandingEntity: ReceiptBrandingEntity): QueryResult<Long> {
    val result = driver.execute(996661674, """
        |INSERT INTO ReceiptBrandingEntity (businessId, logoUrl, logoOnReceipts, logoOnInvoices, logoOnEmails, accentColorHex, footerNote, updatedBy, updatedAt, is_synced, sync_error)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(businessId) DO UPDATE SET
        |    logoUrl = excluded.logoUrl,
        |    logoOnReceipts = excluded.logoOnReceipts,
        |    logoOnInvoices = excluded.logoOnInvoices,
        |    logoOnEmails = excluded.logoOnEmails,
        |    accentColorHex = excluded.accentColorHex,
        |    footerNote = excluded.footerNote,
        |    updatedBy = excluded.updatedBy,
        |    updatedAt = excluded.updatedAt,
        |    is_synced = excluded.is_synced,
        |    sync_error = excluded.sync_error
    """.trimMargin(), 11) {
      bindString(0, ReceiptBrandingEntity.businessId)
      bindString(1, ReceiptBrandingEntity.logoUrl)
      bindLong(2, ReceiptBrandingEntity.logoOnReceipts)
      bindLong(3, ReceiptBrandingEntity.logoOnInvoices)
      bindLong(4, ReceiptBrandingEntity.logoOnEmails)
      bindString(5, ReceiptBrandingEntity.accentColorHex)
      bindString(6, ReceiptBrandingEntity.footerNote)
      bindString(7, ReceiptBrandingEntity.updatedBy)
      bindString(8, ReceiptBrandingEntity.updatedAt)
      bindLong(9, ReceiptBrandingEntity.is_synced)
      bindString(10, ReceiptBrandingEntity.sync_error)
    }
    notifyQueries(996661674) { emit ->
      emit("ReceiptBrandingEntity")
    }
    return result
  }

  public fun <T : Any> getReceiptBranding(businessId: String, mapper: (
    businessId: String,
    logoUrl: String?,
    logoOnReceipts: Long,
    logoOnInvoices: Long,
    logoOnEmails: Long,
    accentColorHex: String,
    footerNote: String,
    updatedBy: String?,
    updatedAt: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetReceiptBrandingQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9)!!,
      cursor.getString(10)
    )
  }

  public fun getReceiptBranding(businessId: String): Query<ReceiptBrandingEntity> = getReceiptBranding(businessId) { businessId, logoUrl, logoOnReceipts, logoOnInvoices, logoOnEmails, accentColorHex, footerNote, updatedBy, updatedAt, is_synced, sync_error ->
    ReceiptBrandingEntity(
      businessId, logoUrl, logoOnReceipts, logoOnInvoices, logoOnEmails, accentColorHex, footerNote, updatedBy, updatedAt, is_synced, sync_error
    )
  }

  public fun <T : Any> getUnsyncedReceiptBranding(businessId: String, mapper: (
    businessId: String,
    logoUrl: String?,
    logoOnReceipts: Long,
    logoOnInvoices: Long,
    logoOnEmails: Long,
    accentColorHex: String,
    footerNote: String,
    updatedBy: String?,
    updatedAt: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetUnsyncedReceiptBrandingQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9)!!,
      cursor.getString(10)
    )
  }

  public fun getUnsyncedReceiptBranding(businessId: String): Query<ReceiptBrandingEntity> = getUnsyncedReceiptBranding(businessId) { businessId, logoUrl, logoOnReceipts, logoOnInvoices, logoOnEmails, accentColorHex, footerNote, updatedBy, updatedAt, is_synced, sync_error ->
    ReceiptBrandingEntity(
      businessId, logoUrl, logoOnReceipts, logoOnInvoices, logoOnEmails, accentColorHex, footerNote, updatedBy, updatedAt, is_synced, sync_error
    )
  }

  public fun markReceiptBrandingSynced(businessId: String, updatedAt: String?): QueryResult<Long> {
    val result = driver.execute(1614651100, """
        |UPDATE ReceiptBrandingEntity SET is_synced = 1, sync_error = NULL
        |WHERE businessId = ? AND updatedAt IS ?
    """.trimMargin(), 2) {
      bindString(0, businessId)
      bindString(1, updatedAt)
    }
    notifyQueries(1614651100) { emit ->
      emit("ReceiptBrandingEntity")
    }
    return result
  }

  public fun markReceiptBrandingSyncFailed(error: String?, businessId: String): QueryResult<Long> {
    val result = driver.execute(1825025671, """
        |UPDATE ReceiptBrandingEntity SET sync_error = ? WHERE businessId = ?
    """.trimMargin(), 2) {
      bindString(0, error)
      bindString(1, businessId)
    }
    notifyQueries(1825025671) { emit ->
      emit("ReceiptBrandingEntity")
    }
    return result
  }

  public fun upsertHistoryWindow(HistoryWindowEntity: HistoryWindowEntity): QueryResult<Long> {
    val result = driver.execute(533329609, """
        |INSERT INTO HistoryWindowEntity (businessId, cutoff, cash, mpesa, carried, trackingSince)
        |VALUES (?, ?, ?, ?, ?, ?)
        |ON CONFLICT(businessId) DO UPDATE SET
        |    cutoff = excluded.cutoff,
        |    cash = excluded.cash,
        |    mpesa = excluded.mpesa,
        |    carried = excluded.carried,
        |    trackingSince = excluded.trackingSince
    """.trimMargin(), 6) {
      bindString(0, HistoryWindowEntity.businessId)
      bindString(1, HistoryWindowEntity.cutoff)
      bindDouble(2, HistoryWindowEntity.cash)
      bindDouble(3, HistoryWindowEntity.mpesa)
      bindDouble(4, HistoryWindowEntity.carried)
      bindString(5, HistoryWindowEntity.trackingSince)
    }
    notifyQueries(533329609) { emit ->
      emit("HistoryWindowEntity")
    }
    return result
  }

  public fun <T : Any> getHistoryWindow(businessId: String, mapper: (
    businessId: String,
    cutoff: String?,
    cash: Double,
    mpesa: Double,
    carried: Double,
    trackingSince: String?,
  ) -> T): Query<T> = GetHistoryWindowQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getDouble(2)!!,
      cursor.getDouble(3)!!,
      cursor.getDouble(4)!!,
      cursor.getString(5)
    )
  }

  public fun getHistoryWindow(businessId: String): Query<HistoryWindowEntity> = getHistoryWindow(businessId) { businessId, cutoff, cash, mpesa, carried, trackingSince ->
    HistoryWindowEntity(
      businessId, cutoff, cash, mpesa, carried, trackingSince
    )
  }

  public fun insertCategory(FacetFlowCategoryEntity: FacetFlowCategoryEntity): QueryResult<Long> {
    val result = driver.execute(815388092, """
        |INSERT INTO FacetFlowCategoryEntity (id, flowId, businessId, categoryName, parentCategoryId, level, orderIndex, createdAt, updatedAt, is_synced, sync_error, pending_delete, facetType, isFlowRoot, countsInProfit, defaultCoverage)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(id) DO UPDATE SET
        |    flowId = excluded.flowId,
        |    businessId = excluded.businessId,
        |    categoryName = excluded.categoryName,
        |    parentCategoryId = excluded.parentCategoryId,
        |    level = excluded.level,
        |    orderIndex = excluded.orderIndex,
        |    createdAt = excluded.createdAt,
        |    updatedAt = excluded.updatedAt,
        |    is_synced = excluded.is_synced,
        |    sync_error = excluded.sync_error,
        |    pending_delete = excluded.pending_delete,
        |    facetType = excluded.facetType,
        |    isFlowRoot = excluded.isFlowRoot,
        |    countsInProfit = excluded.countsInProfit,
        |    defaultCoverage = excluded.defaultCoverage
    """.trimMargin(), 16) {
      bindString(0, FacetFlowCategoryEntity.id)
      bindString(1, FacetFlowCategoryEntity.flowId)
      bindString(2, FacetFlowCategoryEntity.businessId)
      bindString(3, FacetFlowCategoryEntity.categoryName)
      bindString(4, FacetFlowCategoryEntity.parentCategoryId)
      bindLong(5, FacetFlowCategoryEntity.level)
      bindLong(6, FacetFlowCategoryEntity.orderIndex)
      bindLong(7, FacetFlowCategoryEntity.createdAt)
      bindLong(8, FacetFlowCategoryEntity.updatedAt)
      bindLong(9, FacetFlowCategoryEntity.is_synced)
      bindString(10, FacetFlowCategoryEntity.sync_error)
      bindLong(11, FacetFlowCategoryEntity.pending_delete)
      bindString(12, FacetFlowCategoryEntity.facetType)
      bindLong(13, FacetFlowCategoryEntity.isFlowRoot)
      bindLong(14, FacetFlowCategoryEntity.countsInProfit)
      bindString(15, FacetFlowCategoryEntity.defaultCoverage)
    }
    notifyQueries(815388092) { emit ->
      emit("FacetFlowCategoryEntity")
    }
    return result
  }

  public fun <T : Any> getCategoryById(categoryId: String, mapper: (
    id: String,
    flowId: String,
    businessId: String,
    categoryName: String,
    parentCategoryId: String?,
    level: Long,
    orderIndex: Long,
    createdAt: Long,
    updatedAt: Long,
    is_synced: Long,
    sync_error: String?,
    pending_delete: Long,
    facetType: String,
    isFlowRoot: Long,
    countsInProfit: Long,
    defaultCoverage: String?,
  ) -> T): Query<T> = GetCategoryByIdQuery(categoryId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getString(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getString(15)
    )
  }

  public fun getCategoryById(categoryId: String): Query<FacetFlowCategoryEntity> = getCategoryById(categoryId) { id, flowId, businessId, categoryName, parentCategoryId, level, orderIndex, createdAt, updatedAt, is_synced, sync_error, pending_delete, facetType, isFlowRoot, countsInProfit, defaultCoverage ->
    FacetFlowCategoryEntity(
      id, flowId, businessId, categoryName, parentCategoryId, level, orderIndex, createdAt, updatedAt, is_synced, sync_error, pending_delete, facetType, isFlowRoot, countsInProfit, defaultCoverage
    )
  }

  public fun <T : Any> getCategoriesByBusinessId(businessId: String, mapper: (
    id: String,
    flowId: String,
    businessId: String,
    categoryName: String,
    parentCategoryId: String?,
    level: Long,
    orderIndex: Long,
    createdAt: Long,
    updatedAt: Long,
    is_synced: Long,
    sync_error: String?,
    pending_delete: Long,
    facetType: String,
    isFlowRoot: Long,
    countsInProfit: Long,
    defaultCoverage: String?,
  ) -> T): Query<T> = GetCategoriesByBusinessIdQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getString(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getString(15)
    )
  }

  public fun getCategoriesByBusinessId(businessId: String): Query<FacetFlowCategoryEntity> = getCategoriesByBusinessId(businessId) { id, flowId, businessId, categoryName, parentCategoryId, level, orderIndex, createdAt, updatedAt, is_synced, sync_error, pending_delete, facetType, isFlowRoot, countsInProfit, defaultCoverage ->
    FacetFlowCategoryEntity(
      id, flowId, businessId, categoryName, parentCategoryId, level, orderIndex, createdAt, updatedAt, is_synced, sync_error, pending_delete, facetType, isFlowRoot, countsInProfit, defaultCoverage
    )
  }

  public fun <T : Any> getCategoriesByFlowId(flowId: String, mapper: (
    id: String,
    flowId: String,
    businessId: String,
    categoryName: String,
    parentCategoryId: String?,
    level: Long,
    orderIndex: Long,
    createdAt: Long,
    updatedAt: Long,
    is_synced: Long,
    sync_error: String?,
    pending_delete: Long,
    facetType: String,
    isFlowRoot: Long,
    countsInProfit: Long,
    defaultCoverage: String?,
  ) -> T): Query<T> = GetCategoriesByFlowIdQuery(flowId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getString(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getString(15)
    )
  }

  public fun getCategoriesByFlowId(flowId: String): Query<FacetFlowCategoryEntity> = getCategoriesByFlowId(flowId) { id, flowId, businessId, categoryName, parentCategoryId, level, orderIndex, createdAt, updatedAt, is_synced, sync_error, pending_delete, facetType, isFlowRoot, countsInProfit, defaultCoverage ->
    FacetFlowCategoryEntity(
      id, flowId, businessId, categoryName, parentCategoryId, level, orderIndex, createdAt, updatedAt, is_synced, sync_error, pending_delete, facetType, isFlowRoot, countsInProfit, defaultCoverage
    )
  }

  public fun <T : Any> getRootCategories(mapper: (
    id: String,
    flowId: String,
    businessId: String,
    categoryName: String,
    parentCategoryId: String?,
    level: Long,
    orderIndex: Long,
    createdAt: Long,
    updatedAt: Long,
    is_synced: Long,
    sync_error: String?,
    pending_delete: Long,
    facetType: String,
    isFlowRoot: Long,
    countsInProfit: Long,
    defaultCoverage: String?,
  ) -> T): Query<T> = Query(945801787, arrayOf("FacetFlowCategoryEntity"), driver, "OraDatabase.sq", "getRootCategories", """
        |SELECT FacetFlowCategoryEntity.id, FacetFlowCategoryEntity.flowId, FacetFlowCategoryEntity.businessId, FacetFlowCategoryEntity.categoryName, FacetFlowCategoryEntity.parentCategoryId, FacetFlowCategoryEntity.level, FacetFlowCategoryEntity.orderIndex, FacetFlowCategoryEntity.createdAt, FacetFlowCategoryEntity.updatedAt, FacetFlowCategoryEntity.is_synced, FacetFlowCategoryEntity.sync_error, FacetFlowCategoryEntity.pending_delete, FacetFlowCategoryEntity.facetType, FacetFlowCategoryEntity.isFlowRoot, FacetFlowCategoryEntity.countsInProfit, FacetFlowCategoryEntity.defaultCoverage
        |FROM FacetFlowCategoryEntity
        |WHERE parentCategoryId IS NULL AND isFlowRoot = 0 AND pending_delete = 0
        |ORDER BY orderIndex
    """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getString(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getString(15)
    )
  }

  public fun getRootCategories(): Query<FacetFlowCategoryEntity> = getRootCategories() { id, flowId, businessId, categoryName, parentCategoryId, level, orderIndex, createdAt, updatedAt, is_synced, sync_error, pending_delete, facetType, isFlowRoot, countsInProfit, defaultCoverage ->
    FacetFlowCategoryEntity(
      id, flowId, businessId, categoryName, parentCategoryId, level, orderIndex, createdAt, updatedAt, is_synced, sync_error, pending_delete, facetType, isFlowRoot, countsInProfit, defaultCoverage
    )
  }

  public fun <T : Any> getChildCategories(parentCategoryId: String?, mapper: (
    id: String,
    flowId: String,
    businessId: String,
    categoryName: String,
    parentCategoryId: String?,
    level: Long,
    orderIndex: Long,
    createdAt: Long,
    updatedAt: Long,
    is_synced: Long,
    sync_error: String?,
    pending_delete: Long,
    facetType: String,
    isFlowRoot: Long,
    countsInProfit: Long,
    defaultCoverage: String?,
  ) -> T): Query<T> = GetChildCategoriesQuery(parentCategoryId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getString(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getString(15)
    )
  }

  public fun getChildCategories(parentCategoryId: String?): Query<FacetFlowCategoryEntity> = getChildCategories(parentCategoryId) { id, flowId, businessId, categoryName, parentCategoryId, level, orderIndex, createdAt, updatedAt, is_synced, sync_error, pending_delete, facetType, isFlowRoot, countsInProfit, defaultCoverage ->
    FacetFlowCategoryEntity(
      id, flowId, businessId, categoryName, parentCategoryId, level, orderIndex, createdAt, updatedAt, is_synced, sync_error, pending_delete, facetType, isFlowRoot, countsInProfit, defaultCoverage
    )
  }

  public fun <T : Any> getFlowRootCategoriesByBusinessId(businessId: String, mapper: (
    id: String,
    flowId: String,
    businessId: String,
    categoryName: String,
    parentCategoryId: String?,
    level: Long,
    orderIndex: Long,
    createdAt: Long,
    updatedAt: Long,
    is_synced: Long,
    sync_error: String?,
    pending_delete: Long,
    facetType: String,
    isFlowRoot: Long,
    countsInProfit: Long,
    defaultCoverage: String?,
  ) -> T): Query<T> = GetFlowRootCategoriesByBusinessIdQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getString(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getString(15)
    )
  }

  public fun getFlowRootCategoriesByBusinessId(businessId: String): Query<FacetFlowCategoryEntity> = getFlowRootCategoriesByBusinessId(businessId) { id, flowId, businessId, categoryName, parentCategoryId, level, orderIndex, createdAt, updatedAt, is_synced, sync_error, pending_delete, facetType, isFlowRoot, countsInProfit, defaultCoverage ->
    FacetFlowCategoryEntity(
      id, flowId, businessId, categoryName, parentCategoryId, level, orderIndex, createdAt, updatedAt, is_synced, sync_error, pending_delete, facetType, isFlowRoot, countsInProfit, defaultCoverage
    )
  }

  public fun <T : Any> getFlowRootCategoryById(flowId: String, mapper: (
    id: String,
    flowId: String,
    businessId: String,
    categoryName: String,
    parentCategoryId: String?,
    level: Long,
    orderIndex: Long,
    createdAt: Long,
    updatedAt: Long,
    is_synced: Long,
    sync_error: String?,
    pending_delete: Long,
    facetType: String,
    isFlowRoot: Long,
    countsInProfit: Long,
    defaultCoverage: String?,
  ) -> T): Query<T> = GetFlowRootCategoryByIdQuery(flowId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getString(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getString(15)
    )
  }

  public fun getFlowRootCategoryById(flowId: String): Query<FacetFlowCategoryEntity> = getFlowRootCategoryById(flowId) { id, flowId, businessId, categoryName, parentCategoryId, level, orderIndex, createdAt, updatedAt, is_synced, sync_error, pending_delete, facetType, isFlowRoot, countsInProfit, defaultCoverage ->
    FacetFlowCategoryEntity(
      id, flowId, businessId, categoryName, parentCategoryId, level, orderIndex, createdAt, updatedAt, is_synced, sync_error, pending_delete, facetType, isFlowRoot, countsInProfit, defaultCoverage
    )
  }

  public fun <T : Any> getUnsyncedCategories(businessId: String, mapper: (
    id: String,
    flowId: String,
    businessId: String,
    categoryName: String,
    parentCategoryId: String?,
    level: Long,
    orderIndex: Long,
    createdAt: Long,
    updatedAt: Long,
    is_synced: Long,
    sync_error: String?,
    pending_delete: Long,
    facetType: String,
    isFlowRoot: Long,
    countsInProfit: Long,
    defaultCoverage: String?,
  ) -> T): Query<T> = GetUnsyncedCategoriesQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getString(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getString(15)
    )
  }

  public fun getUnsyncedCategories(businessId: String): Query<FacetFlowCategoryEntity> = getUnsyncedCategories(businessId) { id, flowId, businessId, categoryName, parentCategoryId, level, orderIndex, createdAt, updatedAt, is_synced, sync_error, pending_delete, facetType, isFlowRoot, countsInProfit, defaultCoverage ->
    FacetFlowCategoryEntity(
      id, flowId, businessId, categoryName, parentCategoryId, level, orderIndex, createdAt, updatedAt, is_synced, sync_error, pending_delete, facetType, isFlowRoot, countsInProfit, defaultCoverage
    )
  }

  public fun <T : Any> getUnsyncedFlowRootCategories(businessId: String, mapper: (
    id: String,
    flowId: String,
    businessId: String,
    categoryName: String,
    parentCategoryId: String?,
    level: Long,
    orderIndex: Long,
    createdAt: Long,
    updatedAt: Long,
    is_synced: Long,
    sync_error: String?,
    pending_delete: Long,
    facetType: String,
    isFlowRoot: Long,
    countsInProfit: Long,
    defaultCoverage: String?,
  ) -> T): Query<T> = GetUnsyncedFlowRootCategoriesQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getString(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getString(15)
    )
  }

  public fun getUnsyncedFlowRootCategories(businessId: String): Query<FacetFlowCategoryEntity> = getUnsyncedFlowRootCategories(businessId) { id, flowId, businessId, categoryName, parentCategoryId, level, orderIndex, createdAt, updatedAt, is_synced, sync_error, pending_delete, facetType, isFlowRoot, countsInProfit, defaultCoverage ->
    FacetFlowCategoryEntity(
      id, flowId, businessId, categoryName, parentCategoryId, level, orderIndex, createdAt, updatedAt, is_synced, sync_error, pending_delete, facetType, isFlowRoot, countsInProfit, defaultCoverage
    )
  }

  public fun <T : Any> getPendingDeleteCategories(businessId: String, mapper: (
    id: String,
    flowId: String,
    businessId: String,
    categoryName: String,
    parentCategoryId: String?,
    level: Long,
    orderIndex: Long,
    createdAt: Long,
    updatedAt: Long,
    is_synced: Long,
    sync_error: String?,
    pending_delete: Long,
    facetType: String,
    isFlowRoot: Long,
    countsInProfit: Long,
    defaultCoverage: String?,
  ) -> T): Query<T> = GetPendingDeleteCategoriesQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getString(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getString(15)
    )
  }

  public fun getPendingDeleteCategories(businessId: String): Query<FacetFlowCategoryEntity> = getPendingDeleteCategories(businessId) { id, flowId, businessId, categoryName, parentCategoryId, level, orderIndex, createdAt, updatedAt, is_synced, sync_error, pending_delete, facetType, isFlowRoot, countsInProfit, defaultCoverage ->
    FacetFlowCategoryEntity(
      id, flowId, businessId, categoryName, parentCategoryId, level, orderIndex, createdAt, updatedAt, is_synced, sync_error, pending_delete, facetType, isFlowRoot, countsInProfit, defaultCoverage
    )
  }

  public fun <T : Any> getPendingDeleteFlowRootCategories(businessId: String, mapper: (
    id: String,
    flowId: String,
    businessId: String,
    categoryName: String,
    parentCategoryId: String?,
    level: Long,
    orderIndex: Long,
    createdAt: Long,
    updatedAt: Long,
    is_synced: Long,
    sync_error: String?,
    pending_delete: Long,
    facetType: String,
    isFlowRoot: Long,
    countsInProfit: Long,
    defaultCoverage: String?,
  ) -> T): Query<T> = GetPendingDeleteFlowRootCategoriesQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getString(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!,
      cursor.getString(15)
    )
  }

  public fun getPendingDeleteFlowRootCategories(businessId: String): Query<FacetFlowCategoryEntity> = getPendingDeleteFlowRootCategories(businessId) { id, flowId, businessId, categoryName, parentCategoryId, level, orderIndex, createdAt, updatedAt, is_synced, sync_error, pending_delete, facetType, isFlowRoot, countsInProfit, defaultCoverage ->
    FacetFlowCategoryEntity(
      id, flowId, businessId, categoryName, parentCategoryId, level, orderIndex, createdAt, updatedAt, is_synced, sync_error, pending_delete, facetType, isFlowRoot, countsInProfit, defaultCoverage
    )
  }

  public fun getSyncedCategoryIdsByBusinessId(businessId: String): Query<String> = GetSyncedCategoryIdsByBusinessIdQuery(businessId) { cursor ->
    cursor.getString(0)!!
  }

  public fun isCategoryPendingSync(id: String): Query<Long> = IsCategoryPendingSyncQuery(id) { cursor ->
    cursor.getLong(0)!!
  }

  public fun markCategorySynced(categoryId: String): QueryResult<Long> {
    val result = driver.execute(835130808, """
        |UPDATE FacetFlowCategoryEntity SET is_synced = 1, sync_error = NULL WHERE id = ?
    """.trimMargin(), 1) {
      bindString(0, categoryId)
    }
    notifyQueries(835130808) { emit ->
      emit("FacetFlowCategoryEntity")
    }
    return result
  }

  public fun markCategorySyncFailed(error: String?, categoryId: String): QueryResult<Long> {
    val result = driver.execute(711250375, """
        |UPDATE FacetFlowCategoryEntity SET sync_error = ? WHERE id = ?
    """.trimMargin(), 2) {
      bindString(0, error)
      bindString(1, categoryId)
    }
    notifyQueries(711250375) { emit ->
      emit("FacetFlowCategoryEntity")
    }
    return result
  }

  public fun softDeleteCategory(categoryId: String): QueryResult<Long> {
    val result = driver.execute(591328947, """
        |UPDATE FacetFlowCategoryEntity SET pending_delete = 1, is_synced = 0 WHERE id = ?
    """.trimMargin(), 1) {
      bindString(0, categoryId)
    }
    notifyQueries(591328947) { emit ->
      emit("FacetFlowCategoryEntity")
    }
    return result
  }

  public fun deleteCategory(categoryId: String): QueryResult<Long> {
    val result = driver.execute(679694012, """
        |DELETE FROM FacetFlowCategoryEntity WHERE id = ?
    """.trimMargin(), 1) {
      bindString(0, categoryId)
    }
    notifyQueries(679694012) { emit ->
      emit("FacetFlowCategoryEntity")
    }
    return result
  }

  public fun moveProductsToCategory(toCategoryId: String?, fromCategoryIds: Collection<String>): QueryResult<Long> {
    val fromCategoryIdsIndexes = createArguments(count = fromCategoryIds.size)
    val result = driver.execute(null, """
        |UPDATE ProductEntity SET categoryId = ?, is_synced = 0 WHERE categoryId IN $fromCategoryIdsIndexes
    """.trimMargin(), 1 + fromCategoryIds.size) {
      var parameterIndex = 0
      bindString(parameterIndex++, toCategoryId)
      fromCategoryIds.forEach { bindString(parameterIndex++, it) }
    }
    notifyQueries(1189246657) { emit ->
      emit("ProductEntity")
    }
    return result
  }

  public fun moveRawMaterialsToCategory(toCategoryId: String?, fromCategoryIds: Collection<String>): QueryResult<Long> {
    val fromCategoryIdsIndexes = createArguments(count = fromCategoryIds.size)
    val result = driver.execute(null, """
        |UPDATE RawMaterialEntity SET categoryId = ?, is_synced = 0 WHERE categoryId IN $fromCategoryIdsIndexes
    """.trimMargin(), 1 + fromCategoryIds.size) {
      var parameterIndex = 0
      bindString(parameterIndex++, toCategoryId)
      fromCategoryIds.forEach { bindString(parameterIndex++, it) }
    }
    notifyQueries(458520062) { emit ->
      emit("RawMaterialEntity")
    }
    return result
  }

  public fun moveExpensesToCategory(toCategoryId: String?, fromCategoryIds: Collection<String>): QueryResult<Long> {
    val fromCategoryIdsIndexes = createArguments(count = fromCategoryIds.size)
    val result = driver.execute(null, """
        |UPDATE ExpenseEntity SET categoryId = ?, is_synced = 0 WHERE categoryId IN $fromCategoryIdsIndexes
    """.trimMargin(), 1 + fromCategoryIds.size) {
      var parameterIndex = 0
      bindString(parameterIndex++, toCategoryId)
      fromCategoryIds.forEach { bindString(parameterIndex++, it) }
    }
    notifyQueries(1704007395) { emit ->
      emit("ExpenseEntity")
    }
    return result
  }

  public fun insertProduct(ProductEntity: ProductEntity): QueryResult<Long> {
    val result = driver.execute(1621836946, """
        |INSERT INTO ProductEntity (id, businessId, name, currentStock, buyingPrice, sellingPrice, resellerPrice, wholesalePrice, description, categoryId, lastUpdated, createdAt, image, pendingImagePath, isRawMaterial, isExpense, isService, servicePricingType, serviceMinimumPrice, icon, unit, reorderLevel, costingMethod, barcode, supplierId, expiresIn, expiryDate, locationId, packSize, currentLotNumber, hasVariants, isFavorite, is_synced, sync_error, is_active, unit_locked, stock_alerts_muted)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(id) DO UPDATE SET
        |    businessId = excluded.businessId,
        |    name = excluded.name,
        |    currentStock = excluded.currentStock,
        |    buyingPrice = excluded.buyingPrice,
        |    sellingPrice = excluded.sellingPrice,
        |    resellerPrice = excluded.resellerPrice,
        |    wholesalePrice = excluded.wholesalePrice,
        |    description = excluded.description,
        |    categoryId = excluded.categoryId,
        |    lastUpdated = excluded.lastUpdated,
        |    createdAt = excluded.createdAt,
        |    image = excluded.image,
        |    pendingImagePath = excluded.pendingImagePath,
        |    isRawMaterial = excluded.isRawMaterial,
        |    isExpense = excluded.isExpense,
        |    isService = excluded.isService,
        |    servicePricingType = excluded.servicePricingType,
        |    serviceMinimumPrice = excluded.serviceMinimumPrice,
        |    icon = excluded.icon,
        |    unit = excluded.unit,
        |    reorderLevel = excluded.reorderLevel,
        |    costingMethod = excluded.costingMethod,
        |    barcode = excluded.barcode,
        |    supplierId = excluded.supplierId,
        |    expiresIn = excluded.expiresIn,
        |    expiryDate = excluded.expiryDate,
        |    locationId = excluded.locationId,
        |    packSize = excluded.packSize,
        |    currentLotNumber = excluded.currentLotNumber,
        |    hasVariants = excluded.hasVariants,
        |    isFavorite = excluded.isFavorite,
        |    is_synced = excluded.is_synced,
        |    sync_error = excluded.sync_error,
        |    is_active = excluded.is_active,
        |    unit_locked = excluded.unit_locked,
        |    stock_alerts_muted = excluded.stock_alerts_muted
    """.trimMargin(), 37) {
      bindString(0, ProductEntity.id)
      bindString(1, ProductEntity.businessId)
      bindString(2, ProductEntity.name)
      bindDouble(3, ProductEntity.currentStock)
      bindDouble(4, ProductEntity.buyingPrice)
      bindDouble(5, ProductEntity.sellingPrice)
      bindDouble(6, ProductEntity.resellerPrice)
      bindDouble(7, ProductEntity.wholesalePrice)
      bindString(8, ProductEntity.description)
      bindString(9, ProductEntity.categoryId)
      bindString(10, ProductEntity.lastUpdated)
      bindString(11, ProductEntity.createdAt)
      bindString(12, ProductEntity.image)
      bindString(13, ProductEntity.pendingImagePath)
      bindLong(14, ProductEntity.isRawMaterial)
      bindLong(15, ProductEntity.isExpense)
      bindLong(16, ProductEntity.isService)
      bindString(17, ProductEntity.servicePricingType)
      bindDouble(18, ProductEntity.serviceMinimumPrice)
      bindString(19, ProductEntity.icon)
      bindString(20, ProductEntity.unit)
      bindString(21, ProductEntity.reorderLevel)
      bindString(22, ProductEntity.costingMethod)
      bindString(23, ProductEntity.barcode)
      bindString(24, ProductEntity.supplierId)
      bindString(25, ProductEntity.expiresIn)
      bindString(26, ProductEntity.expiryDate)
      bindString(27, ProductEntity.locationId)
      bindLong(28, ProductEntity.packSize)
      bindString(29, ProductEntity.currentLotNumber)
      bindLong(30, ProductEntity.hasVariants)
      bindLong(31, ProductEntity.isFavorite)
      bindLong(32, ProductEntity.is_synced)
      bindString(33, ProductEntity.sync_error)
      bindLong(34, ProductEntity.is_active)
      bindLong(35, ProductEntity.unit_locked)
      bindLong(36, ProductEntity.stock_alerts_muted)
    }
    notifyQueries(1621836946) { emit ->
      emit("ProductEntity")
    }
    return result
  }

  public fun updateProduct(ProductEntity: ProductEntity): QueryResult<Long> {
    val result = driver.execute(1712479324, """
        |INSERT INTO ProductEntity (id, businessId, name, currentStock, buyingPrice, sellingPrice, resellerPrice, wholesalePrice, description, categoryId, lastUpdated, createdAt, image, pendingImagePath, isRawMaterial, isExpense, isService, servicePricingType, serviceMinimumPrice, icon, unit, reorderLevel, costingMethod, barcode, supplierId, expiresIn, expiryDate, locationId, packSize, currentLotNumber, hasVariants, isFavorite, is_synced, sync_error, is_active, unit_locked, stock_alerts_muted)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(id) DO UPDATE SET
        |    businessId = excluded.businessId,
        |    name = excluded.name,
        |    currentStock = excluded.currentStock,
        |    buyingPrice = excluded.buyingPrice,
        |    sellingPrice = excluded.sellingPrice,
        |    resellerPrice = excluded.resellerPrice,
        |    wholesalePrice = excluded.wholesalePrice,
        |    description = excluded.description,
        |    categoryId = excluded.categoryId,
        |    lastUpdated = excluded.lastUpdated,
        |    createdAt = excluded.createdAt,
        |    image = excluded.image,
        |    pendingImagePath = excluded.pendingImagePath,
        |    isRawMaterial = excluded.isRawMaterial,
        |    isExpense = excluded.isExpense,
        |    isService = excluded.isService,
        |    servicePricingType = excluded.servicePricingType,
        |    serviceMinimumPrice = excluded.serviceMinimumPrice,
        |    icon = excluded.icon,
        |    unit = excluded.unit,
        |    reorderLevel = excluded.reorderLevel,
        |    costingMethod = excluded.costingMethod,
        |    barcode = excluded.barcode,
        |    supplierId = excluded.supplierId,
        |    expiresIn = excluded.expiresIn,
        |    expiryDate = excluded.expiryDate,
        |    locationId = excluded.locationId,
        |    packSize = excluded.packSize,
        |    currentLotNumber = excluded.currentLotNumber,
        |    hasVariants = excluded.hasVariants,
        |    isFavorite = excluded.isFavorite,
        |    is_synced = excluded.is_synced,
        |    sync_error = excluded.sync_error,
        |    is_active = excluded.is_active,
        |    unit_locked = excluded.unit_locked,
        |    stock_alerts_muted = excluded.stock_alerts_muted
    """.trimMargin(), 37) {
      bindString(0, ProductEntity.id)
      bindString(1, ProductEntity.businessId)
      bindString(2, ProductEntity.name)
      bindDouble(3, ProductEntity.currentStock)
      bindDouble(4, ProductEntity.buyingPrice)
      bindDouble(5, ProductEntity.sellingPrice)
      bindDouble(6, ProductEntity.resellerPrice)
      bindDouble(7, ProductEntity.wholesalePrice)
      bindString(8, ProductEntity.description)
      bindString(9, ProductEntity.categoryId)
      bindString(10, ProductEntity.lastUpdated)
      bindString(11, ProductEntity.createdAt)
      bindString(12, ProductEntity.image)
      bindString(13, ProductEntity.pendingImagePath)
      bindLong(14, ProductEntity.isRawMaterial)
      bindLong(15, ProductEntity.isExpense)
      bindLong(16, ProductEntity.isService)
      bindString(17, ProductEntity.servicePricingType)
      bindDouble(18, ProductEntity.serviceMinimumPrice)
      bindString(19, ProductEntity.icon)
      bindString(20, ProductEntity.unit)
      bindString(21, ProductEntity.reorderLevel)
      bindString(22, ProductEntity.costingMethod)
      bindString(23, ProductEntity.barcode)
      bindString(24, ProductEntity.supplierId)
      bindString(25, ProductEntity.expiresIn)
      bindString(26, ProductEntity.expiryDate)
      bindString(27, ProductEntity.locationId)
      bindLong(28, ProductEntity.packSize)
      bindString(29, ProductEntity.currentLotNumber)
      bindLong(30, ProductEntity.hasVariants)
      bindLong(31, ProductEntity.isFavorite)
      bindLong(32, ProductEntity.is_synced)
      bindString(33, ProductEntity.sync_error)
      bindLong(34, ProductEntity.is_active)
      bindLong(35, ProductEntity.unit_locked)
      bindLong(36, ProductEntity.stock_alerts_muted)
    }
    notifyQueries(1712479324) { emit ->
      emit("ProductEntity")
    }
    return result
  }

  public fun <T : Any> getProductById(productId: String, mapper: (
    id: String,
    businessId: String,
    name: String,
    currentStock: Double,
    buyingPrice: Double,
    sellingPrice: Double,
    resellerPrice: Double?,
    wholesalePrice: Double?,
    description: String,
    categoryId: String?,
    lastUpdated: String?,
    createdAt: String?,
    image: String?,
    pendingImagePath: String?,
    isRawMaterial: Long,
    isExpense: Long,
    isService: Long,
    servicePricingType: String,
    serviceMinimumPrice: Double?,
    icon: String?,
    unit: String?,
    reorderLevel: String,
    costingMethod: String,
    barcode: String?,
    supplierId: String?,
    expiresIn: String?,
    expiryDate: String?,
    locationId: String?,
    packSize: Long?,
    currentLotNumber: String?,
    hasVariants: Long,
    isFavorite: Long,
    is_synced: Long,
    sync_error: String?,
    is_active: Long,
    unit_locked: Long,
    stock_alerts_muted: Long,
  ) -> T): Query<T> = GetProductByIdQuery(productId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getDouble(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6),
      cursor.getDouble(7),
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getString(17)!!,
      cursor.getDouble(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21)!!,
      cursor.getString(22)!!,
      cursor.getString(23),
      cursor.getString(24),
      cursor.getString(25),
      cursor.getString(26),
      cursor.getString(27),
      cursor.getLong(28),
      cursor.getString(29),
      cursor.getLong(30)!!,
      cursor.getLong(31)!!,
      cursor.getLong(32)!!,
      cursor.getString(33),
      cursor.getLong(34)!!,
      cursor.getLong(35)!!,
      cursor.getLong(36)!!
    )
  }

  public fun getProductById(productId: String): Query<ProductEntity> = getProductById(productId) { id, businessId, name, currentStock, buyingPrice, sellingPrice, resellerPrice, wholesalePrice, description, categoryId, lastUpdated, createdAt, image, pendingImagePath, isRawMaterial, isExpense, isService, servicePricingType, serviceMinimumPrice, icon, unit, reorderLevel, costingMethod, barcode, supplierId, expiresIn, expiryDate, locationId, packSize, currentLotNumber, hasVariants, isFavorite, is_synced, sync_error, is_active, unit_locked, stock_alerts_muted ->
    ProductEntity(
      id, businessId, name, currentStock, buyingPrice, sellingPrice, resellerPrice, wholesalePrice, description, categoryId, lastUpdated, createdAt, image, pendingImagePath, isRawMaterial, isExpense, isService, servicePricingType, serviceMinimumPrice, icon, unit, reorderLevel, costingMethod, barcode, supplierId, expiresIn, expiryDate, locationId, packSize, currentLotNumber, hasVariants, isFavorite, is_synced, sync_error, is_active, unit_locked, stock_alerts_muted
    )
  }

  public fun <T : Any> getAllProducts(mapper: (
    id: String,
    businessId: String,
    name: String,
    currentStock: Double,
    buyingPrice: Double,
    sellingPrice: Double,
    resellerPrice: Double?,
    wholesalePrice: Double?,
    description: String,
    categoryId: String?,
    lastUpdated: String?,
    createdAt: String?,
    image: String?,
    pendingImagePath: String?,
    isRawMaterial: Long,
    isExpense: Long,
    isService: Long,
    servicePricingType: String,
    serviceMinimumPrice: Double?,
    icon: String?,
    unit: String?,
    reorderLevel: String,
    costingMethod: String,
    barcode: String?,
    supplierId: String?,
    expiresIn: String?,
    expiryDate: String?,
    locationId: String?,
    packSize: Long?,
    currentLotNumber: String?,
    hasVariants: Long,
    isFavorite: Long,
    is_synced: Long,
    sync_error: String?,
    is_active: Long,
    unit_locked: Long,
    stock_alerts_muted: Long,
  ) -> T): Query<T> = Query(1168062700, arrayOf("ProductEntity"), driver, "OraDatabase.sq", "getAllProducts", """
        |SELECT ProductEntity.id, ProductEntity.businessId, ProductEntity.name, ProductEntity.currentStock, ProductEntity.buyingPrice, ProductEntity.sellingPrice, ProductEntity.resellerPrice, ProductEntity.wholesalePrice, ProductEntity.description, ProductEntity.categoryId, ProductEntity.lastUpdated, ProductEntity.createdAt, ProductEntity.image, ProductEntity.pendingImagePath, ProductEntity.isRawMaterial, ProductEntity.isExpense, ProductEntity.isService, ProductEntity.servicePricingType, ProductEntity.serviceMinimumPrice, ProductEntity.icon, ProductEntity.unit, ProductEntity.reorderLevel, ProductEntity.costingMethod, ProductEntity.barcode, ProductEntity.supplierId, ProductEntity.expiresIn, ProductEntity.expiryDate, ProductEntity.locationId, ProductEntity.packSize, ProductEntity.currentLotNumber, ProductEntity.hasVariants, ProductEntity.isFavorite, ProductEntity.is_synced, ProductEntity.sync_error, ProductEntity.is_active, ProductEntity.unit_locked, ProductEntity.stock_alerts_muted
        |FROM ProductEntity WHERE is_active = 1 ORDER BY name
    """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getDouble(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6),
      cursor.getDouble(7),
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getString(17)!!,
      cursor.getDouble(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21)!!,
      cursor.getString(22)!!,
      cursor.getString(23),
      cursor.getString(24),
      cursor.getString(25),
      cursor.getString(26),
      cursor.getString(27),
      cursor.getLong(28),
      cursor.getString(29),
      cursor.getLong(30)!!,
      cursor.getLong(31)!!,
      cursor.getLong(32)!!,
      cursor.getString(33),
      cursor.getLong(34)!!,
      cursor.getLong(35)!!,
      cursor.getLong(36)!!
    )
  }

  public fun getAllProducts(): Query<ProductEntity> = getAllProducts() { id, businessId, name, currentStock, buyingPrice, sellingPrice, resellerPrice, wholesalePrice, description, categoryId, lastUpdated, createdAt, image, pendingImagePath, isRawMaterial, isExpense, isService, servicePricingType, serviceMinimumPrice, icon, unit, reorderLevel, costingMethod, barcode, supplierId, expiresIn, expiryDate, locationId, packSize, currentLotNumber, hasVariants, isFavorite, is_synced, sync_error, is_active, unit_locked, stock_alerts_muted ->
    ProductEntity(
      id, businessId, name, currentStock, buyingPrice, sellingPrice, resellerPrice, wholesalePrice, description, categoryId, lastUpdated, createdAt, image, pendingImagePath, isRawMaterial, isExpense, isService, servicePricingType, serviceMinimumPrice, icon, unit, reorderLevel, costingMethod, barcode, supplierId, expiresIn, expiryDate, locationId, packSize, currentLotNumber, hasVariants, isFavorite, is_synced, sync_error, is_active, unit_locked, stock_alerts_muted
    )
  }

  public fun <T : Any> getProductsByBusinessId(businessId: String, mapper: (
    id: String,
    businessId: String,
    name: String,
    currentStock: Double,
    buyingPrice: Double,
    sellingPrice: Double,
    resellerPrice: Double?,
    wholesalePrice: Double?,
    description: String,
    categoryId: String?,
    lastUpdated: String?,
    createdAt: String?,
    image: String?,
    pendingImagePath: String?,
    isRawMaterial: Long,
    isExpense: Long,
    isService: Long,
    servicePricingType: String,
    serviceMinimumPrice: Double?,
    icon: String?,
    unit: String?,
    reorderLevel: String,
    costingMethod: String,
    barcode: String?,
    supplierId: String?,
    expiresIn: String?,
    expiryDate: String?,
    locationId: String?,
    packSize: Long?,
    currentLotNumber: String?,
    hasVariants: Long,
    isFavorite: Long,
    is_synced: Long,
    sync_error: String?,
    is_active: Long,
    unit_locked: Long,
    stock_alerts_muted: Long,
  ) -> T): Query<T> = GetProductsByBusinessIdQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getDouble(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6),
      cursor.getDouble(7),
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getString(17)!!,
      cursor.getDouble(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21)!!,
      cursor.getString(22)!!,
      cursor.getString(23),
      cursor.getString(24),
      cursor.getString(25),
      cursor.getString(26),
      cursor.getString(27),
      cursor.getLong(28),
      cursor.getString(29),
      cursor.getLong(30)!!,
      cursor.getLong(31)!!,
      cursor.getLong(32)!!,
      cursor.getString(33),
      cursor.getLong(34)!!,
      cursor.getLong(35)!!,
      cursor.getLong(36)!!
    )
  }

  public fun getProductsByBusinessId(businessId: String): Query<ProductEntity> = getProductsByBusinessId(businessId) { id, businessId, name, currentStock, buyingPrice, sellingPrice, resellerPrice, wholesalePrice, description, categoryId, lastUpdated, createdAt, image, pendingImagePath, isRawMaterial, isExpense, isService, servicePricingType, serviceMinimumPrice, icon, unit, reorderLevel, costingMethod, barcode, supplierId, expiresIn, expiryDate, locationId, packSize, currentLotNumber, hasVariants, isFavorite, is_synced, sync_error, is_active, unit_locked, stock_alerts_muted ->
    ProductEntity(
      id, businessId, name, currentStock, buyingPrice, sellingPrice, resellerPrice, wholesalePrice, description, categoryId, lastUpdated, createdAt, image, pendingImagePath, isRawMaterial, isExpense, isService, servicePricingType, serviceMinimumPrice, icon, unit, reorderLevel, costingMethod, barcode, supplierId, expiresIn, expiryDate, locationId, packSize, currentLotNumber, hasVariants, isFavorite, is_synced, sync_error, is_active, unit_locked, stock_alerts_muted
    )
  }

  public fun <T : Any> getProductsByCategoryId(categoryId: String?, mapper: (
    id: String,
    businessId: String,
    name: String,
    currentStock: Double,
    buyingPrice: Double,
    sellingPrice: Double,
    resellerPrice: Double?,
    wholesalePrice: Double?,
    description: String,
    categoryId: String?,
    lastUpdated: String?,
    createdAt: String?,
    image: String?,
    pendingImagePath: String?,
    isRawMaterial: Long,
    isExpense: Long,
    isService: Long,
    servicePricingType: String,
    serviceMinimumPrice: Double?,
    icon: String?,
    unit: String?,
    reorderLevel: String,
    costingMethod: String,
    barcode: String?,
    supplierId: String?,
    expiresIn: String?,
    expiryDate: String?,
    locationId: String?,
    packSize: Long?,
    currentLotNumber: String?,
    hasVariants: Long,
    isFavorite: Long,
    is_synced: Long,
    sync_error: String?,
    is_active: Long,
    unit_locked: Long,
    stock_alerts_muted: Long,
  ) -> T): Query<T> = GetProductsByCategoryIdQuery(categoryId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getDouble(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6),
      cursor.getDouble(7),
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getString(17)!!,
      cursor.getDouble(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21)!!,
      cursor.getString(22)!!,
      cursor.getString(23),
      cursor.getString(24),
      cursor.getString(25),
      cursor.getString(26),
      cursor.getString(27),
      cursor.getLong(28),
      cursor.getString(29),
      cursor.getLong(30)!!,
      cursor.getLong(31)!!,
      cursor.getLong(32)!!,
      cursor.getString(33),
      cursor.getLong(34)!!,
      cursor.getLong(35)!!,
      cursor.getLong(36)!!
    )
  }

  public fun getProductsByCategoryId(categoryId: String?): Query<ProductEntity> = getProductsByCategoryId(categoryId) { id, businessId, name, currentStock, buyingPrice, sellingPrice, resellerPrice, wholesalePrice, description, categoryId, lastUpdated, createdAt, image, pendingImagePath, isRawMaterial, isExpense, isService, servicePricingType, serviceMinimumPrice, icon, unit, reorderLevel, costingMethod, barcode, supplierId, expiresIn, expiryDate, locationId, packSize, currentLotNumber, hasVariants, isFavorite, is_synced, sync_error, is_active, unit_locked, stock_alerts_muted ->
    ProductEntity(
      id, businessId, name, currentStock, buyingPrice, sellingPrice, resellerPrice, wholesalePrice, description, categoryId, lastUpdated, createdAt, image, pendingImagePath, isRawMaterial, isExpense, isService, servicePricingType, serviceMinimumPrice, icon, unit, reorderLevel, costingMethod, barcode, supplierId, expiresIn, expiryDate, locationId, packSize, currentLotNumber, hasVariants, isFavorite, is_synced, sync_error, is_active, unit_locked, stock_alerts_muted
    )
  }

  public fun <T : Any> getUnsyncedProducts(businessId: String, mapper: (
    id: String,
    businessId: String,
    name: String,
    currentStock: Double,
    buyingPrice: Double,
    sellingPrice: Double,
    resellerPrice: Double?,
    wholesalePrice: Double?,
    description: String,
    categoryId: String?,
    lastUpdated: String?,
    createdAt: String?,
    image: String?,
    pendingImagePath: String?,
    isRawMaterial: Long,
    isExpense: Long,
    isService: Long,
    servicePricingType: String,
    serviceMinimumPrice: Double?,
    icon: String?,
    unit: String?,
    reorderLevel: String,
    costingMethod: String,
    barcode: String?,
    supplierId: String?,
    expiresIn: String?,
    expiryDate: String?,
    locationId: String?,
    packSize: Long?,
    currentLotNumber: String?,
    hasVariants: Long,
    isFavorite: Long,
    is_synced: Long,
    sync_error: String?,
    is_active: Long,
    unit_locked: Long,
    stock_alerts_muted: Long,
  ) -> T): Query<T> = GetUnsyncedProductsQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getDouble(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6),
      cursor.getDouble(7),
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getString(17)!!,
      cursor.getDouble(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21)!!,
      cursor.getString(22)!!,
      cursor.getString(23),
      cursor.getString(24),
      cursor.getString(25),
      cursor.getString(26),
      cursor.getString(27),
      cursor.getLong(28),
      cursor.getString(29),
      cursor.getLong(30)!!,
      cursor.getLong(31)!!,
      cursor.getLong(32)!!,
      cursor.getString(33),
      cursor.getLong(34)!!,
      cursor.getLong(35)!!,
      cursor.getLong(36)!!
    )
  }

  public fun getUnsyncedProducts(businessId: String): Query<ProductEntity> = getUnsyncedProducts(businessId) { id, businessId, name, currentStock, buyingPrice, sellingPrice, resellerPrice, wholesalePrice, description, categoryId, lastUpdated, createdAt, image, pendingImagePath, isRawMaterial, isExpense, isService, servicePricingType, serviceMinimumPrice, icon, unit, reorderLevel, costingMethod, barcode, supplierId, expiresIn, expiryDate, locationId, packSize, currentLotNumber, hasVariants, isFavorite, is_synced, sync_error, is_active, unit_locked, stock_alerts_muted ->
    ProductEntity(
      id, businessId, name, currentStock, buyingPrice, sellingPrice, resellerPrice, wholesalePrice, description, categoryId, lastUpdated, createdAt, image, pendingImagePath, isRawMaterial, isExpense, isService, servicePricingType, serviceMinimumPrice, icon, unit, reorderLevel, costingMethod, barcode, supplierId, expiresIn, expiryDate, locationId, packSize, currentLotNumber, hasVariants, isFavorite, is_synced, sync_error, is_active, unit_locked, stock_alerts_muted
    )
  }

  public fun <T : Any> getLowStockProducts(businessId: String, mapper: (
    id: String,
    businessId: String,
    name: String,
    currentStock: Double,
    buyingPrice: Double,
    sellingPrice: Double,
    resellerPrice: Double?,
    wholesalePrice: Double?,
    description: String,
    categoryId: String?,
    lastUpdated: String?,
    createdAt: String?,
    image: String?,
    pendingImagePath: String?,
    isRawMaterial: Long,
    isExpense: Long,
    isService: Long,
    servicePricingType: String,
    serviceMinimumPrice: Double?,
    icon: String?,
    unit: String?,
    reorderLevel: String,
    costingMethod: String,
    barcode: String?,
    supplierId: String?,
    expiresIn: String?,
    expiryDate: String?,
    locationId: String?,
    packSize: Long?,
    currentLotNumber: String?,
    hasVariants: Long,
    isFavorite: Long,
    is_synced: Long,
    sync_error: String?,
    is_active: Long,
    unit_locked: Long,
    stock_alerts_muted: Long,
  ) -> T): Query<T> = GetLowStockProductsQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getDouble(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6),
      cursor.getDouble(7),
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14)!!,
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getString(17)!!,
      cursor.getDouble(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21)!!,
      cursor.getString(22)!!,
      cursor.getString(23),
      cursor.getString(24),
      cursor.getString(25),
      cursor.getString(26),
      cursor.getString(27),
      cursor.getLong(28),
      cursor.getString(29),
      cursor.getLong(30)!!,
      cursor.getLong(31)!!,
      cursor.getLong(32)!!,
      cursor.getString(33),
      cursor.getLong(34)!!,
      cursor.getLong(35)!!,
      cursor.getLong(36)!!
    )
  }

  public fun getLowStockProducts(businessId: String): Query<ProductEntity> = getLowStockProducts(businessId) { id, businessId, name, currentStock, buyingPrice, sellingPrice, resellerPrice, wholesalePrice, description, categoryId, lastUpdated, createdAt, image, pendingImagePath, isRawMaterial, isExpense, isService, servicePricingType, serviceMinimumPrice, icon, unit, reorderLevel, costingMethod, barcode, supplierId, expiresIn, expiryDate, locationId, packSize, currentLotNumber, hasVariants, isFavorite, is_synced, sync_error, is_active, unit_locked, stock_alerts_muted ->
    ProductEntity(
      id, businessId, name, currentStock, buyingPrice, sellingPrice, resellerPrice, wholesalePrice, description, categoryId, lastUpdated, createdAt, image, pendingImagePath, isRawMaterial, isExpense, isService, servicePricingType, serviceMinimumPrice, icon, unit, reorderLevel, costingMethod, barcode, supplierId, expiresIn, expiryDate, locationId, packSize, currentLotNumber, hasVariants, isFavorite, is_synced, sync_error, is_active, unit_locked, stock_alerts_muted
    )
  }

  public fun softDeleteProduct(deletedAt: String, productId: String): QueryResult<Long> {
    val result = driver.execute(1316476447, """
        |UPDATE ProductEntity SET is_active = 0, lastUpdated = ?, is_synced = 0 WHERE id = ?
    """.trimMargin(), 2) {
      bindString(0, deletedAt)
      bindString(1, productId)
    }
    notifyQueries(1316476447) { emit ->
      emit("ProductEntity")
    }
    return result
  }

  public fun deleteProduct(productId: String): QueryResult<Long> {
    val result = driver.execute(672200912, """
        |DELETE FROM ProductEntity WHERE id = ?
    """.trimMargin(), 1) {
      bindString(0, productId)
    }
    notifyQueries(672200912) { emit ->
      emit("ProductEntity")
    }
    return result
  }

  public fun updateProductStock(quantity: Double, lastUpdated: String?, productId: String): QueryResult<Long> {
    val result = driver.execute(1632225472, """
        |UPDATE ProductEntity SET currentStock = ?, lastUpdated = ? WHERE id = ?
    """.trimMargin(), 3) {
      bindDouble(0, quantity)
      bindString(1, lastUpdated)
      bindString(2, productId)
    }
    notifyQueries(1632225472) { emit ->
      emit("ProductEntity")
    }
    return result
  }

  public fun updateProductStockUnsynced(currentStock: Double, lastUpdated: String?, id: String): QueryResult<Long> {
    val result = driver.execute(563283032, """
        |UPDATE ProductEntity SET currentStock = ?, lastUpdated = ?, is_synced = 0 WHERE id = ?
    """.trimMargin(), 3) {
      bindDouble(0, currentStock)
      bindString(1, lastUpdated)
      bindString(2, id)
    }
    notifyQueries(563283032) { emit ->
      emit("ProductEntity")
    }
    return result
  }

  public fun updateProductFavorite(isFavorite: Long, id: String): QueryResult<Long> {
    val result = driver.execute(516233258, """
        |UPDATE ProductEntity SET isFavorite = ?, is_synced = 0 WHERE id = ?
    """.trimMargin(), 2) {
      bindLong(0, isFavorite)
      bindString(1, id)
    }
    notifyQueries(516233258) { emit ->
      emit("ProductEntity")
    }
    return result
  }

  public fun updateProductStockAlertsMuted(stock_alerts_muted: Long, id: String): QueryResult<Long> {
    val result = driver.execute(1345293971, """
        |UPDATE ProductEntity SET stock_alerts_muted = ?, is_synced = 0 WHERE id = ?
    """.trimMargin(), 2) {
      bindLong(0, stock_alerts_muted)
      bindString(1, id)
    }
    notifyQueries(1345293971) { emit ->
      emit("ProductEntity")
    }
    return result
  }

  public fun markProductSynced(productId: String): QueryResult<Long> {
    val result = driver.execute(1240189527, """
        |UPDATE ProductEntity SET is_synced = 1, sync_error = NULL WHERE id = ?
    """.trimMargin(), 1) {
      bindString(0, productId)
    }
    notifyQueries(1240189527) { emit ->
      emit("ProductEntity")
    }
    return result
  }

  public fun markProductSyncFailed(error: String?, productId: String): QueryResult<Long> {
    val result = driver.execute(687530788, """
        |UPDATE ProductEntity SET sync_error = ? WHERE id = ?
    """.trimMargin(), 2) {
      bindString(0, error)
      bindString(1, productId)
    }
    notifyQueries(687530788) { emit ->
      emit("ProductEntity")
    }
    return result
  }

  public fun insertProductUpdate(ProductUpdateEntity: ProductUpdateEntity): QueryResult<Long> {
    val result = driver.execute(820587691, """
        |INSERT INTO ProductUpdateEntity (id, businessId, productId, userId, name, quantityChange, totalQuantity, updateTime, createdAt, updateType, previousQuantity, is_synced, sync_error, reason, variantId, variantLabel, unitCost)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(id) DO UPDATE SET
        |    businessId = excluded.businessId,
        |    productId = excluded.productId,
        |    userId = excluded.userId,
        |    name = excluded.name,
        |    quantityChange = excluded.quantityChange,
        |    totalQuantity = excluded.totalQuantity,
        |    updateTime = excluded.updateTime,
        |    createdAt = excluded.createdAt,
        |    updateType = excluded.updateType,
        |    previousQuantity = excluded.previousQuantity,
        |    is_synced = excluded.is_synced,
        |    sync_error = excluded.sync_error,
        |    reason = excluded.reason,
        |    variantId = excluded.variantId,
        |    variantLabel = excluded.variantLabel,
        |    unitCost = excluded.unitCost
    """.trimMargin(), 17) {
      bindString(0, ProductUpdateEntity.id)
      bindString(1, ProductUpdateEntity.businessId)
      bindString(2, ProductUpdateEntity.productId)
      bindString(3, ProductUpdateEntity.userId)
      bindString(4, ProductUpdateEntity.name)
      bindDouble(5, ProductUpdateEntity.quantityChange)
      bindDouble(6, ProductUpdateEntity.totalQuantity)
      bindString(7, ProductUpdateEntity.updateTime)
      bindString(8, ProductUpdateEntity.createdAt)
      bindString(9, ProductUpdateEntity.updateType)
      bindDouble(10, ProductUpdateEntity.previousQuantity)
      bindLong(11, ProductUpdateEntity.is_synced)
      bindString(12, ProductUpdateEntity.sync_error)
      bindString(13, ProductUpdateEntity.reason)
      bindString(14, ProductUpdateEntity.variantId)
      bindString(15, ProductUpdateEntity.variantLabel)
      bindDouble(16, ProductUpdateEntity.unitCost)
    }
    notifyQueries(820587691) { emit ->
      emit("ProductUpdateEntity")
    }
    return result
  }

  public fun <T : Any> getProductUpdatesByBusinessId(businessId: String, mapper: (
    id: String,
    businessId: String,
    productId: String,
    userId: String,
    name: String,
    quantityChange: Double,
    totalQuantity: Double,
    updateTime: String?,
    createdAt: String?,
    updateType: String,
    previousQuantity: Double?,
    is_synced: Long,
    sync_error: String?,
    reason: String?,
    variantId: String?,
    variantLabel: String?,
    unitCost: Double?,
  ) -> T): Query<T> = GetProductUpdatesByBusinessIdQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9)!!,
      cursor.getDouble(10),
      cursor.getLong(11)!!,
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getDouble(16)
    )
  }

  public fun getProductUpdatesByBusinessId(businessId: String): Query<ProductUpdateEntity> = getProductUpdatesByBusinessId(businessId) { id, businessId, productId, userId, name, quantityChange, totalQuantity, updateTime, createdAt, updateType, previousQuantity, is_synced, sync_error, reason, variantId, variantLabel, unitCost ->
    ProductUpdateEntity(
      id, businessId, productId, userId, name, quantityChange, totalQuantity, updateTime, createdAt, updateType, previousQuantity, is_synced, sync_error, reason, variantId, variantLabel, unitCost
    )
  }

  public fun <T : Any> getProductUpdatesByProductId(productId: String, mapper: (
    id: String,
    businessId: String,
    productId: String,
    userId: String,
    name: String,
    quantityChange: Double,
    totalQuantity: Double,
    updateTime: String?,
    createdAt: String?,
    updateType: String,
    previousQuantity: Double?,
    is_synced: Long,
    sync_error: String?,
    reason: String?,
    variantId: String?,
    variantLabel: String?,
    unitCost: Double?,
  ) -> T): Query<T> = GetProductUpdatesByProductIdQuery(productId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9)!!,
      cursor.getDouble(10),
      cursor.getLong(11)!!,
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getDouble(16)
    )
  }

  public fun getProductUpdatesByProductId(productId: String): Query<ProductUpdateEntity> = getProductUpdatesByProductId(productId) { id, businessId, productId, userId, name, quantityChange, totalQuantity, updateTime, createdAt, updateType, previousQuantity, is_synced, sync_error, reason, variantId, variantLabel, unitCost ->
    ProductUpdateEntity(
      id, businessId, productId, userId, name, quantityChange, totalQuantity, updateTime, createdAt, updateType, previousQuantity, is_synced, sync_error, reason, variantId, variantLabel, unitCost
    )
  }

  public fun <T : Any> getUnsyncedProductUpdates(businessId: String, mapper: (
    id: String,
    businessId: String,
    productId: String,
    userId: String,
    name: String,
    quantityChange: Double,
    totalQuantity: Double,
    updateTime: String?,
    createdAt: String?,
    updateType: String,
    previousQuantity: Double?,
    is_synced: Long,
    sync_error: String?,
    reason: String?,
    variantId: String?,
    variantLabel: String?,
    unitCost: Double?,
  ) -> T): Query<T> = GetUnsyncedProductUpdatesQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9)!!,
      cursor.getDouble(10),
      cursor.getLong(11)!!,
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getDouble(16)
    )
  }

  public fun getUnsyncedProductUpdates(businessId: String): Query<ProductUpdateEntity> = getUnsyncedProductUpdates(businessId) { id, businessId, productId, userId, name, quantityChange, totalQuantity, updateTime, createdAt, updateType, previousQuantity, is_synced, sync_error, reason, variantId, variantLabel, unitCost ->
    ProductUpdateEntity(
      id, businessId, productId, userId, name, quantityChange, totalQuantity, updateTime, createdAt, updateType, previousQuantity, is_synced, sync_error, reason, variantId, variantLabel, unitCost
    )
  }

  public fun markProductUpdateSynced(productUpdateId: String): QueryResult<Long> {
    val result = driver.execute(449522758, """
        |UPDATE ProductUpdateEntity SET is_synced = 1, sync_error = NULL WHERE id = ?
    """.trimMargin(), 1) {
      bindString(0, productUpdateId)
    }
    notifyQueries(449522758) { emit ->
      emit("ProductUpdateEntity")
    }
    return result
  }

  public fun markProductUpdateSyncFailed(error: String?, productUpdateId: String): QueryResult<Long> {
    val result = driver.execute(181820192, """
        |UPDATE ProductUpdateEntity SET sync_error = ? WHERE id = ?
    """.trimMargin(), 2) {
      bindString(0, error)
      bindString(1, productUpdateId)
    }
    notifyQueries(181820192) { emit ->
      emit("ProductUpdateEntity")
    }
    return result
  }

  public fun pruneProductUpdatesBefore(businessId: String, cutoff: String): QueryResult<Long> {
    val result = driver.execute(460258365, """
        |DELETE FROM ProductUpdateEntity WHERE businessId = ? AND is_synced = 1 AND createdAt < ?
    """.trimMargin(), 2) {
      bindString(0, businessId)
      bindString(1, cutoff)
    }
    notifyQueries(460258365) { emit ->
      emit("ProductUpdateEntity")
    }
    return result
  }

  public fun insertProductBatch(ProductBatchEntity: ProductBatchEntity): QueryResult<Long> {
    val result = driver.execute(917118956, """
        |INSERT INTO ProductBatchEntity (batchId, businessId, productId, batchNumber, originalQuantity, remainingQuantity, unitCost, totalCost, createdAt, updateAt, lotNumber, expiresAt, is_synced, sync_error)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(batchId) DO UPDATE SET
        |    businessId = excluded.businessId,
        |    productId = excluded.productId,
        |    batchNumber = excluded.batchNumber,
        |    originalQuantity = excluded.originalQuantity,
        |    remainingQuantity = excluded.remainingQuantity,
        |    unitCost = excluded.unitCost,
        |    totalCost = excluded.totalCost,
        |    createdAt = excluded.createdAt,
        |    updateAt = excluded.updateAt,
        |    lotNumber = excluded.lotNumber,
        |    expiresAt = excluded.expiresAt,
        |    is_synced = excluded.is_synced,
        |    sync_error = excluded.sync_error
    """.trimMargin(), 14) {
      bindString(0, ProductBatchEntity.batchId)
      bindString(1, ProductBatchEntity.businessId)
      bindString(2, ProductBatchEntity.productId)
      bindLong(3, ProductBatchEntity.batchNumber)
      bindDouble(4, ProductBatchEntity.originalQuantity)
      bindDouble(5, ProductBatchEntity.remainingQuantity)
      bindDouble(6, ProductBatchEntity.unitCost)
      bindDouble(7, ProductBatchEntity.totalCost)
      bindString(8, ProductBatchEntity.createdAt)
      bindString(9, ProductBatchEntity.updateAt)
      bindString(10, ProductBatchEntity.lotNumber)
      bindString(11, ProductBatchEntity.expiresAt)
      bindLong(12, ProductBatchEntity.is_synced)
      bindString(13, ProductBatchEntity.sync_error)
    }
    notifyQueries(917118956) { emit ->
      emit("ProductBatchEntity")
    }
    return result
  }

  public fun <T : Any> getBatchesByProductId(productId: String, mapper: (
    batchId: String,
    businessId: String,
    productId: String,
    batchNumber: Long,
    originalQuantity: Double,
    remainingQuantity: Double,
    unitCost: Double,
    totalCost: Double,
    createdAt: String,
    updateAt: String,
    lotNumber: String?,
    expiresAt: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetBatchesByProductIdQuery(productId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10),
      cursor.getString(11),
      cursor.getLong(12)!!,
      cursor.getString(13)
    )
  }

  public fun getBatchesByProductId(productId: String): Query<ProductBatchEntity> = getBatchesByProductId(productId) { batchId, businessId, productId, batchNumber, originalQuantity, remainingQuantity, unitCost, totalCost, createdAt, updateAt, lotNumber, expiresAt, is_synced, sync_error ->
    ProductBatchEntity(
      batchId, businessId, productId, batchNumber, originalQuantity, remainingQuantity, unitCost, totalCost, createdAt, updateAt, lotNumber, expiresAt, is_synced, sync_error
    )
  }

  public fun <T : Any> getBatchesByBusinessId(businessId: String, mapper: (
    batchId: String,
    businessId: String,
    productId: String,
    batchNumber: Long,
    originalQuantity: Double,
    remainingQuantity: Double,
    unitCost: Double,
    totalCost: Double,
    createdAt: String,
    updateAt: String,
    lotNumber: String?,
    expiresAt: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetBatchesByBusinessIdQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10),
      cursor.getString(11),
      cursor.getLong(12)!!,
      cursor.getString(13)
    )
  }

  public fun getBatchesByBusinessId(businessId: String): Query<ProductBatchEntity> = getBatchesByBusinessId(businessId) { batchId, businessId, productId, batchNumber, originalQuantity, remainingQuantity, unitCost, totalCost, createdAt, updateAt, lotNumber, expiresAt, is_synced, sync_error ->
    ProductBatchEntity(
      batchId, businessId, productId, batchNumber, originalQuantity, remainingQuantity, unitCost, totalCost, createdAt, updateAt, lotNumber, expiresAt, is_synced, sync_error
    )
  }

  public fun <T : Any> getUnsyncedProductBatches(businessId: String, mapper: (
    batchId: String,
    businessId: String,
    productId: String,
    batchNumber: Long,
    originalQuantity: Double,
    remainingQuantity: Double,
    unitCost: Double,
    totalCost: Double,
    createdAt: String,
    updateAt: String,
    lotNumber: String?,
    expiresAt: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetUnsyncedProductBatchesQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10),
      cursor.getString(11),
      cursor.getLong(12)!!,
      cursor.getString(13)
    )
  }

  public fun getUnsyncedProductBatches(businessId: String): Query<ProductBatchEntity> = getUnsyncedProductBatches(businessId) { batchId, businessId, productId, batchNumber, originalQuantity, remainingQuantity, unitCost, totalCost, createdAt, updateAt, lotNumber, expiresAt, is_synced, sync_error ->
    ProductBatchEntity(
      batchId, businessId, productId, batchNumber, originalQuantity, remainingQuantity, unitCost, totalCost, createdAt, updateAt, lotNumber, expiresAt, is_synced, sync_error
    )
  }

  public fun markProductBatchSynced(batchId: String): QueryResult<Long> {
    val result = driver.execute(1205252251, """
        |UPDATE ProductBatchEntity SET is_synced = 1, sync_error = NULL WHERE batchId = ?
    """.trimMargin(), 1) {
      bindString(0, batchId)
    }
    notifyQueries(1205252251) { emit ->
      emit("ProductBatchEntity")
    }
    return result
  }

  public fun markProductBatchSyncFailed(error: String?, batchId: String): QueryResult<Long> {
    val result = driver.execute(1079458469, """
        |UPDATE ProductBatchEntity SET sync_error = ? WHERE batchId = ?
    """.trimMargin(), 2) {
      bindString(0, error)
      bindString(1, batchId)
    }
    notifyQueries(1079458469) { emit ->
      emit("ProductBatchEntity")
    }
    return result
  }

  public fun updateBatchQuantity(remainingQuantity: Double, updateAt: String, batchId: String): QueryResult<Long> {
    val result = driver.execute(951013831, """
        |UPDATE ProductBatchEntity SET remainingQuantity = ?, updateAt = ?, is_synced = 0 WHERE batchId = ?
    """.trimMargin(), 3) {
      bindDouble(0, remainingQuantity)
      bindString(1, updateAt)
      bindString(2, batchId)
    }
    notifyQueries(951013831) { emit ->
      emit("ProductBatchEntity")
    }
    return result
  }

  public fun insertProductVariant(ProductVariantEntity: ProductVariantEntity): QueryResult<Long> {
    val result = driver.execute(1857155290, """
        |INSERT INTO ProductVariantEntity (id, parentProductId, businessId, attributesJson, currentStock, buyingPrice, sellingPrice, wholesalePrice, resellerPrice, barcode, sku, isActive, createdAt, updatedAt, is_synced, sync_error)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(id) DO UPDATE SET
        |    parentProductId = excluded.parentProductId,
        |    businessId = excluded.businessId,
        |    attributesJson = excluded.attributesJson,
        |    currentStock = excluded.currentStock,
        |    buyingPrice = excluded.buyingPrice,
        |    sellingPrice = excluded.sellingPrice,
        |    wholesalePrice = excluded.wholesalePrice,
        |    resellerPrice = excluded.resellerPrice,
        |    barcode = excluded.barcode,
        |    sku = excluded.sku,
        |    isActive = excluded.isActive,
        |    createdAt = excluded.createdAt,
        |    updatedAt = excluded.updatedAt,
        |    is_synced = excluded.is_synced,
        |    sync_error = excluded.sync_error
    """.trimMargin(), 16) {
      bindString(0, ProductVariantEntity.id)
      bindString(1, ProductVariantEntity.parentProductId)
      bindString(2, ProductVariantEntity.businessId)
      bindString(3, ProductVariantEntity.attributesJson)
      bindDouble(4, ProductVariantEntity.currentStock)
      bindDouble(5, ProductVariantEntity.buyingPrice)
      bindDouble(6, ProductVariantEntity.sellingPrice)
      bindDouble(7, ProductVariantEntity.wholesalePrice)
      bindDouble(8, ProductVariantEntity.resellerPrice)
      bindString(9, ProductVariantEntity.barcode)
      bindString(10, ProductVariantEntity.sku)
      bindLong(11, ProductVariantEntity.isActive)
      bindString(12, ProductVariantEntity.createdAt)
      bindString(13, ProductVariantEntity.updatedAt)
      bindLong(14, ProductVariantEntity.is_synced)
      bindString(15, ProductVariantEntity.sync_error)
    }
    notifyQueries(1857155290) { emit ->
      emit("ProductVariantEntity")
    }
    return result
  }

  public fun <T : Any> getVariantById(variantId: String, mapper: (
    id: String,
    parentProductId: String,
    businessId: String,
    attributesJson: String,
    currentStock: Double,
    buyingPrice: Double?,
    sellingPrice: Double?,
    wholesalePrice: Double?,
    resellerPrice: Double?,
    barcode: String?,
    sku: String?,
    isActive: Long,
    createdAt: String?,
    updatedAt: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetVariantByIdQuery(variantId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5),
      cursor.getDouble(6),
      cursor.getDouble(7),
      cursor.getDouble(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14)!!,
      cursor.getString(15)
    )
  }

  public fun getVariantById(variantId: String): Query<ProductVariantEntity> = getVariantById(variantId) { id, parentProductId, businessId, attributesJson, currentStock, buyingPrice, sellingPrice, wholesalePrice, resellerPrice, barcode, sku, isActive, createdAt, updatedAt, is_synced, sync_error ->
    ProductVariantEntity(
      id, parentProductId, businessId, attributesJson, currentStock, buyingPrice, sellingPrice, wholesalePrice, resellerPrice, barcode, sku, isActive, createdAt, updatedAt, is_synced, sync_error
    )
  }

  public fun <T : Any> getVariantsByParentId(productId: String, mapper: (
    id: String,
    parentProductId: String,
    businessId: String,
    attributesJson: String,
    currentStock: Double,
    buyingPrice: Double?,
    sellingPrice: Double?,
    wholesalePrice: Double?,
    resellerPrice: Double?,
    barcode: String?,
    sku: String?,
    isActive: Long,
    createdAt: String?,
    updatedAt: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetVariantsByParentIdQuery(productId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5),
      cursor.getDouble(6),
      cursor.getDouble(7),
      cursor.getDouble(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14)!!,
      cursor.getString(15)
    )
  }

  public fun getVariantsByParentId(productId: String): Query<ProductVariantEntity> = getVariantsByParentId(productId) { id, parentProductId, businessId, attributesJson, currentStock, buyingPrice, sellingPrice, wholesalePrice, resellerPrice, barcode, sku, isActive, createdAt, updatedAt, is_synced, sync_error ->
    ProductVariantEntity(
      id, parentProductId, businessId, attributesJson, currentStock, buyingPrice, sellingPrice, wholesalePrice, resellerPrice, barcode, sku, isActive, createdAt, updatedAt, is_synced, sync_error
    )
  }

  public fun <T : Any> observeVariantsByParentId(productId: String, mapper: (
    id: String,
    parentProductId: String,
    businessId: String,
    attributesJson: String,
    currentStock: Double,
    buyingPrice: Double?,
    sellingPrice: Double?,
    wholesalePrice: Double?,
    resellerPrice: Double?,
    barcode: String?,
    sku: String?,
    isActive: Long,
    createdAt: String?,
    updatedAt: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = ObserveVariantsByParentIdQuery(productId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5),
      cursor.getDouble(6),
      cursor.getDouble(7),
      cursor.getDouble(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14)!!,
      cursor.getString(15)
    )
  }

  public fun observeVariantsByParentId(productId: String): Query<ProductVariantEntity> = observeVariantsByParentId(productId) { id, parentProductId, businessId, attributesJson, currentStock, buyingPrice, sellingPrice, wholesalePrice, resellerPrice, barcode, sku, isActive, createdAt, updatedAt, is_synced, sync_error ->
    ProductVariantEntity(
      id, parentProductId, businessId, attributesJson, currentStock, buyingPrice, sellingPrice, wholesalePrice, resellerPrice, barcode, sku, isActive, createdAt, updatedAt, is_synced, sync_error
    )
  }

  public fun <T : Any> getVariantsByBusinessId(businessId: String, mapper: (
    id: String,
    parentProductId: String,
    businessId: String,
    attributesJson: String,
    currentStock: Double,
    buyingPrice: Double?,
    sellingPrice: Double?,
    wholesalePrice: Double?,
    resellerPrice: Double?,
    barcode: String?,
    sku: String?,
    isActive: Long,
    createdAt: String?,
    updatedAt: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetVariantsByBusinessIdQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5),
      cursor.getDouble(6),
      cursor.getDouble(7),
      cursor.getDouble(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14)!!,
      cursor.getString(15)
    )
  }

  public fun getVariantsByBusinessId(businessId: String): Query<ProductVariantEntity> = getVariantsByBusinessId(businessId) { id, parentProductId, businessId, attributesJson, currentStock, buyingPrice, sellingPrice, wholesalePrice, resellerPrice, barcode, sku, isActive, createdAt, updatedAt, is_synced, sync_error ->
    ProductVariantEntity(
      id, parentProductId, businessId, attributesJson, currentStock, buyingPrice, sellingPrice, wholesalePrice, resellerPrice, barcode, sku, isActive, createdAt, updatedAt, is_synced, sync_error
    )
  }

  public fun <T : Any> getUnsyncedVariants(businessId: String, mapper: (
    id: String,
    parentProductId: String,
    businessId: String,
    attributesJson: String,
    currentStock: Double,
    buyingPrice: Double?,
    sellingPrice: Double?,
    wholesalePrice: Double?,
    resellerPrice: Double?,
    barcode: String?,
    sku: String?,
    isActive: Long,
    createdAt: String?,
    updatedAt: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetUnsyncedVariantsQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5),
      cursor.getDouble(6),
      cursor.getDouble(7),
      cursor.getDouble(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14)!!,
      cursor.getString(15)
    )
  }

  public fun getUnsyncedVariants(businessId: String): Query<ProductVariantEntity> = getUnsyncedVariants(businessId) { id, parentProductId, businessId, attributesJson, currentStock, buyingPrice, sellingPrice, wholesalePrice, resellerPrice, barcode, sku, isActive, createdAt, updatedAt, is_synced, sync_error ->
    ProductVariantEntity(
      id, parentProductId, businessId, attributesJson, currentStock, buyingPrice, sellingPrice, wholesalePrice, resellerPrice, barcode, sku, isActive, createdAt, updatedAt, is_synced, sync_error
    )
  }

  public fun markVariantSynced(variantId: String): QueryResult<Long> {
    val result = driver.execute(1748840022, """
        |UPDATE ProductVariantEntity SET is_synced = 1, sync_error = NULL WHERE id = ?
    """.trimMargin(), 1) {
      bindString(0, variantId)
    }
    notifyQueries(1748840022) { emit ->
      emit("ProductVariantEntity")
    }
    return result
  }

  public fun markVariantSyncFailed(syncError: String?, id: String): QueryResult<Long> {
    val result = driver.execute(631672570, """
        |UPDATE ProductVariantEntity SET sync_error = ? WHERE id = ?
    """.trimMargin(), 2) {
      bindString(0, syncError)
      bindString(1, id)
    }
    notifyQueries(631672570) { emit ->
      emit("ProductVariantEntity")
    }
    return result
  }

  public fun softDeleteVariant(variantId: String): QueryResult<Long> {
    val result = driver.execute(1820224799, """
        |UPDATE ProductVariantEntity SET isActive = 0, is_synced = 0 WHERE id = ?
    """.trimMargin(), 1) {
      bindString(0, variantId)
    }
    notifyQueries(1820224799) { emit ->
      emit("ProductVariantEntity")
    }
    return result
  }

  public fun deleteVariant(variantId: String): QueryResult<Long> {
    val result = driver.execute(169427920, """
        |DELETE FROM ProductVariantEntity WHERE id = ?
    """.trimMargin(), 1) {
      bindString(0, variantId)
    }
    notifyQueries(169427920) { emit ->
      emit("ProductVariantEntity")
    }
    return result
  }

  public fun deleteVariantsForProduct(productId: String): QueryResult<Long> {
    val result = driver.execute(1268642062, """
        |DELETE FROM ProductVariantEntity WHERE parentProductId = ?
    """.trimMargin(), 1) {
      bindString(0, productId)
    }
    notifyQueries(1268642062) { emit ->
      emit("ProductVariantEntity")
    }
    return result
  }

  public fun updateVariantStock(stock: Double, updatedAt: String?, variantId: String): QueryResult<Long> {
    val result = driver.execute(56196340, """
        |UPDATE ProductVariantEntity SET currentStock = ?, updatedAt = ?, is_synced = 0 WHERE id = ?
    """.trimMargin(), 3) {
      bindDouble(0, stock)
      bindString(1, updatedAt)
      bindString(2, variantId)
    }
    notifyQueries(56196340) { emit ->
      emit("ProductVariantEntity")
    }
    return result
  }

  public fun insertVariantAttributeType(VariantAttributeTypeEntity: VariantAttributeTypeEntity): QueryResult<Long> {
    val result = driver.execute(361081936, """
        |INSERT INTO VariantAttributeTypeEntity (id, businessId, name, valuesJson, selectorOrder, createdAt, updatedAt, is_synced, sync_error)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(id) DO UPDATE SET
        |    businessId = excluded.businessId,
        |    name = excluded.name,
        |    valuesJson = excluded.valuesJson,
        |    selectorOrder = excluded.selectorOrder,
        |    createdAt = excluded.createdAt,
        |    updatedAt = excluded.updatedAt,
        |    is_synced = excluded.is_synced,
        |    sync_error = excluded.sync_error
    """.trimMargin(), 9) {
      bindString(0, VariantAttributeTypeEntity.id)
      bindString(1, VariantAttributeTypeEntity.businessId)
      bindString(2, VariantAttributeTypeEntity.name)
      bindString(3, VariantAttributeTypeEntity.valuesJson)
      bindLong(4, VariantAttributeTypeEntity.selectorOrder)
      bindString(5, VariantAttributeTypeEntity.createdAt)
      bindString(6, VariantAttributeTypeEntity.updatedAt)
      bindLong(7, VariantAttributeTypeEntity.is_synced)
      bindString(8, VariantAttributeTypeEntity.sync_error)
    }
    notifyQueries(361081936) { emit ->
      emit("VariantAttributeTypeEntity")
    }
    return result
  }

  public fun <T : Any> getAttributeTypeById(id: String, mapper: (
    id: String,
    businessId: String,
    name: String,
    valuesJson: String,
    selectorOrder: Long,
    createdAt: String?,
    updatedAt: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetAttributeTypeByIdQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5),
      cursor.getString(6),
      cursor.getLong(7)!!,
      cursor.getString(8)
    )
  }

  public fun getAttributeTypeById(id: String): Query<VariantAttributeTypeEntity> = getAttributeTypeById(id) { id, businessId, name, valuesJson, selectorOrder, createdAt, updatedAt, is_synced, sync_error ->
    VariantAttributeTypeEntity(
      id, businessId, name, valuesJson, selectorOrder, createdAt, updatedAt, is_synced, sync_error
    )
  }

  public fun <T : Any> getAttributeTypesByBusinessId(businessId: String, mapper: (
    id: String,
    businessId: String,
    name: String,
    valuesJson: String,
    selectorOrder: Long,
    createdAt: String?,
    updatedAt: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetAttributeTypesByBusinessIdQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5),
      cursor.getString(6),
      cursor.getLong(7)!!,
      cursor.getString(8)
    )
  }

  public fun getAttributeTypesByBusinessId(businessId: String): Query<VariantAttributeTypeEntity> = getAttributeTypesByBusinessId(businessId) { id, businessId, name, valuesJson, selectorOrder, createdAt, updatedAt, is_synced, sync_error ->
    VariantAttributeTypeEntity(
      id, businessId, name, valuesJson, selectorOrder, createdAt, updatedAt, is_synced, sync_error
    )
  }

  public fun <T : Any> getUnsyncedAttributeTypes(businessId: String, mapper: (
    id: String,
    businessId: String,
    name: String,
    valuesJson: String,
    selectorOrder: Long,
    createdAt: String?,
    updatedAt: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetUnsyncedAttributeTypesQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5),
      cursor.getString(6),
      cursor.getLong(7)!!,
      cursor.getString(8)
    )
  }

  public fun getUnsyncedAttributeTypes(businessId: String): Query<VariantAttributeTypeEntity> = getUnsyncedAttributeTypes(businessId) { id, businessId, name, valuesJson, selectorOrder, createdAt, updatedAt, is_synced, sync_error ->
    VariantAttributeTypeEntity(
      id, businessId, name, valuesJson, selectorOrder, createdAt, updatedAt, is_synced, sync_error
    )
  }

  public fun markAttributeTypeSynced(id: String): QueryResult<Long> {
    val result = driver.execute(568355937, """
        |UPDATE VariantAttributeTypeEntity SET is_synced = 1, sync_error = NULL WHERE id = ?
    """.trimMargin(), 1) {
      bindString(0, id)
    }
    notifyQueries(568355937) { emit ->
      emit("VariantAttributeTypeEntity")
    }
    return result
  }

  public fun markAttributeTypeSyncFailed(error: String?, id: String): QueryResult<Long> {
    val result = driver.execute(13784362, """
        |UPDATE VariantAttributeTypeEntity SET sync_error = ? WHERE id = ?
    """.trimMargin(), 2) {
      bindString(0, error)
      bindString(1, id)
    }
    notifyQueries(13784362) { emit ->
      emit("VariantAttributeTypeEntity")
    }
    return result
  }

  public fun deleteAttributeType(id: String): QueryResult<Long> {
    val result = driver.execute(300007270, """
        |DELETE FROM VariantAttributeTypeEntity WHERE id = ?
    """.trimMargin(), 1) {
      bindString(0, id)
    }
    notifyQueries(300007270) { emit ->
      emit("VariantAttributeTypeEntity")
    }
    return result
  }

  public fun upsertSellingUnit(ProductSellingUnitEntity: ProductSellingUnitEntity): QueryResult<Long> {
    val result = driver.execute(1436959211, """
        |INSERT INTO ProductSellingUnitEntity (id, businessId, productId, unit, factor, price, isDefault, sortOrder, is_active, updatedAt, is_synced, sync_error)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(id) DO UPDATE SET
        |    businessId = excluded.businessId,
        |    productId = excluded.productId,
        |    unit = excluded.unit,
        |    factor = excluded.factor,
        |    price = excluded.price,
        |    isDefault = excluded.isDefault,
        |    sortOrder = excluded.sortOrder,
        |    is_active = excluded.is_active,
        |    updatedAt = excluded.updatedAt,
        |    is_synced = excluded.is_synced,
        |    sync_error = excluded.sync_error
    """.trimMargin(), 12) {
      bindString(0, ProductSellingUnitEntity.id)
      bindString(1, ProductSellingUnitEntity.businessId)
      bindString(2, ProductSellingUnitEntity.productId)
      bindString(3, ProductSellingUnitEntity.unit)
      bindDouble(4, ProductSellingUnitEntity.factor)
      bindDouble(5, ProductSellingUnitEntity.price)
      bindLong(6, ProductSellingUnitEntity.isDefault)
      bindLong(7, ProductSellingUnitEntity.sortOrder)
      bindLong(8, ProductSellingUnitEntity.is_active)
      bindString(9, ProductSellingUnitEntity.updatedAt)
      bindLong(10, ProductSellingUnitEntity.is_synced)
      bindString(11, ProductSellingUnitEntity.sync_error)
    }
    notifyQueries(1436959211) { emit ->
      emit("ProductSellingUnitEntity")
    }
    return result
  }

  public fun <T : Any> getSellingUnitsByBusinessId(businessId: String, mapper: (
    id: String,
    businessId: String,
    productId: String,
    unit: String,
    factor: Double,
    price: Double,
    isDefault: Long,
    sortOrder: Long,
    is_active: Long,
    updatedAt: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetSellingUnitsByBusinessIdQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getLong(10)!!,
      cursor.getString(11)
    )
  }

  public fun getSellingUnitsByBusinessId(businessId: String): Query<ProductSellingUnitEntity> = getSellingUnitsByBusinessId(businessId) { id, businessId, productId, unit, factor, price, isDefault, sortOrder, is_active, updatedAt, is_synced, sync_error ->
    ProductSellingUnitEntity(
      id, businessId, productId, unit, factor, price, isDefault, sortOrder, is_active, updatedAt, is_synced, sync_error
    )
  }

  public fun <T : Any> getSellingUnitsByProductId(productId: String, mapper: (
    id: String,
    businessId: String,
    productId: String,
    unit: String,
    factor: Double,
    price: Double,
    isDefault: Long,
    sortOrder: Long,
    is_active: Long,
    updatedAt: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetSellingUnitsByProductIdQuery(productId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getLong(10)!!,
      cursor.getString(11)
    )
  }

  public fun getSellingUnitsByProductId(productId: String): Query<ProductSellingUnitEntity> = getSellingUnitsByProductId(productId) { id, businessId, productId, unit, factor, price, isDefault, sortOrder, is_active, updatedAt, is_synced, sync_error ->
    ProductSellingUnitEntity(
      id, businessId, productId, unit, factor, price, isDefault, sortOrder, is_active, updatedAt, is_synced, sync_error
    )
  }

  public fun <T : Any> getUnsyncedSellingUnits(businessId: String, mapper: (
    id: String,
    businessId: String,
    productId: String,
    unit: String,
    factor: Double,
    price: Double,
    isDefault: Long,
    sortOrder: Long,
    is_active: Long,
    updatedAt: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetUnsyncedSellingUnitsQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getDouble(4)!!,
      cursor.getDouble(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getString(9),
      cursor.getLong(10)!!,
      cursor.getString(11)
    )
  }

  public fun getUnsyncedSellingUnits(businessId: String): Query<ProductSellingUnitEntity> = getUnsyncedSellingUnits(businessId) { id, businessId, productId, unit, factor, price, isDefault, sortOrder, is_active, updatedAt, is_synced, sync_error ->
    ProductSellingUnitEntity(
      id, businessId, productId, unit, factor, price, isDefault, sortOrder, is_active, updatedAt, is_synced, sync_error
    )
  }

  public fun markSellingUnitSynced(id: String, updatedAt: String?): QueryResult<Long> {
    val result = driver.execute(1033859656, """
        |UPDATE ProductSellingUnitEntity SET is_synced = 1, sync_error = NULL
        |WHERE id = ? AND updatedAt IS ?
    """.trimMargin(), 2) {
      bindString(0, id)
      bindString(1, updatedAt)
    }
    notifyQueries(1033859656) { emit ->
      emit("ProductSellingUnitEntity")
    }
    return result
  }

  public fun markSellingUnitSyncFailed(error: String?, id: String): QueryResult<Long> {
    val result = driver.execute(2012611218, """
        |UPDATE ProductSellingUnitEntity SET sync_error = ? WHERE id = ?
    """.trimMargin(), 2) {
      bindString(0, error)
      bindString(1, id)
    }
    notifyQueries(2012611218) { emit ->
      emit("ProductSellingUnitEntity")
    }
    return result
  }

  public fun isSellingUnitPendingSync(id: String): Query<Long> = IsSellingUnitPendingSyncQuery(id) { cursor ->
    cursor.getLong(0)!!
  }

  public fun insertDiscountPolicy(DiscountPolicyEntity: DiscountPolicyEntity): QueryResult<Long> {
    val result = driver.execute(499377383, """
        |INSERT INTO DiscountPolicyEntity (discountId, businessId, productId, type, minimumAllowedPrice, allowNegotiation)
        |VALUES (?, ?, ?, ?, ?, ?)
        |ON CONFLICT(discountId) DO UPDATE SET
        |    businessId = excluded.businessId,
        |    productId = excluded.productId,
        |    type = excluded.type,
        |    minimumAllowedPrice = excluded.minimumAllowedPrice,
        |    allowNegotiation = excluded.allowNegotiation
    """.trimMargin(), 6) {
      bindString(0, DiscountPolicyEntity.discountId)
      bindString(1, DiscountPolicyEntity.businessId)
      bindString(2, DiscountPolicyEntity.productId)
      bindString(3, DiscountPolicyEntity.type)
      bindDouble(4, DiscountPolicyEntity.minimumAllowedPrice)
      bindLong(5, DiscountPolicyEntity.allowNegotiation)
    }
    notifyQueries(499377383) { emit ->
      emit("DiscountPolicyEntity")
    }
    return result
  }

  public fun <T : Any> getDiscountPolicyByProductId(productId: String, mapper: (
    discountId: String,
    businessId: String,
    productId: String,
    type: String,
    minimumAllowedPrice: Double?,
    allowNegotiation: Long,
  ) -> T): Query<T> = GetDiscountPolicyByProductIdQuery(productId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getDouble(4),
      cursor.getLong(5)!!
    )
  }

  public fun getDiscountPolicyByProductId(productId: String): Query<DiscountPolicyEntity> = getDiscountPolicyByProductId(productId) { discountId, businessId, productId, type, minimumAllowedPrice, allowNegotiation ->
    DiscountPolicyEntity(
      discountId, businessId, productId, type, minimumAllowedPrice, allowNegotiation
    )
  }

  public fun deleteDiscountPolicy(discountId: String): QueryResult<Long> {
    val result = driver.execute(2008132693, """
        |DELETE FROM DiscountPolicyEntity WHERE discountId = ?
    """.trimMargin(), 1) {
      bindString(0, discountId)
    }
    notifyQueries(2008132693) { emit ->
      emit("DiscountPolicyEntity")
    }
    return result
  }

  public fun insertBOM(BOMEntity: BOMEntity): QueryResult<Long> {
    val result = driver.execute(1036809898, """
        |INSERT INTO BOMEntity (bomId, businessId)
        |VALUES (?, ?)
        |ON CONFLICT(bomId) DO UPDATE SET
        |    businessId = excluded.businessId
    """.trimMargin(), 2) {
      bindString(0, BOMEntity.bomId)
      bindString(1, BOMEntity.businessId)
    }
    notifyQueries(1036809898) { emit ->
      emit("BOMEntity")
    }
    return result
  }

  public fun insertBOMItem(BOMItemEntity: BOMItemEntity): QueryResult<Long> {
    val result = driver.execute(1923396592, """
        |INSERT INTO BOMItemEntity (id, businessId, bomId, rawMaterialId, quantity, unit)
        |VALUES (?, ?, ?, ?, ?, ?)
        |ON CONFLICT(id) DO UPDATE SET
        |    businessId = excluded.businessId,
        |    bomId = excluded.bomId,
        |    rawMaterialId = excluded.rawMaterialId,
        |    quantity = excluded.quantity,
        |    unit = excluded.unit
    """.trimMargin(), 6) {
      bindString(0, BOMItemEntity.id)
      bindString(1, BOMItemEntity.businessId)
      bindString(2, BOMItemEntity.bomId)
      bindString(3, BOMItemEntity.rawMaterialId)
      bindDouble(4, BOMItemEntity.quantity)
      bindString(5, BOMItemEntity.unit)
    }
    notifyQueries(1923396592) { emit ->
      emit("BOMItemEntity")
    }
    return result
  }

  public fun <T : Any> getBOMItemsByBOMId(bomId: String, mapper: (
    id: String,
    businessId: String,
    bomId: String,
    rawMaterialId: String,
    quantity: Double,
    unit: String,
  ) -> T): Query<T> = GetBOMItemsByBOMIdQuery(bomId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getDouble(4)!!,
      cursor.getString(5)!!
    )
  }

  public fun getBOMItemsByBOMId(bomId: String): Query<BOMItemEntity> = getBOMItemsByBOMId(bomId) { id, businessId, bomId, rawMaterialId, quantity, unit ->
    BOMItemEntity(
      id, businessId, bomId, rawMaterialId, quantity, unit
    )
  }

  public fun deleteBOM(bomId: String): QueryResult<Long> {
    val result = transactionWithResult {
      driver.execute(453784164, """
          |DELETE FROM BOMItemEntity WHERE bomId = ?
      """.trimMargin(), 1) {
        bindString(0, bomId)
      }
      driver.execute(1812660978, """
          |DELETE FROM BOMEntity WHERE bomId = ?
      """.trimMargin(), 1) {
        bindString(0, bomId)
      }
    }
    notifyQueries(1738187990) { emit ->
      emit("BOMItemEntity")
      emit("BOMEntity")
    }
    return result
  }

  public fun deleteBOMItem(itemId: String): QueryResult<Long> {
    val result = driver.execute(975114162, """
        |DELETE FROM BOMItemEntity WHERE id = ?
    """.trimMargin(), 1) {
      bindString(0, itemId)
    }
    notifyQueries(975114162) { emit ->
      emit("BOMItemEntity")
    }
    return result
  }

  public fun insertRawMaterial(RawMaterialEntity: RawMaterialEntity): QueryResult<Long> {
    val result = driver.execute(1243289226, """
        |INSERT INTO RawMaterialEntity (id, businessId, name, categoryId, quantity, unitOfMeasure, cost, reorderPoint, lastUpdated, createdAt, image, isProduct, isExpense, is_synced, sync_error)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(id) DO UPDATE SET
        |    businessId = excluded.businessId,
        |    name = excluded.name,
        |    categoryId = excluded.categoryId,
        |    quantity = excluded.quantity,
        |    unitOfMeasure = excluded.unitOfMeasure,
        |    cost = excluded.cost,
        |    reorderPoint = excluded.reorderPoint,
        |    lastUpdated = excluded.lastUpdated,
        |    createdAt = excluded.createdAt,
        |    image = excluded.image,
        |    isProduct = excluded.isProduct,
        |    isExpense = excluded.isExpense,
        |    is_synced = excluded.is_synced,
        |    sync_error = excluded.sync_error
    """.trimMargin(), 15) {
      bindString(0, RawMaterialEntity.id)
      bindString(1, RawMaterialEntity.businessId)
      bindString(2, RawMaterialEntity.name)
      bindString(3, RawMaterialEntity.categoryId)
      bindDouble(4, RawMaterialEntity.quantity)
      bindString(5, RawMaterialEntity.unitOfMeasure)
      bindDouble(6, RawMaterialEntity.cost)
      bindDouble(7, RawMaterialEntity.reorderPoint)
      bindString(8, RawMaterialEntity.lastUpdated)
      bindString(9, RawMaterialEntity.createdAt)
      bindString(10, RawMaterialEntity.image)
      bindLong(11, RawMaterialEntity.isProduct)
      bindLong(12, RawMaterialEntity.isExpense)
      bindLong(13, RawMaterialEntity.is_synced)
      bindString(14, RawMaterialEntity.sync_error)
    }
    notifyQueries(1243289226) { emit ->
      emit("RawMaterialEntity")
    }
    return result
  }

  public fun <T : Any> getRawMaterialById(rawMaterialId: String, mapper: (
    id: String,
    businessId: String,
    name: String,
    categoryId: String?,
    quantity: Double,
    unitOfMeasure: String,
    cost: Double,
    reorderPoint: Double,
    lastUpdated: String?,
    createdAt: String?,
    image: String?,
    isProduct: Long,
    isExpense: Long,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetRawMaterialByIdQuery(rawMaterialId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getDouble(4)!!,
      cursor.getString(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getString(14)
    )
  }

  public fun getRawMaterialById(rawMaterialId: String): Query<RawMaterialEntity> = getRawMaterialById(rawMaterialId) { id, businessId, name, categoryId, quantity, unitOfMeasure, cost, reorderPoint, lastUpdated, createdAt, image, isProduct, isExpense, is_synced, sync_error ->
    RawMaterialEntity(
      id, businessId, name, categoryId, quantity, unitOfMeasure, cost, reorderPoint, lastUpdated, createdAt, image, isProduct, isExpense, is_synced, sync_error
    )
  }

  public fun <T : Any> getRawMaterialsByBusinessId(businessId: String, mapper: (
    id: String,
    businessId: String,
    name: String,
    categoryId: String?,
    quantity: Double,
    unitOfMeasure: String,
    cost: Double,
    reorderPoint: Double,
    lastUpdated: String?,
    createdAt: String?,
    image: String?,
    isProduct: Long,
    isExpense: Long,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetRawMaterialsByBusinessIdQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getDouble(4)!!,
      cursor.getString(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getString(14)
    )
  }

  public fun getRawMaterialsByBusinessId(businessId: String): Query<RawMaterialEntity> = getRawMaterialsByBusinessId(businessId) { id, businessId, name, categoryId, quantity, unitOfMeasure, cost, reorderPoint, lastUpdated, createdAt, image, isProduct, isExpense, is_synced, sync_error ->
    RawMaterialEntity(
      id, businessId, name, categoryId, quantity, unitOfMeasure, cost, reorderPoint, lastUpdated, createdAt, image, isProduct, isExpense, is_synced, sync_error
    )
  }

  public fun <T : Any> getRawMaterialsByCategoryId(categoryId: String?, mapper: (
    id: String,
    businessId: String,
    name: String,
    categoryId: String?,
    quantity: Double,
    unitOfMeasure: String,
    cost: Double,
    reorderPoint: Double,
    lastUpdated: String?,
    createdAt: String?,
    image: String?,
    isProduct: Long,
    isExpense: Long,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetRawMaterialsByCategoryIdQuery(categoryId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getDouble(4)!!,
      cursor.getString(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getString(14)
    )
  }

  public fun getRawMaterialsByCategoryId(categoryId: String?): Query<RawMaterialEntity> = getRawMaterialsByCategoryId(categoryId) { id, businessId, name, categoryId, quantity, unitOfMeasure, cost, reorderPoint, lastUpdated, createdAt, image, isProduct, isExpense, is_synced, sync_error ->
    RawMaterialEntity(
      id, businessId, name, categoryId, quantity, unitOfMeasure, cost, reorderPoint, lastUpdated, createdAt, image, isProduct, isExpense, is_synced, sync_error
    )
  }

  public fun <T : Any> getUnsyncedRawMaterials(businessId: String, mapper: (
    id: String,
    businessId: String,
    name: String,
    categoryId: String?,
    quantity: Double,
    unitOfMeasure: String,
    cost: Double,
    reorderPoint: Double,
    lastUpdated: String?,
    createdAt: String?,
    image: String?,
    isProduct: Long,
    isExpense: Long,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetUnsyncedRawMaterialsQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getDouble(4)!!,
      cursor.getString(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getString(14)
    )
  }

  public fun getUnsyncedRawMaterials(businessId: String): Query<RawMaterialEntity> = getUnsyncedRawMaterials(businessId) { id, businessId, name, categoryId, quantity, unitOfMeasure, cost, reorderPoint, lastUpdated, createdAt, image, isProduct, isExpense, is_synced, sync_error ->
    RawMaterialEntity(
      id, businessId, name, categoryId, quantity, unitOfMeasure, cost, reorderPoint, lastUpdated, createdAt, image, isProduct, isExpense, is_synced, sync_error
    )
  }

  public fun <T : Any> getLowStockRawMaterials(businessId: String, mapper: (
    id: String,
    businessId: String,
    name: String,
    categoryId: String?,
    quantity: Double,
    unitOfMeasure: String,
    cost: Double,
    reorderPoint: Double,
    lastUpdated: String?,
    createdAt: String?,
    image: String?,
    isProduct: Long,
    isExpense: Long,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetLowStockRawMaterialsQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getDouble(4)!!,
      cursor.getString(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getString(14)
    )
  }

  public fun getLowStockRawMaterials(businessId: String): Query<RawMaterialEntity> = getLowStockRawMaterials(businessId) { id, businessId, name, categoryId, quantity, unitOfMeasure, cost, reorderPoint, lastUpdated, createdAt, image, isProduct, isExpense, is_synced, sync_error ->
    RawMaterialEntity(
      id, businessId, name, categoryId, quantity, unitOfMeasure, cost, reorderPoint, lastUpdated, createdAt, image, isProduct, isExpense, is_synced, sync_error
    )
  }

  public fun markRawMaterialSynced(rawMaterialId: String): QueryResult<Long> {
    val result = driver.execute(243369694, """
        |UPDATE RawMaterialEntity SET is_synced = 1, sync_error = NULL WHERE id = ?
    """.trimMargin(), 1) {
      bindString(0, rawMaterialId)
    }
    notifyQueries(243369694) { emit ->
      emit("RawMaterialEntity")
    }
    return result
  }

  public fun markRawMaterialSyncFailed(error: String?, rawMaterialId: String): QueryResult<Long> {
    val result = driver.execute(914438447, """
        |UPDATE RawMaterialEntity SET sync_error = ? WHERE id = ?
    """.trimMargin(), 2) {
      bindString(0, error)
      bindString(1, rawMaterialId)
    }
    notifyQueries(914438447) { emit ->
      emit("RawMaterialEntity")
    }
    return result
  }

  public fun deleteRawMaterial(rawMaterialId: String): QueryResult<Long> {
    val result = driver.execute(634174649, """
        |DELETE FROM RawMaterialEntity WHERE id = ?
    """.trimMargin(), 1) {
      bindString(0, rawMaterialId)
    }
    notifyQueries(634174649) { emit ->
      emit("RawMaterialEntity")
    }
    return result
  }

  public fun updateRawMaterialQuantity(quantity: Double, lastUpdated: String?, rawMaterialId: String): QueryResult<Long> {
    val result = driver.execute(288227712, """
        |UPDATE RawMaterialEntity SET quantity = ?, lastUpdated = ? WHERE id = ?
    """.trimMargin(), 3) {
      bindDouble(0, quantity)
      bindString(1, lastUpdated)
      bindString(2, rawMaterialId)
    }
    notifyQueries(288227712) { emit ->
      emit("RawMaterialEntity")
    }
    return result
  }

  public fun insertRawMaterialUpdate(RawMaterialUpdateEntity: RawMaterialUpdateEntity): QueryResult<Long> {
    val result = driver.execute(890748250, """
        |INSERT INTO RawMaterialUpdateEntity (id, businessId, rawMaterialId, userId, name, quantityChange, totalQuantity, updateTime, createdAt, updateType, previousQuantity, reason)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(id) DO UPDATE SET
        |    businessId = excluded.businessId,
        |    rawMaterialId = excluded.rawMaterialId,
        |    userId = excluded.userId,
        |    name = excluded.name,
        |    quantityChange = excluded.quantityChange,
        |    totalQuantity = excluded.totalQuantity,
        |    updateTime = excluded.updateTime,
        |    createdAt = excluded.createdAt,
        |    updateType = excluded.updateType,
        |    previousQuantity = excluded.previousQuantity,
        |    reason = excluded.reason
    """.trimMargin(), 12) {
      bindString(0, RawMaterialUpdateEntity.id)
      bindString(1, RawMaterialUpdateEntity.businessId)
      bindString(2, RawMaterialUpdateEntity.rawMaterialId)
      bindString(3, RawMaterialUpdateEntity.userId)
      bindString(4, RawMaterialUpdateEntity.name)
      bindLong(5, RawMaterialUpdateEntity.quantityChange)
      bindLong(6, RawMaterialUpdateEntity.totalQuantity)
      bindString(7, RawMaterialUpdateEntity.updateTime)
      bindString(8, RawMaterialUpdateEntity.createdAt)
      bindString(9, RawMaterialUpdateEntity.updateType)
      bindLong(10, RawMaterialUpdateEntity.previousQuantity)
      bindString(11, RawMaterialUpdateEntity.reason)
    }
    notifyQueries(890748250) { emit ->
      emit("RawMaterialUpdateEntity")
    }
    return result
  }

  public fun <T : Any> getRawMaterialUpdatesByRawMaterialId(rawMaterialId: String, mapper: (
    id: String,
    businessId: String,
    rawMaterialId: String,
    userId: String,
    name: String,
    quantityChange: Long,
    totalQuantity: Long,
    updateTime: String?,
    createdAt: String?,
    updateType: String,
    previousQuantity: Long?,
    reason: String?,
  ) -> T): Query<T> = GetRawMaterialUpdatesByRawMaterialIdQuery(rawMaterialId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9)!!,
      cursor.getLong(10),
      cursor.getString(11)
    )
  }

  public fun getRawMaterialUpdatesByRawMaterialId(rawMaterialId: String): Query<RawMaterialUpdateEntity> = getRawMaterialUpdatesByRawMaterialId(rawMaterialId) { id, businessId, rawMaterialId, userId, name, quantityChange, totalQuantity, updateTime, createdAt, updateType, previousQuantity, reason ->
    RawMaterialUpdateEntity(
      id, businessId, rawMaterialId, userId, name, quantityChange, totalQuantity, updateTime, createdAt, updateType, previousQuantity, reason
    )
  }

  public fun insertRawMaterialLedgerRow(RawMaterialLedgerEntity: RawMaterialLedgerEntity): QueryResult<Long> {
    val result = driver.execute(2109847350, """
        |INSERT INTO RawMaterialLedgerEntity (id, businessId, rawMaterialId, userId, name, quantityChange, previousQuantity, newQuantity, updateType, reason, createdAt, is_synced, sync_error)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(id) DO UPDATE SET
        |    businessId = excluded.businessId,
        |    rawMaterialId = excluded.rawMaterialId,
        |    userId = excluded.userId,
        |    name = excluded.name,
        |    quantityChange = excluded.quantityChange,
        |    previousQuantity = excluded.previousQuantity,
        |    newQuantity = excluded.newQuantity,
        |    updateType = excluded.updateType,
        |    reason = excluded.reason,
        |    createdAt = excluded.createdAt,
        |    is_synced = excluded.is_synced,
        |    sync_error = excluded.sync_error
    """.trimMargin(), 13) {
      bindString(0, RawMaterialLedgerEntity.id)
      bindString(1, RawMaterialLedgerEntity.businessId)
      bindString(2, RawMaterialLedgerEntity.rawMaterialId)
      bindString(3, RawMaterialLedgerEntity.userId)
      bindString(4, RawMaterialLedgerEntity.name)
      bindDouble(5, RawMaterialLedgerEntity.quantityChange)
      bindDouble(6, RawMaterialLedgerEntity.previousQuantity)
      bindDouble(7, RawMaterialLedgerEntity.newQuantity)
      bindString(8, RawMaterialLedgerEntity.updateType)
      bindString(9, RawMaterialLedgerEntity.reason)
      bindString(10, RawMaterialLedgerEntity.createdAt)
      bindLong(11, RawMaterialLedgerEntity.is_synced)
      bindString(12, RawMaterialLedgerEntity.sync_error)
    }
    notifyQueries(2109847350) { emit ->
      emit("RawMaterialLedgerEntity")
    }
    return result
  }

  public fun <T : Any> getUnsyncedRawMaterialLedgerRows(businessId: String, mapper: (
    id: String,
    businessId: String,
    rawMaterialId: String,
    userId: String?,
    name: String,
    quantityChange: Double,
    previousQuantity: Double?,
    newQuantity: Double?,
    updateType: String,
    reason: String?,
    createdAt: String,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetUnsyncedRawMaterialLedgerRowsQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getDouble(5)!!,
      cursor.getDouble(6),
      cursor.getDouble(7),
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getString(10)!!,
      cursor.getLong(11)!!,
      cursor.getString(12)
    )
  }

  public fun getUnsyncedRawMaterialLedgerRows(businessId: String): Query<RawMaterialLedgerEntity> = getUnsyncedRawMaterialLedgerRows(businessId) { id, businessId, rawMaterialId, userId, name, quantityChange, previousQuantity, newQuantity, updateType, reason, createdAt, is_synced, sync_error ->
    RawMaterialLedgerEntity(
      id, businessId, rawMaterialId, userId, name, quantityChange, previousQuantity, newQuantity, updateType, reason, createdAt, is_synced, sync_error
    )
  }

  public fun markRawMaterialLedgerRowSynced(id: String): QueryResult<Long> {
    val result = driver.execute(725797276, """
        |UPDATE RawMaterialLedgerEntity SET is_synced = 1, sync_error = NULL WHERE id = ?
    """.trimMargin(), 1) {
      bindString(0, id)
    }
    notifyQueries(725797276) { emit ->
      emit("RawMaterialLedgerEntity")
    }
    return result
  }

  public fun markRawMaterialLedgerRowSyncFailed(error: String?, id: String): QueryResult<Long> {
    val result = driver.execute(976334990, """
        |UPDATE RawMaterialLedgerEntity SET sync_error = ? WHERE id = ?
    """.trimMargin(), 2) {
      bindString(0, error)
      bindString(1, id)
    }
    notifyQueries(976334990) { emit ->
      emit("RawMaterialLedgerEntity")
    }
    return result
  }

  public fun pendingRawMaterialDelta(rawMaterialId: String): Query<Double> = PendingRawMaterialDeltaQuery(rawMaterialId) { cursor ->
    cursor.getDouble(0)!!
  }

  public fun pruneRawMaterialLedgerBefore(businessId: String, cutoff: String): QueryResult<Long> {
    val result = driver.execute(436911560, """
        |DELETE FROM RawMaterialLedgerEntity WHERE businessId = ? AND is_synced = 1 AND createdAt < ?
    """.trimMargin(), 2) {
      bindString(0, businessId)
      bindString(1, cutoff)
    }
    notifyQueries(436911560) { emit ->
      emit("RawMaterialLedgerEntity")
    }
    return result
  }

  public fun insertStockAdjustmentRequest(StockAdjustmentRequestEntity: StockAdjustmentRequestEntity): QueryResult<Long> {
    val result = driver.execute(1302011624, """
        |INSERT INTO StockAdjustmentRequestEntity (id, businessId, itemId, itemName, itemType, requestedBy, approvedBy, previousQuantity, requestedQuantity, deltaQuantity, reason, status, decisionNote, requestedAt, approvedAt, rejectedAt, revertedAt, is_synced, sync_error)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(id) DO UPDATE SET
        |    businessId = excluded.businessId,
        |    itemId = excluded.itemId,
        |    itemName = excluded.itemName,
        |    itemType = excluded.itemType,
        |    requestedBy = excluded.requestedBy,
        |    approvedBy = excluded.approvedBy,
        |    previousQuantity = excluded.previousQuantity,
        |    requestedQuantity = excluded.requestedQuantity,
        |    deltaQuantity = excluded.deltaQuantity,
        |    reason = excluded.reason,
        |    status = excluded.status,
        |    decisionNote = excluded.decisionNote,
        |    requestedAt = excluded.requestedAt,
        |    approvedAt = excluded.approvedAt,
        |    rejectedAt = excluded.rejectedAt,
        |    revertedAt = excluded.revertedAt,
        |    is_synced = excluded.is_synced,
        |    sync_error = excluded.sync_error
    """.trimMargin(), 19) {
      bindString(0, StockAdjustmentRequestEntity.id)
      bindString(1, StockAdjustmentRequestEntity.businessId)
      bindString(2, StockAdjustmentRequestEntity.itemId)
      bindString(3, StockAdjustmentRequestEntity.itemName)
      bindString(4, StockAdjustmentRequestEntity.itemType)
      bindString(5, StockAdjustmentRequestEntity.requestedBy)
      bindString(6, StockAdjustmentRequestEntity.approvedBy)
      bindDouble(7, StockAdjustmentRequestEntity.previousQuantity)
      bindDouble(8, StockAdjustmentRequestEntity.requestedQuantity)
      bindDouble(9, StockAdjustmentRequestEntity.deltaQuantity)
      bindString(10, StockAdjustmentRequestEntity.reason)
      bindString(11, StockAdjustmentRequestEntity.status)
      bindString(12, StockAdjustmentRequestEntity.decisionNote)
      bindString(13, StockAdjustmentRequestEntity.requestedAt)
      bindString(14, StockAdjustmentRequestEntity.approvedAt)
      bindString(15, StockAdjustmentRequestEntity.rejectedAt)
      bindString(16, StockAdjustmentRequestEntity.revertedAt)
      bindLong(17, StockAdjustmentRequestEntity.is_synced)
      bindString(18, StockAdjustmentRequestEntity.sync_error)
    }
    notifyQueries(1302011624) { emit ->
      emit("StockAdjustmentRequestEntity")
    }
    return result
  }

  public fun <T : Any> getStockAdjustmentRequestsByBusinessId(businessId: String, mapper: (
    id: String,
    businessId: String,
    itemId: String,
    itemName: String,
    itemType: String,
    requestedBy: String,
    approvedBy: String?,
    previousQuantity: Double,
    requestedQuantity: Double,
    deltaQuantity: Double,
    reason: String,
    status: String,
    decisionNote: String?,
    requestedAt: String?,
    approvedAt: String?,
    rejectedAt: String?,
    revertedAt: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetStockAdjustmentRequestsByBusinessIdQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getDouble(7)!!,
      cursor.getDouble(8)!!,
      cursor.getDouble(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getString(16),
      cursor.getLong(17)!!,
      cursor.getString(18)
    )
  }

  public fun getStockAdjustmentRequestsByBusinessId(businessId: String): Query<StockAdjustmentRequestEntity> = getStockAdjustmentRequestsByBusinessId(businessId) { id, businessId, itemId, itemName, itemType, requestedBy, approvedBy, previousQuantity, requestedQuantity, deltaQuantity, reason, status, decisionNote, requestedAt, approvedAt, rejectedAt, revertedAt, is_synced, sync_error ->
    StockAdjustmentRequestEntity(
      id, businessId, itemId, itemName, itemType, requestedBy, approvedBy, previousQuantity, requestedQuantity, deltaQuantity, reason, status, decisionNote, requestedAt, approvedAt, rejectedAt, revertedAt, is_synced, sync_error
    )
  }

  public fun pruneStockAdjustmentRequestsBefore(businessId: String, cutoff: String): QueryResult<Long> {
    val result = driver.execute(446552712, """
        |DELETE FROM StockAdjustmentRequestEntity
        |WHERE businessId = ? AND is_synced = 1 AND status != 'PENDING' AND requestedAt < ?
    """.trimMargin(), 2) {
      bindString(0, businessId)
      bindString(1, cutoff)
    }
    notifyQueries(446552712) { emit ->
      emit("StockAdjustmentRequestEntity")
    }
    return result
  }

  public fun insertStockMovement(StockMovementEntity: StockMovementEntity): QueryResult<Long> {
    val result = driver.execute(1682017626, """
        |INSERT INTO StockMovementEntity (movementId, inventoryId, businessId, type, quantity, referenceId, performedBy, createdAt)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(movementId) DO UPDATE SET
        |    inventoryId = excluded.inventoryId,
        |    businessId = excluded.businessId,
        |    type = excluded.type,
        |    quantity = excluded.quantity,
        |    referenceId = excluded.referenceId,
        |    performedBy = excluded.performedBy,
        |    createdAt = excluded.createdAt
    """.trimMargin(), 8) {
      bindString(0, StockMovementEntity.movementId)
      bindString(1, StockMovementEntity.inventoryId)
      bindString(2, StockMovementEntity.businessId)
      bindString(3, StockMovementEntity.type)
      bindDouble(4, StockMovementEntity.quantity)
      bindString(5, StockMovementEntity.referenceId)
      bindString(6, StockMovementEntity.performedBy)
      bindString(7, StockMovementEntity.createdAt)
    }
    notifyQueries(1682017626) { emit ->
      emit("StockMovementEntity")
    }
    return result
  }

  public fun <T : Any> getStockMovementById(movementId: String, mapper: (
    movementId: String,
    inventoryId: String,
    businessId: String,
    type: String,
    quantity: Double,
    referenceId: String?,
    performedBy: String,
    createdAt: String?,
  ) -> T): Query<T> = GetStockMovementByIdQuery(movementId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getDouble(4)!!,
      cursor.getString(5),
      cursor.getString(6)!!,
      cursor.getString(7)
    )
  }

  public fun getStockMovementById(movementId: String): Query<StockMovementEntity> = getStockMovementById(movementId) { movementId, inventoryId, businessId, type, quantity, referenceId, performedBy, createdAt ->
    StockMovementEntity(
      movementId, inventoryId, businessId, type, quantity, referenceId, performedBy, createdAt
    )
  }

  public fun <T : Any> getStockMovementsByBusinessId(businessId: String, mapper: (
    movementId: String,
    inventoryId: String,
    businessId: String,
    type: String,
    quantity: Double,
    referenceId: String?,
    performedBy: String,
    createdAt: String?,
  ) -> T): Query<T> = GetStockMovementsByBusinessIdQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getDouble(4)!!,
      cursor.getString(5),
      cursor.getString(6)!!,
      cursor.getString(7)
    )
  }

  public fun getStockMovementsByBusinessId(businessId: String): Query<StockMovementEntity> = getStockMovementsByBusinessId(businessId) { movementId, inventoryId, businessId, type, quantity, referenceId, performedBy, createdAt ->
    StockMovementEntity(
      movementId, inventoryId, businessId, type, quantity, referenceId, performedBy, createdAt
    )
  }

  public fun <T : Any> getStockMovementsByInventoryId(inventoryId: String, mapper: (
    movementId: String,
    inventoryId: String,
    businessId: String,
    type: String,
    quantity: Double,
    referenceId: String?,
    performedBy: String,
    createdAt: String?,
  ) -> T): Query<T> = GetStockMovementsByInventoryIdQuery(inventoryId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getDouble(4)!!,
      cursor.getString(5),
      cursor.getString(6)!!,
      cursor.getString(7)
    )
  }

  public fun getStockMovementsByInventoryId(inventoryId: String): Query<StockMovementEntity> = getStockMovementsByInventoryId(inventoryId) { movementId, inventoryId, businessId, type, quantity, referenceId, performedBy, createdAt ->
    StockMovementEntity(
      movementId, inventoryId, businessId, type, quantity, referenceId, performedBy, createdAt
    )
  }

  public fun <T : Any> getStockMovementsByType(businessId: String, type: String, mapper: (
    movementId: String,
    inventoryId: String,
    businessId: String,
    type: String,
    quantity: Double,
    referenceId: String?,
    performedBy: String,
    createdAt: String?,
  ) -> T): Query<T> = GetStockMovementsByTypeQuery(businessId, type) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getDouble(4)!!,
      cursor.getString(5),
      cursor.getString(6)!!,
      cursor.getString(7)
    )
  }

  public fun getStockMovementsByType(businessId: String, type: String): Query<StockMovementEntity> = getStockMovementsByType(businessId, type) { movementId, inventoryId, businessId, type, quantity, referenceId, performedBy, createdAt ->
    StockMovementEntity(
      movementId, inventoryId, businessId, type, quantity, referenceId, performedBy, createdAt
    )
  }

  public fun deleteStockMovement(movementId: String): QueryResult<Long> {
    val result = driver.execute(640273739, """
        |DELETE FROM StockMovementEntity WHERE movementId = ?
    """.trimMargin(), 1) {
      bindString(0, movementId)
    }
    notifyQueries(640273739) { emit ->
      emit("StockMovementEntity")
    }
    return result
  }

  public fun insertInventoryMovement(InventoryMovementEntity: InventoryMovementEntity): QueryResult<Long> {
    val result = driver.execute(560601680, """
        |INSERT INTO InventoryMovementEntity (id, businessId, productId, productName, movementType, quantity, fromLocation, toLocation, reason, reference, userId, userName, costPrice, timestamp, notes)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(id) DO UPDATE SET
        |    businessId = excluded.businessId,
        |    productId = excluded.productId,
        |    productName = excluded.productName,
        |    movementType = excluded.movementType,
        |    quantity = excluded.quantity,
        |    fromLocation = excluded.fromLocation,
        |    toLocation = excluded.toLocation,
        |    reason = excluded.reason,
        |    reference = excluded.reference,
        |    userId = excluded.userId,
        |    userName = excluded.userName,
        |    costPrice = excluded.costPrice,
        |    timestamp = excluded.timestamp,
        |    notes = excluded.notes
    """.trimMargin(), 15) {
      bindString(0, InventoryMovementEntity.id)
      bindString(1, InventoryMovementEntity.businessId)
      bindString(2, InventoryMovementEntity.productId)
      bindString(3, InventoryMovementEntity.productName)
      bindString(4, InventoryMovementEntity.movementType)
      bindLong(5, InventoryMovementEntity.quantity)
      bindString(6, InventoryMovementEntity.fromLocation)
      bindString(7, InventoryMovementEntity.toLocation)
      bindString(8, InventoryMovementEntity.reason)
      bindString(9, InventoryMovementEntity.reference)
      bindString(10, InventoryMovementEntity.userId)
      bindString(11, InventoryMovementEntity.userName)
      bindDouble(12, InventoryMovementEntity.costPrice)
      bindString(13, InventoryMovementEntity.timestamp)
      bindString(14, InventoryMovementEntity.notes)
    }
    notifyQueries(560601680) { emit ->
      emit("InventoryMovementEntity")
    }
    return result
  }

  public fun <T : Any> getInventoryMovementById(id: String, mapper: (
    id: String,
    businessId: String,
    productId: String,
    productName: String,
    movementType: String,
    quantity: Long,
    fromLocation: String,
    toLocation: String,
    reason: String,
    reference: String,
    userId: String,
    userName: String,
    costPrice: Double?,
    timestamp: String,
    notes: String,
  ) -> T): Query<T> = GetInventoryMovementByIdQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!,
      cursor.getDouble(12),
      cursor.getString(13)!!,
      cursor.getString(14)!!
    )
  }

  public fun getInventoryMovementById(id: String): Query<InventoryMovementEntity> = getInventoryMovementById(id) { id, businessId, productId, productName, movementType, quantity, fromLocation, toLocation, reason, reference, userId, userName, costPrice, timestamp, notes ->
    InventoryMovementEntity(
      id, businessId, productId, productName, movementType, quantity, fromLocation, toLocation, reason, reference, userId, userName, costPrice, timestamp, notes
    )
  }

  public fun <T : Any> getInventoryMovementsByBusinessId(businessId: String, mapper: (
    id: String,
    businessId: String,
    productId: String,
    productName: String,
    movementType: String,
    quantity: Long,
    fromLocation: String,
    toLocation: String,
    reason: String,
    reference: String,
    userId: String,
    userName: String,
    costPrice: Double?,
    timestamp: String,
    notes: String,
  ) -> T): Query<T> = GetInventoryMovementsByBusinessIdQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!,
      cursor.getDouble(12),
      cursor.getString(13)!!,
      cursor.getString(14)!!
    )
  }

  public fun getInventoryMovementsByBusinessId(businessId: String): Query<InventoryMovementEntity> = getInventoryMovementsByBusinessId(businessId) { id, businessId, productId, productName, movementType, quantity, fromLocation, toLocation, reason, reference, userId, userName, costPrice, timestamp, notes ->
    InventoryMovementEntity(
      id, businessId, productId, productName, movementType, quantity, fromLocation, toLocation, reason, reference, userId, userName, costPrice, timestamp, notes
    )
  }

  public fun <T : Any> getInventoryMovementsByProductId(productId: String, mapper: (
    id: String,
    businessId: String,
    productId: String,
    productName: String,
    movementType: String,
    quantity: Long,
    fromLocation: String,
    toLocation: String,
    reason: String,
    reference: String,
    userId: String,
    userName: String,
    costPrice: Double?,
    timestamp: String,
    notes: String,
  ) -> T): Query<T> = GetInventoryMovementsByProductIdQuery(productId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!,
      cursor.getDouble(12),
      cursor.getString(13)!!,
      cursor.getString(14)!!
    )
  }

  public fun getInventoryMovementsByProductId(productId: String): Query<InventoryMovementEntity> = getInventoryMovementsByProductId(productId) { id, businessId, productId, productName, movementType, quantity, fromLocation, toLocation, reason, reference, userId, userName, costPrice, timestamp, notes ->
    InventoryMovementEntity(
      id, businessId, productId, productName, movementType, quantity, fromLocation, toLocation, reason, reference, userId, userName, costPrice, timestamp, notes
    )
  }

  public fun <T : Any> getInventoryMovementsByType(businessId: String, movementType: String, mapper: (
    id: String,
    businessId: String,
    productId: String,
    productName: String,
    movementType: String,
    quantity: Long,
    fromLocation: String,
    toLocation: String,
    reason: String,
    reference: String,
    userId: String,
    userName: String,
    costPrice: Double?,
    timestamp: String,
    notes: String,
  ) -> T): Query<T> = GetInventoryMovementsByTypeQuery(businessId, movementType) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!,
      cursor.getDouble(12),
      cursor.getString(13)!!,
      cursor.getString(14)!!
    )
  }

  public fun getInventoryMovementsByType(businessId: String, movementType: String): Query<InventoryMovementEntity> = getInventoryMovementsByType(businessId, movementType) { id, businessId, productId, productName, movementType, quantity, fromLocation, toLocation, reason, reference, userId, userName, costPrice, timestamp, notes ->
    InventoryMovementEntity(
      id, businessId, productId, productName, movementType, quantity, fromLocation, toLocation, reason, reference, userId, userName, costPrice, timestamp, notes
    )
  }

  public fun <T : Any> getInventoryMovementsByUser(userId: String, mapper: (
    id: String,
    businessId: String,
    productId: String,
    productName: String,
    movementType: String,
    quantity: Long,
    fromLocation: String,
    toLocation: String,
    reason: String,
    reference: String,
    userId: String,
    userName: String,
    costPrice: Double?,
    timestamp: String,
    notes: String,
  ) -> T): Query<T> = GetInventoryMovementsByUserQuery(userId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!,
      cursor.getDouble(12),
      cursor.getString(13)!!,
      cursor.getString(14)!!
    )
  }

  public fun getInventoryMovementsByUser(userId: String): Query<InventoryMovementEntity> = getInventoryMovementsByUser(userId) { id, businessId, productId, productName, movementType, quantity, fromLocation, toLocation, reason, reference, userId, userName, costPrice, timestamp, notes ->
    InventoryMovementEntity(
      id, businessId, productId, productName, movementType, quantity, fromLocation, toLocation, reason, reference, userId, userName, costPrice, timestamp, notes
    )
  }

  public fun <T : Any> getInventoryMovementsByDateRange(businessId: String, startDate: String, endDate: String, mapper: (
    id: String,
    businessId: String,
    productId: String,
    productName: String,
    movementType: String,
    quantity: Long,
    fromLocation: String,
    toLocation: String,
    reason: String,
    reference: String,
    userId: String,
    userName: String,
    costPrice: Double?,
    timestamp: String,
    notes: String,
  ) -> T): Query<T> = GetInventoryMovementsByDateRangeQuery(businessId, startDate, endDate) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)!!,
      cursor.getDouble(12),
      cursor.getString(13)!!,
      cursor.getString(14)!!
    )
  }

  public fun getInventoryMovementsByDateRange(businessId: String, startDate: String, endDate: String): Query<InventoryMovementEntity> = getInventoryMovementsByDateRange(businessId, startDate, endDate) { id, businessId, productId, productName, movementType, quantity, fromLocation, toLocation, reason, reference, userId, userName, costPrice, timestamp, notes ->
    InventoryMovementEntity(
      id, businessId, productId, productName, movementType, quantity, fromLocation, toLocation, reason, reference, userId, userName, costPrice, timestamp, notes
    )
  }

  public fun deleteInventoryMovement(id: String): QueryResult<Long> {
    val result = driver.execute(1629218137, """
        |DELETE FROM InventoryMovementEntity WHERE id = ?
    """.trimMargin(), 1) {
      bindString(0, id)
    }
    notifyQueries(1629218137) { emit ->
      emit("InventoryMovementEntity")
    }
    return result
  }

  public fun insertSupplier(SupplierEntity: SupplierEntity): QueryResult<Long> {
    val result = driver.execute(771727363, """
        |INSERT INTO SupplierEntity (id, businessId, name, contactPerson, email, phone, address, taxId, paymentTerms, rating, isActive, notes, createdAt, updatedAt, is_synced, sync_error, is_deleted, deleted_at)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(id) DO UPDATE SET
        |    businessId = excluded.businessId,
        |    name = excluded.name,
        |    contactPerson = excluded.contactPerson,
        |    email = excluded.email,
        |    phone = excluded.phone,
        |    address = excluded.address,
        |    taxId = excluded.taxId,
        |    paymentTerms = excluded.paymentTerms,
        |    rating = excluded.rating,
        |    isActive = excluded.isActive,
        |    notes = excluded.notes,
        |    createdAt = excluded.createdAt,
        |    updatedAt = excluded.updatedAt,
        |    is_synced = excluded.is_synced,
        |    sync_error = excluded.sync_error,
        |    is_deleted = excluded.is_deleted,
        |    deleted_at = excluded.deleted_at
    """.trimMargin(), 18) {
      bindString(0, SupplierEntity.id)
      bindString(1, SupplierEntity.businessId)
      bindString(2, SupplierEntity.name)
      bindString(3, SupplierEntity.contactPerson)
      bindString(4, SupplierEntity.email)
      bindString(5, SupplierEntity.phone)
      bindString(6, SupplierEntity.address)
      bindString(7, SupplierEntity.taxId)
      bindLong(8, SupplierEntity.paymentTerms)
      bindDouble(9, SupplierEntity.rating)
      bindLong(10, SupplierEntity.isActive)
      bindString(11, SupplierEntity.notes)
      bindString(12, SupplierEntity.createdAt)
      bindString(13, SupplierEntity.updatedAt)
      bindLong(14, SupplierEntity.is_synced)
      bindString(15, SupplierEntity.sync_error)
      bindLong(16, SupplierEntity.is_deleted)
      bindString(17, SupplierEntity.deleted_at)
    }
    notifyQueries(771727363) { emit ->
      emit("SupplierEntity")
    }
    return result
  }

  public fun <T : Any> getSupplierById(id: String, mapper: (
    id: String,
    businessId: String,
    name: String,
    contactPerson: String,
    email: String,
    phone: String,
    address: String,
    taxId: String,
    paymentTerms: Long,
    rating: Double?,
    isActive: Long,
    notes: String,
    createdAt: String,
    updatedAt: String,
    is_synced: Long,
    sync_error: String?,
    is_deleted: Long,
    deleted_at: String?,
  ) -> T): Query<T> = GetSupplierByIdQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getLong(8)!!,
      cursor.getDouble(9),
      cursor.getLong(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)!!,
      cursor.getString(13)!!,
      cursor.getLong(14)!!,
      cursor.getString(15),
      cursor.getLong(16)!!,
      cursor.getString(17)
    )
  }

  public fun getSupplierById(id: String): Query<SupplierEntity> = getSupplierById(id) { id, businessId, name, contactPerson, email, phone, address, taxId, paymentTerms, rating, isActive, notes, createdAt, updatedAt, is_synced, sync_error, is_deleted, deleted_at ->
    SupplierEntity(
      id, businessId, name, contactPerson, email, phone, address, taxId, paymentTerms, rating, isActive, notes, createdAt, updatedAt, is_synced, sync_error, is_deleted, deleted_at
    )
  }

  public fun <T : Any> getSuppliersByBusinessId(businessId: String, mapper: (
    id: String,
    businessId: String,
    name: String,
    contactPerson: String,
    email: String,
    phone: String,
    address: String,
    taxId: String,
    paymentTerms: Long,
    rating: Double?,
    isActive: Long,
    notes: String,
    createdAt: String,
    updatedAt: String,
    is_synced: Long,
    sync_error: String?,
    is_deleted: Long,
    deleted_at: String?,
  ) -> T): Query<T> = GetSuppliersByBusinessIdQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getLong(8)!!,
      cursor.getDouble(9),
      cursor.getLong(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)!!,
      cursor.getString(13)!!,
      cursor.getLong(14)!!,
      cursor.getString(15),
      cursor.getLong(16)!!,
      cursor.getString(17)
    )
  }

  public fun getSuppliersByBusinessId(businessId: String): Query<SupplierEntity> = getSuppliersByBusinessId(businessId) { id, businessId, name, contactPerson, email, phone, address, taxId, paymentTerms, rating, isActive, notes, createdAt, updatedAt, is_synced, sync_error, is_deleted, deleted_at ->
    SupplierEntity(
      id, businessId, name, contactPerson, email, phone, address, taxId, paymentTerms, rating, isActive, notes, createdAt, updatedAt, is_synced, sync_error, is_deleted, deleted_at
    )
  }

  public fun <T : Any> getActiveSuppliers(businessId: String, mapper: (
    id: String,
    businessId: String,
    name: String,
    contactPerson: String,
    email: String,
    phone: String,
    address: String,
    taxId: String,
    paymentTerms: Long,
    rating: Double?,
    isActive: Long,
    notes: String,
    createdAt: String,
    updatedAt: String,
    is_synced: Long,
    sync_error: String?,
    is_deleted: Long,
    deleted_at: String?,
  ) -> T): Query<T> = GetActiveSuppliersQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getLong(8)!!,
      cursor.getDouble(9),
      cursor.getLong(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)!!,
      cursor.getString(13)!!,
      cursor.getLong(14)!!,
      cursor.getString(15),
      cursor.getLong(16)!!,
      cursor.getString(17)
    )
  }

  public fun getActiveSuppliers(businessId: String): Query<SupplierEntity> = getActiveSuppliers(businessId) { id, businessId, name, contactPerson, email, phone, address, taxId, paymentTerms, rating, isActive, notes, createdAt, updatedAt, is_synced, sync_error, is_deleted, deleted_at ->
    SupplierEntity(
      id, businessId, name, contactPerson, email, phone, address, taxId, paymentTerms, rating, isActive, notes, createdAt, updatedAt, is_synced, sync_error, is_deleted, deleted_at
    )
  }

  public fun <T : Any> searchSuppliers(businessId: String, namePattern: String, contactPattern: String, phonePattern: String, mapper: (
    id: String,
    businessId: String,
    name: String,
    contactPerson: String,
    email: String,
    phone: String,
    address: String,
    taxId: String,
    paymentTerms: Long,
    rating: Double?,
    isActive: Long,
    notes: String,
    createdAt: String,
    updatedAt: String,
    is_synced: Long,
    sync_error: String?,
    is_deleted: Long,
    deleted_at: String?,
  ) -> T): Query<T> = SearchSuppliersQuery(businessId, namePattern, contactPattern, phonePattern) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getLong(8)!!,
      cursor.getDouble(9),
      cursor.getLong(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)!!,
      cursor.getString(13)!!,
      cursor.getLong(14)!!,
      cursor.getString(15),
      cursor.getLong(16)!!,
      cursor.getString(17)
    )
  }

  public fun searchSuppliers(businessId: String, namePattern: String, contactPattern: String, phonePattern: String): Query<SupplierEntity> = searchSuppliers(businessId, namePattern, contactPattern, phonePattern) { id, businessId, name, contactPerson, email, phone, address, taxId, paymentTerms, rating, isActive, notes, createdAt, updatedAt, is_synced, sync_error, is_deleted, deleted_at ->
    SupplierEntity(
      id, businessId, name, contactPerson, email, phone, address, taxId, paymentTerms, rating, isActive, notes, createdAt, updatedAt, is_synced, sync_error, is_deleted, deleted_at
    )
  }

  public fun <T : Any> getUnsyncedSuppliers(businessId: String, mapper: (
    id: String,
    businessId: String,
    name: String,
    contactPerson: String,
    email: String,
    phone: String,
    address: String,
    taxId: String,
    paymentTerms: Long,
    rating: Double?,
    isActive: Long,
    notes: String,
    createdAt: String,
    updatedAt: String,
    is_synced: Long,
    sync_error: String?,
    is_deleted: Long,
    deleted_at: String?,
  ) -> T): Query<T> = GetUnsyncedSuppliersQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getLong(8)!!,
      cursor.getDouble(9),
      cursor.getLong(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)!!,
      cursor.getString(13)!!,
      cursor.getLong(14)!!,
      cursor.getString(15),
      cursor.getLong(16)!!,
      cursor.getString(17)
    )
  }

  public fun getUnsyncedSuppliers(businessId: String): Query<SupplierEntity> = getUnsyncedSuppliers(businessId) { id, businessId, name, contactPerson, email, phone, address, taxId, paymentTerms, rating, isActive, notes, createdAt, updatedAt, is_synced, sync_error, is_deleted, deleted_at ->
    SupplierEntity(
      id, businessId, name, contactPerson, email, phone, address, taxId, paymentTerms, rating, isActive, notes, createdAt, updatedAt, is_synced, sync_error, is_deleted, deleted_at
    )
  }

  public fun <T : Any> getPendingDeleteSuppliers(businessId: String, mapper: (
    id: String,
    businessId: String,
    name: String,
    contactPerson: String,
    email: String,
    phone: String,
    address: String,
    taxId: String,
    paymentTerms: Long,
    rating: Double?,
    isActive: Long,
    notes: String,
    createdAt: String,
    updatedAt: String,
    is_synced: Long,
    sync_error: String?,
    is_deleted: Long,
    deleted_at: String?,
  ) -> T): Query<T> = GetPendingDeleteSuppliersQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7)!!,
      cursor.getLong(8)!!,
      cursor.getDouble(9),
      cursor.getLong(10)!!,
      cursor.getString(11)!!,
      cursor.getString(12)!!,
      cursor.getString(13)!!,
      cursor.getLong(14)!!,
      cursor.getString(15),
      cursor.getLong(16)!!,
      cursor.getString(17)
    )
  }

  public fun getPendingDeleteSuppliers(businessId: String): Query<SupplierEntity> = getPendingDeleteSuppliers(businessId) { id, businessId, name, contactPerson, email, phone, address, taxId, paymentTerms, rating, isActive, notes, createdAt, updatedAt, is_synced, sync_error, is_deleted, deleted_at ->
    SupplierEntity(
      id, businessId, name, contactPerson, email, phone, address, taxId, paymentTerms, rating, isActive, notes, createdAt, updatedAt, is_synced, sync_error, is_deleted, deleted_at
    )
  }

  public fun markSupplierSynced(id: String): QueryResult<Long> {
    val result = driver.execute(15685851, """
        |UPDATE SupplierEntity SET is_synced = 1, sync_error = NULL WHERE id = ?
    """.trimMargin(), 1) {
      bindString(0, id)
    }
    notifyQueries(15685851) { emit ->
      emit("SupplierEntity")
    }
    return result
  }

  public fun markSupplierSyncFailed(error: String?, id: String): QueryResult<Long> {
    val result = driver.execute(2000042281, """
        |UPDATE SupplierEntity SET sync_error = ? WHERE id = ?
    """.trimMargin(), 2) {
      bindString(0, error)
      bindString(1, id)
    }
    notifyQueries(2000042281) { emit ->
      emit("SupplierEntity")
    }
    return result
  }

  public fun softDeleteSupplier(deletedAt: String, id: String): QueryResult<Long> {
    val result = driver.execute(1045988108, """
        |UPDATE SupplierEntity SET is_deleted = 1, deleted_at = ?, updatedAt = ?, is_synced = 0 WHERE id = ?
    """.trimMargin(), 3) {
      bindString(0, deletedAt)
      bindString(1, deletedAt)
      bindString(2, id)
    }
    notifyQueries(1045988108) { emit ->
      emit("SupplierEntity")
    }
    return result
  }

  public fun deleteSupplier(id: String): QueryResult<Long> {
    val result = driver.execute(904215299, """
        |DELETE FROM SupplierEntity WHERE id = ?
    """.trimMargin(), 1) {
      bindString(0, id)
    }
    notifyQueries(904215299) { emit ->
      emit("SupplierEntity")
    }
    return result
  }

  public fun insertExpense(ExpenseEntity: ExpenseEntity): QueryResult<Long> {
    val result = driver.execute(517721497, """
        |INSERT INTO ExpenseEntity (id, businessId, name, description, categoryId, quantity, amount, unit, paymentMethod, referenceNumber, accountNumber, receiptNumber, notes, supplierName, lastUpdated, createdBy, createdAt, image, pendingImagePath, rawMaterialId, productId, recurrenceFrequency, nextOccurrenceDate, recurrenceEndDate, is_synced, sync_error, pending_delete, paidFrom, expenseDate, coverageStart, coverageEnd, approvalStatus, approvedBy, approvedAt)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(id) DO UPDATE SET
        |    businessId = excluded.businessId,
        |    name = excluded.name,
        |    description = excluded.description,
        |    categoryId = excluded.categoryId,
        |    quantity = excluded.quantity,
        |    amount = excluded.amount,
        |    unit = excluded.unit,
        |    paymentMethod = excluded.paymentMethod,
        |    referenceNumber = excluded.referenceNumber,
        |    accountNumber = excluded.accountNumber,
        |    receiptNumber = excluded.receiptNumber,
        |    notes = excluded.notes,
        |    supplierName = excluded.supplierName,
        |    lastUpdated = excluded.lastUpdated,
        |    createdBy = excluded.createdBy,
        |    createdAt = excluded.createdAt,
        |    image = excluded.image,
        |    pendingImagePath = excluded.pendingImagePath,
        |    rawMaterialId = excluded.rawMaterialId,
        |    productId = excluded.productId,
        |    recurrenceFrequency = excluded.recurrenceFrequency,
        |    nextOccurrenceDate = excluded.nextOccurrenceDate,
        |    recurrenceEndDate = excluded.recurrenceEndDate,
        |    is_synced = excluded.is_synced,
        |    sync_error = excluded.sync_error,
        |    pending_delete = excluded.pending_delete,
        |    paidFrom = excluded.paidFrom,
        |    expenseDate = excluded.expenseDate,
        |    coverageStart = excluded.coverageStart,
        |    coverageEnd = excluded.coverageEnd,
        |    approvalStatus = excluded.approvalStatus,
        |    approvedBy = excluded.approvedBy,
        |    approvedAt = excluded.approvedAt
    """.trimMargin(), 34) {
      bindString(0, ExpenseEntity.id)
      bindString(1, ExpenseEntity.businessId)
      bindString(2, ExpenseEntity.name)
      bindString(3, ExpenseEntity.description)
      bindString(4, ExpenseEntity.categoryId)
      bindDouble(5, ExpenseEntity.quantity)
      bindDouble(6, ExpenseEntity.amount)
      bindString(7, ExpenseEntity.unit)
      bindString(8, ExpenseEntity.paymentMethod)
      bindString(9, ExpenseEntity.referenceNumber)
      bindString(10, ExpenseEntity.accountNumber)
      bindString(11, ExpenseEntity.receiptNumber)
      bindString(12, ExpenseEntity.notes)
      bindString(13, ExpenseEntity.supplierName)
      bindString(14, ExpenseEntity.lastUpdated)
      bindString(15, ExpenseEntity.createdBy)
      bindString(16, ExpenseEntity.createdAt)
      bindString(17, ExpenseEntity.image)
      bindString(18, ExpenseEntity.pendingImagePath)
      bindString(19, ExpenseEntity.rawMaterialId)
      bindString(20, ExpenseEntity.productId)
      bindString(21, ExpenseEntity.recurrenceFrequency)
      bindString(22, ExpenseEntity.nextOccurrenceDate)
      bindString(23, ExpenseEntity.recurrenceEndDate)
      bindLong(24, ExpenseEntity.is_synced)
      bindString(25, ExpenseEntity.sync_error)
      bindLong(26, ExpenseEntity.pending_delete)
      bindString(27, ExpenseEntity.paidFrom)
      bindString(28, ExpenseEntity.expenseDate)
      bindString(29, ExpenseEntity.coverageStart)
      bindString(30, ExpenseEntity.coverageEnd)
      bindString(31, ExpenseEntity.approvalStatus)
      bindString(32, ExpenseEntity.approvedBy)
      bindString(33, ExpenseEntity.approvedAt)
    }
    notifyQueries(517721497) { emit ->
      emit("ExpenseEntity")
    }
    return result
  }

  public fun <T : Any> getExpenseById(expenseId: String, mapper: (
    id: String,
    businessId: String,
    name: String,
    description: String,
    categoryId: String?,
    quantity: Double,
    amount: Double,
    unit: String,
    paymentMethod: String,
    referenceNumber: String?,
    accountNumber: String?,
    receiptNumber: String?,
    notes: String?,
    supplierName: String?,
    lastUpdated: String?,
    createdBy: String,
    createdAt: String?,
    image: String?,
    pendingImagePath: String?,
    rawMaterialId: String?,
    productId: String?,
    recurrenceFrequency: String?,
    nextOccurrenceDate: String?,
    recurrenceEndDate: String?,
    is_synced: Long,
    sync_error: String?,
    pending_delete: Long,
    paidFrom: String?,
    expenseDate: String?,
    coverageStart: String?,
    coverageEnd: String?,
    approvalStatus: String,
    approvedBy: String?,
    approvedAt: String?,
  ) -> T): Query<T> = GetExpenseByIdQuery(expenseId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getString(15)!!,
      cursor.getString(16),
      cursor.getString(17),
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21),
      cursor.getString(22),
      cursor.getString(23),
      cursor.getLong(24)!!,
      cursor.getString(25),
      cursor.getLong(26)!!,
      cursor.getString(27),
      cursor.getString(28),
      cursor.getString(29),
      cursor.getString(30),
      cursor.getString(31)!!,
      cursor.getString(32),
      cursor.getString(33)
    )
  }

  public fun getExpenseById(expenseId: String): Query<ExpenseEntity> = getExpenseById(expenseId) { id, businessId, name, description, categoryId, quantity, amount, unit, paymentMethod, referenceNumber, accountNumber, receiptNumber, notes, supplierName, lastUpdated, createdBy, createdAt, image, pendingImagePath, rawMaterialId, productId, recurrenceFrequency, nextOccurrenceDate, recurrenceEndDate, is_synced, sync_error, pending_delete, paidFrom, expenseDate, coverageStart, coverageEnd, approvalStatus, approvedBy, approvedAt ->
    ExpenseEntity(
      id, businessId, name, description, categoryId, quantity, amount, unit, paymentMethod, referenceNumber, accountNumber, receiptNumber, notes, supplierName, lastUpdated, createdBy, createdAt, image, pendingImagePath, rawMaterialId, productId, recurrenceFrequency, nextOccurrenceDate, recurrenceEndDate, is_synced, sync_error, pending_delete, paidFrom, expenseDate, coverageStart, coverageEnd, approvalStatus, approvedBy, approvedAt
    )
  }

  public fun <T : Any> getExpensesByBusinessId(businessId: String, mapper: (
    id: String,
    businessId: String,
    name: String,
    description: String,
    categoryId: String?,
    quantity: Double,
    amount: Double,
    unit: String,
    paymentMethod: String,
    referenceNumber: String?,
    accountNumber: String?,
    receiptNumber: String?,
    notes: String?,
    supplierName: String?,
    lastUpdated: String?,
    createdBy: String,
    createdAt: String?,
    image: String?,
    pendingImagePath: String?,
    rawMaterialId: String?,
    productId: String?,
    recurrenceFrequency: String?,
    nextOccurrenceDate: String?,
    recurrenceEndDate: String?,
    is_synced: Long,
    sync_error: String?,
    pending_delete: Long,
    paidFrom: String?,
    expenseDate: String?,
    coverageStart: String?,
    coverageEnd: String?,
    approvalStatus: String,
    approvedBy: String?,
    approvedAt: String?,
  ) -> T): Query<T> = GetExpensesByBusinessIdQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getString(15)!!,
      cursor.getString(16),
      cursor.getString(17),
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21),
      cursor.getString(22),
      cursor.getString(23),
      cursor.getLong(24)!!,
      cursor.getString(25),
      cursor.getLong(26)!!,
      cursor.getString(27),
      cursor.getString(28),
      cursor.getString(29),
      cursor.getString(30),
      cursor.getString(31)!!,
      cursor.getString(32),
      cursor.getString(33)
    )
  }

  public fun getExpensesByBusinessId(businessId: String): Query<ExpenseEntity> = getExpensesByBusinessId(businessId) { id, businessId, name, description, categoryId, quantity, amount, unit, paymentMethod, referenceNumber, accountNumber, receiptNumber, notes, supplierName, lastUpdated, createdBy, createdAt, image, pendingImagePath, rawMaterialId, productId, recurrenceFrequency, nextOccurrenceDate, recurrenceEndDate, is_synced, sync_error, pending_delete, paidFrom, expenseDate, coverageStart, coverageEnd, approvalStatus, approvedBy, approvedAt ->
    ExpenseEntity(
      id, businessId, name, description, categoryId, quantity, amount, unit, paymentMethod, referenceNumber, accountNumber, receiptNumber, notes, supplierName, lastUpdated, createdBy, createdAt, image, pendingImagePath, rawMaterialId, productId, recurrenceFrequency, nextOccurrenceDate, recurrenceEndDate, is_synced, sync_error, pending_delete, paidFrom, expenseDate, coverageStart, coverageEnd, approvalStatus, approvedBy, approvedAt
    )
  }

  public fun <T : Any> getExpensesByCategoryId(categoryId: String?, mapper: (
    id: String,
    businessId: String,
    name: String,
    description: String,
    categoryId: String?,
    quantity: Double,
    amount: Double,
    unit: String,
    paymentMethod: String,
    referenceNumber: String?,
    accountNumber: String?,
    receiptNumber: String?,
    notes: String?,
    supplierName: String?,
    lastUpdated: String?,
    createdBy: String,
    createdAt: String?,
    image: String?,
    pendingImagePath: String?,
    rawMaterialId: String?,
    productId: String?,
    recurrenceFrequency: String?,
    nextOccurrenceDate: String?,
    recurrenceEndDate: String?,
    is_synced: Long,
    sync_error: String?,
    pending_delete: Long,
    paidFrom: String?,
    expenseDate: String?,
    coverageStart: String?,
    coverageEnd: String?,
    approvalStatus: String,
    approvedBy: String?,
    approvedAt: String?,
  ) -> T): Query<T> = GetExpensesByCategoryIdQuery(categoryId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getString(15)!!,
      cursor.getString(16),
      cursor.getString(17),
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21),
      cursor.getString(22),
      cursor.getString(23),
      cursor.getLong(24)!!,
      cursor.getString(25),
      cursor.getLong(26)!!,
      cursor.getString(27),
      cursor.getString(28),
      cursor.getString(29),
      cursor.getString(30),
      cursor.getString(31)!!,
      cursor.getString(32),
      cursor.getString(33)
    )
  }

  public fun getExpensesByCategoryId(categoryId: String?): Query<ExpenseEntity> = getExpensesByCategoryId(categoryId) { id, businessId, name, description, categoryId, quantity, amount, unit, paymentMethod, referenceNumber, accountNumber, receiptNumber, notes, supplierName, lastUpdated, createdBy, createdAt, image, pendingImagePath, rawMaterialId, productId, recurrenceFrequency, nextOccurrenceDate, recurrenceEndDate, is_synced, sync_error, pending_delete, paidFrom, expenseDate, coverageStart, coverageEnd, approvalStatus, approvedBy, approvedAt ->
    ExpenseEntity(
      id, businessId, name, description, categoryId, quantity, amount, unit, paymentMethod, referenceNumber, accountNumber, receiptNumber, notes, supplierName, lastUpdated, createdBy, createdAt, image, pendingImagePath, rawMaterialId, productId, recurrenceFrequency, nextOccurrenceDate, recurrenceEndDate, is_synced, sync_error, pending_delete, paidFrom, expenseDate, coverageStart, coverageEnd, approvalStatus, approvedBy, approvedAt
    )
  }

  public fun <T : Any> getExpensesByDateRange(businessId: String, startDate: String, endDate: String, mapper: (
    id: String,
    businessId: String,
    name: String,
    description: String,
    categoryId: String?,
    quantity: Double,
    amount: Double,
    unit: String,
    paymentMethod: String,
    referenceNumber: String?,
    accountNumber: String?,
    receiptNumber: String?,
    notes: String?,
    supplierName: String?,
    lastUpdated: String?,
    createdBy: String,
    createdAt: String?,
    image: String?,
    pendingImagePath: String?,
    rawMaterialId: String?,
    productId: String?,
    recurrenceFrequency: String?,
    nextOccurrenceDate: String?,
    recurrenceEndDate: String?,
    is_synced: Long,
    sync_error: String?,
    pending_delete: Long,
    paidFrom: String?,
    expenseDate: String?,
    coverageStart: String?,
    coverageEnd: String?,
    approvalStatus: String,
    approvedBy: String?,
    approvedAt: String?,
  ) -> T): Query<T> = GetExpensesByDateRangeQuery(businessId, startDate, endDate) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getString(15)!!,
      cursor.getString(16),
      cursor.getString(17),
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21),
      cursor.getString(22),
      cursor.getString(23),
      cursor.getLong(24)!!,
      cursor.getString(25),
      cursor.getLong(26)!!,
      cursor.getString(27),
      cursor.getString(28),
      cursor.getString(29),
      cursor.getString(30),
      cursor.getString(31)!!,
      cursor.getString(32),
      cursor.getString(33)
    )
  }

  public fun getExpensesByDateRange(businessId: String, startDate: String, endDate: String): Query<ExpenseEntity> = getExpensesByDateRange(businessId, startDate, endDate) { id, businessId, name, description, categoryId, quantity, amount, unit, paymentMethod, referenceNumber, accountNumber, receiptNumber, notes, supplierName, lastUpdated, createdBy, createdAt, image, pendingImagePath, rawMaterialId, productId, recurrenceFrequency, nextOccurrenceDate, recurrenceEndDate, is_synced, sync_error, pending_delete, paidFrom, expenseDate, coverageStart, coverageEnd, approvalStatus, approvedBy, approvedAt ->
    ExpenseEntity(
      id, businessId, name, description, categoryId, quantity, amount, unit, paymentMethod, referenceNumber, accountNumber, receiptNumber, notes, supplierName, lastUpdated, createdBy, createdAt, image, pendingImagePath, rawMaterialId, productId, recurrenceFrequency, nextOccurrenceDate, recurrenceEndDate, is_synced, sync_error, pending_delete, paidFrom, expenseDate, coverageStart, coverageEnd, approvalStatus, approvedBy, approvedAt
    )
  }

  public fun <T : Any> getUnsyncedExpenses(businessId: String, mapper: (
    id: String,
    businessId: String,
    name: String,
    description: String,
    categoryId: String?,
    quantity: Double,
    amount: Double,
    unit: String,
    paymentMethod: String,
    referenceNumber: String?,
    accountNumber: String?,
    receiptNumber: String?,
    notes: String?,
    supplierName: String?,
    lastUpdated: String?,
    createdBy: String,
    createdAt: String?,
    image: String?,
    pendingImagePath: String?,
    rawMaterialId: String?,
    productId: String?,
    recurrenceFrequency: String?,
    nextOccurrenceDate: String?,
    recurrenceEndDate: String?,
    is_synced: Long,
    sync_error: String?,
    pending_delete: Long,
    paidFrom: String?,
    expenseDate: String?,
    coverageStart: String?,
    coverageEnd: String?,
    approvalStatus: String,
    approvedBy: String?,
    approvedAt: String?,
  ) -> T): Query<T> = GetUnsyncedExpensesQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getString(15)!!,
      cursor.getString(16),
      cursor.getString(17),
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21),
      cursor.getString(22),
      cursor.getString(23),
      cursor.getLong(24)!!,
      cursor.getString(25),
      cursor.getLong(26)!!,
      cursor.getString(27),
      cursor.getString(28),
      cursor.getString(29),
      cursor.getString(30),
      cursor.getString(31)!!,
      cursor.getString(32),
      cursor.getString(33)
    )
  }

  public fun getUnsyncedExpenses(businessId: String): Query<ExpenseEntity> = getUnsyncedExpenses(businessId) { id, businessId, name, description, categoryId, quantity, amount, unit, paymentMethod, referenceNumber, accountNumber, receiptNumber, notes, supplierName, lastUpdated, createdBy, createdAt, image, pendingImagePath, rawMaterialId, productId, recurrenceFrequency, nextOccurrenceDate, recurrenceEndDate, is_synced, sync_error, pending_delete, paidFrom, expenseDate, coverageStart, coverageEnd, approvalStatus, approvedBy, approvedAt ->
    ExpenseEntity(
      id, businessId, name, description, categoryId, quantity, amount, unit, paymentMethod, referenceNumber, accountNumber, receiptNumber, notes, supplierName, lastUpdated, createdBy, createdAt, image, pendingImagePath, rawMaterialId, productId, recurrenceFrequency, nextOccurrenceDate, recurrenceEndDate, is_synced, sync_error, pending_delete, paidFrom, expenseDate, coverageStart, coverageEnd, approvalStatus, approvedBy, approvedAt
    )
  }

  public fun <T : Any> getPendingDeleteExpenses(businessId: String, mapper: (
    id: String,
    businessId: String,
    name: String,
    description: String,
    categoryId: String?,
    quantity: Double,
    amount: Double,
    unit: String,
    paymentMethod: String,
    referenceNumber: String?,
    accountNumber: String?,
    receiptNumber: String?,
    notes: String?,
    supplierName: String?,
    lastUpdated: String?,
    createdBy: String,
    createdAt: String?,
    image: String?,
    pendingImagePath: String?,
    rawMaterialId: String?,
    productId: String?,
    recurrenceFrequency: String?,
    nextOccurrenceDate: String?,
    recurrenceEndDate: String?,
    is_synced: Long,
    sync_error: String?,
    pending_delete: Long,
    paidFrom: String?,
    expenseDate: String?,
    coverageStart: String?,
    coverageEnd: String?,
    approvalStatus: String,
    approvedBy: String?,
    approvedAt: String?,
  ) -> T): Query<T> = GetPendingDeleteExpensesQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getDouble(5)!!,
      cursor.getDouble(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getString(15)!!,
      cursor.getString(16),
      cursor.getString(17),
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21),
      cursor.getString(22),
      cursor.getString(23),
      cursor.getLong(24)!!,
      cursor.getString(25),
      cursor.getLong(26)!!,
      cursor.getString(27),
      cursor.getString(28),
      cursor.getString(29),
      cursor.getString(30),
      cursor.getString(31)!!,
      cursor.getString(32),
      cursor.getString(33)
    )
  }

  public fun getPendingDeleteExpenses(businessId: String): Query<ExpenseEntity> = getPendingDeleteExpenses(businessId) { id, businessId, name, description, categoryId, quantity, amount, unit, paymentMethod, referenceNumber, accountNumber, receiptNumber, notes, supplierName, lastUpdated, createdBy, createdAt, image, pendingImagePath, rawMaterialId, productId, recurrenceFrequency, nextOccurrenceDate, recurrenceEndDate, is_synced, sync_error, pending_delete, paidFrom, expenseDate, coverageStart, coverageEnd, approvalStatus, approvedBy, approvedAt ->
    ExpenseEntity(
      id, businessId, name, description, categoryId, quantity, amount, unit, paymentMethod, referenceNumber, accountNumber, receiptNumber, notes, supplierName, lastUpdated, createdBy, createdAt, image, pendingImagePath, rawMaterialId, productId, recurrenceFrequency, nextOccurrenceDate, recurrenceEndDate, is_synced, sync_error, pending_delete, paidFrom, expenseDate, coverageStart, coverageEnd, approvalStatus, approvedBy, approvedAt
    )
  }

  public fun getSyncedExpenseIds(businessId: String): Query<String> = GetSyncedExpenseIdsQuery(businessId) { cursor ->
    cursor.getString(0)!!
  }

  public fun markExpenseSynced(expenseId: String): QueryResult<Long> {
    val result = driver.execute(1270814257, """
        |UPDATE ExpenseEntity SET is_synced = 1, sync_error = NULL WHERE id = ?
    """.trimMargin(), 1) {
      bindString(0, expenseId)
    }
    notifyQueries(1270814257) { emit ->
      emit("ExpenseEntity")
    }
    return result
  }

  public fun markExpenseSyncFailed(error: String?, expenseId: String): QueryResult<Long> {
    val result = driver.execute(50167507, """
        |UPDATE ExpenseEntity SET sync_error = ? WHERE id = ?
    """.trimMargin(), 2) {
      bindString(0, error)
      bindString(1, expenseId)
    }
    notifyQueries(50167507) { emit ->
      emit("ExpenseEntity")
    }
    return result
  }

  public fun softDeleteExpense(expenseId: String): QueryResult<Long> {
    val result = driver.execute(805789460, """
        |UPDATE ExpenseEntity SET pending_delete = 1, is_synced = 0 WHERE id = ?
    """.trimMargin(), 1) {
      bindString(0, expenseId)
    }
    notifyQueries(805789460) { emit ->
      emit("ExpenseEntity")
    }
    return result
  }

  public fun deleteExpense(expenseId: String): QueryResult<Long> {
    val result = driver.execute(1449161179, """
        |DELETE FROM ExpenseEntity WHERE id = ?
    """.trimMargin(), 1) {
      bindString(0, expenseId)
    }
    notifyQueries(1449161179) { emit ->
      emit("ExpenseEntity")
    }
    return result
  }

  public fun deleteSyncedExpense(expenseId: String): QueryResult<Long> {
    val result = driver.execute(1913201978, """
        |DELETE FROM ExpenseEntity WHERE id = ? AND is_synced = 1
    """.trimMargin(), 1) {
      bindString(0, expenseId)
    }
    notifyQueries(1913201978) { emit ->
      emit("ExpenseEntity")
    }
    return result
  }

  public fun isExpensePendingSync(id: String): Query<Long> = IsExpensePendingSyncQuery(id) { cursor ->
    cursor.getLong(0)!!
  }

  public fun pruneExpensesBefore(businessId: String, cutoff: String): QueryResult<Long> {
    val result = driver.execute(467725907, """
        |DELETE FROM ExpenseEntity WHERE businessId = ? AND is_synced = 1 AND COALESCE(expenseDate, createdAt) < ?
    """.trimMargin(), 2) {
      bindString(0, businessId)
      bindString(1, cutoff)
    }
    notifyQueries(467725907) { emit ->
      emit("ExpenseEntity")
    }
    return result
  }

  public fun upsertCashCount(CashCountEntity: CashCountEntity): QueryResult<Long> {
    val result = driver.execute(638014746, """
        |INSERT INTO CashCountEntity (id, businessId, kind, countedAmount, expectedAmount, note, denominations, countedBy, deviceId, countedAt, voidedAt, voidedBy, updatedAt, is_synced, sync_error)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(id) DO UPDATE SET
        |    businessId = excluded.businessId,
        |    kind = excluded.kind,
        |    countedAmount = excluded.countedAmount,
        |    expectedAmount = excluded.expectedAmount,
        |    note = excluded.note,
        |    denominations = excluded.denominations,
        |    countedBy = excluded.countedBy,
        |    deviceId = excluded.deviceId,
        |    countedAt = excluded.countedAt,
        |    voidedAt = excluded.voidedAt,
        |    voidedBy = excluded.voidedBy,
        |    updatedAt = excluded.updatedAt,
        |    is_synced = excluded.is_synced,
        |    sync_error = excluded.sync_error
    """.trimMargin(), 15) {
      bindString(0, CashCountEntity.id)
      bindString(1, CashCountEntity.businessId)
      bindString(2, CashCountEntity.kind)
      bindDouble(3, CashCountEntity.countedAmount)
      bindDouble(4, CashCountEntity.expectedAmount)
      bindString(5, CashCountEntity.note)
      bindString(6, CashCountEntity.denominations)
      bindString(7, CashCountEntity.countedBy)
      bindString(8, CashCountEntity.deviceId)
      bindString(9, CashCountEntity.countedAt)
      bindString(10, CashCountEntity.voidedAt)
      bindString(11, CashCountEntity.voidedBy)
      bindString(12, CashCountEntity.updatedAt)
      bindLong(13, CashCountEntity.is_synced)
      bindString(14, CashCountEntity.sync_error)
    }
    notifyQueries(638014746) { emit ->
      emit("CashCountEntity")
    }
    return result
  }

  public fun <T : Any> getCashCountsByBusinessId(businessId: String, mapper: (
    id: String,
    businessId: String,
    kind: String,
    countedAmount: Double,
    expectedAmount: Double,
    note: String?,
    denominations: String?,
    countedBy: String,
    deviceId: String?,
    countedAt: String,
    voidedAt: String?,
    voidedBy: String?,
    updatedAt: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetCashCountsByBusinessIdQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getDouble(3)!!,
      cursor.getDouble(4)!!,
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7)!!,
      cursor.getString(8),
      cursor.getString(9)!!,
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getLong(13)!!,
      cursor.getString(14)
    )
  }

  public fun getCashCountsByBusinessId(businessId: String): Query<CashCountEntity> = getCashCountsByBusinessId(businessId) { id, businessId, kind, countedAmount, expectedAmount, note, denominations, countedBy, deviceId, countedAt, voidedAt, voidedBy, updatedAt, is_synced, sync_error ->
    CashCountEntity(
      id, businessId, kind, countedAmount, expectedAmount, note, denominations, countedBy, deviceId, countedAt, voidedAt, voidedBy, updatedAt, is_synced, sync_error
    )
  }

  public fun <T : Any> getUnsyncedCashCounts(businessId: String, mapper: (
    id: String,
    businessId: String,
    kind: String,
    countedAmount: Double,
    expectedAmount: Double,
    note: String?,
    denominations: String?,
    countedBy: String,
    deviceId: String?,
    countedAt: String,
    voidedAt: String?,
    voidedBy: String?,
    updatedAt: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetUnsyncedCashCountsQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getDouble(3)!!,
      cursor.getDouble(4)!!,
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7)!!,
      cursor.getString(8),
      cursor.getString(9)!!,
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getLong(13)!!,
      cursor.getString(14)
    )
  }

  public fun getUnsyncedCashCounts(businessId: String): Query<CashCountEntity> = getUnsyncedCashCounts(businessId) { id, businessId, kind, countedAmount, expectedAmount, note, denominations, countedBy, deviceId, countedAt, voidedAt, voidedBy, updatedAt, is_synced, sync_error ->
    CashCountEntity(
      id, businessId, kind, countedAmount, expectedAmount, note, denominations, countedBy, deviceId, countedAt, voidedAt, voidedBy, updatedAt, is_synced, sync_error
    )
  }

  public fun markCashCountSynced(countId: String): QueryResult<Long> {
    val result = driver.execute(197257089, """
        |UPDATE CashCountEntity SET is_synced = 1, sync_error = NULL WHERE id = ?
    """.trimMargin(), 1) {
      bindString(0, countId)
    }
    notifyQueries(197257089) { emit ->
      emit("CashCountEntity")
    }
    return result
  }

  public fun markCashCountSyncFailed(error: String?, countId: String): QueryResult<Long> {
    val result = driver.execute(22134630, """
        |UPDATE CashCountEntity SET sync_error = ? WHERE id = ?
    """.trimMargin(), 2) {
      bindString(0, error)
      bindString(1, countId)
    }
    notifyQueries(22134630) { emit ->
      emit("CashCountEntity")
    }
    return result
  }

  public fun voidCashCount(voided_at: String?, voided_by: String?, local_updated_at: String?, id: String): QueryResult<Long> {
    val result = driver.execute(2088066568, """
        |UPDATE CashCountEntity SET voidedAt = ?, voidedBy = ?, updatedAt = ?, is_synced = 0
        |WHERE id = ?
    """.trimMargin(), 4) {
      bindString(0, voided_at)
      bindString(1, voided_by)
      bindString(2, local_updated_at)
      bindString(3, id)
    }
    notifyQueries(2088066568) { emit ->
      emit("CashCountEntity")
    }
    return result
  }

  public fun pruneCashCountsBefore(businessId: String, cutoff: String): QueryResult<Long> {
    val result = driver.execute(1987978096, """
        |DELETE FROM CashCountEntity WHERE businessId = ? AND is_synced = 1 AND countedAt < ?
    """.trimMargin(), 2) {
      bindString(0, businessId)
      bindString(1, cutoff)
    }
    notifyQueries(1987978096) { emit ->
      emit("CashCountEntity")
    }
    return result
  }

  public fun upsertCashMovement(CashMovementEntity: CashMovementEntity): QueryResult<Long> {
    val result = driver.execute(479031551, """
        |INSERT INTO CashMovementEntity (id, businessId, kind, amount, note, createdBy, occurredAt, deletedAt, updatedAt, is_synced, sync_error, fromAccount, toAccount, reference)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(id) DO UPDATE SET
        |    businessId = excluded.businessId,
        |    kind = excluded.kind,
        |    amount = excluded.amount,
        |    note = excluded.note,
        |    createdBy = excluded.createdBy,
        |    occurredAt = excluded.occurredAt,
        |    deletedAt = excluded.deletedAt,
        |    updatedAt = excluded.updatedAt,
        |    is_synced = excluded.is_synced,
        |    sync_error = excluded.sync_error,
        |    fromAccount = excluded.fromAccount,
        |    toAccount = excluded.toAccount,
        |    reference = excluded.reference
    """.trimMargin(), 14) {
      bindString(0, CashMovementEntity.id)
      bindString(1, CashMovementEntity.businessId)
      bindString(2, CashMovementEntity.kind)
      bindDouble(3, CashMovementEntity.amount)
      bindString(4, CashMovementEntity.note)
      bindString(5, CashMovementEntity.createdBy)
      bindString(6, CashMovementEntity.occurredAt)
      bindString(7, CashMovementEntity.deletedAt)
      bindString(8, CashMovementEntity.updatedAt)
      bindLong(9, CashMovementEntity.is_synced)
      bindString(10, CashMovementEntity.sync_error)
      bindString(11, CashMovementEntity.fromAccount)
      bindString(12, CashMovementEntity.toAccount)
      bindString(13, CashMovementEntity.reference)
    }
    notifyQueries(479031551) { emit ->
      emit("CashMovementEntity")
    }
    return result
  }

  public fun <T : Any> getCashMovementsByBusinessId(businessId: String, mapper: (
    id: String,
    businessId: String,
    kind: String,
    amount: Double,
    note: String?,
    createdBy: String,
    occurredAt: String,
    deletedAt: String?,
    updatedAt: String?,
    is_synced: Long,
    sync_error: String?,
    fromAccount: String?,
    toAccount: String?,
    reference: String?,
  ) -> T): Query<T> = GetCashMovementsByBusinessIdQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getDouble(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13)
    )
  }

  public fun getCashMovementsByBusinessId(businessId: String): Query<CashMovementEntity> = getCashMovementsByBusinessId(businessId) { id, businessId, kind, amount, note, createdBy, occurredAt, deletedAt, updatedAt, is_synced, sync_error, fromAccount, toAccount, reference ->
    CashMovementEntity(
      id, businessId, kind, amount, note, createdBy, occurredAt, deletedAt, updatedAt, is_synced, sync_error, fromAccount, toAccount, reference
    )
  }

  public fun <T : Any> getUnsyncedCashMovements(businessId: String, mapper: (
    id: String,
    businessId: String,
    kind: String,
    amount: Double,
    note: String?,
    createdBy: String,
    occurredAt: String,
    deletedAt: String?,
    updatedAt: String?,
    is_synced: Long,
    sync_error: String?,
    fromAccount: String?,
    toAccount: String?,
    reference: String?,
  ) -> T): Query<T> = GetUnsyncedCashMovementsQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getDouble(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getLong(9)!!,
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13)
    )
  }

  public fun getUnsyncedCashMovements(businessId: String): Query<CashMovementEntity> = getUnsyncedCashMovements(businessId) { id, businessId, kind, amount, note, createdBy, occurredAt, deletedAt, updatedAt, is_synced, sync_error, fromAccount, toAccount, reference ->
    CashMovementEntity(
      id, businessId, kind, amount, note, createdBy, occurredAt, deletedAt, updatedAt, is_synced, sync_error, fromAccount, toAccount, reference
    )
  }

  public fun markCashMovementSynced(id: String): QueryResult<Long> {
    val result = driver.execute(412943823, """
        |UPDATE CashMovementEntity SET is_synced = 1, sync_error = NULL WHERE id = ?
    """.trimMargin(), 1) {
      bindString(0, id)
    }
    notifyQueries(412943823) { emit ->
      emit("CashMovementEntity")
    }
    return result
  }

  public fun markCashMovementSyncFailed(error: String?, movementId: String): QueryResult<Long> {
    val result = driver.execute(804537344, """
        |UPDATE CashMovementEntity SET sync_error = ? WHERE id = ?
    """.trimMargin(), 2) {
      bindString(0, error)
      bindString(1, movementId)
    }
    notifyQueries(804537344) { emit ->
      emit("CashMovementEntity")
    }
    return result
  }

  public fun deleteCashMovement(deleted_at: String?, local_updated_at: String?, id: String): QueryResult<Long> {
    val result = driver.execute(1193116346, """
        |UPDATE CashMovementEntity SET deletedAt = ?, updatedAt = ?, is_synced = 0 WHERE id = ?
    """.trimMargin(), 3) {
      bindString(0, deleted_at)
      bindString(1, local_updated_at)
      bindString(2, id)
    }
    notifyQueries(1193116346) { emit ->
      emit("CashMovementEntity")
    }
    return result
  }

  public fun pruneCashMovementsBefore(businessId: String, cutoff: String): QueryResult<Long> {
    val result = driver.execute(95109883, """
        |DELETE FROM CashMovementEntity WHERE businessId = ? AND is_synced = 1 AND occurredAt < ?
    """.trimMargin(), 2) {
      bindString(0, businessId)
      bindString(1, cutoff)
    }
    notifyQueries(95109883) { emit ->
      emit("CashMovementEntity")
    }
    return result
  }

  public fun <T : Any> countPendingMoneyUploads(businessId: String, mapper: (
    sales: Long,
    expenses: Long,
    movements: Long,
    counts: Long,
  ) -> T): Query<T> = CountPendingMoneyUploadsQuery(businessId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!
    )
  }

  public fun countPendingMoneyUploads(businessId: String): Query<CountPendingMoneyUploads> = countPendingMoneyUploads(businessId) { sales, expenses, movements, counts ->
    CountPendingMoneyUploads(
      sales, expenses, movements, counts
    )
  }

  public fun insertOrder(OrderEntity: OrderEntity): QueryResult<Long> {
    val result = driver.execute(1201387785, """
        |INSERT INTO OrderEntity (orderId, businessId, userId, tableNumber, customerId, customerName, totalAmount, status, serviceType, priceTier, is_synced, sync_error, createdAt, updatedAt, is_deleted, deleted_at, linkedCustomerId)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(orderId) DO UPDATE SET
        |    businessId = excluded.businessId,
        |    userId = excluded.userId,
        |    tableNumber = excluded.tableNumber,
        |    customerId = excluded.customerId,
        |    customerName = excluded.customerName,
        |    totalAmount = excluded.totalAmount,
        |    status = excluded.status,
        |    serviceType = excluded.serviceType,
        |    priceTier = excluded.priceTier,
        |    is_synced = excluded.is_synced,
        |    sync_error = excluded.sync_error,
        |    createdAt = excluded.createdAt,
        |    updatedAt = excluded.updatedAt,
        |    is_deleted = excluded.is_deleted,
        |    deleted_at = excluded.deleted_at,
        |    linkedCustomerId = excluded.linkedCustomerId
    """.trimMargin(), 17) {
      bindString(0, OrderEntity.orderId)
      bindString(1, OrderEntity.businessId)
      bindString(2, OrderEntity.userId)
      bindLong(3, OrderEntity.tableNumber)
      bindString(4, OrderEntity.customerId)
      bindString(5, OrderEntity.customerName)
      bindDouble(6, OrderEntity.totalAmount)
      bindString(7, OrderEntity.status)
      bindString(8, OrderEntity.serviceType)
      bindString(9, OrderEntity.priceTier)
      bindLong(10, OrderEntity.is_synced)
      bindString(11, OrderEntity.sync_error)
      bindString(12, OrderEntity.createdAt)
      bindString(13, OrderEntity.updatedAt)
      bindLong(14, OrderEntity.is_deleted)
      bindString(15, OrderEntity.deleted_at)
      bindString(16, OrderEntity.linkedCustomerId)
    }
    notifyQueries(1201387785) { emit ->
      emit("OrderEntity")
    }
    return result
  }

  public fun <T : Any> getOrderById(orderId: String, mapper: (
    orderId: String,
    businessId: String,
    userId: String,
    tableNumber: Long?,
    customerId: String?,
    customerName: String?,
    totalAmount: Double,
    status: String,
    serviceType: String,
    priceTier: String,
    is_synced: Long,
    sync_error: String?,
    createdAt: String?,
    updatedAt: String?,
    is_deleted: Long,
    deleted_at: String?,
    linkedCustomerId: String?,
  ) -> T): Query<T> = GetOrderByIdQuery(orderId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getDouble(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14)!!,
      cursor.getString(15),
      cursor.getString(16)
    )
  }

  public fun getOrderById(orderId: String): Query<OrderEntity> = getOrderById(orderId) { orderId, businessId, userId, tableNumber, customerId, customerName, totalAmount, status, serviceType, priceTier, is_synced, sync_error, createdAt, updatedAt, is_deleted, deleted_at, linkedCustomerId ->
    OrderEntity(
      orderId, businessId, userId, tableNumber, customerId, customerName, totalAmount, status, serviceType, priceTier, is_synced, sync_error, createdAt, updatedAt, is_deleted, deleted_at, linkedCustomerId
    )
  }

  public fun <T : Any> getOrdersByBusinessId(businessId: String, mapper: (
    orderId: String,
    businessId: String,
    userId: String,
    tableNumber: Long?,
    customerId: String?,
    customerName: String?,
    totalAmount: Double,
    status: String,
    serviceType: String,
    priceTier: String,
    is_synced: Long,
    sync_error: String?,
    createdAt: String?,
    updatedAt: String?,
    is_deleted: Long,
    deleted_at: String?,
    linkedCustomerId: String?,
  ) -> T): Query<T> = GetOrdersByBusinessIdQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getDouble(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14)!!,
      cursor.getString(15),
      cursor.getString(16)
    )
  }

  public fun getOrdersByBusinessId(businessId: String): Query<OrderEntity> = getOrdersByBusinessId(businessId) { orderId, businessId, userId, tableNumber, customerId, customerName, totalAmount, status, serviceType, priceTier, is_synced, sync_error, createdAt, updatedAt, is_deleted, deleted_at, linkedCustomerId ->
    OrderEntity(
      orderId, businessId, userId, tableNumber, customerId, customerName, totalAmount, status, serviceType, priceTier, is_synced, sync_error, createdAt, updatedAt, is_deleted, deleted_at, linkedCustomerId
    )
  }

  public fun <T : Any> getOrdersByUserId(userId: String, mapper: (
    orderId: String,
    businessId: String,
    userId: String,
    tableNumber: Long?,
    customerId: String?,
    customerName: String?,
    totalAmount: Double,
    status: String,
    serviceType: String,
    priceTier: String,
    is_synced: Long,
    sync_error: String?,
    createdAt: String?,
    updatedAt: String?,
    is_deleted: Long,
    deleted_at: String?,
    linkedCustomerId: String?,
  ) -> T): Query<T> = GetOrdersByUserIdQuery(userId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getDouble(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14)!!,
      cursor.getString(15),
      cursor.getString(16)
    )
  }

  public fun getOrdersByUserId(userId: String): Query<OrderEntity> = getOrdersByUserId(userId) { orderId, businessId, userId, tableNumber, customerId, customerName, totalAmount, status, serviceType, priceTier, is_synced, sync_error, createdAt, updatedAt, is_deleted, deleted_at, linkedCustomerId ->
    OrderEntity(
      orderId, businessId, userId, tableNumber, customerId, customerName, totalAmount, status, serviceType, priceTier, is_synced, sync_error, createdAt, updatedAt, is_deleted, deleted_at, linkedCustomerId
    )
  }

  public fun <T : Any> getOrdersByCustomerId(customerId: String, mapper: (
    orderId: String,
    businessId: String,
    userId: String,
    tableNumber: Long?,
    customerId: String?,
    customerName: String?,
    totalAmount: Double,
    status: String,
    serviceType: String,
    priceTier: String,
    is_synced: Long,
    sync_error: String?,
    createdAt: String?,
    updatedAt: String?,
    is_deleted: Long,
    deleted_at: String?,
    linkedCustomerId: String?,
  ) -> T): Query<T> = GetOrdersByCustomerIdQuery(customerId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getDouble(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14)!!,
      cursor.getString(15),
      cursor.getString(16)
    )
  }

  public fun getOrdersByCustomerId(customerId: String): Query<OrderEntity> = getOrdersByCustomerId(customerId) { orderId, businessId, userId, tableNumber, customerId, customerName, totalAmount, status, serviceType, priceTier, is_synced, sync_error, createdAt, updatedAt, is_deleted, deleted_at, linkedCustomerId ->
    OrderEntity(
      orderId, businessId, userId, tableNumber, customerId, customerName, totalAmount, status, serviceType, priceTier, is_synced, sync_error, createdAt, updatedAt, is_deleted, deleted_at, linkedCustomerId
    )
  }

  public fun <T : Any> getOrdersByStatus(businessId: String, status: String, mapper: (
    orderId: String,
    businessId: String,
    userId: String,
    tableNumber: Long?,
    customerId: String?,
    customerName: String?,
    totalAmount: Double,
    status: String,
    serviceType: String,
    priceTier: String,
    is_synced: Long,
    sync_error: String?,
    createdAt: String?,
    updatedAt: String?,
    is_deleted: Long,
    deleted_at: String?,
    linkedCustomerId: String?,
  ) -> T): Query<T> = GetOrdersByStatusQuery(businessId, status) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getDouble(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14)!!,
      cursor.getString(15),
      cursor.getString(16)
    )
  }

  public fun getOrdersByStatus(businessId: String, status: String): Query<OrderEntity> = getOrdersByStatus(businessId, status) { orderId, businessId, userId, tableNumber, customerId, customerName, totalAmount, status, serviceType, priceTier, is_synced, sync_error, createdAt, updatedAt, is_deleted, deleted_at, linkedCustomerId ->
    OrderEntity(
      orderId, businessId, userId, tableNumber, customerId, customerName, totalAmount, status, serviceType, priceTier, is_synced, sync_error, createdAt, updatedAt, is_deleted, deleted_at, linkedCustomerId
    )
  }

  public fun <T : Any> getUnsyncedOrders(businessId: String, mapper: (
    orderId: String,
    businessId: String,
    userId: String,
    tableNumber: Long?,
    customerId: String?,
    customerName: String?,
    totalAmount: Double,
    status: String,
    serviceType: String,
    priceTier: String,
    is_synced: Long,
    sync_error: String?,
    createdAt: String?,
    updatedAt: String?,
    is_deleted: Long,
    deleted_at: String?,
    linkedCustomerId: String?,
  ) -> T): Query<T> = GetUnsyncedOrdersQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getDouble(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14)!!,
      cursor.getString(15),
      cursor.getString(16)
    )
  }

  public fun getUnsyncedOrders(businessId: String): Query<OrderEntity> = getUnsyncedOrders(businessId) { orderId, businessId, userId, tableNumber, customerId, customerName, totalAmount, status, serviceType, priceTier, is_synced, sync_error, createdAt, updatedAt, is_deleted, deleted_at, linkedCustomerId ->
    OrderEntity(
      orderId, businessId, userId, tableNumber, customerId, customerName, totalAmount, status, serviceType, priceTier, is_synced, sync_error, createdAt, updatedAt, is_deleted, deleted_at, linkedCustomerId
    )
  }

  public fun <T : Any> getPendingDeleteOrders(businessId: String, mapper: (
    orderId: String,
    businessId: String,
    userId: String,
    tableNumber: Long?,
    customerId: String?,
    customerName: String?,
    totalAmount: Double,
    status: String,
    serviceType: String,
    priceTier: String,
    is_synced: Long,
    sync_error: String?,
    createdAt: String?,
    updatedAt: String?,
    is_deleted: Long,
    deleted_at: String?,
    linkedCustomerId: String?,
  ) -> T): Query<T> = GetPendingDeleteOrdersQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getDouble(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14)!!,
      cursor.getString(15),
      cursor.getString(16)
    )
  }

  public fun getPendingDeleteOrders(businessId: String): Query<OrderEntity> = getPendingDeleteOrders(businessId) { orderId, businessId, userId, tableNumber, customerId, customerName, totalAmount, status, serviceType, priceTier, is_synced, sync_error, createdAt, updatedAt, is_deleted, deleted_at, linkedCustomerId ->
    OrderEntity(
      orderId, businessId, userId, tableNumber, customerId, customerName, totalAmount, status, serviceType, priceTier, is_synced, sync_error, createdAt, updatedAt, is_deleted, deleted_at, linkedCustomerId
    )
  }

  public fun softDeleteOrder(deletedAt: String, orderId: String): QueryResult<Long> {
    val result = driver.execute(1379299203, """
        |UPDATE OrderEntity SET is_deleted = 1, deleted_at = ?, is_synced = 0 WHERE orderId = ?
    """.trimMargin(), 2) {
      bindString(0, deletedAt)
      bindString(1, orderId)
    }
    notifyQueries(1379299203) { emit ->
      emit("OrderEntity")
    }
    return result
  }

  public fun deleteOrder(orderId: String): QueryResult<Long> {
    val result = driver.execute(751593053, """
        |DELETE FROM OrderEntity WHERE orderId = ?
    """.trimMargin(), 1) {
      bindString(0, orderId)
    }
    notifyQueries(751593053) { emit ->
      emit("OrderEntity")
    }
    return result
  }

  public fun deleteSyncedOrder(orderId: String): QueryResult<Long> {
    val result = driver.execute(1459051570, """
        |DELETE FROM OrderEntity WHERE orderId = ? AND is_synced = 1
    """.trimMargin(), 1) {
      bindString(0, orderId)
    }
    notifyQueries(1459051570) { emit ->
      emit("OrderEntity")
    }
    return result
  }

  public fun updateOrderStatus(status: String, updatedAt: String?, orderId: String): QueryResult<Long> {
    val result = driver.execute(229565950, """
        |UPDATE OrderEntity SET status = ?, updatedAt = ?, is_synced = 0 WHERE orderId = ?
    """.trimMargin(), 3) {
      bindString(0, status)
      bindString(1, updatedAt)
      bindString(2, orderId)
    }
    notifyQueries(229565950) { emit ->
      emit("OrderEntity")
    }
    return result
  }

  public fun updateOrderCustomerName(customerName: String?, linkedCustomerId: String?, updatedAt: String?, orderId: String): QueryResult<Long> {
    val result = driver.execute(1798039291, """
        |UPDATE OrderEntity SET customerName = ?, linkedCustomerId = ?, updatedAt = ?, is_synced = 0
        |WHERE orderId = ?
    """.trimMargin(), 4) {
      bindString(0, customerName)
      bindString(1, linkedCustomerId)
      bindString(2, updatedAt)
      bindString(3, orderId)
    }
    notifyQueries(1798039291) { emit ->
      emit("OrderEntity")
    }
    return result
  }

  public fun markOrderSynced(orderId: String, updatedAt: String?): QueryResult<Long> {
    val result = driver.execute(331574122, """
        |UPDATE OrderEntity SET is_synced = 1, sync_error = NULL
        |WHERE orderId = ? AND updatedAt IS ?
    """.trimMargin(), 2) {
      bindString(0, orderId)
      bindString(1, updatedAt)
    }
    notifyQueries(331574122) { emit ->
      emit("OrderEntity")
    }
    return result
  }

  public fun markOrderSyncFailed(error: String?, orderId: String): QueryResult<Long> {
    val result = driver.execute(1230659951, """
        |UPDATE OrderEntity SET sync_error = ? WHERE orderId = ?
    """.trimMargin(), 2) {
      bindString(0, error)
      bindString(1, orderId)
    }
    notifyQueries(1230659951) { emit ->
      emit("OrderEntity")
    }
    return result
  }

  public fun isOrderPendingSync(orderId: String): Query<Long> = IsOrderPendingSyncQuery(orderId) { cursor ->
    cursor.getLong(0)!!
  }

  public fun <T : Any> getOrderUpdatedAt(orderId: String, mapper: (
    updatedAt: String?,
  ) -> T): Query<T> = GetOrderUpdatedAtQuery(orderId) { cursor ->
    mapper(
      cursor.getString(0)
    )
  }

  public fun getOrderUpdatedAt(orderId: String): Query<GetOrderUpdatedAt> = getOrderUpdatedAt(orderId) { updatedAt ->
    GetOrderUpdatedAt(
      updatedAt
    )
  }

  public fun getCompletedOrderCountForBusinessSince(businessId: String, since: String): Query<Long> = GetCompletedOrderCountForBusinessSinceQuery(businessId, since) { cursor ->
    cursor.getLong(0)!!
  }

  public fun <T : Any> getOrderCustomerNamesForUserSince(businessId: String, userId: String, since: String, mapper: (
    customerName: String?,
  ) -> T): Query<T> = GetOrderCustomerNamesForUserSinceQuery(businessId, userId, since) { cursor ->
    mapper(
      cursor.getString(0)
    )
  }

  public fun getOrderCustomerNamesForUserSince(businessId: String, userId: String, since: String): Query<GetOrderCustomerNamesForUserSince> = getOrderCustomerNamesForUserSince(businessId, userId, since) { customerName ->
    GetOrderCustomerNamesForUserSince(
      customerName
    )
  }

  public fun pruneOrdersBefore(businessId: String, cutoff: String): QueryResult<Long> {
    val result = transactionWithResult {
      driver.execute(1921931078, """
          |DELETE FROM OrderItemEntity WHERE orderId IN (
          |    SELECT orderId FROM OrderEntity WHERE businessId = ? AND is_synced = 1 AND createdAt < ?
          |)
      """.trimMargin(), 2) {
        bindString(0, businessId)
        bindString(1, cutoff)
      }
      driver.execute(92891088, """
          |DELETE FROM PaymentEntity WHERE orderId IN (
          |    SELECT orderId FROM OrderEntity WHERE businessId = ? AND is_synced = 1 AND createdAt < ?
          |) AND is_synced = 1
      """.trimMargin(), 2) {
        bindString(0, businessId)
        bindString(1, cutoff)
      }
      driver.execute(478164586, """
          |DELETE FROM OrderEntity WHERE businessId = ? AND is_synced = 1 AND createdAt < ?
      """.trimMargin(), 2) {
        bindString(0, businessId)
        bindString(1, cutoff)
      }
    }
    notifyQueries(1664972869) { emit ->
      emit("OrderItemEntity")
      emit("OrderEntity")
      emit("PaymentEntity")
    }
    return result
  }

  public fun insertOrderItem(OrderItemEntity: OrderItemEntity): QueryResult<Long> {
    val result = driver.execute(521864439, """
        |INSERT INTO OrderItemEntity (id, businessId, orderId, productItemId, inventoryId, name, quantity, price, totalPrice, costPrice, totalCost, referencePrice, is_synced, sync_error, createdAt, updatedAt, isProcessed, processedQuantity, unitQuantity, variantId, discountBucketId, attachedToItemId, unit, soldUnit, unitFactor)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(id) DO UPDATE SET
        |    businessId = excluded.businessId,
        |    orderId = excluded.orderId,
        |    productItemId = excluded.productItemId,
        |    inventoryId = excluded.inventoryId,
        |    name = excluded.name,
        |    quantity = excluded.quantity,
        |    price = excluded.price,
        |    totalPrice = excluded.totalPrice,
        |    costPrice = excluded.costPrice,
        |    totalCost = excluded.totalCost,
        |    referencePrice = excluded.referencePrice,
        |    is_synced = excluded.is_synced,
        |    sync_error = excluded.sync_error,
        |    createdAt = excluded.createdAt,
        |    updatedAt = excluded.updatedAt,
        |    isProcessed = excluded.isProcessed,
        |    processedQuantity = excluded.processedQuantity,
        |    unitQuantity = excluded.unitQuantity,
        |    variantId = excluded.variantId,
        |    discountBucketId = excluded.discountBucketId,
        |    attachedToItemId = excluded.attachedToItemId,
        |    unit = excluded.unit,
        |    soldUnit = excluded.soldUnit,
        |    unitFactor = excluded.unitFactor
    """.trimMargin(), 25) {
      bindString(0, OrderItemEntity.id)
      bindString(1, OrderItemEntity.businessId)
      bindString(2, OrderItemEntity.orderId)
      bindString(3, OrderItemEntity.productItemId)
      bindString(4, OrderItemEntity.inventoryId)
      bindString(5, OrderItemEntity.name)
      bindDouble(6, OrderItemEntity.quantity)
      bindDouble(7, OrderItemEntity.price)
      bindDouble(8, OrderItemEntity.totalPrice)
      bindDouble(9, OrderItemEntity.costPrice)
      bindDouble(10, OrderItemEntity.totalCost)
      bindDouble(11, OrderItemEntity.referencePrice)
      bindLong(12, OrderItemEntity.is_synced)
      bindString(13, OrderItemEntity.sync_error)
      bindString(14, OrderItemEntity.createdAt)
      bindString(15, OrderItemEntity.updatedAt)
      bindLong(16, OrderItemEntity.isProcessed)
      bindDouble(17, OrderItemEntity.processedQuantity)
      bindDouble(18, OrderItemEntity.unitQuantity)
      bindString(19, OrderItemEntity.variantId)
      bindString(20, OrderItemEntity.discountBucketId)
      bindString(21, OrderItemEntity.attachedToItemId)
      bindString(22, OrderItemEntity.unit)
      bindString(23, OrderItemEntity.soldUnit)
      bindDouble(24, OrderItemEntity.unitFactor)
    }
    notifyQueries(521864439) { emit ->
      emit("OrderItemEntity")
    }
    return result
  }

  public fun <T : Any> getOrderItemsByOrderId(orderId: String, mapper: (
    id: String,
    businessId: String,
    orderId: String,
    productItemId: String,
    inventoryId: String?,
    name: String,
    quantity: Double,
    price: Double,
    totalPrice: Double,
    costPrice: Double,
    totalCost: Double,
    referencePrice: Double?,
    is_synced: Long,
    sync_error: String?,
    createdAt: String?,
    updatedAt: String?,
    isProcessed: Long,
    processedQuantity: Double,
    unitQuantity: Double?,
    variantId: String?,
    discountBucketId: String?,
    attachedToItemId: String?,
    unit: String?,
    soldUnit: String?,
    unitFactor: Double?,
  ) -> T): Query<T> = GetOrderItemsByOrderIdQuery(orderId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getDouble(8)!!,
      cursor.getDouble(9)!!,
      cursor.getDouble(10)!!,
      cursor.getDouble(11),
      cursor.getLong(12)!!,
      cursor.getString(13),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getLong(16)!!,
      cursor.getDouble(17)!!,
      cursor.getDouble(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21),
      cursor.getString(22),
      cursor.getString(23),
      cursor.getDouble(24)
    )
  }

  public fun getOrderItemsByOrderId(orderId: String): Query<OrderItemEntity> = getOrderItemsByOrderId(orderId) { id, businessId, orderId, productItemId, inventoryId, name, quantity, price, totalPrice, costPrice, totalCost, referencePrice, is_synced, sync_error, createdAt, updatedAt, isProcessed, processedQuantity, unitQuantity, variantId, discountBucketId, attachedToItemId, unit, soldUnit, unitFactor ->
    OrderItemEntity(
      id, businessId, orderId, productItemId, inventoryId, name, quantity, price, totalPrice, costPrice, totalCost, referencePrice, is_synced, sync_error, createdAt, updatedAt, isProcessed, processedQuantity, unitQuantity, variantId, discountBucketId, attachedToItemId, unit, soldUnit, unitFactor
    )
  }

  public fun <T : Any> getOrderItemsByBusinessId(businessId: String, mapper: (
    id: String,
    businessId: String,
    orderId: String,
    productItemId: String,
    inventoryId: String?,
    name: String,
    quantity: Double,
    price: Double,
    totalPrice: Double,
    costPrice: Double,
    totalCost: Double,
    referencePrice: Double?,
    is_synced: Long,
    sync_error: String?,
    createdAt: String?,
    updatedAt: String?,
    isProcessed: Long,
    processedQuantity: Double,
    unitQuantity: Double?,
    variantId: String?,
    discountBucketId: String?,
    attachedToItemId: String?,
    unit: String?,
    soldUnit: String?,
    unitFactor: Double?,
  ) -> T): Query<T> = GetOrderItemsByBusinessIdQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getDouble(8)!!,
      cursor.getDouble(9)!!,
      cursor.getDouble(10)!!,
      cursor.getDouble(11),
      cursor.getLong(12)!!,
      cursor.getString(13),
      cursor.getString(14),
      cursor.getString(15),
      cursor.getLong(16)!!,
      cursor.getDouble(17)!!,
      cursor.getDouble(18),
      cursor.getString(19),
      cursor.getString(20),
      cursor.getString(21),
      cursor.getString(22),
      cursor.getString(23),
      cursor.getDouble(24)
    )
  }

  public fun getOrderItemsByBusinessId(businessId: String): Query<OrderItemEntity> = getOrderItemsByBusinessId(businessId) { id, businessId, orderId, productItemId, inventoryId, name, quantity, price, totalPrice, costPrice, totalCost, referencePrice, is_synced, sync_error, createdAt, updatedAt, isProcessed, processedQuantity, unitQuantity, variantId, discountBucketId, attachedToItemId, unit, soldUnit, unitFactor ->
    OrderItemEntity(
      id, businessId, orderId, productItemId, inventoryId, name, quantity, price, totalPrice, costPrice, totalCost, referencePrice, is_synced, sync_error, createdAt, updatedAt, isProcessed, processedQuantity, unitQuantity, variantId, discountBucketId, attachedToItemId, unit, soldUnit, unitFactor
    )
  }

  public fun deleteOrderItem(orderItemId: String): QueryResult<Long> {
    val result = driver.execute(528686700, """
        |DELETE FROM OrderItemEntity WHERE id = ?
    """.trimMargin(), 1) {
      bindString(0, orderItemId)
    }
    notifyQueries(528686700) { emit ->
      emit("OrderItemEntity")
    }
    return result
  }

  public fun deleteOrderItemsByOrderId(orderId: String): QueryResult<Long> {
    val result = driver.execute(2123406579, """
        |DELETE FROM OrderItemEntity WHERE orderId = ?
    """.trimMargin(), 1) {
      bindString(0, orderId)
    }
    notifyQueries(2123406579) { emit ->
      emit("OrderItemEntity")
    }
    return result
  }

  public fun markOrderItemSyncFailed(error: String?, orderItemId: String): QueryResult<Long> {
    val result = driver.execute(577849222, """
        |UPDATE OrderItemEntity SET sync_error = ? WHERE id = ?
    """.trimMargin(), 2) {
      bindString(0, error)
      bindString(1, orderItemId)
    }
    notifyQueries(577849222) { emit ->
      emit("OrderItemEntity")
    }
    return result
  }

  public fun insertPayment(PaymentEntity: PaymentEntity): QueryResult<Long> {
    val result = driver.execute(1590281266, """
        |INSERT INTO PaymentEntity (paymentId, orderId, businessId, totalAmount, paidAmount, change, remainingAmount, method, status, referenceNumber, accountNumber, receiptNumber, notes, refundedAmount, idempotencyKey, is_synced, sync_error, createdAt, updatedAt, sync_abandoned)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(paymentId) DO UPDATE SET
        |    orderId = excluded.orderId,
        |    businessId = excluded.businessId,
        |    totalAmount = excluded.totalAmount,
        |    paidAmount = excluded.paidAmount,
        |    change = excluded.change,
        |    remainingAmount = excluded.remainingAmount,
        |    method = excluded.method,
        |    status = excluded.status,
        |    referenceNumber = excluded.referenceNumber,
        |    accountNumber = excluded.accountNumber,
        |    receiptNumber = excluded.receiptNumber,
        |    notes = excluded.notes,
        |    refundedAmount = excluded.refundedAmount,
        |    idempotencyKey = excluded.idempotencyKey,
        |    is_synced = excluded.is_synced,
        |    sync_error = excluded.sync_error,
        |    createdAt = excluded.createdAt,
        |    updatedAt = excluded.updatedAt,
        |    sync_abandoned = excluded.sync_abandoned
    """.trimMargin(), 20) {
      bindString(0, PaymentEntity.paymentId)
      bindString(1, PaymentEntity.orderId)
      bindString(2, PaymentEntity.businessId)
      bindLong(3, PaymentEntity.totalAmount)
      bindLong(4, PaymentEntity.paidAmount)
      bindLong(5, PaymentEntity.change)
      bindLong(6, PaymentEntity.remainingAmount)
      bindString(7, PaymentEntity.method)
      bindString(8, PaymentEntity.status)
      bindString(9, PaymentEntity.referenceNumber)
      bindString(10, PaymentEntity.accountNumber)
      bindString(11, PaymentEntity.receiptNumber)
      bindString(12, PaymentEntity.notes)
      bindLong(13, PaymentEntity.refundedAmount)
      bindString(14, PaymentEntity.idempotencyKey)
      bindLong(15, PaymentEntity.is_synced)
      bindString(16, PaymentEntity.sync_error)
      bindString(17, PaymentEntity.createdAt)
      bindString(18, PaymentEntity.updatedAt)
      bindLong(19, PaymentEntity.sync_abandoned)
    }
    notifyQueries(1590281266) { emit ->
      emit("PaymentEntity")
    }
    return result
  }

  public fun <T : Any> getPaymentById(paymentId: String, mapper: (
    paymentId: String,
    orderId: String,
    businessId: String,
    totalAmount: Long,
    paidAmount: Long,
    change: Long,
    remainingAmount: Long,
    method: String,
    status: String,
    referenceNumber: String?,
    accountNumber: String?,
    receiptNumber: String?,
    notes: String?,
    refundedAmount: Long,
    idempotencyKey: String?,
    is_synced: Long,
    sync_error: String?,
    createdAt: String?,
    updatedAt: String?,
    sync_abandoned: Long,
  ) -> T): Query<T> = GetPaymentByIdQuery(paymentId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getLong(13)!!,
      cursor.getString(14),
      cursor.getLong(15)!!,
      cursor.getString(16),
      cursor.getString(17),
      cursor.getString(18),
      cursor.getLong(19)!!
    )
  }

  public fun getPaymentById(paymentId: String): Query<PaymentEntity> = getPaymentById(paymentId) { paymentId, orderId, businessId, totalAmount, paidAmount, change, remainingAmount, method, status, referenceNumber, accountNumber, receiptNumber, notes, refundedAmount, idempotencyKey, is_synced, sync_error, createdAt, updatedAt, sync_abandoned ->
    PaymentEntity(
      paymentId, orderId, businessId, totalAmount, paidAmount, change, remainingAmount, method, status, referenceNumber, accountNumber, receiptNumber, notes, refundedAmount, idempotencyKey, is_synced, sync_error, createdAt, updatedAt, sync_abandoned
    )
  }

  public fun <T : Any> getPaymentsByOrderId(orderId: String, mapper: (
    paymentId: String,
    orderId: String,
    businessId: String,
    totalAmount: Long,
    paidAmount: Long,
    change: Long,
    remainingAmount: Long,
    method: String,
    status: String,
    referenceNumber: String?,
    accountNumber: String?,
    receiptNumber: String?,
    notes: String?,
    refundedAmount: Long,
    idempotencyKey: String?,
    is_synced: Long,
    sync_error: String?,
    createdAt: String?,
    updatedAt: String?,
    sync_abandoned: Long,
  ) -> T): Query<T> = GetPaymentsByOrderIdQuery(orderId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getLong(13)!!,
      cursor.getString(14),
      cursor.getLong(15)!!,
      cursor.getString(16),
      cursor.getString(17),
      cursor.getString(18),
      cursor.getLong(19)!!
    )
  }

  public fun getPaymentsByOrderId(orderId: String): Query<PaymentEntity> = getPaymentsByOrderId(orderId) { paymentId, orderId, businessId, totalAmount, paidAmount, change, remainingAmount, method, status, referenceNumber, accountNumber, receiptNumber, notes, refundedAmount, idempotencyKey, is_synced, sync_error, createdAt, updatedAt, sync_abandoned ->
    PaymentEntity(
      paymentId, orderId, businessId, totalAmount, paidAmount, change, remainingAmount, method, status, referenceNumber, accountNumber, receiptNumber, notes, refundedAmount, idempotencyKey, is_synced, sync_error, createdAt, updatedAt, sync_abandoned
    )
  }

  public fun <T : Any> getPaymentsByBusinessId(businessId: String, mapper: (
    paymentId: String,
    orderId: String,
    businessId: String,
    totalAmount: Long,
    paidAmount: Long,
    change: Long,
    remainingAmount: Long,
    method: String,
    status: String,
    referenceNumber: String?,
    accountNumber: String?,
    receiptNumber: String?,
    notes: String?,
    refundedAmount: Long,
    idempotencyKey: String?,
    is_synced: Long,
    sync_error: String?,
    createdAt: String?,
    updatedAt: String?,
    sync_abandoned: Long,
  ) -> T): Query<T> = GetPaymentsByBusinessIdQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getLong(13)!!,
      cursor.getString(14),
      cursor.getLong(15)!!,
      cursor.getString(16),
      cursor.getString(17),
      cursor.getString(18),
      cursor.getLong(19)!!
    )
  }

  public fun getPaymentsByBusinessId(businessId: String): Query<PaymentEntity> = getPaymentsByBusinessId(businessId) { paymentId, orderId, businessId, totalAmount, paidAmount, change, remainingAmount, method, status, referenceNumber, accountNumber, receiptNumber, notes, refundedAmount, idempotencyKey, is_synced, sync_error, createdAt, updatedAt, sync_abandoned ->
    PaymentEntity(
      paymentId, orderId, businessId, totalAmount, paidAmount, change, remainingAmount, method, status, referenceNumber, accountNumber, receiptNumber, notes, refundedAmount, idempotencyKey, is_synced, sync_error, createdAt, updatedAt, sync_abandoned
    )
  }

  public fun <T : Any> getUnsyncedPayments(businessId: String, mapper: (
    paymentId: String,
    orderId: String,
    businessId: String,
    totalAmount: Long,
    paidAmount: Long,
    change: Long,
    remainingAmount: Long,
    method: String,
    status: String,
    referenceNumber: String?,
    accountNumber: String?,
    receiptNumber: String?,
    notes: String?,
    refundedAmount: Long,
    idempotencyKey: String?,
    is_synced: Long,
    sync_error: String?,
    createdAt: String?,
    updatedAt: String?,
    sync_abandoned: Long,
  ) -> T): Query<T> = GetUnsyncedPaymentsQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getLong(13)!!,
      cursor.getString(14),
      cursor.getLong(15)!!,
      cursor.getString(16),
      cursor.getString(17),
      cursor.getString(18),
      cursor.getLong(19)!!
    )
  }

  public fun getUnsyncedPayments(businessId: String): Query<PaymentEntity> = getUnsyncedPayments(businessId) { paymentId, orderId, businessId, totalAmount, paidAmount, change, remainingAmount, method, status, referenceNumber, accountNumber, receiptNumber, notes, refundedAmount, idempotencyKey, is_synced, sync_error, createdAt, updatedAt, sync_abandoned ->
    PaymentEntity(
      paymentId, orderId, businessId, totalAmount, paidAmount, change, remainingAmount, method, status, referenceNumber, accountNumber, receiptNumber, notes, refundedAmount, idempotencyKey, is_synced, sync_error, createdAt, updatedAt, sync_abandoned
    )
  }

  public fun markPaymentSynced(paymentId: String): QueryResult<Long> {
    val result = driver.execute(1073645497, """
        |UPDATE PaymentEntity SET is_synced = 1, sync_error = NULL WHERE paymentId = ?
    """.trimMargin(), 1) {
      bindString(0, paymentId)
    }
    notifyQueries(1073645497) { emit ->
      emit("PaymentEntity")
    }
    return result
  }

  public fun markPaymentSyncFailed(error: String?, paymentId: String): QueryResult<Long> {
    val result = driver.execute(91454081, """
        |UPDATE PaymentEntity SET sync_error = ? WHERE paymentId = ?
    """.trimMargin(), 2) {
      bindString(0, error)
      bindString(1, paymentId)
    }
    notifyQueries(91454081) { emit ->
      emit("PaymentEntity")
    }
    return result
  }

  public fun markPaymentSyncAbandoned(error: String?, paymentId: String): QueryResult<Long> {
    val result = driver.execute(1843326628, """
        |UPDATE PaymentEntity SET sync_abandoned = 1, sync_error = ? WHERE paymentId = ?
    """.trimMargin(), 2) {
      bindString(0, error)
      bindString(1, paymentId)
    }
    notifyQueries(1843326628) { emit ->
      emit("PaymentEntity")
    }
    return result
  }

  public fun updatePaymentStatus(status: String, updatedAt: String?, id: String): QueryResult<Long> {
    val result = driver.execute(1533670532, """
        |UPDATE PaymentEntity SET status = ?, updatedAt = ?, is_synced = 0 WHERE paymentId = ?
    """.trimMargin(), 3) {
      bindString(0, status)
      bindString(1, updatedAt)
      bindString(2, id)
    }
    notifyQueries(1533670532) { emit ->
      emit("PaymentEntity")
    }
    return result
  }

  public fun deletePayment(paymentId: String): QueryResult<Long> {
    val result = driver.execute(376600688, """
        |DELETE FROM PaymentEntity WHERE paymentId = ?
    """.trimMargin(), 1) {
      bindString(0, paymentId)
    }
    notifyQueries(376600688) { emit ->
      emit("PaymentEntity")
    }
    return result
  }

  public fun deletePaymentsByOrderId(orderId: String): QueryResult<Long> {
    val result = driver.execute(1110752846, """
        |DELETE FROM PaymentEntity WHERE orderId = ?
    """.trimMargin(), 1) {
      bindString(0, orderId)
    }
    notifyQueries(1110752846) { emit ->
      emit("PaymentEntity")
    }
    return result
  }

  public fun deletePaymentsOfSyncedOrder(orderId: String): QueryResult<Long> {
    val result = driver.execute(124379894, """
        |DELETE FROM PaymentEntity
        |WHERE orderId IN (SELECT orderId FROM OrderEntity WHERE orderId = ? AND is_synced = 1)
    """.trimMargin(), 1) {
      bindString(0, orderId)
    }
    notifyQueries(124379894) { emit ->
      emit("PaymentEntity")
      emit("OrderEntity")
    }
    return result
  }

  public fun deleteSyncedPayment(paymentId: String): QueryResult<Long> {
    val result = driver.execute(840641681, """
        |DELETE FROM PaymentEntity WHERE paymentId = ? AND is_synced = 1
    """.trimMargin(), 1) {
      bindString(0, paymentId)
    }
    notifyQueries(840641681) { emit ->
      emit("PaymentEntity")
    }
    return result
  }

  public fun deleteUnsyncedPaymentsByOrderId(orderId: String): QueryResult<Long> {
    val result = driver.execute(187277009, """
        |DELETE FROM PaymentEntity WHERE orderId = ? AND is_synced = 0
    """.trimMargin(), 1) {
      bindString(0, orderId)
    }
    notifyQueries(187277009) { emit ->
      emit("PaymentEntity")
    }
    return result
  }

  public fun <T : Any> getSyncedPaymentRefs(businessId: String, mapper: (
    paymentId: String,
    orderId: String,
  ) -> T): Query<T> = GetSyncedPaymentRefsQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!
    )
  }

  public fun getSyncedPaymentRefs(businessId: String): Query<GetSyncedPaymentRefs> = getSyncedPaymentRefs(businessId) { paymentId, orderId ->
    GetSyncedPaymentRefs(
      paymentId, orderId
    )
  }

  public fun insertOrderReturn(OrderReturnEntity: OrderReturnEntity): QueryResult<Long> {
    val result = driver.execute(1682696180, """
        |INSERT INTO OrderReturnEntity (id, businessId, orderId, returnedBy, reason, refundAmount, refundMethod, refundReference, note, returnedAt, is_synced, sync_error, outcome, exchangeOrderId, exchangeCredit, approvalRequestId)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(id) DO UPDATE SET
        |    businessId = excluded.businessId,
        |    orderId = excluded.orderId,
        |    returnedBy = excluded.returnedBy,
        |    reason = excluded.reason,
        |    refundAmount = excluded.refundAmount,
        |    refundMethod = excluded.refundMethod,
        |    refundReference = excluded.refundReference,
        |    note = excluded.note,
        |    returnedAt = excluded.returnedAt,
        |    is_synced = excluded.is_synced,
        |    sync_error = excluded.sync_error,
        |    outcome = excluded.outcome,
        |    exchangeOrderId = excluded.exchangeOrderId,
        |    exchangeCredit = excluded.exchangeCredit,
        |    approvalRequestId = excluded.approvalRequestId
    """.trimMargin(), 16) {
      bindString(0, OrderReturnEntity.id)
      bindString(1, OrderReturnEntity.businessId)
      bindString(2, OrderReturnEntity.orderId)
      bindString(3, OrderReturnEntity.returnedBy)
      bindString(4, OrderReturnEntity.reason)
      bindDouble(5, OrderReturnEntity.refundAmount)
      bindString(6, OrderReturnEntity.refundMethod)
      bindString(7, OrderReturnEntity.refundReference)
      bindString(8, OrderReturnEntity.note)
      bindString(9, OrderReturnEntity.returnedAt)
      bindLong(10, OrderReturnEntity.is_synced)
      bindString(11, OrderReturnEntity.sync_error)
      bindString(12, OrderReturnEntity.outcome)
      bindString(13, OrderReturnEntity.exchangeOrderId)
      bindDouble(14, OrderReturnEntity.exchangeCredit)
      bindString(15, OrderReturnEntity.approvalRequestId)
    }
    notifyQueries(1682696180) { emit ->
      emit("OrderReturnEntity")
    }
    return result
  }

  public fun <T : Any> getOrderReturnById(id: String, mapper: (
    id: String,
    businessId: String,
    orderId: String,
    returnedBy: String,
    reason: String,
    refundAmount: Double,
    refundMethod: String,
    refundReference: String?,
    note: String?,
    returnedAt: String,
    is_synced: Long,
    sync_error: String?,
    outcome: String,
    exchangeOrderId: String?,
    exchangeCredit: Double,
    approvalRequestId: String?,
  ) -> T): Query<T> = GetOrderReturnByIdQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getDouble(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getString(12)!!,
      cursor.getString(13),
      cursor.getDouble(14)!!,
      cursor.getString(15)
    )
  }

  public fun getOrderReturnById(id: String): Query<OrderReturnEntity> = getOrderReturnById(id) { id, businessId, orderId, returnedBy, reason, refundAmount, refundMethod, refundReference, note, returnedAt, is_synced, sync_error, outcome, exchangeOrderId, exchangeCredit, approvalRequestId ->
    OrderReturnEntity(
      id, businessId, orderId, returnedBy, reason, refundAmount, refundMethod, refundReference, note, returnedAt, is_synced, sync_error, outcome, exchangeOrderId, exchangeCredit, approvalRequestId
    )
  }

  public fun <T : Any> getOrderReturnsByOrderId(orderId: String, mapper: (
    id: String,
    businessId: String,
    orderId: String,
    returnedBy: String,
    reason: String,
    refundAmount: Double,
    refundMethod: String,
    refundReference: String?,
    note: String?,
    returnedAt: String,
    is_synced: Long,
    sync_error: String?,
    outcome: String,
    exchangeOrderId: String?,
    exchangeCredit: Double,
    approvalRequestId: String?,
  ) -> T): Query<T> = GetOrderReturnsByOrderIdQuery(orderId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getDouble(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getString(12)!!,
      cursor.getString(13),
      cursor.getDouble(14)!!,
      cursor.getString(15)
    )
  }

  public fun getOrderReturnsByOrderId(orderId: String): Query<OrderReturnEntity> = getOrderReturnsByOrderId(orderId) { id, businessId, orderId, returnedBy, reason, refundAmount, refundMethod, refundReference, note, returnedAt, is_synced, sync_error, outcome, exchangeOrderId, exchangeCredit, approvalRequestId ->
    OrderReturnEntity(
      id, businessId, orderId, returnedBy, reason, refundAmount, refundMethod, refundReference, note, returnedAt, is_synced, sync_error, outcome, exchangeOrderId, exchangeCredit, approvalRequestId
    )
  }

  public fun <T : Any> getOrderReturnsByExchangeOrderId(exchangeOrderId: String?, mapper: (
    id: String,
    businessId: String,
    orderId: String,
    returnedBy: String,
    reason: String,
    refundAmount: Double,
    refundMethod: String,
    refundReference: String?,
    note: String?,
    returnedAt: String,
    is_synced: Long,
    sync_error: String?,
    outcome: String,
    exchangeOrderId: String?,
    exchangeCredit: Double,
    approvalRequestId: String?,
  ) -> T): Query<T> = GetOrderReturnsByExchangeOrderIdQuery(exchangeOrderId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getDouble(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getString(12)!!,
      cursor.getString(13),
      cursor.getDouble(14)!!,
      cursor.getString(15)
    )
  }

  public fun getOrderReturnsByExchangeOrderId(exchangeOrderId: String?): Query<OrderReturnEntity> = getOrderReturnsByExchangeOrderId(exchangeOrderId) { id, businessId, orderId, returnedBy, reason, refundAmount, refundMethod, refundReference, note, returnedAt, is_synced, sync_error, outcome, exchangeOrderId, exchangeCredit, approvalRequestId ->
    OrderReturnEntity(
      id, businessId, orderId, returnedBy, reason, refundAmount, refundMethod, refundReference, note, returnedAt, is_synced, sync_error, outcome, exchangeOrderId, exchangeCredit, approvalRequestId
    )
  }

  public fun <T : Any> getOrderReturnsByBusinessId(businessId: String, mapper: (
    id: String,
    businessId: String,
    orderId: String,
    returnedBy: String,
    reason: String,
    refundAmount: Double,
    refundMethod: String,
    refundReference: String?,
    note: String?,
    returnedAt: String,
    is_synced: Long,
    sync_error: String?,
    outcome: String,
    exchangeOrderId: String?,
    exchangeCredit: Double,
    approvalRequestId: String?,
  ) -> T): Query<T> = GetOrderReturnsByBusinessIdQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getDouble(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getString(12)!!,
      cursor.getString(13),
      cursor.getDouble(14)!!,
      cursor.getString(15)
    )
  }

  public fun getOrderReturnsByBusinessId(businessId: String): Query<OrderReturnEntity> = getOrderReturnsByBusinessId(businessId) { id, businessId, orderId, returnedBy, reason, refundAmount, refundMethod, refundReference, note, returnedAt, is_synced, sync_error, outcome, exchangeOrderId, exchangeCredit, approvalRequestId ->
    OrderReturnEntity(
      id, businessId, orderId, returnedBy, reason, refundAmount, refundMethod, refundReference, note, returnedAt, is_synced, sync_error, outcome, exchangeOrderId, exchangeCredit, approvalRequestId
    )
  }

  public fun <T : Any> getUnsyncedOrderReturns(businessId: String, mapper: (
    id: String,
    businessId: String,
    orderId: String,
    returnedBy: String,
    reason: String,
    refundAmount: Double,
    refundMethod: String,
    refundReference: String?,
    note: String?,
    returnedAt: String,
    is_synced: Long,
    sync_error: String?,
    outcome: String,
    exchangeOrderId: String?,
    exchangeCredit: Double,
    approvalRequestId: String?,
  ) -> T): Query<T> = GetUnsyncedOrderReturnsQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getDouble(5)!!,
      cursor.getString(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getString(12)!!,
      cursor.getString(13),
      cursor.getDouble(14)!!,
      cursor.getString(15)
    )
  }

  public fun getUnsyncedOrderReturns(businessId: String): Query<OrderReturnEntity> = getUnsyncedOrderReturns(businessId) { id, businessId, orderId, returnedBy, reason, refundAmount, refundMethod, refundReference, note, returnedAt, is_synced, sync_error, outcome, exchangeOrderId, exchangeCredit, approvalRequestId ->
    OrderReturnEntity(
      id, businessId, orderId, returnedBy, reason, refundAmount, refundMethod, refundReference, note, returnedAt, is_synced, sync_error, outcome, exchangeOrderId, exchangeCredit, approvalRequestId
    )
  }

  public fun markOrderReturnSynced(returnId: String): QueryResult<Long> {
    val result = driver.execute(857995210, """
        |UPDATE OrderReturnEntity SET is_synced = 1, sync_error = NULL WHERE id = ?
    """.trimMargin(), 1) {
      bindString(0, returnId)
    }
    notifyQueries(857995210) { emit ->
      emit("OrderReturnEntity")
    }
    return result
  }

  public fun markOrderReturnSyncFailed(error: String?, returnId: String): QueryResult<Long> {
    val result = driver.execute(355003098, """
        |UPDATE OrderReturnEntity SET sync_error = ? WHERE id = ?
    """.trimMargin(), 2) {
      bindString(0, error)
      bindString(1, returnId)
    }
    notifyQueries(355003098) { emit ->
      emit("OrderReturnEntity")
    }
    return result
  }

  public fun deleteOrderReturnById(id: String): QueryResult<Long> {
    val result = driver.execute(2044959178, """
        |DELETE FROM OrderReturnEntity WHERE id = ?
    """.trimMargin(), 1) {
      bindString(0, id)
    }
    notifyQueries(2044959178) { emit ->
      emit("OrderReturnEntity")
    }
    return result
  }

  public fun pruneOrderReturnsBefore(businessId: String, cutoff: String): QueryResult<Long> {
    val result = transactionWithResult {
      driver.execute(2052472919, """
          |DELETE FROM OrderReturnLineEntity WHERE returnId IN (
          |    SELECT id FROM OrderReturnEntity WHERE businessId = ? AND is_synced = 1 AND returnedAt < ?
          |)
      """.trimMargin(), 2) {
        bindString(0, businessId)
        bindString(1, cutoff)
      }
      driver.execute(223441089, """
          |DELETE FROM OrderReturnEntity WHERE businessId = ? AND is_synced = 1 AND returnedAt < ?
      """.trimMargin(), 2) {
        bindString(0, businessId)
        bindString(1, cutoff)
      }
    }
    notifyQueries(863014813) { emit ->
      emit("OrderReturnLineEntity")
      emit("OrderReturnEntity")
    }
    return result
  }

  public fun insertOrderReturnLine(OrderReturnLineEntity: OrderReturnLineEntity): QueryResult<Long> {
    val result = driver.execute(232615826, """
        |INSERT INTO OrderReturnLineEntity (id, returnId, businessId, orderId, orderItemId, productId, variantId, name, quantity, refundAmount, disposition)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(id) DO UPDATE SET
        |    returnId = excluded.returnId,
        |    businessId = excluded.businessId,
        |    orderId = excluded.orderId,
        |    orderItemId = excluded.orderItemId,
        |    productId = excluded.productId,
        |    variantId = excluded.variantId,
        |    name = excluded.name,
        |    quantity = excluded.quantity,
        |    refundAmount = excluded.refundAmount,
        |    disposition = excluded.disposition
    """.trimMargin(), 11) {
      bindString(0, OrderReturnLineEntity.id)
      bindString(1, OrderReturnLineEntity.returnId)
      bindString(2, OrderReturnLineEntity.businessId)
      bindString(3, OrderReturnLineEntity.orderId)
      bindString(4, OrderReturnLineEntity.orderItemId)
      bindString(5, OrderReturnLineEntity.productId)
      bindString(6, OrderReturnLineEntity.variantId)
      bindString(7, OrderReturnLineEntity.name)
      bindDouble(8, OrderReturnLineEntity.quantity)
      bindDouble(9, OrderReturnLineEntity.refundAmount)
      bindString(10, OrderReturnLineEntity.disposition)
    }
    notifyQueries(232615826) { emit ->
      emit("OrderReturnLineEntity")
    }
    return result
  }

  public fun <T : Any> getOrderReturnLinesByReturnId(returnId: String, mapper: (
    id: String,
    returnId: String,
    businessId: String,
    orderId: String,
    orderItemId: String,
    productId: String,
    variantId: String?,
    name: String,
    quantity: Double,
    refundAmount: Double,
    disposition: String,
  ) -> T): Query<T> = GetOrderReturnLinesByReturnIdQuery(returnId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getString(7)!!,
      cursor.getDouble(8)!!,
      cursor.getDouble(9)!!,
      cursor.getString(10)!!
    )
  }

  public fun getOrderReturnLinesByReturnId(returnId: String): Query<OrderReturnLineEntity> = getOrderReturnLinesByReturnId(returnId) { id, returnId, businessId, orderId, orderItemId, productId, variantId, name, quantity, refundAmount, disposition ->
    OrderReturnLineEntity(
      id, returnId, businessId, orderId, orderItemId, productId, variantId, name, quantity, refundAmount, disposition
    )
  }

  public fun <T : Any> getOrderReturnLinesByOrderId(orderId: String, mapper: (
    id: String,
    returnId: String,
    businessId: String,
    orderId: String,
    orderItemId: String,
    productId: String,
    variantId: String?,
    name: String,
    quantity: Double,
    refundAmount: Double,
    disposition: String,
  ) -> T): Query<T> = GetOrderReturnLinesByOrderIdQuery(orderId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getString(7)!!,
      cursor.getDouble(8)!!,
      cursor.getDouble(9)!!,
      cursor.getString(10)!!
    )
  }

  public fun getOrderReturnLinesByOrderId(orderId: String): Query<OrderReturnLineEntity> = getOrderReturnLinesByOrderId(orderId) { id, returnId, businessId, orderId, orderItemId, productId, variantId, name, quantity, refundAmount, disposition ->
    OrderReturnLineEntity(
      id, returnId, businessId, orderId, orderItemId, productId, variantId, name, quantity, refundAmount, disposition
    )
  }

  public fun <T : Any> getOrderReturnLinesByBusinessId(businessId: String, mapper: (
    id: String,
    returnId: String,
    businessId: String,
    orderId: String,
    orderItemId: String,
    productId: String,
    variantId: String?,
    name: String,
    quantity: Double,
    refundAmount: Double,
    disposition: String,
  ) -> T): Query<T> = GetOrderReturnLinesByBusinessIdQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getString(7)!!,
      cursor.getDouble(8)!!,
      cursor.getDouble(9)!!,
      cursor.getString(10)!!
    )
  }

  public fun getOrderReturnLinesByBusinessId(businessId: String): Query<OrderReturnLineEntity> = getOrderReturnLinesByBusinessId(businessId) { id, returnId, businessId, orderId, orderItemId, productId, variantId, name, quantity, refundAmount, disposition ->
    OrderReturnLineEntity(
      id, returnId, businessId, orderId, orderItemId, productId, variantId, name, quantity, refundAmount, disposition
    )
  }

  public fun <T : Any> getOrderReturnLinesByExchangeOrderId(exchangeOrderId: String, mapper: (
    id: String,
    returnId: String,
    businessId: String,
    orderId: String,
    orderItemId: String,
    productId: String,
    variantId: String?,
    name: String,
    quantity: Double,
    refundAmount: Double,
    disposition: String,
  ) -> T): Query<T> = GetOrderReturnLinesByExchangeOrderIdQuery(exchangeOrderId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getString(7)!!,
      cursor.getDouble(8)!!,
      cursor.getDouble(9)!!,
      cursor.getString(10)!!
    )
  }

  public fun getOrderReturnLinesByExchangeOrderId(exchangeOrderId: String): Query<OrderReturnLineEntity> = getOrderReturnLinesByExchangeOrderId(exchangeOrderId) { id, returnId, businessId, orderId, orderItemId, productId, variantId, name, quantity, refundAmount, disposition ->
    OrderReturnLineEntity(
      id, returnId, businessId, orderId, orderItemId, productId, variantId, name, quantity, refundAmount, disposition
    )
  }

  public fun deleteOrderReturnLinesByReturnId(returnId: String): QueryResult<Long> {
    val result = driver.execute(240193519, """
        |DELETE FROM OrderReturnLineEntity WHERE returnId = ?
    """.trimMargin(), 1) {
      bindString(0, returnId)
    }
    notifyQueries(240193519) { emit ->
      emit("OrderReturnLineEntity")
    }
    return result
  }

  public fun insertCreditLedgerEntry(CreditLedgerEntity: CreditLedgerEntity): QueryResult<Long> {
    val result = driver.execute(1638066093, """
        |INSERT INTO CreditLedgerEntity (id, businessId, customerId, voucherCode, kind, amount, returnId, orderId, createdBy, createdAt, is_synced, sync_error, customerPhone, customerName, refundMethod)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(id) DO UPDATE SET
        |    businessId = excluded.businessId,
        |    customerId = excluded.customerId,
        |    voucherCode = excluded.voucherCode,
        |    kind = excluded.kind,
        |    amount = excluded.amount,
        |    returnId = excluded.returnId,
        |    orderId = excluded.orderId,
        |    createdBy = excluded.createdBy,
        |    createdAt = excluded.createdAt,
        |    is_synced = excluded.is_synced,
        |    sync_error = excluded.sync_error,
        |    customerPhone = excluded.customerPhone,
        |    customerName = excluded.customerName,
        |    refundMethod = excluded.refundMethod
    """.trimMargin(), 15) {
      bindString(0, CreditLedgerEntity.id)
      bindString(1, CreditLedgerEntity.businessId)
      bindString(2, CreditLedgerEntity.customerId)
      bindString(3, CreditLedgerEntity.voucherCode)
      bindString(4, CreditLedgerEntity.kind)
      bindDouble(5, CreditLedgerEntity.amount)
      bindString(6, CreditLedgerEntity.returnId)
      bindString(7, CreditLedgerEntity.orderId)
      bindString(8, CreditLedgerEntity.createdBy)
      bindString(9, CreditLedgerEntity.createdAt)
      bindLong(10, CreditLedgerEntity.is_synced)
      bindString(11, CreditLedgerEntity.sync_error)
      bindString(12, CreditLedgerEntity.customerPhone)
      bindString(13, CreditLedgerEntity.customerName)
      bindString(14, CreditLedgerEntity.refundMethod)
    }
    notifyQueries(1638066093) { emit ->
      emit("CreditLedgerEntity")
    }
    return result
  }

  public fun <T : Any> getCreditLedgerByBusinessId(businessId: String, mapper: (
    id: String,
    businessId: String,
    customerId: String?,
    voucherCode: String?,
    kind: String,
    amount: Double,
    returnId: String?,
    orderId: String?,
    createdBy: String,
    createdAt: String,
    is_synced: Long,
    sync_error: String?,
    customerPhone: String?,
    customerName: String?,
    refundMethod: String?,
  ) -> T): Query<T> = GetCreditLedgerByBusinessIdQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getDouble(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14)
    )
  }

  public fun getCreditLedgerByBusinessId(businessId: String): Query<CreditLedgerEntity> = getCreditLedgerByBusinessId(businessId) { id, businessId, customerId, voucherCode, kind, amount, returnId, orderId, createdBy, createdAt, is_synced, sync_error, customerPhone, customerName, refundMethod ->
    CreditLedgerEntity(
      id, businessId, customerId, voucherCode, kind, amount, returnId, orderId, createdBy, createdAt, is_synced, sync_error, customerPhone, customerName, refundMethod
    )
  }

  public fun <T : Any> getCreditLedgerByReturnId(returnId: String?, mapper: (
    id: String,
    businessId: String,
    customerId: String?,
    voucherCode: String?,
    kind: String,
    amount: Double,
    returnId: String?,
    orderId: String?,
    createdBy: String,
    createdAt: String,
    is_synced: Long,
    sync_error: String?,
    customerPhone: String?,
    customerName: String?,
    refundMethod: String?,
  ) -> T): Query<T> = GetCreditLedgerByReturnIdQuery(returnId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getDouble(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14)
    )
  }

  public fun getCreditLedgerByReturnId(returnId: String?): Query<CreditLedgerEntity> = getCreditLedgerByReturnId(returnId) { id, businessId, customerId, voucherCode, kind, amount, returnId, orderId, createdBy, createdAt, is_synced, sync_error, customerPhone, customerName, refundMethod ->
    CreditLedgerEntity(
      id, businessId, customerId, voucherCode, kind, amount, returnId, orderId, createdBy, createdAt, is_synced, sync_error, customerPhone, customerName, refundMethod
    )
  }

  public fun <T : Any> getCreditLedgerForExchangeOrder(orderId: String, mapper: (
    id: String,
    businessId: String,
    customerId: String?,
    voucherCode: String?,
    kind: String,
    amount: Double,
    returnId: String?,
    orderId: String?,
    createdBy: String,
    createdAt: String,
    is_synced: Long,
    sync_error: String?,
    customerPhone: String?,
    customerName: String?,
    refundMethod: String?,
  ) -> T): Query<T> = GetCreditLedgerForExchangeOrderQuery(orderId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getDouble(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14)
    )
  }

  public fun getCreditLedgerForExchangeOrder(orderId: String): Query<CreditLedgerEntity> = getCreditLedgerForExchangeOrder(orderId) { id, businessId, customerId, voucherCode, kind, amount, returnId, orderId, createdBy, createdAt, is_synced, sync_error, customerPhone, customerName, refundMethod ->
    CreditLedgerEntity(
      id, businessId, customerId, voucherCode, kind, amount, returnId, orderId, createdBy, createdAt, is_synced, sync_error, customerPhone, customerName, refundMethod
    )
  }

  public fun <T : Any> getUnsyncedCreditLedgerWithoutReturn(businessId: String, mapper: (
    id: String,
    businessId: String,
    customerId: String?,
    voucherCode: String?,
    kind: String,
    amount: Double,
    returnId: String?,
    orderId: String?,
    createdBy: String,
    createdAt: String,
    is_synced: Long,
    sync_error: String?,
    customerPhone: String?,
    customerName: String?,
    refundMethod: String?,
  ) -> T): Query<T> = GetUnsyncedCreditLedgerWithoutReturnQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4)!!,
      cursor.getDouble(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14)
    )
  }

  public fun getUnsyncedCreditLedgerWithoutReturn(businessId: String): Query<CreditLedgerEntity> = getUnsyncedCreditLedgerWithoutReturn(businessId) { id, businessId, customerId, voucherCode, kind, amount, returnId, orderId, createdBy, createdAt, is_synced, sync_error, customerPhone, customerName, refundMethod ->
    CreditLedgerEntity(
      id, businessId, customerId, voucherCode, kind, amount, returnId, orderId, createdBy, createdAt, is_synced, sync_error, customerPhone, customerName, refundMethod
    )
  }

  public fun markCreditLedgerEntrySynced(id: String): QueryResult<Long> {
    val result = driver.execute(605328947, """
        |UPDATE CreditLedgerEntity SET is_synced = 1, sync_error = NULL WHERE id = ?
    """.trimMargin(), 1) {
      bindString(0, id)
    }
    notifyQueries(605328947) { emit ->
      emit("CreditLedgerEntity")
    }
    return result
  }

  public fun markCreditLedgerEntrySyncFailed(error: String?, id: String): QueryResult<Long> {
    val result = driver.execute(881276691, """
        |UPDATE CreditLedgerEntity SET sync_error = ? WHERE id = ?
    """.trimMargin(), 2) {
      bindString(0, error)
      bindString(1, id)
    }
    notifyQueries(881276691) { emit ->
      emit("CreditLedgerEntity")
    }
    return result
  }

  public fun markCreditLedgerSyncedByReturnId(returnId: String): QueryResult<Long> {
    val result = driver.execute(652703452, """
        |UPDATE CreditLedgerEntity SET is_synced = 1, sync_error = NULL WHERE returnId = ?
    """.trimMargin(), 1) {
      bindString(0, returnId)
    }
    notifyQueries(652703452) { emit ->
      emit("CreditLedgerEntity")
    }
    return result
  }

  public fun deleteCreditLedgerByReturnId(returnId: String): QueryResult<Long> {
    val result = driver.execute(131232176, """
        |DELETE FROM CreditLedgerEntity WHERE returnId = ?
    """.trimMargin(), 1) {
      bindString(0, returnId)
    }
    notifyQueries(131232176) { emit ->
      emit("CreditLedgerEntity")
    }
    return result
  }

  public fun insertReturnUndo(ReturnUndoEntity: ReturnUndoEntity): QueryResult<Long> {
    val result = driver.execute(455411741, """
        |INSERT INTO ReturnUndoEntity (returnId, businessId, createdAt)
        |VALUES (?, ?, ?)
        |ON CONFLICT(returnId) DO UPDATE SET
        |    businessId = excluded.businessId,
        |    createdAt = excluded.createdAt
    """.trimMargin(), 3) {
      bindString(0, ReturnUndoEntity.returnId)
      bindString(1, ReturnUndoEntity.businessId)
      bindString(2, ReturnUndoEntity.createdAt)
    }
    notifyQueries(455411741) { emit ->
      emit("ReturnUndoEntity")
    }
    return result
  }

  public fun <T : Any> getReturnUndosByBusinessId(businessId: String, mapper: (
    returnId: String,
    businessId: String,
    createdAt: String,
  ) -> T): Query<T> = GetReturnUndosByBusinessIdQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!
    )
  }

  public fun getReturnUndosByBusinessId(businessId: String): Query<ReturnUndoEntity> = getReturnUndosByBusinessId(businessId) { returnId, businessId, createdAt ->
    ReturnUndoEntity(
      returnId, businessId, createdAt
    )
  }

  public fun deleteReturnUndo(returnId: String): QueryResult<Long> {
    val result = driver.execute(2096683723, """
        |DELETE FROM ReturnUndoEntity WHERE returnId = ?
    """.trimMargin(), 1) {
      bindString(0, returnId)
    }
    notifyQueries(2096683723) { emit ->
      emit("ReturnUndoEntity")
    }
    return result
  }

  public fun upsertReturnApprovalRequest(ReturnApprovalRequestEntity: ReturnApprovalRequestEntity): QueryResult<Long> {
    val result = driver.execute(49530785, """
        |INSERT INTO ReturnApprovalRequestEntity (id, businessId, orderId, requestedBy, decidedBy, status, outcome, refundAmount, refundMethod, reason, note, requestedLines, approvedLines, blockKind, blockMode, blockLimit, blockWindowDays, ownerOnly, decisionNote, soldAt, requestedAt, decidedAt, completedReturnId, completedAt, is_synced, sync_error)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(id) DO UPDATE SET
        |    businessId = excluded.businessId,
        |    orderId = excluded.orderId,
        |    requestedBy = excluded.requestedBy,
        |    decidedBy = excluded.decidedBy,
        |    status = excluded.status,
        |    outcome = excluded.outcome,
        |    refundAmount = excluded.refundAmount,
        |    refundMethod = excluded.refundMethod,
        |    reason = excluded.reason,
        |    note = excluded.note,
        |    requestedLines = excluded.requestedLines,
        |    approvedLines = excluded.approvedLines,
        |    blockKind = excluded.blockKind,
        |    blockMode = excluded.blockMode,
        |    blockLimit = excluded.blockLimit,
        |    blockWindowDays = excluded.blockWindowDays,
        |    ownerOnly = excluded.ownerOnly,
        |    decisionNote = excluded.decisionNote,
        |    soldAt = excluded.soldAt,
        |    requestedAt = excluded.requestedAt,
        |    decidedAt = excluded.decidedAt,
        |    completedReturnId = excluded.completedReturnId,
        |    completedAt = excluded.completedAt,
        |    is_synced = excluded.is_synced,
        |    sync_error = excluded.sync_error
    """.trimMargin(), 26) {
      bindString(0, ReturnApprovalRequestEntity.id)
      bindString(1, ReturnApprovalRequestEntity.businessId)
      bindString(2, ReturnApprovalRequestEntity.orderId)
      bindString(3, ReturnApprovalRequestEntity.requestedBy)
      bindString(4, ReturnApprovalRequestEntity.decidedBy)
      bindString(5, ReturnApprovalRequestEntity.status)
      bindString(6, ReturnApprovalRequestEntity.outcome)
      bindDouble(7, ReturnApprovalRequestEntity.refundAmount)
      bindString(8, ReturnApprovalRequestEntity.refundMethod)
      bindString(9, ReturnApprovalRequestEntity.reason)
      bindString(10, ReturnApprovalRequestEntity.note)
      bindString(11, ReturnApprovalRequestEntity.requestedLines)
      bindString(12, ReturnApprovalRequestEntity.approvedLines)
      bindString(13, ReturnApprovalRequestEntity.blockKind)
      bindString(14, ReturnApprovalRequestEntity.blockMode)
      bindDouble(15, ReturnApprovalRequestEntity.blockLimit)
      bindLong(16, ReturnApprovalRequestEntity.blockWindowDays)
      bindLong(17, ReturnApprovalRequestEntity.ownerOnly)
      bindString(18, ReturnApprovalRequestEntity.decisionNote)
      bindString(19, ReturnApprovalRequestEntity.soldAt)
      bindString(20, ReturnApprovalRequestEntity.requestedAt)
      bindString(21, ReturnApprovalRequestEntity.decidedAt)
      bindString(22, ReturnApprovalRequestEntity.completedReturnId)
      bindString(23, ReturnApprovalRequestEntity.completedAt)
      bindLong(24, ReturnApprovalRequestEntity.is_synced)
      bindString(25, ReturnApprovalRequestEntity.sync_error)
    }
    notifyQueries(49530785) { emit ->
      emit("ReturnApprovalRequestEntity")
    }
    return result
  }

  public fun <T : Any> getReturnApprovalRequestById(id: String, mapper: (
    id: String,
    businessId: String,
    orderId: String,
    requestedBy: String,
    decidedBy: String?,
    status: String,
    outcome: String,
    refundAmount: Double,
    refundMethod: String,
    reason: String,
    note: String?,
    requestedLines: String,
    approvedLines: String?,
    blockKind: String,
    blockMode: String?,
    blockLimit: Double?,
    blockWindowDays: Long?,
    ownerOnly: Long,
    decisionNote: String?,
    soldAt: String?,
    requestedAt: String,
    decidedAt: String?,
    completedReturnId: String?,
    completedAt: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetReturnApprovalRequestByIdQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getDouble(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10),
      cursor.getString(11)!!,
      cursor.getString(12),
      cursor.getString(13)!!,
      cursor.getString(14),
      cursor.getDouble(15),
      cursor.getLong(16),
      cursor.getLong(17)!!,
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20)!!,
      cursor.getString(21),
      cursor.getString(22),
      cursor.getString(23),
      cursor.getLong(24)!!,
      cursor.getString(25)
    )
  }

  public fun getReturnApprovalRequestById(id: String): Query<ReturnApprovalRequestEntity> = getReturnApprovalRequestById(id) { id, businessId, orderId, requestedBy, decidedBy, status, outcome, refundAmount, refundMethod, reason, note, requestedLines, approvedLines, blockKind, blockMode, blockLimit, blockWindowDays, ownerOnly, decisionNote, soldAt, requestedAt, decidedAt, completedReturnId, completedAt, is_synced, sync_error ->
    ReturnApprovalRequestEntity(
      id, businessId, orderId, requestedBy, decidedBy, status, outcome, refundAmount, refundMethod, reason, note, requestedLines, approvedLines, blockKind, blockMode, blockLimit, blockWindowDays, ownerOnly, decisionNote, soldAt, requestedAt, decidedAt, completedReturnId, completedAt, is_synced, sync_error
    )
  }

  public fun <T : Any> getReturnApprovalRequestsByBusinessId(businessId: String, mapper: (
    id: String,
    businessId: String,
    orderId: String,
    requestedBy: String,
    decidedBy: String?,
    status: String,
    outcome: String,
    refundAmount: Double,
    refundMethod: String,
    reason: String,
    note: String?,
    requestedLines: String,
    approvedLines: String?,
    blockKind: String,
    blockMode: String?,
    blockLimit: Double?,
    blockWindowDays: Long?,
    ownerOnly: Long,
    decisionNote: String?,
    soldAt: String?,
    requestedAt: String,
    decidedAt: String?,
    completedReturnId: String?,
    completedAt: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetReturnApprovalRequestsByBusinessIdQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getDouble(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10),
      cursor.getString(11)!!,
      cursor.getString(12),
      cursor.getString(13)!!,
      cursor.getString(14),
      cursor.getDouble(15),
      cursor.getLong(16),
      cursor.getLong(17)!!,
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20)!!,
      cursor.getString(21),
      cursor.getString(22),
      cursor.getString(23),
      cursor.getLong(24)!!,
      cursor.getString(25)
    )
  }

  public fun getReturnApprovalRequestsByBusinessId(businessId: String): Query<ReturnApprovalRequestEntity> = getReturnApprovalRequestsByBusinessId(businessId) { id, businessId, orderId, requestedBy, decidedBy, status, outcome, refundAmount, refundMethod, reason, note, requestedLines, approvedLines, blockKind, blockMode, blockLimit, blockWindowDays, ownerOnly, decisionNote, soldAt, requestedAt, decidedAt, completedReturnId, completedAt, is_synced, sync_error ->
    ReturnApprovalRequestEntity(
      id, businessId, orderId, requestedBy, decidedBy, status, outcome, refundAmount, refundMethod, reason, note, requestedLines, approvedLines, blockKind, blockMode, blockLimit, blockWindowDays, ownerOnly, decisionNote, soldAt, requestedAt, decidedAt, completedReturnId, completedAt, is_synced, sync_error
    )
  }

  public fun <T : Any> getReturnApprovalRequestsByOrderId(orderId: String, mapper: (
    id: String,
    businessId: String,
    orderId: String,
    requestedBy: String,
    decidedBy: String?,
    status: String,
    outcome: String,
    refundAmount: Double,
    refundMethod: String,
    reason: String,
    note: String?,
    requestedLines: String,
    approvedLines: String?,
    blockKind: String,
    blockMode: String?,
    blockLimit: Double?,
    blockWindowDays: Long?,
    ownerOnly: Long,
    decisionNote: String?,
    soldAt: String?,
    requestedAt: String,
    decidedAt: String?,
    completedReturnId: String?,
    completedAt: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetReturnApprovalRequestsByOrderIdQuery(orderId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getDouble(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10),
      cursor.getString(11)!!,
      cursor.getString(12),
      cursor.getString(13)!!,
      cursor.getString(14),
      cursor.getDouble(15),
      cursor.getLong(16),
      cursor.getLong(17)!!,
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20)!!,
      cursor.getString(21),
      cursor.getString(22),
      cursor.getString(23),
      cursor.getLong(24)!!,
      cursor.getString(25)
    )
  }

  public fun getReturnApprovalRequestsByOrderId(orderId: String): Query<ReturnApprovalRequestEntity> = getReturnApprovalRequestsByOrderId(orderId) { id, businessId, orderId, requestedBy, decidedBy, status, outcome, refundAmount, refundMethod, reason, note, requestedLines, approvedLines, blockKind, blockMode, blockLimit, blockWindowDays, ownerOnly, decisionNote, soldAt, requestedAt, decidedAt, completedReturnId, completedAt, is_synced, sync_error ->
    ReturnApprovalRequestEntity(
      id, businessId, orderId, requestedBy, decidedBy, status, outcome, refundAmount, refundMethod, reason, note, requestedLines, approvedLines, blockKind, blockMode, blockLimit, blockWindowDays, ownerOnly, decisionNote, soldAt, requestedAt, decidedAt, completedReturnId, completedAt, is_synced, sync_error
    )
  }

  public fun <T : Any> getUnsyncedReturnApprovalRequests(businessId: String, mapper: (
    id: String,
    businessId: String,
    orderId: String,
    requestedBy: String,
    decidedBy: String?,
    status: String,
    outcome: String,
    refundAmount: Double,
    refundMethod: String,
    reason: String,
    note: String?,
    requestedLines: String,
    approvedLines: String?,
    blockKind: String,
    blockMode: String?,
    blockLimit: Double?,
    blockWindowDays: Long?,
    ownerOnly: Long,
    decisionNote: String?,
    soldAt: String?,
    requestedAt: String,
    decidedAt: String?,
    completedReturnId: String?,
    completedAt: String?,
    is_synced: Long,
    sync_error: String?,
  ) -> T): Query<T> = GetUnsyncedReturnApprovalRequestsQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getString(6)!!,
      cursor.getDouble(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10),
      cursor.getString(11)!!,
      cursor.getString(12),
      cursor.getString(13)!!,
      cursor.getString(14),
      cursor.getDouble(15),
      cursor.getLong(16),
      cursor.getLong(17)!!,
      cursor.getString(18),
      cursor.getString(19),
      cursor.getString(20)!!,
      cursor.getString(21),
      cursor.getString(22),
      cursor.getString(23),
      cursor.getLong(24)!!,
      cursor.getString(25)
    )
  }

  public fun getUnsyncedReturnApprovalRequests(businessId: String): Query<ReturnApprovalRequestEntity> = getUnsyncedReturnApprovalRequests(businessId) { id, businessId, orderId, requestedBy, decidedBy, status, outcome, refundAmount, refundMethod, reason, note, requestedLines, approvedLines, blockKind, blockMode, blockLimit, blockWindowDays, ownerOnly, decisionNote, soldAt, requestedAt, decidedAt, completedReturnId, completedAt, is_synced, sync_error ->
    ReturnApprovalRequestEntity(
      id, businessId, orderId, requestedBy, decidedBy, status, outcome, refundAmount, refundMethod, reason, note, requestedLines, approvedLines, blockKind, blockMode, blockLimit, blockWindowDays, ownerOnly, decisionNote, soldAt, requestedAt, decidedAt, completedReturnId, completedAt, is_synced, sync_error
    )
  }

  public fun markReturnApprovalRequestSyncFailed(error: String?, id: String): QueryResult<Long> {
    val result = driver.execute(780167847, """
        |UPDATE ReturnApprovalRequestEntity SET sync_error = ? WHERE id = ?
    """.trimMargin(), 2) {
      bindString(0, error)
      bindString(1, id)
    }
    notifyQueries(780167847) { emit ->
      emit("ReturnApprovalRequestEntity")
    }
    return result
  }

  public fun markReturnApprovalRequestCompleted(resolved_return_id: String, resolved_at: String, id: String): QueryResult<Long> {
    val result = driver.execute(798711108, """
        |UPDATE ReturnApprovalRequestEntity
        |SET status = 'COMPLETED', completedReturnId = ?, completedAt = ?, is_synced = 0
        |WHERE id = ?
    """.trimMargin(), 3) {
      bindString(0, resolved_return_id)
      bindString(1, resolved_at)
      bindString(2, id)
    }
    notifyQueries(798711108) { emit ->
      emit("ReturnApprovalRequestEntity")
    }
    return result
  }

  public fun upsertPendingExchange(PendingExchangeEntity: PendingExchangeEntity): QueryResult<Long> {
    val result = driver.execute(35829227, """
        |INSERT INTO PendingExchangeEntity (orderId, businessId, sourceOrderId, returnDraft, credit, leftoverChoice, refundMethod, customerPhone, createdAt, customerName)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(orderId) DO UPDATE SET
        |    businessId = excluded.businessId,
        |    sourceOrderId = excluded.sourceOrderId,
        |    returnDraft = excluded.returnDraft,
        |    credit = excluded.credit,
        |    leftoverChoice = excluded.leftoverChoice,
        |    refundMethod = excluded.refundMethod,
        |    customerPhone = excluded.customerPhone,
        |    createdAt = excluded.createdAt,
        |    customerName = excluded.customerName
    """.trimMargin(), 10) {
      bindString(0, PendingExchangeEntity.orderId)
      bindString(1, PendingExchangeEntity.businessId)
      bindString(2, PendingExchangeEntity.sourceOrderId)
      bindString(3, PendingExchangeEntity.returnDraft)
      bindDouble(4, PendingExchangeEntity.credit)
      bindString(5, PendingExchangeEntity.leftoverChoice)
      bindString(6, PendingExchangeEntity.refundMethod)
      bindString(7, PendingExchangeEntity.customerPhone)
      bindString(8, PendingExchangeEntity.createdAt)
      bindString(9, PendingExchangeEntity.customerName)
    }
    notifyQueries(35829227) { emit ->
      emit("PendingExchangeEntity")
    }
    return result
  }

  public fun <T : Any> getPendingExchange(orderId: String, mapper: (
    orderId: String,
    businessId: String,
    sourceOrderId: String,
    returnDraft: String,
    credit: Double,
    leftoverChoice: String?,
    refundMethod: String?,
    customerPhone: String?,
    createdAt: String,
    customerName: String?,
  ) -> T): Query<T> = GetPendingExchangeQuery(orderId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getDouble(4)!!,
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8)!!,
      cursor.getString(9)
    )
  }

  public fun getPendingExchange(orderId: String): Query<PendingExchangeEntity> = getPendingExchange(orderId) { orderId, businessId, sourceOrderId, returnDraft, credit, leftoverChoice, refundMethod, customerPhone, createdAt, customerName ->
    PendingExchangeEntity(
      orderId, businessId, sourceOrderId, returnDraft, credit, leftoverChoice, refundMethod, customerPhone, createdAt, customerName
    )
  }

  public fun deletePendingExchange(orderId: String): QueryResult<Long> {
    val result = driver.execute(586607200, """
        |DELETE FROM PendingExchangeEntity WHERE orderId = ?
    """.trimMargin(), 1) {
      bindString(0, orderId)
    }
    notifyQueries(586607200) { emit ->
      emit("PendingExchangeEntity")
    }
    return result
  }

  public fun updatePendingExchangeLeftover(leftoverChoice: String?, refundMethod: String?, customerPhone: String?, customerName: String?, orderId: String): QueryResult<Long> {
    val result = driver.execute(466398922, """
        |UPDATE PendingExchangeEntity
        |SET leftoverChoice = ?, refundMethod = ?, customerPhone = ?, customerName = ?
        |WHERE orderId = ?
    """.trimMargin(), 5) {
      bindString(0, leftoverChoice)
      bindString(1, refundMethod)
      bindString(2, customerPhone)
      bindString(3, customerName)
      bindString(4, orderId)
    }
    notifyQueries(466398922) { emit ->
      emit("PendingExchangeEntity")
    }
    return result
  }

  public fun insertRestockRequest(RestockRequestEntity: RestockRequestEntity): QueryResult<Long> {
    val result = driver.execute(1049424599, """
        |INSERT INTO RestockRequestEntity (id, businessId, supplierId, supplierName, supplierPhone, businessName, needByDate, notes, status, requestedBy, createdAt, updatedAt, receivedAt, is_synced, sync_error, is_deleted, deleted_at)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(id) DO UPDATE SET
        |    businessId = excluded.businessId,
        |    supplierId = excluded.supplierId,
        |    supplierName = excluded.supplierName,
        |    supplierPhone = excluded.supplierPhone,
        |    businessName = excluded.businessName,
        |    needByDate = excluded.needByDate,
        |    notes = excluded.notes,
        |    status = excluded.status,
        |    requestedBy = excluded.requestedBy,
        |    createdAt = excluded.createdAt,
        |    updatedAt = excluded.updatedAt,
        |    receivedAt = excluded.receivedAt,
        |    is_synced = excluded.is_synced,
        |    sync_error = excluded.sync_error,
        |    is_deleted = excluded.is_deleted,
        |    deleted_at = excluded.deleted_at
    """.trimMargin(), 17) {
      bindString(0, RestockRequestEntity.id)
      bindString(1, RestockRequestEntity.businessId)
      bindString(2, RestockRequestEntity.supplierId)
      bindString(3, RestockRequestEntity.supplierName)
      bindString(4, RestockRequestEntity.supplierPhone)
      bindString(5, RestockRequestEntity.businessName)
      bindString(6, RestockRequestEntity.needByDate)
      bindString(7, RestockRequestEntity.notes)
      bindString(8, RestockRequestEntity.status)
      bindString(9, RestockRequestEntity.requestedBy)
      bindString(10, RestockRequestEntity.createdAt)
      bindString(11, RestockRequestEntity.updatedAt)
      bindString(12, RestockRequestEntity.receivedAt)
      bindLong(13, RestockRequestEntity.is_synced)
      bindString(14, RestockRequestEntity.sync_error)
      bindLong(15, RestockRequestEntity.is_deleted)
      bindString(16, RestockRequestEntity.deleted_at)
    }
    notifyQueries(1049424599) { emit ->
      emit("RestockRequestEntity")
    }
    return result
  }

  public fun <T : Any> getRestockRequestById(id: String, mapper: (
    id: String,
    businessId: String,
    supplierId: String?,
    supplierName: String?,
    supplierPhone: String?,
    businessName: String,
    needByDate: String?,
    notes: String?,
    status: String,
    requestedBy: String,
    createdAt: String?,
    updatedAt: String?,
    receivedAt: String?,
    is_synced: Long,
    sync_error: String?,
    is_deleted: Long,
    deleted_at: String?,
  ) -> T): Query<T> = GetRestockRequestByIdQuery(id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getLong(13)!!,
      cursor.getString(14),
      cursor.getLong(15)!!,
      cursor.getString(16)
    )
  }

  public fun getRestockRequestById(id: String): Query<RestockRequestEntity> = getRestockRequestById(id) { id, businessId, supplierId, supplierName, supplierPhone, businessName, needByDate, notes, status, requestedBy, createdAt, updatedAt, receivedAt, is_synced, sync_error, is_deleted, deleted_at ->
    RestockRequestEntity(
      id, businessId, supplierId, supplierName, supplierPhone, businessName, needByDate, notes, status, requestedBy, createdAt, updatedAt, receivedAt, is_synced, sync_error, is_deleted, deleted_at
    )
  }

  public fun <T : Any> getRestockRequestsByBusinessId(businessId: String, mapper: (
    id: String,
    businessId: String,
    supplierId: String?,
    supplierName: String?,
    supplierPhone: String?,
    businessName: String,
    needByDate: String?,
    notes: String?,
    status: String,
    requestedBy: String,
    createdAt: String?,
    updatedAt: String?,
    receivedAt: String?,
    is_synced: Long,
    sync_error: String?,
    is_deleted: Long,
    deleted_at: String?,
  ) -> T): Query<T> = GetRestockRequestsByBusinessIdQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getLong(13)!!,
      cursor.getString(14),
      cursor.getLong(15)!!,
      cursor.getString(16)
    )
  }

  public fun getRestockRequestsByBusinessId(businessId: String): Query<RestockRequestEntity> = getRestockRequestsByBusinessId(businessId) { id, businessId, supplierId, supplierName, supplierPhone, businessName, needByDate, notes, status, requestedBy, createdAt, updatedAt, receivedAt, is_synced, sync_error, is_deleted, deleted_at ->
    RestockRequestEntity(
      id, businessId, supplierId, supplierName, supplierPhone, businessName, needByDate, notes, status, requestedBy, createdAt, updatedAt, receivedAt, is_synced, sync_error, is_deleted, deleted_at
    )
  }

  public fun <T : Any> getUnsyncedRestockRequests(businessId: String, mapper: (
    id: String,
    businessId: String,
    supplierId: String?,
    supplierName: String?,
    supplierPhone: String?,
    businessName: String,
    needByDate: String?,
    notes: String?,
    status: String,
    requestedBy: String,
    createdAt: String?,
    updatedAt: String?,
    receivedAt: String?,
    is_synced: Long,
    sync_error: String?,
    is_deleted: Long,
    deleted_at: String?,
  ) -> T): Query<T> = GetUnsyncedRestockRequestsQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getLong(13)!!,
      cursor.getString(14),
      cursor.getLong(15)!!,
      cursor.getString(16)
    )
  }

  public fun getUnsyncedRestockRequests(businessId: String): Query<RestockRequestEntity> = getUnsyncedRestockRequests(businessId) { id, businessId, supplierId, supplierName, supplierPhone, businessName, needByDate, notes, status, requestedBy, createdAt, updatedAt, receivedAt, is_synced, sync_error, is_deleted, deleted_at ->
    RestockRequestEntity(
      id, businessId, supplierId, supplierName, supplierPhone, businessName, needByDate, notes, status, requestedBy, createdAt, updatedAt, receivedAt, is_synced, sync_error, is_deleted, deleted_at
    )
  }

  public fun <T : Any> getPendingDeleteRestockRequests(businessId: String, mapper: (
    id: String,
    businessId: String,
    supplierId: String?,
    supplierName: String?,
    supplierPhone: String?,
    businessName: String,
    needByDate: String?,
    notes: String?,
    status: String,
    requestedBy: String,
    createdAt: String?,
    updatedAt: String?,
    receivedAt: String?,
    is_synced: Long,
    sync_error: String?,
    is_deleted: Long,
    deleted_at: String?,
  ) -> T): Query<T> = GetPendingDeleteRestockRequestsQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getString(7),
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10),
      cursor.getString(11),
      cursor.getString(12),
      cursor.getLong(13)!!,
      cursor.getString(14),
      cursor.getLong(15)!!,
      cursor.getString(16)
    )
  }

  public fun getPendingDeleteRestockRequests(businessId: String): Query<RestockRequestEntity> = getPendingDeleteRestockRequests(businessId) { id, businessId, supplierId, supplierName, supplierPhone, businessName, needByDate, notes, status, requestedBy, createdAt, updatedAt, receivedAt, is_synced, sync_error, is_deleted, deleted_at ->
    RestockRequestEntity(
      id, businessId, supplierId, supplierName, supplierPhone, businessName, needByDate, notes, status, requestedBy, createdAt, updatedAt, receivedAt, is_synced, sync_error, is_deleted, deleted_at
    )
  }

  public fun markRestockRequestSynced(id: String, updatedAt: String?): QueryResult<Long> {
    val result = transactionWithResult {
      driver.execute(1958772342, """
          |UPDATE RestockRequestLineEntity SET is_synced = 1, sync_error = NULL
          |WHERE requestId IN (SELECT id FROM RestockRequestEntity WHERE id = ? AND updatedAt IS ?)
      """.trimMargin(), 2) {
        bindString(0, id)
        bindString(1, updatedAt)
      }
      driver.execute(63393504, """
          |UPDATE RestockRequestEntity SET is_synced = 1, sync_error = NULL
          |WHERE id = ? AND updatedAt IS ?
      """.trimMargin(), 2) {
        bindString(0, id)
        bindString(1, updatedAt)
      }
    }
    notifyQueries(463558400) { emit ->
      emit("RestockRequestLineEntity")
      emit("RestockRequestEntity")
    }
    return result
  }

  public fun markRestockRequestSyncFailed(last_sync_error: String?, id: String): QueryResult<Long> {
    val result = driver.execute(1772153835, """
        |UPDATE RestockRequestEntity SET sync_error = ? WHERE id = ?
    """.trimMargin(), 2) {
      bindString(0, last_sync_error)
      bindString(1, id)
    }
    notifyQueries(1772153835) { emit ->
      emit("RestockRequestEntity")
    }
    return result
  }

  public fun updateRestockRequestStatus(status: String, updated_at: String?, received_at: String?, id: String): QueryResult<Long> {
    val result = driver.execute(1792120023, """
        |UPDATE RestockRequestEntity SET status = ?, updatedAt = ?, receivedAt = ?, is_synced = 0
        |WHERE id = ?
    """.trimMargin(), 4) {
      bindString(0, status)
      bindString(1, updated_at)
      bindString(2, received_at)
      bindString(3, id)
    }
    notifyQueries(1792120023) { emit ->
      emit("RestockRequestEntity")
    }
    return result
  }

  public fun softDeleteRestockRequest(updated_at: String, id: String): QueryResult<Long> {
    val result = driver.execute(1716662979, """
        |UPDATE RestockRequestEntity SET is_deleted = 1, deleted_at = ?, updatedAt = ?, is_synced = 0
        |WHERE id = ?
    """.trimMargin(), 3) {
      bindString(0, updated_at)
      bindString(1, updated_at)
      bindString(2, id)
    }
    notifyQueries(1716662979) { emit ->
      emit("RestockRequestEntity")
    }
    return result
  }

  public fun deleteRestockRequest(id: String): QueryResult<Long> {
    val result = transactionWithResult {
      driver.execute(1230484556, """
          |DELETE FROM RestockRequestLineEntity WHERE requestId = ?
      """.trimMargin(), 1) {
        bindString(0, id)
      }
      driver.execute(1045464282, """
          |DELETE FROM RestockRequestEntity WHERE id = ?
      """.trimMargin(), 1) {
        bindString(0, id)
      }
    }
    notifyQueries(1425980005) { emit ->
      emit("RestockRequestLineEntity")
      emit("RestockRequestEntity")
    }
    return result
  }

  public fun insertRestockRequestLine(RestockRequestLineEntity: RestockRequestLineEntity): QueryResult<Long> {
    val result = driver.execute(716371898, """
        |INSERT INTO RestockRequestLineEntity (id, requestId, businessId, productId, isVariant, productName, currentStockAtRequest, orderedQty, receivedQty, receivingNote, is_synced, sync_error, createdAt, updatedAt, orderUnit, unitFactor)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(id) DO UPDATE SET
        |    requestId = excluded.requestId,
        |    businessId = excluded.businessId,
        |    productId = excluded.productId,
        |    isVariant = excluded.isVariant,
        |    productName = excluded.productName,
        |    currentStockAtRequest = excluded.currentStockAtRequest,
        |    orderedQty = excluded.orderedQty,
        |    receivedQty = excluded.receivedQty,
        |    receivingNote = excluded.receivingNote,
        |    is_synced = excluded.is_synced,
        |    sync_error = excluded.sync_error,
        |    createdAt = excluded.createdAt,
        |    updatedAt = excluded.updatedAt,
        |    orderUnit = excluded.orderUnit,
        |    unitFactor = excluded.unitFactor
    """.trimMargin(), 16) {
      bindString(0, RestockRequestLineEntity.id)
      bindString(1, RestockRequestLineEntity.requestId)
      bindString(2, RestockRequestLineEntity.businessId)
      bindString(3, RestockRequestLineEntity.productId)
      bindLong(4, RestockRequestLineEntity.isVariant)
      bindString(5, RestockRequestLineEntity.productName)
      bindDouble(6, RestockRequestLineEntity.currentStockAtRequest)
      bindDouble(7, RestockRequestLineEntity.orderedQty)
      bindDouble(8, RestockRequestLineEntity.receivedQty)
      bindString(9, RestockRequestLineEntity.receivingNote)
      bindLong(10, RestockRequestLineEntity.is_synced)
      bindString(11, RestockRequestLineEntity.sync_error)
      bindString(12, RestockRequestLineEntity.createdAt)
      bindString(13, RestockRequestLineEntity.updatedAt)
      bindString(14, RestockRequestLineEntity.orderUnit)
      bindDouble(15, RestockRequestLineEntity.unitFactor)
    }
    notifyQueries(716371898) { emit ->
      emit("RestockRequestLineEntity")
    }
    return result
  }

  public fun <T : Any> getRestockRequestLinesByRequestId(requestId: String, mapper: (
    id: String,
    requestId: String,
    businessId: String,
    productId: String?,
    isVariant: Long,
    productName: String,
    currentStockAtRequest: Double,
    orderedQty: Double,
    receivedQty: Double?,
    receivingNote: String?,
    is_synced: Long,
    sync_error: String?,
    createdAt: String?,
    updatedAt: String?,
    orderUnit: String?,
    unitFactor: Double?,
  ) -> T): Query<T> = GetRestockRequestLinesByRequestIdQuery(requestId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getLong(4)!!,
      cursor.getString(5)!!,
      cursor.getDouble(6)!!,
      cursor.getDouble(7)!!,
      cursor.getDouble(8),
      cursor.getString(9),
      cursor.getLong(10)!!,
      cursor.getString(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getString(14),
      cursor.getDouble(15)
    )
  }

  public fun getRestockRequestLinesByRequestId(requestId: String): Query<RestockRequestLineEntity> = getRestockRequestLinesByRequestId(requestId) { id, requestId, businessId, productId, isVariant, productName, currentStockAtRequest, orderedQty, receivedQty, receivingNote, is_synced, sync_error, createdAt, updatedAt, orderUnit, unitFactor ->
    RestockRequestLineEntity(
      id, requestId, businessId, productId, isVariant, productName, currentStockAtRequest, orderedQty, receivedQty, receivingNote, is_synced, sync_error, createdAt, updatedAt, orderUnit, unitFactor
    )
  }

  public fun deleteRestockRequestLine(lineId: String): QueryResult<Long> {
    val result = driver.execute(1395539681, """
        |DELETE FROM RestockRequestLineEntity WHERE id = ?
    """.trimMargin(), 1) {
      bindString(0, lineId)
    }
    notifyQueries(1395539681) { emit ->
      emit("RestockRequestLineEntity")
    }
    return result
  }

  public fun markRestockRequestLineSyncFailed(last_sync_error: String?, id: String): QueryResult<Long> {
    val result = driver.execute(1158429889, """
        |UPDATE RestockRequestLineEntity SET sync_error = ? WHERE id = ?
    """.trimMargin(), 2) {
      bindString(0, last_sync_error)
      bindString(1, id)
    }
    notifyQueries(1158429889) { emit ->
      emit("RestockRequestLineEntity")
    }
    return result
  }

  public fun updateRestockRequestLineReceived(quantity_received: Double?, receiving_note: String?, updated_at: String?, id: String): QueryResult<Long> {
    val result = transactionWithResult {
      driver.execute(805151319, """
          |UPDATE RestockRequestLineEntity SET receivedQty = ?, receivingNote = ?, updatedAt = ?, is_synced = 0
          |WHERE id = ?
      """.trimMargin(), 4) {
        bindDouble(0, quantity_received)
        bindString(1, receiving_note)
        bindString(2, updated_at)
        bindString(3, id)
      }
      driver.execute(1492816577, """
          |UPDATE RestockRequestEntity SET is_synced = 0
          |WHERE id = (SELECT requestId FROM RestockRequestLineEntity WHERE id = ?)
      """.trimMargin(), 1) {
        bindString(0, id)
      }
    }
    notifyQueries(498376746) { emit ->
      emit("RestockRequestLineEntity")
      emit("RestockRequestEntity")
    }
    return result
  }

  public fun <T : Any> getSyncCursor(businessId: String, tableName: String, mapper: (
    businessId: String,
    tableName: String,
    serverUpdatedAt: String?,
    lastFullSyncAt: Long,
  ) -> T): Query<T> = GetSyncCursorQuery(businessId, tableName) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getLong(3)!!
    )
  }

  public fun getSyncCursor(businessId: String, tableName: String): Query<SyncCursorEntity> = getSyncCursor(businessId, tableName) { businessId, tableName, serverUpdatedAt, lastFullSyncAt ->
    SyncCursorEntity(
      businessId, tableName, serverUpdatedAt, lastFullSyncAt
    )
  }

  public fun upsertSyncCursor(businessId: String, tableName: String, serverUpdatedAt: String?, lastFullSyncAt: Long): QueryResult<Long> {
    val result = driver.execute(1317886992, """
        |INSERT INTO SyncCursorEntity (businessId, tableName, serverUpdatedAt, lastFullSyncAt)
        |VALUES (?, ?, ?, ?)
        |ON CONFLICT(businessId, tableName) DO UPDATE SET
        |    serverUpdatedAt = excluded.serverUpdatedAt,
        |    lastFullSyncAt = excluded.lastFullSyncAt
    """.trimMargin(), 4) {
      bindString(0, businessId)
      bindString(1, tableName)
      bindString(2, serverUpdatedAt)
      bindLong(3, lastFullSyncAt)
    }
    notifyQueries(1317886992) { emit ->
      emit("SyncCursorEntity")
    }
    return result
  }

  public fun deleteSyncCursorsForBusiness(businessId: String): QueryResult<Long> {
    val result = driver.execute(1090657763, """
        |DELETE FROM SyncCursorEntity WHERE businessId = ?
    """.trimMargin(), 1) {
      bindString(0, businessId)
    }
    notifyQueries(1090657763) { emit ->
      emit("SyncCursorEntity")
    }
    return result
  }

  public fun deleteAllSyncCursorsForSignOut(): QueryResult<Long> {
    val result = driver.execute(494471516, """
        |DELETE FROM SyncCursorEntity
    """.trimMargin(), 0)
    notifyQueries(494471516) { emit ->
      emit("SyncCursorEntity")
    }
    return result
  }

  public fun <T : Any> getSyncRetry(tableName: String, rowId: String, mapper: (
    tableName: String,
    rowId: String,
    businessId: String,
    attempts: Long,
    nextAttemptAt: Long,
    lastError: String?,
    updatedAt: Long,
  ) -> T): Query<T> = GetSyncRetryQuery(tableName, rowId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5),
      cursor.getLong(6)!!
    )
  }

  public fun getSyncRetry(tableName: String, rowId: String): Query<SyncRetryEntity> = getSyncRetry(tableName, rowId) { tableName, rowId, businessId, attempts, nextAttemptAt, lastError, updatedAt ->
    SyncRetryEntity(
      tableName, rowId, businessId, attempts, nextAttemptAt, lastError, updatedAt
    )
  }

  public fun upsertSyncRetry(tableName: String, rowId: String, businessId: String, attempts: Long, nextAttemptAt: Long, lastError: String?, updatedAt: Long): QueryResult<Long> {
    val result = driver.execute(1651385785, """
        |INSERT INTO SyncRetryEntity (tableName, rowId, businessId, attempts, nextAttemptAt, lastError, updatedAt)
        |VALUES (?, ?, ?, ?, ?, ?, ?)
        |ON CONFLICT(tableName, rowId) DO UPDATE SET
        |    businessId = excluded.businessId,
        |    attempts = excluded.attempts,
        |    nextAttemptAt = excluded.nextAttemptAt,
        |    lastError = excluded.lastError,
        |    updatedAt = excluded.updatedAt
    """.trimMargin(), 7) {
      bindString(0, tableName)
      bindString(1, rowId)
      bindString(2, businessId)
      bindLong(3, attempts)
      bindLong(4, nextAttemptAt)
      bindString(5, lastError)
      bindLong(6, updatedAt)
    }
    notifyQueries(1651385785) { emit ->
      emit("SyncRetryEntity")
    }
    return result
  }

  public fun deleteSyncRetry(tableName: String, rowId: String): QueryResult<Long> {
    val result = driver.execute(1313366117, """
        |DELETE FROM SyncRetryEntity WHERE tableName = ? AND rowId = ?
    """.trimMargin(), 2) {
      bindString(0, tableName)
      bindString(1, rowId)
    }
    notifyQueries(1313366117) { emit ->
      emit("SyncRetryEntity")
    }
    return result
  }

  public fun deleteSyncRetriesForTable(tableName: String, businessId: String): QueryResult<Long> {
    val result = driver.execute(457696116, """
        |DELETE FROM SyncRetryEntity WHERE tableName = ? AND businessId = ?
    """.trimMargin(), 2) {
      bindString(0, tableName)
      bindString(1, businessId)
    }
    notifyQueries(457696116) { emit ->
      emit("SyncRetryEntity")
    }
    return result
  }

  public fun deleteSyncRetriesNotPending(tableName: String, businessId: String, pendingRowIds: Collection<String>): QueryResult<Long> {
    val pendingRowIdsIndexes = createArguments(count = pendingRowIds.size)
    val result = driver.execute(null, """
        |DELETE FROM SyncRetryEntity
        |WHERE tableName = ? AND businessId = ? AND rowId NOT IN $pendingRowIdsIndexes
    """.trimMargin(), 2 + pendingRowIds.size) {
      var parameterIndex = 0
      bindString(parameterIndex++, tableName)
      bindString(parameterIndex++, businessId)
      pendingRowIds.forEach { bindString(parameterIndex++, it) }
    }
    notifyQueries(672737190) { emit ->
      emit("SyncRetryEntity")
    }
    return result
  }

  public fun getDeferredSyncRetryRowIds(tableName: String, businessId: String, now: Long): Query<String> = GetDeferredSyncRetryRowIdsQuery(tableName, businessId, now) { cursor ->
    cursor.getString(0)!!
  }

  public fun countStuckSyncRetries(businessId: String, stuckAfterAttempts: Long): Query<Long> = CountStuckSyncRetriesQuery(businessId, stuckAfterAttempts) { cursor ->
    cursor.getLong(0)!!
  }

  public fun releaseSyncRetries(businessId: String): QueryResult<Long> {
    val result = driver.execute(1937351827, """
        |DELETE FROM SyncRetryEntity WHERE businessId = ?
    """.trimMargin(), 1) {
      bindString(0, businessId)
    }
    notifyQueries(1937351827) { emit ->
      emit("SyncRetryEntity")
    }
    return result
  }

  public fun deleteAllSyncRetriesForSignOut(): QueryResult<Long> {
    val result = driver.execute(205097942, """
        |DELETE FROM SyncRetryEntity
    """.trimMargin(), 0)
    notifyQueries(205097942) { emit ->
      emit("SyncRetryEntity")
    }
    return result
  }

  public fun insertFeatureVisitIfMissing(business_id: String, user_id: String, usage_date: String, screen_key: String, platform: String, first_visit_at: String): QueryResult<Long> {
    val result = driver.execute(1430759376, """
        |INSERT OR IGNORE INTO FeatureVisitEntity (businessId, userId, usageDate, screenKey, platform, visitCount, lastVisitAt, is_synced)
        |VALUES (?, ?, ?, ?, ?, 0, ?, 0)
    """.trimMargin(), 6) {
      bindString(0, business_id)
      bindString(1, user_id)
      bindString(2, usage_date)
      bindString(3, screen_key)
      bindString(4, platform)
      bindString(5, first_visit_at)
    }
    notifyQueries(1430759376) { emit ->
      emit("FeatureVisitEntity")
    }
    return result
  }

  public fun incrementFeatureVisit(last_visit_at: String, business_id: String, user_id: String, usage_date: String, screen_key: String, platform: String): QueryResult<Long> {
    val result = driver.execute(1060706339, """
        |UPDATE FeatureVisitEntity SET visitCount = visitCount + 1, lastVisitAt = ?, is_synced = 0
        |WHERE businessId = ? AND userId = ? AND usageDate = ? AND screenKey = ? AND platform = ?
    """.trimMargin(), 6) {
      bindString(0, last_visit_at)
      bindString(1, business_id)
      bindString(2, user_id)
      bindString(3, usage_date)
      bindString(4, screen_key)
      bindString(5, platform)
    }
    notifyQueries(1060706339) { emit ->
      emit("FeatureVisitEntity")
    }
    return result
  }

  public fun <T : Any> getUnsyncedFeatureVisits(businessId: String, mapper: (
    businessId: String,
    userId: String,
    usageDate: String,
    screenKey: String,
    platform: String,
    visitCount: Long,
    lastVisitAt: String,
    is_synced: Long,
  ) -> T): Query<T> = GetUnsyncedFeatureVisitsQuery(businessId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6)!!,
      cursor.getLong(7)!!
    )
  }

  public fun getUnsyncedFeatureVisits(businessId: String): Query<FeatureVisitEntity> = getUnsyncedFeatureVisits(businessId) { businessId, userId, usageDate, screenKey, platform, visitCount, lastVisitAt, is_synced ->
    FeatureVisitEntity(
      businessId, userId, usageDate, screenKey, platform, visitCount, lastVisitAt, is_synced
    )
  }

  public fun markFeatureVisitSynced(businessId: String, userId: String, usageDate: String, screenKey: String, platform: String, visitCount: Long): QueryResult<Long> {
    val result = driver.execute(304181790, """
        |UPDATE FeatureVisitEntity SET is_synced = 1
        |WHERE businessId = ? AND userId = ? AND usageDate = ? AND screenKey = ? AND platform = ?
        |    AND visitCount = ?
    """.trimMargin(), 6) {
      bindString(0, businessId)
      bindString(1, userId)
      bindString(2, usageDate)
      bindString(3, screenKey)
      bindString(4, platform)
      bindLong(5, visitCount)
    }
    notifyQueries(304181790) { emit ->
      emit("FeatureVisitEntity")
    }
    return result
  }

  public fun deleteSyncedFeatureVisitsBefore(businessId: String, usageDate: String): QueryResult<Long> {
    val result = driver.execute(2140223864, """
        |DELETE FROM FeatureVisitEntity WHERE businessId = ? AND is_synced = 1 AND usageDate < ?
    """.trimMargin(), 2) {
      bindString(0, businessId)
      bindString(1, usageDate)
    }
    notifyQueries(2140223864) { emit ->
      emit("FeatureVisitEntity")
    }
    return result
  }

  public fun deleteAllFeatureVisits(): QueryResult<Long> {
    val result = driver.execute(697375746, """
        |DELETE FROM FeatureVisitEntity
    """.trimMargin(), 0)
    notifyQueries(697375746) { emit ->
      emit("FeatureVisitEntity")
    }
    return result
  }

  public fun <T : Any> getNotificationHistory(mapper: (
    id: String,
    type: String,
    title: String,
    message: String,
    created_at: Long,
    is_read: Long,
    destination: String?,
  ) -> T): Query<T> = Query(1226542779, arrayOf("NotificationHistoryEntity"), driver, "OraDatabase.sq", "getNotificationHistory", """
        |SELECT NotificationHistoryEntity.id, NotificationHistoryEntity.type, NotificationHistoryEntity.title, NotificationHistoryEntity.message, NotificationHistoryEntity.created_at, NotificationHistoryEntity.is_read, NotificationHistoryEntity.destination
        |FROM NotificationHistoryEntity ORDER BY created_at DESC
    """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getString(6)
    )
  }

  public fun getNotificationHistory(): Query<NotificationHistoryEntity> = getNotificationHistory() { id, type, title, message, created_at, is_read, destination ->
    NotificationHistoryEntity(
      id, type, title, message, created_at, is_read, destination
    )
  }

  public fun insertNotification(id: String, type: String, title: String, message: String, created_at: Long, destination: String?): QueryResult<Long> {
    val result = driver.execute(1626949196, """
        |INSERT OR REPLACE INTO NotificationHistoryEntity (id, type, title, message, created_at, destination)
        |VALUES (?, ?, ?, ?, ?, ?)
    """.trimMargin(), 6) {
      bindString(0, id)
      bindString(1, type)
      bindString(2, title)
      bindString(3, message)
      bindLong(4, created_at)
      bindString(5, destination)
    }
    notifyQueries(1626949196) { emit ->
      emit("NotificationHistoryEntity")
    }
    return result
  }

  public fun markNotificationRead(id: String): QueryResult<Long> {
    val result = driver.execute(794376506, """
        |UPDATE NotificationHistoryEntity SET is_read = 1 WHERE id = ?
    """.trimMargin(), 1) {
      bindString(0, id)
    }
    notifyQueries(794376506) { emit ->
      emit("NotificationHistoryEntity")
    }
    return result
  }

  public fun markAllNotificationsRead(): QueryResult<Long> {
    val result = driver.execute(1724261212, """
        |UPDATE NotificationHistoryEntity SET is_read = 1 WHERE is_read = 0
    """.trimMargin(), 0)
    notifyQueries(1724261212) { emit ->
      emit("NotificationHistoryEntity")
    }
    return result
  }

  public fun <T : Any> getAllEntitlements(mapper: (
    entitlementId: String,
    isActive: Long,
    willRenew: Long,
    expirationDateMillis: Long?,
    periodType: String,
  ) -> T): Query<T> = Query(419041811, arrayOf("EntitlementCacheEntity"), driver, "OraDatabase.sq", "getAllEntitlements", """
        |SELECT EntitlementCacheEntity.entitlementId, EntitlementCacheEntity.isActive, EntitlementCacheEntity.willRenew, EntitlementCacheEntity.expirationDateMillis, EntitlementCacheEntity.periodType
        |FROM EntitlementCacheEntity
    """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3),
      cursor.getString(4)!!
    )
  }

  public fun getAllEntitlements(): Query<EntitlementCacheEntity> = getAllEntitlements() { entitlementId, isActive, willRenew, expirationDateMillis, periodType ->
    EntitlementCacheEntity(
      entitlementId, isActive, willRenew, expirationDateMillis, periodType
    )
  }

  public fun upsertEntitlement(entitlementId: String, isActive: Long, willRenew: Long, expirationDateMillis: Long?, periodType: String): QueryResult<Long> {
    val result = driver.execute(1937243284, """
        |INSERT OR REPLACE INTO EntitlementCacheEntity (entitlementId, isActive, willRenew, expirationDateMillis, periodType)
        |VALUES (?, ?, ?, ?, ?)
    """.trimMargin(), 5) {
      bindString(0, entitlementId)
      bindLong(1, isActive)
      bindLong(2, willRenew)
      bindLong(3, expirationDateMillis)
      bindString(4, periodType)
    }
    notifyQueries(1937243284) { emit ->
      emit("EntitlementCacheEntity")
    }
    return result
  }

  public fun deleteAllEntitlements(): QueryResult<Long> {
    val result = driver.execute(496126124, """
        |DELETE FROM EntitlementCacheEntity
    """.trimMargin(), 0)
    notifyQueries(496126124) { emit ->
      emit("EntitlementCacheEntity")
    }
    return result
  }

  private inner class GetBusinessByIdQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("BusinessEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("BusinessEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1816053293, """
          |SELECT BusinessEntity.businessId, BusinessEntity.name, BusinessEntity.ownerId, BusinessEntity.inventoryId, BusinessEntity.approvalStatus, BusinessEntity.businessType, BusinessEntity.businessStatus, BusinessEntity.contactEmail, BusinessEntity.contactEmailVerified, BusinessEntity.contactEmailVerifiedAt, BusinessEntity.contactPhone, BusinessEntity.contactFirstName, BusinessEntity.contactLastName, BusinessEntity.addressStreet, BusinessEntity.addressCity, BusinessEntity.addressCountry, BusinessEntity.mpesaEnabled, BusinessEntity.mpesaProfileId, BusinessEntity.mpesaOrganizationName, BusinessEntity.mpesaUsername, BusinessEntity.mpesaShortCode, BusinessEntity.mpesaAccountType, BusinessEntity.mpesaConfigStatus, BusinessEntity.createdAt, BusinessEntity.updatedAt, BusinessEntity.trialStartedAt, BusinessEntity.trialIsSynced, BusinessEntity.trialDays, BusinessEntity.referralCode
          |FROM BusinessEntity
          |WHERE businessId = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getBusinessById"
  }

  private inner class GetBusinessesByOwnerIdQuery<out T : Any>(
    public val ownerId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("BusinessEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("BusinessEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(435038609, """
          |SELECT BusinessEntity.businessId, BusinessEntity.name, BusinessEntity.ownerId, BusinessEntity.inventoryId, BusinessEntity.approvalStatus, BusinessEntity.businessType, BusinessEntity.businessStatus, BusinessEntity.contactEmail, BusinessEntity.contactEmailVerified, BusinessEntity.contactEmailVerifiedAt, BusinessEntity.contactPhone, BusinessEntity.contactFirstName, BusinessEntity.contactLastName, BusinessEntity.addressStreet, BusinessEntity.addressCity, BusinessEntity.addressCountry, BusinessEntity.mpesaEnabled, BusinessEntity.mpesaProfileId, BusinessEntity.mpesaOrganizationName, BusinessEntity.mpesaUsername, BusinessEntity.mpesaShortCode, BusinessEntity.mpesaAccountType, BusinessEntity.mpesaConfigStatus, BusinessEntity.createdAt, BusinessEntity.updatedAt, BusinessEntity.trialStartedAt, BusinessEntity.trialIsSynced, BusinessEntity.trialDays, BusinessEntity.referralCode
          |FROM BusinessEntity
          |WHERE ownerId = ?
          |ORDER BY name
      """.trimMargin(), mapper, 1) {
      bindString(0, ownerId)
    }

    override fun toString(): String = "OraDatabase.sq:getBusinessesByOwnerId"
  }

  private inner class GetUserByIdQuery<out T : Any>(
    public val userId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("UserEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("UserEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(316532620, """
          |SELECT UserEntity.userId, UserEntity.businessId, UserEntity.firstName, UserEntity.lastName, UserEntity.email, UserEntity.phone, UserEntity.roleId, UserEntity.pin, UserEntity.profilePicture, UserEntity.isApproved, UserEntity.userStatus, UserEntity.createdAt, UserEntity.lastLogin, UserEntity.is_synced, UserEntity.sync_error
          |FROM UserEntity
          |WHERE userId = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, userId)
    }

    override fun toString(): String = "OraDatabase.sq:getUserById"
  }

  private inner class GetUsersByBusinessIdQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("UserEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("UserEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(17467349, """
          |SELECT UserEntity.userId, UserEntity.businessId, UserEntity.firstName, UserEntity.lastName, UserEntity.email, UserEntity.phone, UserEntity.roleId, UserEntity.pin, UserEntity.profilePicture, UserEntity.isApproved, UserEntity.userStatus, UserEntity.createdAt, UserEntity.lastLogin, UserEntity.is_synced, UserEntity.sync_error
          |FROM UserEntity
          |WHERE businessId = ?
          |ORDER BY firstName, lastName
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getUsersByBusinessId"
  }

  private inner class GetUnsyncedUsersQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("UserEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("UserEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(23983829, """
          |SELECT UserEntity.userId, UserEntity.businessId, UserEntity.firstName, UserEntity.lastName, UserEntity.email, UserEntity.phone, UserEntity.roleId, UserEntity.pin, UserEntity.profilePicture, UserEntity.isApproved, UserEntity.userStatus, UserEntity.createdAt, UserEntity.lastLogin, UserEntity.is_synced, UserEntity.sync_error
          |FROM UserEntity
          |WHERE businessId = ? AND is_synced = 0
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getUnsyncedUsers"
  }

  private inner class GetRoleByIdQuery<out T : Any>(
    public val roleId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("RoleEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("RoleEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1302921845, """
          |SELECT RoleEntity.roleId, RoleEntity.businessId, RoleEntity.customRoleName, RoleEntity.roleName, RoleEntity.manageOrders, RoleEntity.ordersView, RoleEntity.ordersCreate, RoleEntity.ordersUpdate, RoleEntity.ordersCancel, RoleEntity.ordersDelete, RoleEntity.ordersRefund, RoleEntity.ordersDiscount, RoleEntity.ordersReprintReceipt, RoleEntity.manageInventory, RoleEntity.inventoryRestock, RoleEntity.inventoryAdjustStock, RoleEntity.inventoryAdjustPrices, RoleEntity.inventoryAdd, RoleEntity.inventoryUpdate, RoleEntity.inventoryDelete, RoleEntity.inventoryFullEdit, RoleEntity.managePayments, RoleEntity.paymentsCollect, RoleEntity.paymentsRefund, RoleEntity.paymentsVoid, RoleEntity.paymentsDelete, RoleEntity.paymentsViewReports, RoleEntity.manageUsers, RoleEntity.usersInvite, RoleEntity.usersEdit, RoleEntity.usersDisable, RoleEntity.usersDelete, RoleEntity.usersEditPrivileges, RoleEntity.viewReports, RoleEntity.manageSettings, RoleEntity.settingsView, RoleEntity.settingsUpdateAuth, RoleEntity.settingsUpdatePayments, RoleEntity.settingsUpdateReceipt, RoleEntity.settingsUpdateBusiness, RoleEntity.manageSales, RoleEntity.salesCheckout, RoleEntity.salesDiscount, RoleEntity.salesPriceOverride, RoleEntity.salesHoldCart, RoleEntity.salesVoidCart, RoleEntity.salesReturnItems, RoleEntity.manageBusiness, RoleEntity.manageSuppliers, RoleEntity.manageKitchen, RoleEntity.createdAt, RoleEntity.lastUpdate, RoleEntity.is_synced, RoleEntity.sync_error
          |FROM RoleEntity
          |WHERE roleId = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, roleId)
    }

    override fun toString(): String = "OraDatabase.sq:getRoleById"
  }

  private inner class GetRolesByBusinessIdQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("RoleEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("RoleEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(361797387, """
          |SELECT RoleEntity.roleId, RoleEntity.businessId, RoleEntity.customRoleName, RoleEntity.roleName, RoleEntity.manageOrders, RoleEntity.ordersView, RoleEntity.ordersCreate, RoleEntity.ordersUpdate, RoleEntity.ordersCancel, RoleEntity.ordersDelete, RoleEntity.ordersRefund, RoleEntity.ordersDiscount, RoleEntity.ordersReprintReceipt, RoleEntity.manageInventory, RoleEntity.inventoryRestock, RoleEntity.inventoryAdjustStock, RoleEntity.inventoryAdjustPrices, RoleEntity.inventoryAdd, RoleEntity.inventoryUpdate, RoleEntity.inventoryDelete, RoleEntity.inventoryFullEdit, RoleEntity.managePayments, RoleEntity.paymentsCollect, RoleEntity.paymentsRefund, RoleEntity.paymentsVoid, RoleEntity.paymentsDelete, RoleEntity.paymentsViewReports, RoleEntity.manageUsers, RoleEntity.usersInvite, RoleEntity.usersEdit, RoleEntity.usersDisable, RoleEntity.usersDelete, RoleEntity.usersEditPrivileges, RoleEntity.viewReports, RoleEntity.manageSettings, RoleEntity.settingsView, RoleEntity.settingsUpdateAuth, RoleEntity.settingsUpdatePayments, RoleEntity.settingsUpdateReceipt, RoleEntity.settingsUpdateBusiness, RoleEntity.manageSales, RoleEntity.salesCheckout, RoleEntity.salesDiscount, RoleEntity.salesPriceOverride, RoleEntity.salesHoldCart, RoleEntity.salesVoidCart, RoleEntity.salesReturnItems, RoleEntity.manageBusiness, RoleEntity.manageSuppliers, RoleEntity.manageKitchen, RoleEntity.createdAt, RoleEntity.lastUpdate, RoleEntity.is_synced, RoleEntity.sync_error
          |FROM RoleEntity
          |WHERE businessId = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getRolesByBusinessId"
  }

  private inner class GetUnsyncedRolesQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("RoleEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("RoleEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(600866299, """
          |SELECT RoleEntity.roleId, RoleEntity.businessId, RoleEntity.customRoleName, RoleEntity.roleName, RoleEntity.manageOrders, RoleEntity.ordersView, RoleEntity.ordersCreate, RoleEntity.ordersUpdate, RoleEntity.ordersCancel, RoleEntity.ordersDelete, RoleEntity.ordersRefund, RoleEntity.ordersDiscount, RoleEntity.ordersReprintReceipt, RoleEntity.manageInventory, RoleEntity.inventoryRestock, RoleEntity.inventoryAdjustStock, RoleEntity.inventoryAdjustPrices, RoleEntity.inventoryAdd, RoleEntity.inventoryUpdate, RoleEntity.inventoryDelete, RoleEntity.inventoryFullEdit, RoleEntity.managePayments, RoleEntity.paymentsCollect, RoleEntity.paymentsRefund, RoleEntity.paymentsVoid, RoleEntity.paymentsDelete, RoleEntity.paymentsViewReports, RoleEntity.manageUsers, RoleEntity.usersInvite, RoleEntity.usersEdit, RoleEntity.usersDisable, RoleEntity.usersDelete, RoleEntity.usersEditPrivileges, RoleEntity.viewReports, RoleEntity.manageSettings, RoleEntity.settingsView, RoleEntity.settingsUpdateAuth, RoleEntity.settingsUpdatePayments, RoleEntity.settingsUpdateReceipt, RoleEntity.settingsUpdateBusiness, RoleEntity.manageSales, RoleEntity.salesCheckout, RoleEntity.salesDiscount, RoleEntity.salesPriceOverride, RoleEntity.salesHoldCart, RoleEntity.salesVoidCart, RoleEntity.salesReturnItems, RoleEntity.manageBusiness, RoleEntity.manageSuppliers, RoleEntity.manageKitchen, RoleEntity.createdAt, RoleEntity.lastUpdate, RoleEntity.is_synced, RoleEntity.sync_error
          |FROM RoleEntity
          |WHERE businessId = ? AND is_synced = 0
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getUnsyncedRoles"
  }

  private inner class GetAuthSettingsByBusinessIdQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AuthSettingsEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AuthSettingsEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(241270033, """
          |SELECT AuthSettingsEntity.id, AuthSettingsEntity.businessId, AuthSettingsEntity.loginMethod, AuthSettingsEntity.loginMode, AuthSettingsEntity.sessionTimeout, AuthSettingsEntity.maxFailedAttempts, AuthSettingsEntity.passwordComplexity, AuthSettingsEntity.autoLogoutEnabled, AuthSettingsEntity.requirePinOnAppOpen, AuthSettingsEntity.requirePinOnAppResume, AuthSettingsEntity.appLockTimeoutMinutes, AuthSettingsEntity.biometricEnabled, AuthSettingsEntity.twoFactorEnabled, AuthSettingsEntity.createdAt, AuthSettingsEntity.updatedAt
          |FROM AuthSettingsEntity
          |WHERE businessId = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getAuthSettingsByBusinessId"
  }

  private inner class SettingsExistQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("AuthSettingsEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("AuthSettingsEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1426125252, """
          |SELECT COUNT(*) > 0 FROM AuthSettingsEntity WHERE businessId = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:settingsExist"
  }

  private inner class GetCustomerByIdQuery<out T : Any>(
    public val customerId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("CustomerEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("CustomerEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1035905451, """
          |SELECT CustomerEntity.customerId, CustomerEntity.businessId, CustomerEntity.fullName, CustomerEntity.email, CustomerEntity.phone, CustomerEntity.loyaltyPoints, CustomerEntity.createdAt, CustomerEntity.updatedAt, CustomerEntity.isRegular, CustomerEntity.regularSource, CustomerEntity.createdBy, CustomerEntity.is_active, CustomerEntity.is_synced, CustomerEntity.sync_error, CustomerEntity.customerType, CustomerEntity.companyName, CustomerEntity.contactFirstName, CustomerEntity.contactLastName
          |FROM CustomerEntity
          |WHERE customerId = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, customerId)
    }

    override fun toString(): String = "OraDatabase.sq:getCustomerById"
  }

  private inner class GetCustomersByBusinessIdQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("CustomerEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("CustomerEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(161041699, """
          |SELECT CustomerEntity.customerId, CustomerEntity.businessId, CustomerEntity.fullName, CustomerEntity.email, CustomerEntity.phone, CustomerEntity.loyaltyPoints, CustomerEntity.createdAt, CustomerEntity.updatedAt, CustomerEntity.isRegular, CustomerEntity.regularSource, CustomerEntity.createdBy, CustomerEntity.is_active, CustomerEntity.is_synced, CustomerEntity.sync_error, CustomerEntity.customerType, CustomerEntity.companyName, CustomerEntity.contactFirstName, CustomerEntity.contactLastName
          |FROM CustomerEntity
          |WHERE businessId = ? AND is_active = 1
          |ORDER BY fullName COLLATE NOCASE
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getCustomersByBusinessId"
  }

  private inner class GetUnsyncedCustomersQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("CustomerEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("CustomerEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1993089144, """
          |SELECT CustomerEntity.customerId, CustomerEntity.businessId, CustomerEntity.fullName, CustomerEntity.email, CustomerEntity.phone, CustomerEntity.loyaltyPoints, CustomerEntity.createdAt, CustomerEntity.updatedAt, CustomerEntity.isRegular, CustomerEntity.regularSource, CustomerEntity.createdBy, CustomerEntity.is_active, CustomerEntity.is_synced, CustomerEntity.sync_error, CustomerEntity.customerType, CustomerEntity.companyName, CustomerEntity.contactFirstName, CustomerEntity.contactLastName
          |FROM CustomerEntity
          |WHERE businessId = ? AND is_synced = 0
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getUnsyncedCustomers"
  }

  private inner class IsCustomerPendingSyncQuery<out T : Any>(
    public val customerId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("CustomerEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("CustomerEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1409836203, """
          |SELECT COUNT(*) FROM CustomerEntity WHERE customerId = ? AND (is_synced = 0)
      """.trimMargin(), mapper, 1) {
      bindString(0, customerId)
    }

    override fun toString(): String = "OraDatabase.sq:isCustomerPendingSync"
  }

  private inner class GetRegularOrdersByBusinessIdQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("RegularOrderEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("RegularOrderEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(197416991, """
          |SELECT RegularOrderEntity.id, RegularOrderEntity.businessId, RegularOrderEntity.customerId, RegularOrderEntity.itemsJson, RegularOrderEntity.frequency, RegularOrderEntity.dueAction, RegularOrderEntity.nextDueAt, RegularOrderEntity.lastStartedAt, RegularOrderEntity.is_active, RegularOrderEntity.createdBy, RegularOrderEntity.updatedAt, RegularOrderEntity.is_synced, RegularOrderEntity.sync_error
          |FROM RegularOrderEntity
          |WHERE businessId = ? AND is_active = 1
          |ORDER BY nextDueAt
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getRegularOrdersByBusinessId"
  }

  private inner class GetRegularOrderForCustomerQuery<out T : Any>(
    public val customerId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("RegularOrderEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("RegularOrderEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(124642687, """
          |SELECT RegularOrderEntity.id, RegularOrderEntity.businessId, RegularOrderEntity.customerId, RegularOrderEntity.itemsJson, RegularOrderEntity.frequency, RegularOrderEntity.dueAction, RegularOrderEntity.nextDueAt, RegularOrderEntity.lastStartedAt, RegularOrderEntity.is_active, RegularOrderEntity.createdBy, RegularOrderEntity.updatedAt, RegularOrderEntity.is_synced, RegularOrderEntity.sync_error
          |FROM RegularOrderEntity
          |WHERE customerId = ? AND is_active = 1
          |ORDER BY updatedAt DESC
          |LIMIT 1
      """.trimMargin(), mapper, 1) {
      bindString(0, customerId)
    }

    override fun toString(): String = "OraDatabase.sq:getRegularOrderForCustomer"
  }

  private inner class GetUnsyncedRegularOrdersQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("RegularOrderEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("RegularOrderEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2012574804, """
          |SELECT RegularOrderEntity.id, RegularOrderEntity.businessId, RegularOrderEntity.customerId, RegularOrderEntity.itemsJson, RegularOrderEntity.frequency, RegularOrderEntity.dueAction, RegularOrderEntity.nextDueAt, RegularOrderEntity.lastStartedAt, RegularOrderEntity.is_active, RegularOrderEntity.createdBy, RegularOrderEntity.updatedAt, RegularOrderEntity.is_synced, RegularOrderEntity.sync_error
          |FROM RegularOrderEntity
          |WHERE businessId = ? AND is_synced = 0
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getUnsyncedRegularOrders"
  }

  private inner class IsRegularOrderPendingSyncQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("RegularOrderEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("RegularOrderEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1290464263, """
          |SELECT COUNT(*) FROM RegularOrderEntity WHERE id = ? AND (is_synced = 0)
      """.trimMargin(), mapper, 1) {
      bindString(0, id)
    }

    override fun toString(): String = "OraDatabase.sq:isRegularOrderPendingSync"
  }

  private inner class GetCustomerSettingsQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("CustomerSettingsEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("CustomerSettingsEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1612001131, """
          |SELECT CustomerSettingsEntity.businessId, CustomerSettingsEntity.orderCustomerMode, CustomerSettingsEntity.spotRegulars, CustomerSettingsEntity.updatedBy, CustomerSettingsEntity.updatedAt, CustomerSettingsEntity.is_synced, CustomerSettingsEntity.sync_error
          |FROM CustomerSettingsEntity
          |WHERE businessId = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getCustomerSettings"
  }

  private inner class GetUnsyncedCustomerSettingsQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("CustomerSettingsEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("CustomerSettingsEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(291603244, """
          |SELECT CustomerSettingsEntity.businessId, CustomerSettingsEntity.orderCustomerMode, CustomerSettingsEntity.spotRegulars, CustomerSettingsEntity.updatedBy, CustomerSettingsEntity.updatedAt, CustomerSettingsEntity.is_synced, CustomerSettingsEntity.sync_error
          |FROM CustomerSettingsEntity
          |WHERE businessId = ? AND is_synced = 0
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getUnsyncedCustomerSettings"
  }

  private inner class GetCustomerOrderStatsQuery<out T : Any>(
    public val businessId: String,
    public val status: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("OrderEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("OrderEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1272023076, """
          |SELECT COALESCE(linkedCustomerId, customerId) AS customerId,
          |    COUNT(*) AS visits,
          |    SUM(totalAmount) AS spent,
          |    MIN(createdAt) AS firstVisitAt,
          |    MAX(createdAt) AS lastVisitAt
          |FROM OrderEntity
          |WHERE businessId = ? AND status = ? AND is_deleted = 0 AND COALESCE(linkedCustomerId, customerId) IS NOT NULL
          |GROUP BY COALESCE(linkedCustomerId, customerId)
      """.trimMargin(), mapper, 2) {
      bindString(0, businessId)
      bindString(1, status)
    }

    override fun toString(): String = "OraDatabase.sq:getCustomerOrderStats"
  }

  private inner class GetRecentOrdersForCustomerQuery<out T : Any>(
    public val customerId: String,
    public val limit: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("OrderEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("OrderEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(837236966, """
          |SELECT OrderEntity.orderId, OrderEntity.businessId, OrderEntity.userId, OrderEntity.tableNumber, OrderEntity.customerId, OrderEntity.customerName, OrderEntity.totalAmount, OrderEntity.status, OrderEntity.serviceType, OrderEntity.priceTier, OrderEntity.is_synced, OrderEntity.sync_error, OrderEntity.createdAt, OrderEntity.updatedAt, OrderEntity.is_deleted, OrderEntity.deleted_at, OrderEntity.linkedCustomerId
          |FROM OrderEntity
          |WHERE (customerId = ? OR linkedCustomerId = ?) AND is_deleted = 0
          |ORDER BY createdAt DESC
          |LIMIT ?
      """.trimMargin(), mapper, 3) {
      bindString(0, customerId)
      bindString(1, customerId)
      bindLong(2, limit)
    }

    override fun toString(): String = "OraDatabase.sq:getRecentOrdersForCustomer"
  }

  private inner class GetTopItemsForCustomerQuery<out T : Any>(
    public val customerId: String,
    public val limit: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("OrderItemEntity", "OrderEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("OrderItemEntity", "OrderEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(308216573, """
          |SELECT OrderItemEntity.productItemId AS productId,
          |    OrderItemEntity.name,
          |    COUNT(DISTINCT OrderItemEntity.orderId) AS orderCount,
          |    SUM(OrderItemEntity.quantity) AS quantity
          |FROM OrderItemEntity
          |JOIN OrderEntity ON OrderEntity.orderId = OrderItemEntity.orderId
          |WHERE (OrderEntity.customerId = ? OR OrderEntity.linkedCustomerId = ?)
          |    AND OrderEntity.is_deleted = 0
          |GROUP BY OrderItemEntity.productItemId
          |ORDER BY orderCount DESC, quantity DESC
          |LIMIT ?
      """.trimMargin(), mapper, 3) {
      bindString(0, customerId)
      bindString(1, customerId)
      bindLong(2, limit)
    }

    override fun toString(): String = "OraDatabase.sq:getTopItemsForCustomer"
  }

  private inner class GetExpensePolicyQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ExpensePolicyEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ExpensePolicyEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1217576800, """
          |SELECT ExpensePolicyEntity.businessId, ExpensePolicyEntity.approvalLimit, ExpensePolicyEntity.updatedBy, ExpensePolicyEntity.updatedAt, ExpensePolicyEntity.is_synced, ExpensePolicyEntity.sync_error
          |FROM ExpensePolicyEntity
          |WHERE businessId = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getExpensePolicy"
  }

  private inner class GetUnsyncedExpensePolicyQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ExpensePolicyEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ExpensePolicyEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(722873356, """
          |SELECT ExpensePolicyEntity.businessId, ExpensePolicyEntity.approvalLimit, ExpensePolicyEntity.updatedBy, ExpensePolicyEntity.updatedAt, ExpensePolicyEntity.is_synced, ExpensePolicyEntity.sync_error
          |FROM ExpensePolicyEntity
          |WHERE businessId = ? AND is_synced = 0
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getUnsyncedExpensePolicy"
  }

  private inner class GetReturnPolicyQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ReturnPolicyEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ReturnPolicyEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(996533007, """
          |SELECT ReturnPolicyEntity.businessId, ReturnPolicyEntity.mode, ReturnPolicyEntity.productIds, ReturnPolicyEntity.updatedBy, ReturnPolicyEntity.updatedAt, ReturnPolicyEntity.is_synced, ReturnPolicyEntity.sync_error, ReturnPolicyEntity.returnWindowDays, ReturnPolicyEntity.exchangeMode, ReturnPolicyEntity.leftoverMode, ReturnPolicyEntity.creditHolder, ReturnPolicyEntity.creditNeedsConnection, ReturnPolicyEntity.approvalMode, ReturnPolicyEntity.approvalLimits, ReturnPolicyEntity.managersCanApprove
          |FROM ReturnPolicyEntity
          |WHERE businessId = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getReturnPolicy"
  }

  private inner class GetUnsyncedReturnPolicyQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ReturnPolicyEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ReturnPolicyEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1560124807, """
          |SELECT ReturnPolicyEntity.businessId, ReturnPolicyEntity.mode, ReturnPolicyEntity.productIds, ReturnPolicyEntity.updatedBy, ReturnPolicyEntity.updatedAt, ReturnPolicyEntity.is_synced, ReturnPolicyEntity.sync_error, ReturnPolicyEntity.returnWindowDays, ReturnPolicyEntity.exchangeMode, ReturnPolicyEntity.leftoverMode, ReturnPolicyEntity.creditHolder, ReturnPolicyEntity.creditNeedsConnection, ReturnPolicyEntity.approvalMode, ReturnPolicyEntity.approvalLimits, ReturnPolicyEntity.managersCanApprove
          |FROM ReturnPolicyEntity
          |WHERE businessId = ? AND is_synced = 0
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getUnsyncedReturnPolicy"
  }

  private inner class GetReceiptBrandingQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ReceiptBrandingEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ReceiptBrandingEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(517725342, """
          |SELECT ReceiptBrandingEntity.businessId, ReceiptBrandingEntity.logoUrl, ReceiptBrandingEntity.logoOnReceipts, ReceiptBrandingEntity.logoOnInvoices, ReceiptBrandingEntity.logoOnEmails, ReceiptBrandingEntity.accentColorHex, ReceiptBrandingEntity.footerNote, ReceiptBrandingEntity.updatedBy, ReceiptBrandingEntity.updatedAt, ReceiptBrandingEntity.is_synced, ReceiptBrandingEntity.sync_error
          |FROM ReceiptBrandingEntity
          |WHERE businessId = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getReceiptBranding"
  }

  private inner class GetUnsyncedReceiptBrandingQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ReceiptBrandingEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ReceiptBrandingEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1050007887, """
          |SELECT ReceiptBrandingEntity.businessId, ReceiptBrandingEntity.logoUrl, ReceiptBrandingEntity.logoOnReceipts, ReceiptBrandingEntity.logoOnInvoices, ReceiptBrandingEntity.logoOnEmails, ReceiptBrandingEntity.accentColorHex, ReceiptBrandingEntity.footerNote, ReceiptBrandingEntity.updatedBy, ReceiptBrandingEntity.updatedAt, ReceiptBrandingEntity.is_synced, ReceiptBrandingEntity.sync_error
          |FROM ReceiptBrandingEntity
          |WHERE businessId = ? AND is_synced = 0
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getUnsyncedReceiptBranding"
  }

  private inner class GetHistoryWindowQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("HistoryWindowEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("HistoryWindowEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1237052662, """
          |SELECT HistoryWindowEntity.businessId, HistoryWindowEntity.cutoff, HistoryWindowEntity.cash, HistoryWindowEntity.mpesa, HistoryWindowEntity.carried, HistoryWindowEntity.trackingSince
          |FROM HistoryWindowEntity
          |WHERE businessId = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getHistoryWindow"
  }

  private inner class GetCategoryByIdQuery<out T : Any>(
    public val categoryId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("FacetFlowCategoryEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("FacetFlowCategoryEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1469012487, """
          |SELECT FacetFlowCategoryEntity.id, FacetFlowCategoryEntity.flowId, FacetFlowCategoryEntity.businessId, FacetFlowCategoryEntity.categoryName, FacetFlowCategoryEntity.parentCategoryId, FacetFlowCategoryEntity.level, FacetFlowCategoryEntity.orderIndex, FacetFlowCategoryEntity.createdAt, FacetFlowCategoryEntity.updatedAt, FacetFlowCategoryEntity.is_synced, FacetFlowCategoryEntity.sync_error, FacetFlowCategoryEntity.pending_delete, FacetFlowCategoryEntity.facetType, FacetFlowCategoryEntity.isFlowRoot, FacetFlowCategoryEntity.countsInProfit, FacetFlowCategoryEntity.defaultCoverage
          |FROM FacetFlowCategoryEntity
          |WHERE id = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, categoryId)
    }

    override fun toString(): String = "OraDatabase.sq:getCategoryById"
  }

  private inner class GetCategoriesByBusinessIdQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("FacetFlowCategoryEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("FacetFlowCategoryEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1943547448, """
          |SELECT FacetFlowCategoryEntity.id, FacetFlowCategoryEntity.flowId, FacetFlowCategoryEntity.businessId, FacetFlowCategoryEntity.categoryName, FacetFlowCategoryEntity.parentCategoryId, FacetFlowCategoryEntity.level, FacetFlowCategoryEntity.orderIndex, FacetFlowCategoryEntity.createdAt, FacetFlowCategoryEntity.updatedAt, FacetFlowCategoryEntity.is_synced, FacetFlowCategoryEntity.sync_error, FacetFlowCategoryEntity.pending_delete, FacetFlowCategoryEntity.facetType, FacetFlowCategoryEntity.isFlowRoot, FacetFlowCategoryEntity.countsInProfit, FacetFlowCategoryEntity.defaultCoverage
          |FROM FacetFlowCategoryEntity
          |WHERE businessId = ? AND isFlowRoot = 0 AND pending_delete = 0
          |ORDER BY level, orderIndex
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getCategoriesByBusinessId"
  }

  private inner class GetCategoriesByFlowIdQuery<out T : Any>(
    public val flowId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("FacetFlowCategoryEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("FacetFlowCategoryEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(332125245, """
          |SELECT FacetFlowCategoryEntity.id, FacetFlowCategoryEntity.flowId, FacetFlowCategoryEntity.businessId, FacetFlowCategoryEntity.categoryName, FacetFlowCategoryEntity.parentCategoryId, FacetFlowCategoryEntity.level, FacetFlowCategoryEntity.orderIndex, FacetFlowCategoryEntity.createdAt, FacetFlowCategoryEntity.updatedAt, FacetFlowCategoryEntity.is_synced, FacetFlowCategoryEntity.sync_error, FacetFlowCategoryEntity.pending_delete, FacetFlowCategoryEntity.facetType, FacetFlowCategoryEntity.isFlowRoot, FacetFlowCategoryEntity.countsInProfit, FacetFlowCategoryEntity.defaultCoverage
          |FROM FacetFlowCategoryEntity
          |WHERE flowId = ? AND isFlowRoot = 0 AND pending_delete = 0
          |ORDER BY level, orderIndex
      """.trimMargin(), mapper, 1) {
      bindString(0, flowId)
    }

    override fun toString(): String = "OraDatabase.sq:getCategoriesByFlowId"
  }

  private inner class GetChildCategoriesQuery<out T : Any>(
    public val parentCategoryId: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("FacetFlowCategoryEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("FacetFlowCategoryEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1542975541, """
          |SELECT FacetFlowCategoryEntity.id, FacetFlowCategoryEntity.flowId, FacetFlowCategoryEntity.businessId, FacetFlowCategoryEntity.categoryName, FacetFlowCategoryEntity.parentCategoryId, FacetFlowCategoryEntity.level, FacetFlowCategoryEntity.orderIndex, FacetFlowCategoryEntity.createdAt, FacetFlowCategoryEntity.updatedAt, FacetFlowCategoryEntity.is_synced, FacetFlowCategoryEntity.sync_error, FacetFlowCategoryEntity.pending_delete, FacetFlowCategoryEntity.facetType, FacetFlowCategoryEntity.isFlowRoot, FacetFlowCategoryEntity.countsInProfit, FacetFlowCategoryEntity.defaultCoverage
          |FROM FacetFlowCategoryEntity
          |WHERE parentCategoryId = ? AND pending_delete = 0
          |ORDER BY orderIndex
      """.trimMargin(), mapper, 1) {
      bindString(0, parentCategoryId)
    }

    override fun toString(): String = "OraDatabase.sq:getChildCategories"
  }

  private inner class GetFlowRootCategoriesByBusinessIdQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("FacetFlowCategoryEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("FacetFlowCategoryEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(528439838, """
          |SELECT FacetFlowCategoryEntity.id, FacetFlowCategoryEntity.flowId, FacetFlowCategoryEntity.businessId, FacetFlowCategoryEntity.categoryName, FacetFlowCategoryEntity.parentCategoryId, FacetFlowCategoryEntity.level, FacetFlowCategoryEntity.orderIndex, FacetFlowCategoryEntity.createdAt, FacetFlowCategoryEntity.updatedAt, FacetFlowCategoryEntity.is_synced, FacetFlowCategoryEntity.sync_error, FacetFlowCategoryEntity.pending_delete, FacetFlowCategoryEntity.facetType, FacetFlowCategoryEntity.isFlowRoot, FacetFlowCategoryEntity.countsInProfit, FacetFlowCategoryEntity.defaultCoverage
          |FROM FacetFlowCategoryEntity
          |WHERE businessId = ? AND isFlowRoot = 1 AND pending_delete = 0
          |ORDER BY orderIndex
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getFlowRootCategoriesByBusinessId"
  }

  private inner class GetFlowRootCategoryByIdQuery<out T : Any>(
    public val flowId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("FacetFlowCategoryEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("FacetFlowCategoryEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(223173275, """
          |SELECT FacetFlowCategoryEntity.id, FacetFlowCategoryEntity.flowId, FacetFlowCategoryEntity.businessId, FacetFlowCategoryEntity.categoryName, FacetFlowCategoryEntity.parentCategoryId, FacetFlowCategoryEntity.level, FacetFlowCategoryEntity.orderIndex, FacetFlowCategoryEntity.createdAt, FacetFlowCategoryEntity.updatedAt, FacetFlowCategoryEntity.is_synced, FacetFlowCategoryEntity.sync_error, FacetFlowCategoryEntity.pending_delete, FacetFlowCategoryEntity.facetType, FacetFlowCategoryEntity.isFlowRoot, FacetFlowCategoryEntity.countsInProfit, FacetFlowCategoryEntity.defaultCoverage
          |FROM FacetFlowCategoryEntity
          |WHERE id = ? AND isFlowRoot = 1
      """.trimMargin(), mapper, 1) {
      bindString(0, flowId)
    }

    override fun toString(): String = "OraDatabase.sq:getFlowRootCategoryById"
  }

  private inner class GetUnsyncedCategoriesQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("FacetFlowCategoryEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("FacetFlowCategoryEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(684732502, """
          |SELECT FacetFlowCategoryEntity.id, FacetFlowCategoryEntity.flowId, FacetFlowCategoryEntity.businessId, FacetFlowCategoryEntity.categoryName, FacetFlowCategoryEntity.parentCategoryId, FacetFlowCategoryEntity.level, FacetFlowCategoryEntity.orderIndex, FacetFlowCategoryEntity.createdAt, FacetFlowCategoryEntity.updatedAt, FacetFlowCategoryEntity.is_synced, FacetFlowCategoryEntity.sync_error, FacetFlowCategoryEntity.pending_delete, FacetFlowCategoryEntity.facetType, FacetFlowCategoryEntity.isFlowRoot, FacetFlowCategoryEntity.countsInProfit, FacetFlowCategoryEntity.defaultCoverage
          |FROM FacetFlowCategoryEntity
          |WHERE businessId = ? AND isFlowRoot = 0 AND is_synced = 0 AND pending_delete = 0
          |ORDER BY level
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getUnsyncedCategories"
  }

  private inner class GetUnsyncedFlowRootCategoriesQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("FacetFlowCategoryEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("FacetFlowCategoryEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(733959029, """
          |SELECT FacetFlowCategoryEntity.id, FacetFlowCategoryEntity.flowId, FacetFlowCategoryEntity.businessId, FacetFlowCategoryEntity.categoryName, FacetFlowCategoryEntity.parentCategoryId, FacetFlowCategoryEntity.level, FacetFlowCategoryEntity.orderIndex, FacetFlowCategoryEntity.createdAt, FacetFlowCategoryEntity.updatedAt, FacetFlowCategoryEntity.is_synced, FacetFlowCategoryEntity.sync_error, FacetFlowCategoryEntity.pending_delete, FacetFlowCategoryEntity.facetType, FacetFlowCategoryEntity.isFlowRoot, FacetFlowCategoryEntity.countsInProfit, FacetFlowCategoryEntity.defaultCoverage
          |FROM FacetFlowCategoryEntity
          |WHERE businessId = ? AND isFlowRoot = 1 AND is_synced = 0 AND pending_delete = 0
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getUnsyncedFlowRootCategories"
  }

  private inner class GetPendingDeleteCategoriesQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("FacetFlowCategoryEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("FacetFlowCategoryEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1294611328, """
          |SELECT FacetFlowCategoryEntity.id, FacetFlowCategoryEntity.flowId, FacetFlowCategoryEntity.businessId, FacetFlowCategoryEntity.categoryName, FacetFlowCategoryEntity.parentCategoryId, FacetFlowCategoryEntity.level, FacetFlowCategoryEntity.orderIndex, FacetFlowCategoryEntity.createdAt, FacetFlowCategoryEntity.updatedAt, FacetFlowCategoryEntity.is_synced, FacetFlowCategoryEntity.sync_error, FacetFlowCategoryEntity.pending_delete, FacetFlowCategoryEntity.facetType, FacetFlowCategoryEntity.isFlowRoot, FacetFlowCategoryEntity.countsInProfit, FacetFlowCategoryEntity.defaultCoverage
          |FROM FacetFlowCategoryEntity
          |WHERE businessId = ? AND isFlowRoot = 0 AND pending_delete = 1
          |ORDER BY level DESC
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getPendingDeleteCategories"
  }

  private inner class GetPendingDeleteFlowRootCategoriesQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("FacetFlowCategoryEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("FacetFlowCategoryEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(236471459, """
          |SELECT FacetFlowCategoryEntity.id, FacetFlowCategoryEntity.flowId, FacetFlowCategoryEntity.businessId, FacetFlowCategoryEntity.categoryName, FacetFlowCategoryEntity.parentCategoryId, FacetFlowCategoryEntity.level, FacetFlowCategoryEntity.orderIndex, FacetFlowCategoryEntity.createdAt, FacetFlowCategoryEntity.updatedAt, FacetFlowCategoryEntity.is_synced, FacetFlowCategoryEntity.sync_error, FacetFlowCategoryEntity.pending_delete, FacetFlowCategoryEntity.facetType, FacetFlowCategoryEntity.isFlowRoot, FacetFlowCategoryEntity.countsInProfit, FacetFlowCategoryEntity.defaultCoverage
          |FROM FacetFlowCategoryEntity
          |WHERE businessId = ? AND isFlowRoot = 1 AND pending_delete = 1
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getPendingDeleteFlowRootCategories"
  }

  private inner class GetSyncedCategoryIdsByBusinessIdQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("FacetFlowCategoryEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("FacetFlowCategoryEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1495764333, """
          |SELECT id FROM FacetFlowCategoryEntity WHERE businessId = ? AND is_synced = 1 AND pending_delete = 0
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getSyncedCategoryIdsByBusinessId"
  }

  private inner class IsCategoryPendingSyncQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("FacetFlowCategoryEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("FacetFlowCategoryEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(266285143, """
          |SELECT COUNT(*) FROM FacetFlowCategoryEntity WHERE id = ? AND (is_synced = 0 OR pending_delete = 1)
      """.trimMargin(), mapper, 1) {
      bindString(0, id)
    }

    override fun toString(): String = "OraDatabase.sq:isCategoryPendingSync"
  }

  private inner class GetProductByIdQuery<out T : Any>(
    public val productId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ProductEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ProductEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1819914574, """
          |SELECT ProductEntity.id, ProductEntity.businessId, ProductEntity.name, ProductEntity.currentStock, ProductEntity.buyingPrice, ProductEntity.sellingPrice, ProductEntity.resellerPrice, ProductEntity.wholesalePrice, ProductEntity.description, ProductEntity.categoryId, ProductEntity.lastUpdated, ProductEntity.createdAt, ProductEntity.image, ProductEntity.pendingImagePath, ProductEntity.isRawMaterial, ProductEntity.isExpense, ProductEntity.isService, ProductEntity.servicePricingType, ProductEntity.serviceMinimumPrice, ProductEntity.icon, ProductEntity.unit, ProductEntity.reorderLevel, ProductEntity.costingMethod, ProductEntity.barcode, ProductEntity.supplierId, ProductEntity.expiresIn, ProductEntity.expiryDate, ProductEntity.locationId, ProductEntity.packSize, ProductEntity.currentLotNumber, ProductEntity.hasVariants, ProductEntity.isFavorite, ProductEntity.is_synced, ProductEntity.sync_error, ProductEntity.is_active, ProductEntity.unit_locked, ProductEntity.stock_alerts_muted
          |FROM ProductEntity
          |WHERE id = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, productId)
    }

    override fun toString(): String = "OraDatabase.sq:getProductById"
  }

  private inner class GetProductsByBusinessIdQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ProductEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ProductEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(403626318, """
          |SELECT ProductEntity.id, ProductEntity.businessId, ProductEntity.name, ProductEntity.currentStock, ProductEntity.buyingPrice, ProductEntity.sellingPrice, ProductEntity.resellerPrice, ProductEntity.wholesalePrice, ProductEntity.description, ProductEntity.categoryId, ProductEntity.lastUpdated, ProductEntity.createdAt, ProductEntity.image, ProductEntity.pendingImagePath, ProductEntity.isRawMaterial, ProductEntity.isExpense, ProductEntity.isService, ProductEntity.servicePricingType, ProductEntity.serviceMinimumPrice, ProductEntity.icon, ProductEntity.unit, ProductEntity.reorderLevel, ProductEntity.costingMethod, ProductEntity.barcode, ProductEntity.supplierId, ProductEntity.expiresIn, ProductEntity.expiryDate, ProductEntity.locationId, ProductEntity.packSize, ProductEntity.currentLotNumber, ProductEntity.hasVariants, ProductEntity.isFavorite, ProductEntity.is_synced, ProductEntity.sync_error, ProductEntity.is_active, ProductEntity.unit_locked, ProductEntity.stock_alerts_muted
          |FROM ProductEntity
          |WHERE businessId = ? AND is_active = 1
          |ORDER BY name COLLATE NOCASE
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getProductsByBusinessId"
  }

  private inner class GetProductsByCategoryIdQuery<out T : Any>(
    public val categoryId: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ProductEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ProductEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(319908282, """
          |SELECT ProductEntity.id, ProductEntity.businessId, ProductEntity.name, ProductEntity.currentStock, ProductEntity.buyingPrice, ProductEntity.sellingPrice, ProductEntity.resellerPrice, ProductEntity.wholesalePrice, ProductEntity.description, ProductEntity.categoryId, ProductEntity.lastUpdated, ProductEntity.createdAt, ProductEntity.image, ProductEntity.pendingImagePath, ProductEntity.isRawMaterial, ProductEntity.isExpense, ProductEntity.isService, ProductEntity.servicePricingType, ProductEntity.serviceMinimumPrice, ProductEntity.icon, ProductEntity.unit, ProductEntity.reorderLevel, ProductEntity.costingMethod, ProductEntity.barcode, ProductEntity.supplierId, ProductEntity.expiresIn, ProductEntity.expiryDate, ProductEntity.locationId, ProductEntity.packSize, ProductEntity.currentLotNumber, ProductEntity.hasVariants, ProductEntity.isFavorite, ProductEntity.is_synced, ProductEntity.sync_error, ProductEntity.is_active, ProductEntity.unit_locked, ProductEntity.stock_alerts_muted
          |FROM ProductEntity
          |WHERE categoryId = ? AND is_active = 1
          |ORDER BY name COLLATE NOCASE
      """.trimMargin(), mapper, 1) {
      bindString(0, categoryId)
    }

    override fun toString(): String = "OraDatabase.sq:getProductsByCategoryId"
  }

  private inner class GetUnsyncedProductsQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ProductEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ProductEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1223657427, """
          |SELECT ProductEntity.id, ProductEntity.businessId, ProductEntity.name, ProductEntity.currentStock, ProductEntity.buyingPrice, ProductEntity.sellingPrice, ProductEntity.resellerPrice, ProductEntity.wholesalePrice, ProductEntity.description, ProductEntity.categoryId, ProductEntity.lastUpdated, ProductEntity.createdAt, ProductEntity.image, ProductEntity.pendingImagePath, ProductEntity.isRawMaterial, ProductEntity.isExpense, ProductEntity.isService, ProductEntity.servicePricingType, ProductEntity.serviceMinimumPrice, ProductEntity.icon, ProductEntity.unit, ProductEntity.reorderLevel, ProductEntity.costingMethod, ProductEntity.barcode, ProductEntity.supplierId, ProductEntity.expiresIn, ProductEntity.expiryDate, ProductEntity.locationId, ProductEntity.packSize, ProductEntity.currentLotNumber, ProductEntity.hasVariants, ProductEntity.isFavorite, ProductEntity.is_synced, ProductEntity.sync_error, ProductEntity.is_active, ProductEntity.unit_locked, ProductEntity.stock_alerts_muted
          |FROM ProductEntity
          |WHERE businessId = ? AND is_synced = 0
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getUnsyncedProducts"
  }

  private inner class GetLowStockProductsQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ProductEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ProductEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1683482239, """
          |SELECT ProductEntity.id, ProductEntity.businessId, ProductEntity.name, ProductEntity.currentStock, ProductEntity.buyingPrice, ProductEntity.sellingPrice, ProductEntity.resellerPrice, ProductEntity.wholesalePrice, ProductEntity.description, ProductEntity.categoryId, ProductEntity.lastUpdated, ProductEntity.createdAt, ProductEntity.image, ProductEntity.pendingImagePath, ProductEntity.isRawMaterial, ProductEntity.isExpense, ProductEntity.isService, ProductEntity.servicePricingType, ProductEntity.serviceMinimumPrice, ProductEntity.icon, ProductEntity.unit, ProductEntity.reorderLevel, ProductEntity.costingMethod, ProductEntity.barcode, ProductEntity.supplierId, ProductEntity.expiresIn, ProductEntity.expiryDate, ProductEntity.locationId, ProductEntity.packSize, ProductEntity.currentLotNumber, ProductEntity.hasVariants, ProductEntity.isFavorite, ProductEntity.is_synced, ProductEntity.sync_error, ProductEntity.is_active, ProductEntity.unit_locked, ProductEntity.stock_alerts_muted
          |FROM ProductEntity
          |WHERE businessId = ? AND is_active = 1 AND isService = 0 AND stock_alerts_muted = 0
          |    AND (currentStock <= 0 OR (CAST(reorderLevel AS REAL) > 0 AND currentStock <= CAST(reorderLevel AS REAL)))
          |ORDER BY currentStock
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getLowStockProducts"
  }

  private inner class GetProductUpdatesByBusinessIdQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ProductUpdateEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ProductUpdateEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1398489731, """
          |SELECT ProductUpdateEntity.id, ProductUpdateEntity.businessId, ProductUpdateEntity.productId, ProductUpdateEntity.userId, ProductUpdateEntity.name, ProductUpdateEntity.quantityChange, ProductUpdateEntity.totalQuantity, ProductUpdateEntity.updateTime, ProductUpdateEntity.createdAt, ProductUpdateEntity.updateType, ProductUpdateEntity.previousQuantity, ProductUpdateEntity.is_synced, ProductUpdateEntity.sync_error, ProductUpdateEntity.reason, ProductUpdateEntity.variantId, ProductUpdateEntity.variantLabel, ProductUpdateEntity.unitCost
          |FROM ProductUpdateEntity
          |WHERE businessId = ?
          |ORDER BY COALESCE(createdAt, updateTime) DESC
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getProductUpdatesByBusinessId"
  }

  private inner class GetProductUpdatesByProductIdQuery<out T : Any>(
    public val productId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ProductUpdateEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ProductUpdateEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(617228540, """
          |SELECT ProductUpdateEntity.id, ProductUpdateEntity.businessId, ProductUpdateEntity.productId, ProductUpdateEntity.userId, ProductUpdateEntity.name, ProductUpdateEntity.quantityChange, ProductUpdateEntity.totalQuantity, ProductUpdateEntity.updateTime, ProductUpdateEntity.createdAt, ProductUpdateEntity.updateType, ProductUpdateEntity.previousQuantity, ProductUpdateEntity.is_synced, ProductUpdateEntity.sync_error, ProductUpdateEntity.reason, ProductUpdateEntity.variantId, ProductUpdateEntity.variantLabel, ProductUpdateEntity.unitCost
          |FROM ProductUpdateEntity
          |WHERE productId = ?
          |ORDER BY COALESCE(createdAt, updateTime) DESC
      """.trimMargin(), mapper, 1) {
      bindString(0, productId)
    }

    override fun toString(): String = "OraDatabase.sq:getProductUpdatesByProductId"
  }

  private inner class GetUnsyncedProductUpdatesQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ProductUpdateEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ProductUpdateEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(471994834, """
          |SELECT ProductUpdateEntity.id, ProductUpdateEntity.businessId, ProductUpdateEntity.productId, ProductUpdateEntity.userId, ProductUpdateEntity.name, ProductUpdateEntity.quantityChange, ProductUpdateEntity.totalQuantity, ProductUpdateEntity.updateTime, ProductUpdateEntity.createdAt, ProductUpdateEntity.updateType, ProductUpdateEntity.previousQuantity, ProductUpdateEntity.is_synced, ProductUpdateEntity.sync_error, ProductUpdateEntity.reason, ProductUpdateEntity.variantId, ProductUpdateEntity.variantLabel, ProductUpdateEntity.unitCost
          |FROM ProductUpdateEntity
          |WHERE businessId = ? AND is_synced = 0
          |ORDER BY createdAt
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getUnsyncedProductUpdates"
  }

  private inner class GetBatchesByProductIdQuery<out T : Any>(
    public val productId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ProductBatchEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ProductBatchEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1687770532, """
          |SELECT ProductBatchEntity.batchId, ProductBatchEntity.businessId, ProductBatchEntity.productId, ProductBatchEntity.batchNumber, ProductBatchEntity.originalQuantity, ProductBatchEntity.remainingQuantity, ProductBatchEntity.unitCost, ProductBatchEntity.totalCost, ProductBatchEntity.createdAt, ProductBatchEntity.updateAt, ProductBatchEntity.lotNumber, ProductBatchEntity.expiresAt, ProductBatchEntity.is_synced, ProductBatchEntity.sync_error
          |FROM ProductBatchEntity
          |WHERE productId = ?
          |ORDER BY batchNumber
      """.trimMargin(), mapper, 1) {
      bindString(0, productId)
    }

    override fun toString(): String = "OraDatabase.sq:getBatchesByProductId"
  }

  private inner class GetBatchesByBusinessIdQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ProductBatchEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ProductBatchEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(908838968, """
          |SELECT ProductBatchEntity.batchId, ProductBatchEntity.businessId, ProductBatchEntity.productId, ProductBatchEntity.batchNumber, ProductBatchEntity.originalQuantity, ProductBatchEntity.remainingQuantity, ProductBatchEntity.unitCost, ProductBatchEntity.totalCost, ProductBatchEntity.createdAt, ProductBatchEntity.updateAt, ProductBatchEntity.lotNumber, ProductBatchEntity.expiresAt, ProductBatchEntity.is_synced, ProductBatchEntity.sync_error
          |FROM ProductBatchEntity
          |WHERE businessId = ?
          |ORDER BY createdAt
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getBatchesByBusinessId"
  }

  private inner class GetUnsyncedProductBatchesQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ProductBatchEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ProductBatchEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(688154545, """
          |SELECT ProductBatchEntity.batchId, ProductBatchEntity.businessId, ProductBatchEntity.productId, ProductBatchEntity.batchNumber, ProductBatchEntity.originalQuantity, ProductBatchEntity.remainingQuantity, ProductBatchEntity.unitCost, ProductBatchEntity.totalCost, ProductBatchEntity.createdAt, ProductBatchEntity.updateAt, ProductBatchEntity.lotNumber, ProductBatchEntity.expiresAt, ProductBatchEntity.is_synced, ProductBatchEntity.sync_error
          |FROM ProductBatchEntity
          |WHERE businessId = ? AND is_synced = 0
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getUnsyncedProductBatches"
  }

  private inner class GetVariantByIdQuery<out T : Any>(
    public val variantId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ProductVariantEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ProductVariantEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(567302674, """
          |SELECT ProductVariantEntity.id, ProductVariantEntity.parentProductId, ProductVariantEntity.businessId, ProductVariantEntity.attributesJson, ProductVariantEntity.currentStock, ProductVariantEntity.buyingPrice, ProductVariantEntity.sellingPrice, ProductVariantEntity.wholesalePrice, ProductVariantEntity.resellerPrice, ProductVariantEntity.barcode, ProductVariantEntity.sku, ProductVariantEntity.isActive, ProductVariantEntity.createdAt, ProductVariantEntity.updatedAt, ProductVariantEntity.is_synced, ProductVariantEntity.sync_error
          |FROM ProductVariantEntity
          |WHERE id = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, variantId)
    }

    override fun toString(): String = "OraDatabase.sq:getVariantById"
  }

  private inner class GetVariantsByParentIdQuery<out T : Any>(
    public val productId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ProductVariantEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ProductVariantEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(868682336, """
          |SELECT ProductVariantEntity.id, ProductVariantEntity.parentProductId, ProductVariantEntity.businessId, ProductVariantEntity.attributesJson, ProductVariantEntity.currentStock, ProductVariantEntity.buyingPrice, ProductVariantEntity.sellingPrice, ProductVariantEntity.wholesalePrice, ProductVariantEntity.resellerPrice, ProductVariantEntity.barcode, ProductVariantEntity.sku, ProductVariantEntity.isActive, ProductVariantEntity.createdAt, ProductVariantEntity.updatedAt, ProductVariantEntity.is_synced, ProductVariantEntity.sync_error
          |FROM ProductVariantEntity
          |WHERE parentProductId = ? AND isActive = 1
          |ORDER BY createdAt
      """.trimMargin(), mapper, 1) {
      bindString(0, productId)
    }

    override fun toString(): String = "OraDatabase.sq:getVariantsByParentId"
  }

  private inner class ObserveVariantsByParentIdQuery<out T : Any>(
    public val productId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ProductVariantEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ProductVariantEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1200461815, """
          |SELECT ProductVariantEntity.id, ProductVariantEntity.parentProductId, ProductVariantEntity.businessId, ProductVariantEntity.attributesJson, ProductVariantEntity.currentStock, ProductVariantEntity.buyingPrice, ProductVariantEntity.sellingPrice, ProductVariantEntity.wholesalePrice, ProductVariantEntity.resellerPrice, ProductVariantEntity.barcode, ProductVariantEntity.sku, ProductVariantEntity.isActive, ProductVariantEntity.createdAt, ProductVariantEntity.updatedAt, ProductVariantEntity.is_synced, ProductVariantEntity.sync_error
          |FROM ProductVariantEntity
          |WHERE parentProductId = ? AND isActive = 1
          |ORDER BY createdAt
      """.trimMargin(), mapper, 1) {
      bindString(0, productId)
    }

    override fun toString(): String = "OraDatabase.sq:observeVariantsByParentId"
  }

  private inner class GetVariantsByBusinessIdQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ProductVariantEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ProductVariantEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(764922316, """
          |SELECT ProductVariantEntity.id, ProductVariantEntity.parentProductId, ProductVariantEntity.businessId, ProductVariantEntity.attributesJson, ProductVariantEntity.currentStock, ProductVariantEntity.buyingPrice, ProductVariantEntity.sellingPrice, ProductVariantEntity.wholesalePrice, ProductVariantEntity.resellerPrice, ProductVariantEntity.barcode, ProductVariantEntity.sku, ProductVariantEntity.isActive, ProductVariantEntity.createdAt, ProductVariantEntity.updatedAt, ProductVariantEntity.is_synced, ProductVariantEntity.sync_error
          |FROM ProductVariantEntity
          |WHERE businessId = ? AND isActive = 1
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getVariantsByBusinessId"
  }

  private inner class GetUnsyncedVariantsQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ProductVariantEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ProductVariantEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1221430888, """
          |SELECT ProductVariantEntity.id, ProductVariantEntity.parentProductId, ProductVariantEntity.businessId, ProductVariantEntity.attributesJson, ProductVariantEntity.currentStock, ProductVariantEntity.buyingPrice, ProductVariantEntity.sellingPrice, ProductVariantEntity.wholesalePrice, ProductVariantEntity.resellerPrice, ProductVariantEntity.barcode, ProductVariantEntity.sku, ProductVariantEntity.isActive, ProductVariantEntity.createdAt, ProductVariantEntity.updatedAt, ProductVariantEntity.is_synced, ProductVariantEntity.sync_error
          |FROM ProductVariantEntity
          |WHERE businessId = ? AND is_synced = 0
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getUnsyncedVariants"
  }

  private inner class GetAttributeTypeByIdQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("VariantAttributeTypeEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("VariantAttributeTypeEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1490825728, """
          |SELECT VariantAttributeTypeEntity.id, VariantAttributeTypeEntity.businessId, VariantAttributeTypeEntity.name, VariantAttributeTypeEntity.valuesJson, VariantAttributeTypeEntity.selectorOrder, VariantAttributeTypeEntity.createdAt, VariantAttributeTypeEntity.updatedAt, VariantAttributeTypeEntity.is_synced, VariantAttributeTypeEntity.sync_error
          |FROM VariantAttributeTypeEntity
          |WHERE id = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, id)
    }

    override fun toString(): String = "OraDatabase.sq:getAttributeTypeById"
  }

  private inner class GetAttributeTypesByBusinessIdQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("VariantAttributeTypeEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("VariantAttributeTypeEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1193422408, """
          |SELECT VariantAttributeTypeEntity.id, VariantAttributeTypeEntity.businessId, VariantAttributeTypeEntity.name, VariantAttributeTypeEntity.valuesJson, VariantAttributeTypeEntity.selectorOrder, VariantAttributeTypeEntity.createdAt, VariantAttributeTypeEntity.updatedAt, VariantAttributeTypeEntity.is_synced, VariantAttributeTypeEntity.sync_error
          |FROM VariantAttributeTypeEntity
          |WHERE businessId = ?
          |ORDER BY selectorOrder
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getAttributeTypesByBusinessId"
  }

  private inner class GetUnsyncedAttributeTypesQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("VariantAttributeTypeEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("VariantAttributeTypeEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(329576446, """
          |SELECT VariantAttributeTypeEntity.id, VariantAttributeTypeEntity.businessId, VariantAttributeTypeEntity.name, VariantAttributeTypeEntity.valuesJson, VariantAttributeTypeEntity.selectorOrder, VariantAttributeTypeEntity.createdAt, VariantAttributeTypeEntity.updatedAt, VariantAttributeTypeEntity.is_synced, VariantAttributeTypeEntity.sync_error
          |FROM VariantAttributeTypeEntity
          |WHERE businessId = ? AND is_synced = 0
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getUnsyncedAttributeTypes"
  }

  private inner class GetSellingUnitsByBusinessIdQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ProductSellingUnitEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ProductSellingUnitEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1037924018, """
          |SELECT ProductSellingUnitEntity.id, ProductSellingUnitEntity.businessId, ProductSellingUnitEntity.productId, ProductSellingUnitEntity.unit, ProductSellingUnitEntity.factor, ProductSellingUnitEntity.price, ProductSellingUnitEntity.isDefault, ProductSellingUnitEntity.sortOrder, ProductSellingUnitEntity.is_active, ProductSellingUnitEntity.updatedAt, ProductSellingUnitEntity.is_synced, ProductSellingUnitEntity.sync_error
          |FROM ProductSellingUnitEntity
          |WHERE businessId = ?
          |ORDER BY productId, sortOrder
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getSellingUnitsByBusinessId"
  }

  private inner class GetSellingUnitsByProductIdQuery<out T : Any>(
    public val productId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ProductSellingUnitEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ProductSellingUnitEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(748631550, """
          |SELECT ProductSellingUnitEntity.id, ProductSellingUnitEntity.businessId, ProductSellingUnitEntity.productId, ProductSellingUnitEntity.unit, ProductSellingUnitEntity.factor, ProductSellingUnitEntity.price, ProductSellingUnitEntity.isDefault, ProductSellingUnitEntity.sortOrder, ProductSellingUnitEntity.is_active, ProductSellingUnitEntity.updatedAt, ProductSellingUnitEntity.is_synced, ProductSellingUnitEntity.sync_error
          |FROM ProductSellingUnitEntity
          |WHERE productId = ?
          |ORDER BY sortOrder
      """.trimMargin(), mapper, 1) {
      bindString(0, productId)
    }

    override fun toString(): String = "OraDatabase.sq:getSellingUnitsByProductId"
  }

  private inner class GetUnsyncedSellingUnitsQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ProductSellingUnitEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ProductSellingUnitEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1864563602, """
          |SELECT ProductSellingUnitEntity.id, ProductSellingUnitEntity.businessId, ProductSellingUnitEntity.productId, ProductSellingUnitEntity.unit, ProductSellingUnitEntity.factor, ProductSellingUnitEntity.price, ProductSellingUnitEntity.isDefault, ProductSellingUnitEntity.sortOrder, ProductSellingUnitEntity.is_active, ProductSellingUnitEntity.updatedAt, ProductSellingUnitEntity.is_synced, ProductSellingUnitEntity.sync_error
          |FROM ProductSellingUnitEntity
          |WHERE businessId = ? AND is_synced = 0
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getUnsyncedSellingUnits"
  }

  private inner class IsSellingUnitPendingSyncQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ProductSellingUnitEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ProductSellingUnitEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(63643212, """
          |SELECT COUNT(*) FROM ProductSellingUnitEntity WHERE id = ? AND (is_synced = 0)
      """.trimMargin(), mapper, 1) {
      bindString(0, id)
    }

    override fun toString(): String = "OraDatabase.sq:isSellingUnitPendingSync"
  }

  private inner class GetDiscountPolicyByProductIdQuery<out T : Any>(
    public val productId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("DiscountPolicyEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("DiscountPolicyEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(936306435, """
          |SELECT DiscountPolicyEntity.discountId, DiscountPolicyEntity.businessId, DiscountPolicyEntity.productId, DiscountPolicyEntity.type, DiscountPolicyEntity.minimumAllowedPrice, DiscountPolicyEntity.allowNegotiation
          |FROM DiscountPolicyEntity
          |WHERE productId = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, productId)
    }

    override fun toString(): String = "OraDatabase.sq:getDiscountPolicyByProductId"
  }

  private inner class GetBOMItemsByBOMIdQuery<out T : Any>(
    public val bomId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("BOMItemEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("BOMItemEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(885298810, """
          |SELECT BOMItemEntity.id, BOMItemEntity.businessId, BOMItemEntity.bomId, BOMItemEntity.rawMaterialId, BOMItemEntity.quantity, BOMItemEntity.unit
          |FROM BOMItemEntity
          |WHERE bomId = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, bomId)
    }

    override fun toString(): String = "OraDatabase.sq:getBOMItemsByBOMId"
  }

  private inner class GetRawMaterialByIdQuery<out T : Any>(
    public val rawMaterialId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("RawMaterialEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("RawMaterialEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(620780966, """
          |SELECT RawMaterialEntity.id, RawMaterialEntity.businessId, RawMaterialEntity.name, RawMaterialEntity.categoryId, RawMaterialEntity.quantity, RawMaterialEntity.unitOfMeasure, RawMaterialEntity.cost, RawMaterialEntity.reorderPoint, RawMaterialEntity.lastUpdated, RawMaterialEntity.createdAt, RawMaterialEntity.image, RawMaterialEntity.isProduct, RawMaterialEntity.isExpense, RawMaterialEntity.is_synced, RawMaterialEntity.sync_error
          |FROM RawMaterialEntity
          |WHERE id = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, rawMaterialId)
    }

    override fun toString(): String = "OraDatabase.sq:getRawMaterialById"
  }

  private inner class GetRawMaterialsByBusinessIdQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("RawMaterialEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("RawMaterialEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(42471447, """
          |SELECT RawMaterialEntity.id, RawMaterialEntity.businessId, RawMaterialEntity.name, RawMaterialEntity.categoryId, RawMaterialEntity.quantity, RawMaterialEntity.unitOfMeasure, RawMaterialEntity.cost, RawMaterialEntity.reorderPoint, RawMaterialEntity.lastUpdated, RawMaterialEntity.createdAt, RawMaterialEntity.image, RawMaterialEntity.isProduct, RawMaterialEntity.isExpense, RawMaterialEntity.is_synced, RawMaterialEntity.sync_error
          |FROM RawMaterialEntity
          |WHERE businessId = ?
          |ORDER BY name COLLATE NOCASE
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getRawMaterialsByBusinessId"
  }

  private inner class GetRawMaterialsByCategoryIdQuery<out T : Any>(
    public val categoryId: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("RawMaterialEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("RawMaterialEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(160932067, """
          |SELECT RawMaterialEntity.id, RawMaterialEntity.businessId, RawMaterialEntity.name, RawMaterialEntity.categoryId, RawMaterialEntity.quantity, RawMaterialEntity.unitOfMeasure, RawMaterialEntity.cost, RawMaterialEntity.reorderPoint, RawMaterialEntity.lastUpdated, RawMaterialEntity.createdAt, RawMaterialEntity.image, RawMaterialEntity.isProduct, RawMaterialEntity.isExpense, RawMaterialEntity.is_synced, RawMaterialEntity.sync_error
          |FROM RawMaterialEntity
          |WHERE categoryId = ?
          |ORDER BY name COLLATE NOCASE
      """.trimMargin(), mapper, 1) {
      bindString(0, categoryId)
    }

    override fun toString(): String = "OraDatabase.sq:getRawMaterialsByCategoryId"
  }

  private inner class GetUnsyncedRawMaterialsQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("RawMaterialEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("RawMaterialEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(824660978, """
          |SELECT RawMaterialEntity.id, RawMaterialEntity.businessId, RawMaterialEntity.name, RawMaterialEntity.categoryId, RawMaterialEntity.quantity, RawMaterialEntity.unitOfMeasure, RawMaterialEntity.cost, RawMaterialEntity.reorderPoint, RawMaterialEntity.lastUpdated, RawMaterialEntity.createdAt, RawMaterialEntity.image, RawMaterialEntity.isProduct, RawMaterialEntity.isExpense, RawMaterialEntity.is_synced, RawMaterialEntity.sync_error
          |FROM RawMaterialEntity
          |WHERE businessId = ? AND is_synced = 0
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getUnsyncedRawMaterials"
  }

  private inner class GetLowStockRawMaterialsQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("RawMaterialEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("RawMaterialEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1632312331, """
          |SELECT RawMaterialEntity.id, RawMaterialEntity.businessId, RawMaterialEntity.name, RawMaterialEntity.categoryId, RawMaterialEntity.quantity, RawMaterialEntity.unitOfMeasure, RawMaterialEntity.cost, RawMaterialEntity.reorderPoint, RawMaterialEntity.lastUpdated, RawMaterialEntity.createdAt, RawMaterialEntity.image, RawMaterialEntity.isProduct, RawMaterialEntity.isExpense, RawMaterialEntity.is_synced, RawMaterialEntity.sync_error
          |FROM RawMaterialEntity
          |WHERE businessId = ? AND (quantity <= 0 OR (reorderPoint > 0 AND quantity <= reorderPoint))
          |ORDER BY quantity
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getLowStockRawMaterials"
  }

  private inner class GetRawMaterialUpdatesByRawMaterialIdQuery<out T : Any>(
    public val rawMaterialId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("RawMaterialUpdateEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("RawMaterialUpdateEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1634538588, """
          |SELECT RawMaterialUpdateEntity.id, RawMaterialUpdateEntity.businessId, RawMaterialUpdateEntity.rawMaterialId, RawMaterialUpdateEntity.userId, RawMaterialUpdateEntity.name, RawMaterialUpdateEntity.quantityChange, RawMaterialUpdateEntity.totalQuantity, RawMaterialUpdateEntity.updateTime, RawMaterialUpdateEntity.createdAt, RawMaterialUpdateEntity.updateType, RawMaterialUpdateEntity.previousQuantity, RawMaterialUpdateEntity.reason
          |FROM RawMaterialUpdateEntity
          |WHERE rawMaterialId = ?
          |ORDER BY createdAt DESC
      """.trimMargin(), mapper, 1) {
      bindString(0, rawMaterialId)
    }

    override fun toString(): String = "OraDatabase.sq:getRawMaterialUpdatesByRawMaterialId"
  }

  private inner class GetUnsyncedRawMaterialLedgerRowsQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("RawMaterialLedgerEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("RawMaterialLedgerEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(100053052, """
          |SELECT RawMaterialLedgerEntity.id, RawMaterialLedgerEntity.businessId, RawMaterialLedgerEntity.rawMaterialId, RawMaterialLedgerEntity.userId, RawMaterialLedgerEntity.name, RawMaterialLedgerEntity.quantityChange, RawMaterialLedgerEntity.previousQuantity, RawMaterialLedgerEntity.newQuantity, RawMaterialLedgerEntity.updateType, RawMaterialLedgerEntity.reason, RawMaterialLedgerEntity.createdAt, RawMaterialLedgerEntity.is_synced, RawMaterialLedgerEntity.sync_error
          |FROM RawMaterialLedgerEntity
          |WHERE businessId = ? AND is_synced = 0
          |ORDER BY createdAt
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getUnsyncedRawMaterialLedgerRows"
  }

  private inner class PendingRawMaterialDeltaQuery<out T : Any>(
    public val rawMaterialId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("RawMaterialLedgerEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("RawMaterialLedgerEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1840239561, """
          |SELECT COALESCE(SUM(quantityChange), 0.0) FROM RawMaterialLedgerEntity
          |WHERE rawMaterialId = ? AND is_synced = 0
      """.trimMargin(), mapper, 1) {
      bindString(0, rawMaterialId)
    }

    override fun toString(): String = "OraDatabase.sq:pendingRawMaterialDelta"
  }

  private inner class GetStockAdjustmentRequestsByBusinessIdQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("StockAdjustmentRequestEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("StockAdjustmentRequestEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2066796999, """
          |SELECT StockAdjustmentRequestEntity.id, StockAdjustmentRequestEntity.businessId, StockAdjustmentRequestEntity.itemId, StockAdjustmentRequestEntity.itemName, StockAdjustmentRequestEntity.itemType, StockAdjustmentRequestEntity.requestedBy, StockAdjustmentRequestEntity.approvedBy, StockAdjustmentRequestEntity.previousQuantity, StockAdjustmentRequestEntity.requestedQuantity, StockAdjustmentRequestEntity.deltaQuantity, StockAdjustmentRequestEntity.reason, StockAdjustmentRequestEntity.status, StockAdjustmentRequestEntity.decisionNote, StockAdjustmentRequestEntity.requestedAt, StockAdjustmentRequestEntity.approvedAt, StockAdjustmentRequestEntity.rejectedAt, StockAdjustmentRequestEntity.revertedAt, StockAdjustmentRequestEntity.is_synced, StockAdjustmentRequestEntity.sync_error
          |FROM StockAdjustmentRequestEntity
          |WHERE businessId = ?
          |ORDER BY requestedAt DESC
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getStockAdjustmentRequestsByBusinessId"
  }

  private inner class GetStockMovementByIdQuery<out T : Any>(
    public val movementId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("StockMovementEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("StockMovementEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1718550932, """
          |SELECT StockMovementEntity.movementId, StockMovementEntity.inventoryId, StockMovementEntity.businessId, StockMovementEntity.type, StockMovementEntity.quantity, StockMovementEntity.referenceId, StockMovementEntity.performedBy, StockMovementEntity.createdAt
          |FROM StockMovementEntity
          |WHERE movementId = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, movementId)
    }

    override fun toString(): String = "OraDatabase.sq:getStockMovementById"
  }

  private inner class GetStockMovementsByBusinessIdQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("StockMovementEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("StockMovementEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1782861532, """
          |SELECT StockMovementEntity.movementId, StockMovementEntity.inventoryId, StockMovementEntity.businessId, StockMovementEntity.type, StockMovementEntity.quantity, StockMovementEntity.referenceId, StockMovementEntity.performedBy, StockMovementEntity.createdAt
          |FROM StockMovementEntity
          |WHERE businessId = ?
          |ORDER BY createdAt DESC
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getStockMovementsByBusinessId"
  }

  private inner class GetStockMovementsByInventoryIdQuery<out T : Any>(
    public val inventoryId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("StockMovementEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("StockMovementEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(669142657, """
          |SELECT StockMovementEntity.movementId, StockMovementEntity.inventoryId, StockMovementEntity.businessId, StockMovementEntity.type, StockMovementEntity.quantity, StockMovementEntity.referenceId, StockMovementEntity.performedBy, StockMovementEntity.createdAt
          |FROM StockMovementEntity
          |WHERE inventoryId = ?
          |ORDER BY createdAt DESC
      """.trimMargin(), mapper, 1) {
      bindString(0, inventoryId)
    }

    override fun toString(): String = "OraDatabase.sq:getStockMovementsByInventoryId"
  }

  private inner class GetStockMovementsByTypeQuery<out T : Any>(
    public val businessId: String,
    public val type: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("StockMovementEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("StockMovementEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(958997121, """
          |SELECT StockMovementEntity.movementId, StockMovementEntity.inventoryId, StockMovementEntity.businessId, StockMovementEntity.type, StockMovementEntity.quantity, StockMovementEntity.referenceId, StockMovementEntity.performedBy, StockMovementEntity.createdAt
          |FROM StockMovementEntity
          |WHERE businessId = ? AND type = ?
          |ORDER BY createdAt DESC
      """.trimMargin(), mapper, 2) {
      bindString(0, businessId)
      bindString(1, type)
    }

    override fun toString(): String = "OraDatabase.sq:getStockMovementsByType"
  }

  private inner class GetInventoryMovementByIdQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("InventoryMovementEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("InventoryMovementEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1272245890, """
          |SELECT InventoryMovementEntity.id, InventoryMovementEntity.businessId, InventoryMovementEntity.productId, InventoryMovementEntity.productName, InventoryMovementEntity.movementType, InventoryMovementEntity.quantity, InventoryMovementEntity.fromLocation, InventoryMovementEntity.toLocation, InventoryMovementEntity.reason, InventoryMovementEntity.reference, InventoryMovementEntity.userId, InventoryMovementEntity.userName, InventoryMovementEntity.costPrice, InventoryMovementEntity.timestamp, InventoryMovementEntity.notes
          |FROM InventoryMovementEntity
          |WHERE id = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, id)
    }

    override fun toString(): String = "OraDatabase.sq:getInventoryMovementById"
  }

  private inner class GetInventoryMovementsByBusinessIdQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("InventoryMovementEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("InventoryMovementEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1755208576, """
          |SELECT InventoryMovementEntity.id, InventoryMovementEntity.businessId, InventoryMovementEntity.productId, InventoryMovementEntity.productName, InventoryMovementEntity.movementType, InventoryMovementEntity.quantity, InventoryMovementEntity.fromLocation, InventoryMovementEntity.toLocation, InventoryMovementEntity.reason, InventoryMovementEntity.reference, InventoryMovementEntity.userId, InventoryMovementEntity.userName, InventoryMovementEntity.costPrice, InventoryMovementEntity.timestamp, InventoryMovementEntity.notes
          |FROM InventoryMovementEntity
          |WHERE businessId = ?
          |ORDER BY timestamp DESC
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getInventoryMovementsByBusinessId"
  }

  private inner class GetInventoryMovementsByProductIdQuery<out T : Any>(
    public val productId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("InventoryMovementEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("InventoryMovementEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(267641820, """
          |SELECT InventoryMovementEntity.id, InventoryMovementEntity.businessId, InventoryMovementEntity.productId, InventoryMovementEntity.productName, InventoryMovementEntity.movementType, InventoryMovementEntity.quantity, InventoryMovementEntity.fromLocation, InventoryMovementEntity.toLocation, InventoryMovementEntity.reason, InventoryMovementEntity.reference, InventoryMovementEntity.userId, InventoryMovementEntity.userName, InventoryMovementEntity.costPrice, InventoryMovementEntity.timestamp, InventoryMovementEntity.notes
          |FROM InventoryMovementEntity
          |WHERE productId = ?
          |ORDER BY timestamp DESC
      """.trimMargin(), mapper, 1) {
      bindString(0, productId)
    }

    override fun toString(): String = "OraDatabase.sq:getInventoryMovementsByProductId"
  }

  private inner class GetInventoryMovementsByTypeQuery<out T : Any>(
    public val businessId: String,
    public val movementType: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("InventoryMovementEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("InventoryMovementEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(618100937, """
          |SELECT InventoryMovementEntity.id, InventoryMovementEntity.businessId, InventoryMovementEntity.productId, InventoryMovementEntity.productName, InventoryMovementEntity.movementType, InventoryMovementEntity.quantity, InventoryMovementEntity.fromLocation, InventoryMovementEntity.toLocation, InventoryMovementEntity.reason, InventoryMovementEntity.reference, InventoryMovementEntity.userId, InventoryMovementEntity.userName, InventoryMovementEntity.costPrice, InventoryMovementEntity.timestamp, InventoryMovementEntity.notes
          |FROM InventoryMovementEntity
          |WHERE businessId = ? AND movementType = ?
          |ORDER BY timestamp DESC
      """.trimMargin(), mapper, 2) {
      bindString(0, businessId)
      bindString(1, movementType)
    }

    override fun toString(): String = "OraDatabase.sq:getInventoryMovementsByType"
  }

  private inner class GetInventoryMovementsByUserQuery<out T : Any>(
    public val userId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("InventoryMovementEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("InventoryMovementEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(630913449, """
          |SELECT InventoryMovementEntity.id, InventoryMovementEntity.businessId, InventoryMovementEntity.productId, InventoryMovementEntity.productName, InventoryMovementEntity.movementType, InventoryMovementEntity.quantity, InventoryMovementEntity.fromLocation, InventoryMovementEntity.toLocation, InventoryMovementEntity.reason, InventoryMovementEntity.reference, InventoryMovementEntity.userId, InventoryMovementEntity.userName, InventoryMovementEntity.costPrice, InventoryMovementEntity.timestamp, InventoryMovementEntity.notes
          |FROM InventoryMovementEntity
          |WHERE userId = ?
          |ORDER BY timestamp DESC
      """.trimMargin(), mapper, 1) {
      bindString(0, userId)
    }

    override fun toString(): String = "OraDatabase.sq:getInventoryMovementsByUser"
  }

  private inner class GetInventoryMovementsByDateRangeQuery<out T : Any>(
    public val businessId: String,
    public val startDate: String,
    public val endDate: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("InventoryMovementEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("InventoryMovementEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(372767099, """
          |SELECT InventoryMovementEntity.id, InventoryMovementEntity.businessId, InventoryMovementEntity.productId, InventoryMovementEntity.productName, InventoryMovementEntity.movementType, InventoryMovementEntity.quantity, InventoryMovementEntity.fromLocation, InventoryMovementEntity.toLocation, InventoryMovementEntity.reason, InventoryMovementEntity.reference, InventoryMovementEntity.userId, InventoryMovementEntity.userName, InventoryMovementEntity.costPrice, InventoryMovementEntity.timestamp, InventoryMovementEntity.notes
          |FROM InventoryMovementEntity
          |WHERE businessId = ? AND timestamp >= ? AND timestamp <= ?
          |ORDER BY timestamp DESC
      """.trimMargin(), mapper, 3) {
      bindString(0, businessId)
      bindString(1, startDate)
      bindString(2, endDate)
    }

    override fun toString(): String = "OraDatabase.sq:getInventoryMovementsByDateRange"
  }

  private inner class GetSupplierByIdQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("SupplierEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("SupplierEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2109574568, """
          |SELECT SupplierEntity.id, SupplierEntity.businessId, SupplierEntity.name, SupplierEntity.contactPerson, SupplierEntity.email, SupplierEntity.phone, SupplierEntity.address, SupplierEntity.taxId, SupplierEntity.paymentTerms, SupplierEntity.rating, SupplierEntity.isActive, SupplierEntity.notes, SupplierEntity.createdAt, SupplierEntity.updatedAt, SupplierEntity.is_synced, SupplierEntity.sync_error, SupplierEntity.is_deleted, SupplierEntity.deleted_at
          |FROM SupplierEntity
          |WHERE id = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, id)
    }

    override fun toString(): String = "OraDatabase.sq:getSupplierById"
  }

  private inner class GetSuppliersByBusinessIdQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("SupplierEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("SupplierEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1831344483, """
          |SELECT SupplierEntity.id, SupplierEntity.businessId, SupplierEntity.name, SupplierEntity.contactPerson, SupplierEntity.email, SupplierEntity.phone, SupplierEntity.address, SupplierEntity.taxId, SupplierEntity.paymentTerms, SupplierEntity.rating, SupplierEntity.isActive, SupplierEntity.notes, SupplierEntity.createdAt, SupplierEntity.updatedAt, SupplierEntity.is_synced, SupplierEntity.sync_error, SupplierEntity.is_deleted, SupplierEntity.deleted_at
          |FROM SupplierEntity
          |WHERE businessId = ? AND is_deleted = 0
          |ORDER BY name COLLATE NOCASE
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getSuppliersByBusinessId"
  }

  private inner class GetActiveSuppliersQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("SupplierEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("SupplierEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1214348124, """
          |SELECT SupplierEntity.id, SupplierEntity.businessId, SupplierEntity.name, SupplierEntity.contactPerson, SupplierEntity.email, SupplierEntity.phone, SupplierEntity.address, SupplierEntity.taxId, SupplierEntity.paymentTerms, SupplierEntity.rating, SupplierEntity.isActive, SupplierEntity.notes, SupplierEntity.createdAt, SupplierEntity.updatedAt, SupplierEntity.is_synced, SupplierEntity.sync_error, SupplierEntity.is_deleted, SupplierEntity.deleted_at
          |FROM SupplierEntity
          |WHERE businessId = ? AND is_deleted = 0 AND isActive = 1
          |ORDER BY name COLLATE NOCASE
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getActiveSuppliers"
  }

  private inner class SearchSuppliersQuery<out T : Any>(
    public val businessId: String,
    public val namePattern: String,
    public val contactPattern: String,
    public val phonePattern: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("SupplierEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("SupplierEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(273601834, """
          |SELECT SupplierEntity.id, SupplierEntity.businessId, SupplierEntity.name, SupplierEntity.contactPerson, SupplierEntity.email, SupplierEntity.phone, SupplierEntity.address, SupplierEntity.taxId, SupplierEntity.paymentTerms, SupplierEntity.rating, SupplierEntity.isActive, SupplierEntity.notes, SupplierEntity.createdAt, SupplierEntity.updatedAt, SupplierEntity.is_synced, SupplierEntity.sync_error, SupplierEntity.is_deleted, SupplierEntity.deleted_at
          |FROM SupplierEntity
          |WHERE businessId = ? AND is_deleted = 0
          |    AND (name LIKE ? OR contactPerson LIKE ? OR phone LIKE ?)
          |ORDER BY name COLLATE NOCASE
      """.trimMargin(), mapper, 4) {
      bindString(0, businessId)
      bindString(1, namePattern)
      bindString(2, contactPattern)
      bindString(3, phonePattern)
    }

    override fun toString(): String = "OraDatabase.sq:searchSuppliers"
  }

  private inner class GetUnsyncedSuppliersQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("SupplierEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("SupplierEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(951572229, """
          |SELECT SupplierEntity.id, SupplierEntity.businessId, SupplierEntity.name, SupplierEntity.contactPerson, SupplierEntity.email, SupplierEntity.phone, SupplierEntity.address, SupplierEntity.taxId, SupplierEntity.paymentTerms, SupplierEntity.rating, SupplierEntity.isActive, SupplierEntity.notes, SupplierEntity.createdAt, SupplierEntity.updatedAt, SupplierEntity.is_synced, SupplierEntity.sync_error, SupplierEntity.is_deleted, SupplierEntity.deleted_at
          |FROM SupplierEntity
          |WHERE businessId = ? AND is_synced = 0 AND is_deleted = 0
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getUnsyncedSuppliers"
  }

  private inner class GetPendingDeleteSuppliersQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("SupplierEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("SupplierEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(386534600, """
          |SELECT SupplierEntity.id, SupplierEntity.businessId, SupplierEntity.name, SupplierEntity.contactPerson, SupplierEntity.email, SupplierEntity.phone, SupplierEntity.address, SupplierEntity.taxId, SupplierEntity.paymentTerms, SupplierEntity.rating, SupplierEntity.isActive, SupplierEntity.notes, SupplierEntity.createdAt, SupplierEntity.updatedAt, SupplierEntity.is_synced, SupplierEntity.sync_error, SupplierEntity.is_deleted, SupplierEntity.deleted_at
          |FROM SupplierEntity
          |WHERE businessId = ? AND is_deleted = 1
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getPendingDeleteSuppliers"
  }

  private inner class GetExpenseByIdQuery<out T : Any>(
    public val expenseId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ExpenseEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ExpenseEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(547795117, """
          |SELECT ExpenseEntity.id, ExpenseEntity.businessId, ExpenseEntity.name, ExpenseEntity.description, ExpenseEntity.categoryId, ExpenseEntity.quantity, ExpenseEntity.amount, ExpenseEntity.unit, ExpenseEntity.paymentMethod, ExpenseEntity.referenceNumber, ExpenseEntity.accountNumber, ExpenseEntity.receiptNumber, ExpenseEntity.notes, ExpenseEntity.supplierName, ExpenseEntity.lastUpdated, ExpenseEntity.createdBy, ExpenseEntity.createdAt, ExpenseEntity.image, ExpenseEntity.pendingImagePath, ExpenseEntity.rawMaterialId, ExpenseEntity.productId, ExpenseEntity.recurrenceFrequency, ExpenseEntity.nextOccurrenceDate, ExpenseEntity.recurrenceEndDate, ExpenseEntity.is_synced, ExpenseEntity.sync_error, ExpenseEntity.pending_delete, ExpenseEntity.paidFrom, ExpenseEntity.expenseDate, ExpenseEntity.coverageStart, ExpenseEntity.coverageEnd, ExpenseEntity.approvalStatus, ExpenseEntity.approvedBy, ExpenseEntity.approvedAt
          |FROM ExpenseEntity
          |WHERE id = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, expenseId)
    }

    override fun toString(): String = "OraDatabase.sq:getExpenseById"
  }

  private inner class GetExpensesByBusinessIdQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ExpenseEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ExpenseEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1913576773, """
          |SELECT ExpenseEntity.id, ExpenseEntity.businessId, ExpenseEntity.name, ExpenseEntity.description, ExpenseEntity.categoryId, ExpenseEntity.quantity, ExpenseEntity.amount, ExpenseEntity.unit, ExpenseEntity.paymentMethod, ExpenseEntity.referenceNumber, ExpenseEntity.accountNumber, ExpenseEntity.receiptNumber, ExpenseEntity.notes, ExpenseEntity.supplierName, ExpenseEntity.lastUpdated, ExpenseEntity.createdBy, ExpenseEntity.createdAt, ExpenseEntity.image, ExpenseEntity.pendingImagePath, ExpenseEntity.rawMaterialId, ExpenseEntity.productId, ExpenseEntity.recurrenceFrequency, ExpenseEntity.nextOccurrenceDate, ExpenseEntity.recurrenceEndDate, ExpenseEntity.is_synced, ExpenseEntity.sync_error, ExpenseEntity.pending_delete, ExpenseEntity.paidFrom, ExpenseEntity.expenseDate, ExpenseEntity.coverageStart, ExpenseEntity.coverageEnd, ExpenseEntity.approvalStatus, ExpenseEntity.approvedBy, ExpenseEntity.approvedAt
          |FROM ExpenseEntity
          |WHERE businessId = ? AND pending_delete = 0
          |ORDER BY COALESCE(expenseDate, createdAt) DESC
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getExpensesByBusinessId"
  }

  private inner class GetExpensesByCategoryIdQuery<out T : Any>(
    public val categoryId: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ExpenseEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ExpenseEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2031185329, """
          |SELECT ExpenseEntity.id, ExpenseEntity.businessId, ExpenseEntity.name, ExpenseEntity.description, ExpenseEntity.categoryId, ExpenseEntity.quantity, ExpenseEntity.amount, ExpenseEntity.unit, ExpenseEntity.paymentMethod, ExpenseEntity.referenceNumber, ExpenseEntity.accountNumber, ExpenseEntity.receiptNumber, ExpenseEntity.notes, ExpenseEntity.supplierName, ExpenseEntity.lastUpdated, ExpenseEntity.createdBy, ExpenseEntity.createdAt, ExpenseEntity.image, ExpenseEntity.pendingImagePath, ExpenseEntity.rawMaterialId, ExpenseEntity.productId, ExpenseEntity.recurrenceFrequency, ExpenseEntity.nextOccurrenceDate, ExpenseEntity.recurrenceEndDate, ExpenseEntity.is_synced, ExpenseEntity.sync_error, ExpenseEntity.pending_delete, ExpenseEntity.paidFrom, ExpenseEntity.expenseDate, ExpenseEntity.coverageStart, ExpenseEntity.coverageEnd, ExpenseEntity.approvalStatus, ExpenseEntity.approvedBy, ExpenseEntity.approvedAt
          |FROM ExpenseEntity
          |WHERE categoryId = ? AND pending_delete = 0
          |ORDER BY COALESCE(expenseDate, createdAt) DESC
      """.trimMargin(), mapper, 1) {
      bindString(0, categoryId)
    }

    override fun toString(): String = "OraDatabase.sq:getExpensesByCategoryId"
  }

  private inner class GetExpensesByDateRangeQuery<out T : Any>(
    public val businessId: String,
    public val startDate: String,
    public val endDate: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ExpenseEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ExpenseEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1550139759, """
          |SELECT ExpenseEntity.id, ExpenseEntity.businessId, ExpenseEntity.name, ExpenseEntity.description, ExpenseEntity.categoryId, ExpenseEntity.quantity, ExpenseEntity.amount, ExpenseEntity.unit, ExpenseEntity.paymentMethod, ExpenseEntity.referenceNumber, ExpenseEntity.accountNumber, ExpenseEntity.receiptNumber, ExpenseEntity.notes, ExpenseEntity.supplierName, ExpenseEntity.lastUpdated, ExpenseEntity.createdBy, ExpenseEntity.createdAt, ExpenseEntity.image, ExpenseEntity.pendingImagePath, ExpenseEntity.rawMaterialId, ExpenseEntity.productId, ExpenseEntity.recurrenceFrequency, ExpenseEntity.nextOccurrenceDate, ExpenseEntity.recurrenceEndDate, ExpenseEntity.is_synced, ExpenseEntity.sync_error, ExpenseEntity.pending_delete, ExpenseEntity.paidFrom, ExpenseEntity.expenseDate, ExpenseEntity.coverageStart, ExpenseEntity.coverageEnd, ExpenseEntity.approvalStatus, ExpenseEntity.approvedBy, ExpenseEntity.approvedAt
          |FROM ExpenseEntity
          |WHERE businessId = ? AND pending_delete = 0
          |    AND COALESCE(expenseDate, createdAt) >= ? AND COALESCE(expenseDate, createdAt) <= ?
          |ORDER BY COALESCE(expenseDate, createdAt) DESC
      """.trimMargin(), mapper, 3) {
      bindString(0, businessId)
      bindString(1, startDate)
      bindString(2, endDate)
    }

    override fun toString(): String = "OraDatabase.sq:getExpensesByDateRange"
  }

  private inner class GetUnsyncedExpensesQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ExpenseEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ExpenseEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1606627026, """
          |SELECT ExpenseEntity.id, ExpenseEntity.businessId, ExpenseEntity.name, ExpenseEntity.description, ExpenseEntity.categoryId, ExpenseEntity.quantity, ExpenseEntity.amount, ExpenseEntity.unit, ExpenseEntity.paymentMethod, ExpenseEntity.referenceNumber, ExpenseEntity.accountNumber, ExpenseEntity.receiptNumber, ExpenseEntity.notes, ExpenseEntity.supplierName, ExpenseEntity.lastUpdated, ExpenseEntity.createdBy, ExpenseEntity.createdAt, ExpenseEntity.image, ExpenseEntity.pendingImagePath, ExpenseEntity.rawMaterialId, ExpenseEntity.productId, ExpenseEntity.recurrenceFrequency, ExpenseEntity.nextOccurrenceDate, ExpenseEntity.recurrenceEndDate, ExpenseEntity.is_synced, ExpenseEntity.sync_error, ExpenseEntity.pending_delete, ExpenseEntity.paidFrom, ExpenseEntity.expenseDate, ExpenseEntity.coverageStart, ExpenseEntity.coverageEnd, ExpenseEntity.approvalStatus, ExpenseEntity.approvedBy, ExpenseEntity.approvedAt
          |FROM ExpenseEntity
          |WHERE businessId = ? AND is_synced = 0 AND pending_delete = 0
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getUnsyncedExpenses"
  }

  private inner class GetPendingDeleteExpensesQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ExpenseEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ExpenseEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(224683246, """
          |SELECT ExpenseEntity.id, ExpenseEntity.businessId, ExpenseEntity.name, ExpenseEntity.description, ExpenseEntity.categoryId, ExpenseEntity.quantity, ExpenseEntity.amount, ExpenseEntity.unit, ExpenseEntity.paymentMethod, ExpenseEntity.referenceNumber, ExpenseEntity.accountNumber, ExpenseEntity.receiptNumber, ExpenseEntity.notes, ExpenseEntity.supplierName, ExpenseEntity.lastUpdated, ExpenseEntity.createdBy, ExpenseEntity.createdAt, ExpenseEntity.image, ExpenseEntity.pendingImagePath, ExpenseEntity.rawMaterialId, ExpenseEntity.productId, ExpenseEntity.recurrenceFrequency, ExpenseEntity.nextOccurrenceDate, ExpenseEntity.recurrenceEndDate, ExpenseEntity.is_synced, ExpenseEntity.sync_error, ExpenseEntity.pending_delete, ExpenseEntity.paidFrom, ExpenseEntity.expenseDate, ExpenseEntity.coverageStart, ExpenseEntity.coverageEnd, ExpenseEntity.approvalStatus, ExpenseEntity.approvedBy, ExpenseEntity.approvedAt
          |FROM ExpenseEntity
          |WHERE businessId = ? AND pending_delete = 1
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getPendingDeleteExpenses"
  }

  private inner class GetSyncedExpenseIdsQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ExpenseEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ExpenseEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(731852616, """
          |SELECT id FROM ExpenseEntity WHERE businessId = ? AND is_synced = 1
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getSyncedExpenseIds"
  }

  private inner class IsExpensePendingSyncQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ExpenseEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ExpenseEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(614401893, """
          |SELECT COUNT(*) FROM ExpenseEntity WHERE id = ? AND (is_synced = 0 OR pending_delete = 1)
      """.trimMargin(), mapper, 1) {
      bindString(0, id)
    }

    override fun toString(): String = "OraDatabase.sq:isExpensePendingSync"
  }

  private inner class GetCashCountsByBusinessIdQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("CashCountEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("CashCountEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1847352791, """
          |SELECT CashCountEntity.id, CashCountEntity.businessId, CashCountEntity.kind, CashCountEntity.countedAmount, CashCountEntity.expectedAmount, CashCountEntity.note, CashCountEntity.denominations, CashCountEntity.countedBy, CashCountEntity.deviceId, CashCountEntity.countedAt, CashCountEntity.voidedAt, CashCountEntity.voidedBy, CashCountEntity.updatedAt, CashCountEntity.is_synced, CashCountEntity.sync_error
          |FROM CashCountEntity
          |WHERE businessId = ?
          |ORDER BY countedAt DESC
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getCashCountsByBusinessId"
  }

  private inner class GetUnsyncedCashCountsQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("CashCountEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("CashCountEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(348000899, """
          |SELECT CashCountEntity.id, CashCountEntity.businessId, CashCountEntity.kind, CashCountEntity.countedAmount, CashCountEntity.expectedAmount, CashCountEntity.note, CashCountEntity.denominations, CashCountEntity.countedBy, CashCountEntity.deviceId, CashCountEntity.countedAt, CashCountEntity.voidedAt, CashCountEntity.voidedBy, CashCountEntity.updatedAt, CashCountEntity.is_synced, CashCountEntity.sync_error
          |FROM CashCountEntity
          |WHERE businessId = ? AND is_synced = 0
          |ORDER BY countedAt
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getUnsyncedCashCounts"
  }

  private inner class GetCashMovementsByBusinessIdQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("CashMovementEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("CashMovementEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(729908851, """
          |SELECT CashMovementEntity.id, CashMovementEntity.businessId, CashMovementEntity.kind, CashMovementEntity.amount, CashMovementEntity.note, CashMovementEntity.createdBy, CashMovementEntity.occurredAt, CashMovementEntity.deletedAt, CashMovementEntity.updatedAt, CashMovementEntity.is_synced, CashMovementEntity.sync_error, CashMovementEntity.fromAccount, CashMovementEntity.toAccount, CashMovementEntity.reference
          |FROM CashMovementEntity
          |WHERE businessId = ?
          |ORDER BY occurredAt DESC
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getCashMovementsByBusinessId"
  }

  private inner class GetUnsyncedCashMovementsQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("CashMovementEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("CashMovementEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(57025701, """
          |SELECT CashMovementEntity.id, CashMovementEntity.businessId, CashMovementEntity.kind, CashMovementEntity.amount, CashMovementEntity.note, CashMovementEntity.createdBy, CashMovementEntity.occurredAt, CashMovementEntity.deletedAt, CashMovementEntity.updatedAt, CashMovementEntity.is_synced, CashMovementEntity.sync_error, CashMovementEntity.fromAccount, CashMovementEntity.toAccount, CashMovementEntity.reference
          |FROM CashMovementEntity
          |WHERE businessId = ? AND is_synced = 0
          |ORDER BY occurredAt
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getUnsyncedCashMovements"
  }

  private inner class CountPendingMoneyUploadsQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("OrderEntity", "ExpenseEntity", "CashMovementEntity", "CashCountEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("OrderEntity", "ExpenseEntity", "CashMovementEntity", "CashCountEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(37290557, """
          |SELECT
          |    (SELECT COUNT(*) FROM OrderEntity WHERE businessId = ? AND is_synced = 0) AS sales,
          |    (SELECT COUNT(*) FROM ExpenseEntity WHERE businessId = ? AND is_synced = 0) AS expenses,
          |    (SELECT COUNT(*) FROM CashMovementEntity WHERE businessId = ? AND is_synced = 0) AS movements,
          |    (SELECT COUNT(*) FROM CashCountEntity WHERE businessId = ? AND is_synced = 0) AS counts
      """.trimMargin(), mapper, 4) {
      bindString(0, businessId)
      bindString(1, businessId)
      bindString(2, businessId)
      bindString(3, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:countPendingMoneyUploads"
  }

  private inner class GetOrderByIdQuery<out T : Any>(
    public val orderId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("OrderEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("OrderEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(871092639, """
          |SELECT OrderEntity.orderId, OrderEntity.businessId, OrderEntity.userId, OrderEntity.tableNumber, OrderEntity.customerId, OrderEntity.customerName, OrderEntity.totalAmount, OrderEntity.status, OrderEntity.serviceType, OrderEntity.priceTier, OrderEntity.is_synced, OrderEntity.sync_error, OrderEntity.createdAt, OrderEntity.updatedAt, OrderEntity.is_deleted, OrderEntity.deleted_at, OrderEntity.linkedCustomerId
          |FROM OrderEntity
          |WHERE orderId = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, orderId)
    }

    override fun toString(): String = "OraDatabase.sq:getOrderById"
  }

  private inner class GetOrdersByBusinessIdQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("OrderEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("OrderEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1353114976, """
          |SELECT OrderEntity.orderId, OrderEntity.businessId, OrderEntity.userId, OrderEntity.tableNumber, OrderEntity.customerId, OrderEntity.customerName, OrderEntity.totalAmount, OrderEntity.status, OrderEntity.serviceType, OrderEntity.priceTier, OrderEntity.is_synced, OrderEntity.sync_error, OrderEntity.createdAt, OrderEntity.updatedAt, OrderEntity.is_deleted, OrderEntity.deleted_at, OrderEntity.linkedCustomerId
          |FROM OrderEntity
          |WHERE businessId = ? AND is_deleted = 0
          |ORDER BY createdAt DESC
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getOrdersByBusinessId"
  }

  private inner class GetOrdersByUserIdQuery<out T : Any>(
    public val userId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("OrderEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("OrderEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1777385959, """
          |SELECT OrderEntity.orderId, OrderEntity.businessId, OrderEntity.userId, OrderEntity.tableNumber, OrderEntity.customerId, OrderEntity.customerName, OrderEntity.totalAmount, OrderEntity.status, OrderEntity.serviceType, OrderEntity.priceTier, OrderEntity.is_synced, OrderEntity.sync_error, OrderEntity.createdAt, OrderEntity.updatedAt, OrderEntity.is_deleted, OrderEntity.deleted_at, OrderEntity.linkedCustomerId
          |FROM OrderEntity
          |WHERE userId = ? AND is_deleted = 0
          |ORDER BY createdAt DESC
      """.trimMargin(), mapper, 1) {
      bindString(0, userId)
    }

    override fun toString(): String = "OraDatabase.sq:getOrdersByUserId"
  }

  private inner class GetOrdersByCustomerIdQuery<out T : Any>(
    public val customerId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("OrderEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("OrderEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(921798976, """
          |SELECT OrderEntity.orderId, OrderEntity.businessId, OrderEntity.userId, OrderEntity.tableNumber, OrderEntity.customerId, OrderEntity.customerName, OrderEntity.totalAmount, OrderEntity.status, OrderEntity.serviceType, OrderEntity.priceTier, OrderEntity.is_synced, OrderEntity.sync_error, OrderEntity.createdAt, OrderEntity.updatedAt, OrderEntity.is_deleted, OrderEntity.deleted_at, OrderEntity.linkedCustomerId
          |FROM OrderEntity
          |WHERE (customerId = ? OR linkedCustomerId = ?) AND is_deleted = 0
          |ORDER BY createdAt DESC
      """.trimMargin(), mapper, 2) {
      bindString(0, customerId)
      bindString(1, customerId)
    }

    override fun toString(): String = "OraDatabase.sq:getOrdersByCustomerId"
  }

  private inner class GetOrdersByStatusQuery<out T : Any>(
    public val businessId: String,
    public val status: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("OrderEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("OrderEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1984358711, """
          |SELECT OrderEntity.orderId, OrderEntity.businessId, OrderEntity.userId, OrderEntity.tableNumber, OrderEntity.customerId, OrderEntity.customerName, OrderEntity.totalAmount, OrderEntity.status, OrderEntity.serviceType, OrderEntity.priceTier, OrderEntity.is_synced, OrderEntity.sync_error, OrderEntity.createdAt, OrderEntity.updatedAt, OrderEntity.is_deleted, OrderEntity.deleted_at, OrderEntity.linkedCustomerId
          |FROM OrderEntity
          |WHERE businessId = ? AND status = ? AND is_deleted = 0
          |ORDER BY createdAt DESC
      """.trimMargin(), mapper, 2) {
      bindString(0, businessId)
      bindString(1, status)
    }

    override fun toString(): String = "OraDatabase.sq:getOrdersByStatus"
  }

  private inner class GetUnsyncedOrdersQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("OrderEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("OrderEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1255501626, """
          |SELECT OrderEntity.orderId, OrderEntity.businessId, OrderEntity.userId, OrderEntity.tableNumber, OrderEntity.customerId, OrderEntity.customerName, OrderEntity.totalAmount, OrderEntity.status, OrderEntity.serviceType, OrderEntity.priceTier, OrderEntity.is_synced, OrderEntity.sync_error, OrderEntity.createdAt, OrderEntity.updatedAt, OrderEntity.is_deleted, OrderEntity.deleted_at, OrderEntity.linkedCustomerId
          |FROM OrderEntity
          |WHERE businessId = ? AND is_synced = 0 AND is_deleted = 0
          |ORDER BY createdAt
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getUnsyncedOrders"
  }

  private inner class GetPendingDeleteOrdersQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("OrderEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("OrderEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(257431124, """
          |SELECT OrderEntity.orderId, OrderEntity.businessId, OrderEntity.userId, OrderEntity.tableNumber, OrderEntity.customerId, OrderEntity.customerName, OrderEntity.totalAmount, OrderEntity.status, OrderEntity.serviceType, OrderEntity.priceTier, OrderEntity.is_synced, OrderEntity.sync_error, OrderEntity.createdAt, OrderEntity.updatedAt, OrderEntity.is_deleted, OrderEntity.deleted_at, OrderEntity.linkedCustomerId
          |FROM OrderEntity
          |WHERE businessId = ? AND is_deleted = 1
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getPendingDeleteOrders"
  }

  private inner class IsOrderPendingSyncQuery<out T : Any>(
    public val orderId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("OrderEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("OrderEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(713075088, """
          |SELECT COUNT(*) FROM OrderEntity WHERE orderId = ? AND (is_synced = 0)
      """.trimMargin(), mapper, 1) {
      bindString(0, orderId)
    }

    override fun toString(): String = "OraDatabase.sq:isOrderPendingSync"
  }

  private inner class GetOrderUpdatedAtQuery<out T : Any>(
    public val orderId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("OrderEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("OrderEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(972312517, """
          |SELECT updatedAt FROM OrderEntity WHERE orderId = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, orderId)
    }

    override fun toString(): String = "OraDatabase.sq:getOrderUpdatedAt"
  }

  private inner class GetCompletedOrderCountForBusinessSinceQuery<out T : Any>(
    public val businessId: String,
    public val since: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("OrderEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("OrderEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2065356827, """
          |SELECT COUNT(*) FROM OrderEntity
          |WHERE businessId = ? AND status = 'COMPLETED' AND is_deleted = 0 AND createdAt >= ?
      """.trimMargin(), mapper, 2) {
      bindString(0, businessId)
      bindString(1, since)
    }

    override fun toString(): String = "OraDatabase.sq:getCompletedOrderCountForBusinessSince"
  }

  private inner class GetOrderCustomerNamesForUserSinceQuery<out T : Any>(
    public val businessId: String,
    public val userId: String,
    public val since: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("OrderEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("OrderEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1825001824, """
          |SELECT DISTINCT customerName FROM OrderEntity
          |WHERE businessId = ? AND userId = ? AND createdAt >= ? AND is_deleted = 0
          |    AND customerName IS NOT NULL
      """.trimMargin(), mapper, 3) {
      bindString(0, businessId)
      bindString(1, userId)
      bindString(2, since)
    }

    override fun toString(): String = "OraDatabase.sq:getOrderCustomerNamesForUserSince"
  }

  private inner class GetOrderItemsByOrderIdQuery<out T : Any>(
    public val orderId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("OrderItemEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("OrderItemEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(132414585, """
          |SELECT OrderItemEntity.id, OrderItemEntity.businessId, OrderItemEntity.orderId, OrderItemEntity.productItemId, OrderItemEntity.inventoryId, OrderItemEntity.name, OrderItemEntity.quantity, OrderItemEntity.price, OrderItemEntity.totalPrice, OrderItemEntity.costPrice, OrderItemEntity.totalCost, OrderItemEntity.referencePrice, OrderItemEntity.is_synced, OrderItemEntity.sync_error, OrderItemEntity.createdAt, OrderItemEntity.updatedAt, OrderItemEntity.isProcessed, OrderItemEntity.processedQuantity, OrderItemEntity.unitQuantity, OrderItemEntity.variantId, OrderItemEntity.discountBucketId, OrderItemEntity.attachedToItemId, OrderItemEntity.unit, OrderItemEntity.soldUnit, OrderItemEntity.unitFactor
          |FROM OrderItemEntity
          |WHERE orderId = ?
          |ORDER BY createdAt
      """.trimMargin(), mapper, 1) {
      bindString(0, orderId)
    }

    override fun toString(): String = "OraDatabase.sq:getOrderItemsByOrderId"
  }

  private inner class GetOrderItemsByBusinessIdQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("OrderItemEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("OrderItemEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(552977961, """
          |SELECT OrderItemEntity.id, OrderItemEntity.businessId, OrderItemEntity.orderId, OrderItemEntity.productItemId, OrderItemEntity.inventoryId, OrderItemEntity.name, OrderItemEntity.quantity, OrderItemEntity.price, OrderItemEntity.totalPrice, OrderItemEntity.costPrice, OrderItemEntity.totalCost, OrderItemEntity.referencePrice, OrderItemEntity.is_synced, OrderItemEntity.sync_error, OrderItemEntity.createdAt, OrderItemEntity.updatedAt, OrderItemEntity.isProcessed, OrderItemEntity.processedQuantity, OrderItemEntity.unitQuantity, OrderItemEntity.variantId, OrderItemEntity.discountBucketId, OrderItemEntity.attachedToItemId, OrderItemEntity.unit, OrderItemEntity.soldUnit, OrderItemEntity.unitFactor
          |FROM OrderItemEntity
          |WHERE businessId = ?
          |ORDER BY createdAt
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getOrderItemsByBusinessId"
  }

  private inner class GetPaymentByIdQuery<out T : Any>(
    public val paymentId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("PaymentEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("PaymentEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(993338469, """
          |SELECT PaymentEntity.paymentId, PaymentEntity.orderId, PaymentEntity.businessId, PaymentEntity.totalAmount, PaymentEntity.paidAmount, PaymentEntity.change, PaymentEntity.remainingAmount, PaymentEntity.method, PaymentEntity.status, PaymentEntity.referenceNumber, PaymentEntity.accountNumber, PaymentEntity.receiptNumber, PaymentEntity.notes, PaymentEntity.refundedAmount, PaymentEntity.idempotencyKey, PaymentEntity.is_synced, PaymentEntity.sync_error, PaymentEntity.createdAt, PaymentEntity.updatedAt, PaymentEntity.sync_abandoned
          |FROM PaymentEntity
          |WHERE paymentId = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, paymentId)
    }

    override fun toString(): String = "OraDatabase.sq:getPaymentById"
  }

  private inner class GetPaymentsByOrderIdQuery<out T : Any>(
    public val orderId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("PaymentEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("PaymentEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(718778811, """
          |SELECT PaymentEntity.paymentId, PaymentEntity.orderId, PaymentEntity.businessId, PaymentEntity.totalAmount, PaymentEntity.paidAmount, PaymentEntity.change, PaymentEntity.remainingAmount, PaymentEntity.method, PaymentEntity.status, PaymentEntity.referenceNumber, PaymentEntity.accountNumber, PaymentEntity.receiptNumber, PaymentEntity.notes, PaymentEntity.refundedAmount, PaymentEntity.idempotencyKey, PaymentEntity.is_synced, PaymentEntity.sync_error, PaymentEntity.createdAt, PaymentEntity.updatedAt, PaymentEntity.sync_abandoned
          |FROM PaymentEntity
          |WHERE orderId = ?
          |ORDER BY createdAt
      """.trimMargin(), mapper, 1) {
      bindString(0, orderId)
    }

    override fun toString(): String = "OraDatabase.sq:getPaymentsByOrderId"
  }

  private inner class GetPaymentsByBusinessIdQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("PaymentEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("PaymentEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1935297599, """
          |SELECT PaymentEntity.paymentId, PaymentEntity.orderId, PaymentEntity.businessId, PaymentEntity.totalAmount, PaymentEntity.paidAmount, PaymentEntity.change, PaymentEntity.remainingAmount, PaymentEntity.method, PaymentEntity.status, PaymentEntity.referenceNumber, PaymentEntity.accountNumber, PaymentEntity.receiptNumber, PaymentEntity.notes, PaymentEntity.refundedAmount, PaymentEntity.idempotencyKey, PaymentEntity.is_synced, PaymentEntity.sync_error, PaymentEntity.createdAt, PaymentEntity.updatedAt, PaymentEntity.sync_abandoned
          |FROM PaymentEntity
          |WHERE businessId = ?
          |ORDER BY createdAt DESC
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getPaymentsByBusinessId"
  }

  private inner class GetUnsyncedPaymentsQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("PaymentEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("PaymentEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(512181947, """
          |SELECT PaymentEntity.paymentId, PaymentEntity.orderId, PaymentEntity.businessId, PaymentEntity.totalAmount, PaymentEntity.paidAmount, PaymentEntity.change, PaymentEntity.remainingAmount, PaymentEntity.method, PaymentEntity.status, PaymentEntity.referenceNumber, PaymentEntity.accountNumber, PaymentEntity.receiptNumber, PaymentEntity.notes, PaymentEntity.refundedAmount, PaymentEntity.idempotencyKey, PaymentEntity.is_synced, PaymentEntity.sync_error, PaymentEntity.createdAt, PaymentEntity.updatedAt, PaymentEntity.sync_abandoned
          |FROM PaymentEntity
          |WHERE businessId = ? AND is_synced = 0 AND sync_abandoned = 0
          |ORDER BY createdAt
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getUnsyncedPayments"
  }

  private inner class GetSyncedPaymentRefsQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("PaymentEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("PaymentEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1230918131, """
          |SELECT paymentId, orderId FROM PaymentEntity WHERE businessId = ? AND is_synced = 1
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getSyncedPaymentRefs"
  }

  private inner class GetOrderReturnByIdQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("OrderReturnEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("OrderReturnEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2089534325, """
          |SELECT OrderReturnEntity.id, OrderReturnEntity.businessId, OrderReturnEntity.orderId, OrderReturnEntity.returnedBy, OrderReturnEntity.reason, OrderReturnEntity.refundAmount, OrderReturnEntity.refundMethod, OrderReturnEntity.refundReference, OrderReturnEntity.note, OrderReturnEntity.returnedAt, OrderReturnEntity.is_synced, OrderReturnEntity.sync_error, OrderReturnEntity.outcome, OrderReturnEntity.exchangeOrderId, OrderReturnEntity.exchangeCredit, OrderReturnEntity.approvalRequestId
          |FROM OrderReturnEntity
          |WHERE id = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, id)
    }

    override fun toString(): String = "OraDatabase.sq:getOrderReturnById"
  }

  private inner class GetOrderReturnsByOrderIdQuery<out T : Any>(
    public val orderId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("OrderReturnEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("OrderReturnEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(999098883, """
          |SELECT OrderReturnEntity.id, OrderReturnEntity.businessId, OrderReturnEntity.orderId, OrderReturnEntity.returnedBy, OrderReturnEntity.reason, OrderReturnEntity.refundAmount, OrderReturnEntity.refundMethod, OrderReturnEntity.refundReference, OrderReturnEntity.note, OrderReturnEntity.returnedAt, OrderReturnEntity.is_synced, OrderReturnEntity.sync_error, OrderReturnEntity.outcome, OrderReturnEntity.exchangeOrderId, OrderReturnEntity.exchangeCredit, OrderReturnEntity.approvalRequestId
          |FROM OrderReturnEntity
          |WHERE orderId = ?
          |ORDER BY returnedAt
      """.trimMargin(), mapper, 1) {
      bindString(0, orderId)
    }

    override fun toString(): String = "OraDatabase.sq:getOrderReturnsByOrderId"
  }

  private inner class GetOrderReturnsByExchangeOrderIdQuery<out T : Any>(
    public val exchangeOrderId: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("OrderReturnEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("OrderReturnEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1340187472, """
          |SELECT OrderReturnEntity.id, OrderReturnEntity.businessId, OrderReturnEntity.orderId, OrderReturnEntity.returnedBy, OrderReturnEntity.reason, OrderReturnEntity.refundAmount, OrderReturnEntity.refundMethod, OrderReturnEntity.refundReference, OrderReturnEntity.note, OrderReturnEntity.returnedAt, OrderReturnEntity.is_synced, OrderReturnEntity.sync_error, OrderReturnEntity.outcome, OrderReturnEntity.exchangeOrderId, OrderReturnEntity.exchangeCredit, OrderReturnEntity.approvalRequestId
          |FROM OrderReturnEntity
          |WHERE exchangeOrderId = ?
          |ORDER BY returnedAt
      """.trimMargin(), mapper, 1) {
      bindString(0, exchangeOrderId)
    }

    override fun toString(): String = "OraDatabase.sq:getOrderReturnsByExchangeOrderId"
  }

  private inner class GetOrderReturnsByBusinessIdQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("OrderReturnEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("OrderReturnEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(882387999, """
          |SELECT OrderReturnEntity.id, OrderReturnEntity.businessId, OrderReturnEntity.orderId, OrderReturnEntity.returnedBy, OrderReturnEntity.reason, OrderReturnEntity.refundAmount, OrderReturnEntity.refundMethod, OrderReturnEntity.refundReference, OrderReturnEntity.note, OrderReturnEntity.returnedAt, OrderReturnEntity.is_synced, OrderReturnEntity.sync_error, OrderReturnEntity.outcome, OrderReturnEntity.exchangeOrderId, OrderReturnEntity.exchangeCredit, OrderReturnEntity.approvalRequestId
          |FROM OrderReturnEntity
          |WHERE businessId = ?
          |ORDER BY returnedAt DESC
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getOrderReturnsByBusinessId"
  }

  private inner class GetUnsyncedOrderReturnsQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("OrderReturnEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("OrderReturnEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(112484152, """
          |SELECT OrderReturnEntity.id, OrderReturnEntity.businessId, OrderReturnEntity.orderId, OrderReturnEntity.returnedBy, OrderReturnEntity.reason, OrderReturnEntity.refundAmount, OrderReturnEntity.refundMethod, OrderReturnEntity.refundReference, OrderReturnEntity.note, OrderReturnEntity.returnedAt, OrderReturnEntity.is_synced, OrderReturnEntity.sync_error, OrderReturnEntity.outcome, OrderReturnEntity.exchangeOrderId, OrderReturnEntity.exchangeCredit, OrderReturnEntity.approvalRequestId
          |FROM OrderReturnEntity
          |WHERE businessId = ? AND is_synced = 0
          |ORDER BY returnedAt
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getUnsyncedOrderReturns"
  }

  private inner class GetOrderReturnLinesByReturnIdQuery<out T : Any>(
    public val returnId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("OrderReturnLineEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("OrderReturnLineEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1129299699, """
          |SELECT OrderReturnLineEntity.id, OrderReturnLineEntity.returnId, OrderReturnLineEntity.businessId, OrderReturnLineEntity.orderId, OrderReturnLineEntity.orderItemId, OrderReturnLineEntity.productId, OrderReturnLineEntity.variantId, OrderReturnLineEntity.name, OrderReturnLineEntity.quantity, OrderReturnLineEntity.refundAmount, OrderReturnLineEntity.disposition
          |FROM OrderReturnLineEntity
          |WHERE returnId = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, returnId)
    }

    override fun toString(): String = "OraDatabase.sq:getOrderReturnLinesByReturnId"
  }

  private inner class GetOrderReturnLinesByOrderIdQuery<out T : Any>(
    public val orderId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("OrderReturnLineEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("OrderReturnLineEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2070135711, """
          |SELECT OrderReturnLineEntity.id, OrderReturnLineEntity.returnId, OrderReturnLineEntity.businessId, OrderReturnLineEntity.orderId, OrderReturnLineEntity.orderItemId, OrderReturnLineEntity.productId, OrderReturnLineEntity.variantId, OrderReturnLineEntity.name, OrderReturnLineEntity.quantity, OrderReturnLineEntity.refundAmount, OrderReturnLineEntity.disposition
          |FROM OrderReturnLineEntity
          |WHERE orderId = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, orderId)
    }

    override fun toString(): String = "OraDatabase.sq:getOrderReturnLinesByOrderId"
  }

  private inner class GetOrderReturnLinesByBusinessIdQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("OrderReturnLineEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("OrderReturnLineEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(488361651, """
          |SELECT OrderReturnLineEntity.id, OrderReturnLineEntity.returnId, OrderReturnLineEntity.businessId, OrderReturnLineEntity.orderId, OrderReturnLineEntity.orderItemId, OrderReturnLineEntity.productId, OrderReturnLineEntity.variantId, OrderReturnLineEntity.name, OrderReturnLineEntity.quantity, OrderReturnLineEntity.refundAmount, OrderReturnLineEntity.disposition
          |FROM OrderReturnLineEntity
          |WHERE businessId = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getOrderReturnLinesByBusinessId"
  }

  private inner class GetOrderReturnLinesByExchangeOrderIdQuery<out T : Any>(
    public val exchangeOrderId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("OrderReturnLineEntity", "OrderReturnEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("OrderReturnLineEntity", "OrderReturnEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(452393485, """
          |SELECT OrderReturnLineEntity.id, OrderReturnLineEntity.returnId, OrderReturnLineEntity.businessId, OrderReturnLineEntity.orderId, OrderReturnLineEntity.orderItemId, OrderReturnLineEntity.productId, OrderReturnLineEntity.variantId, OrderReturnLineEntity.name, OrderReturnLineEntity.quantity, OrderReturnLineEntity.refundAmount, OrderReturnLineEntity.disposition
          |FROM OrderReturnLineEntity
          |JOIN OrderReturnEntity ON OrderReturnEntity.id = OrderReturnLineEntity.returnId
          |WHERE OrderReturnEntity.exchangeOrderId = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, exchangeOrderId)
    }

    override fun toString(): String = "OraDatabase.sq:getOrderReturnLinesByExchangeOrderId"
  }

  private inner class GetCreditLedgerByBusinessIdQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("CreditLedgerEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("CreditLedgerEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1983625914, """
          |SELECT CreditLedgerEntity.id, CreditLedgerEntity.businessId, CreditLedgerEntity.customerId, CreditLedgerEntity.voucherCode, CreditLedgerEntity.kind, CreditLedgerEntity.amount, CreditLedgerEntity.returnId, CreditLedgerEntity.orderId, CreditLedgerEntity.createdBy, CreditLedgerEntity.createdAt, CreditLedgerEntity.is_synced, CreditLedgerEntity.sync_error, CreditLedgerEntity.customerPhone, CreditLedgerEntity.customerName, CreditLedgerEntity.refundMethod
          |FROM CreditLedgerEntity
          |WHERE businessId = ?
          |ORDER BY createdAt DESC
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getCreditLedgerByBusinessId"
  }

  private inner class GetCreditLedgerByReturnIdQuery<out T : Any>(
    public val returnId: String?,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("CreditLedgerEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("CreditLedgerEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1650895318, """
          |SELECT CreditLedgerEntity.id, CreditLedgerEntity.businessId, CreditLedgerEntity.customerId, CreditLedgerEntity.voucherCode, CreditLedgerEntity.kind, CreditLedgerEntity.amount, CreditLedgerEntity.returnId, CreditLedgerEntity.orderId, CreditLedgerEntity.createdBy, CreditLedgerEntity.createdAt, CreditLedgerEntity.is_synced, CreditLedgerEntity.sync_error, CreditLedgerEntity.customerPhone, CreditLedgerEntity.customerName, CreditLedgerEntity.refundMethod
          |FROM CreditLedgerEntity
          |WHERE returnId = ?
          |ORDER BY createdAt
      """.trimMargin(), mapper, 1) {
      bindString(0, returnId)
    }

    override fun toString(): String = "OraDatabase.sq:getCreditLedgerByReturnId"
  }

  private inner class GetCreditLedgerForExchangeOrderQuery<out T : Any>(
    public val orderId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("CreditLedgerEntity", "OrderReturnEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("CreditLedgerEntity", "OrderReturnEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(886964787, """
          |SELECT CreditLedgerEntity.id, CreditLedgerEntity.businessId, CreditLedgerEntity.customerId, CreditLedgerEntity.voucherCode, CreditLedgerEntity.kind, CreditLedgerEntity.amount, CreditLedgerEntity.returnId, CreditLedgerEntity.orderId, CreditLedgerEntity.createdBy, CreditLedgerEntity.createdAt, CreditLedgerEntity.is_synced, CreditLedgerEntity.sync_error, CreditLedgerEntity.customerPhone, CreditLedgerEntity.customerName, CreditLedgerEntity.refundMethod
          |FROM CreditLedgerEntity
          |WHERE orderId = ?
          |    OR returnId IN (SELECT id FROM OrderReturnEntity WHERE exchangeOrderId = ?)
          |ORDER BY createdAt
      """.trimMargin(), mapper, 2) {
      bindString(0, orderId)
      bindString(1, orderId)
    }

    override fun toString(): String = "OraDatabase.sq:getCreditLedgerForExchangeOrder"
  }

  private inner class GetUnsyncedCreditLedgerWithoutReturnQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("CreditLedgerEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("CreditLedgerEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(497189229, """
          |SELECT CreditLedgerEntity.id, CreditLedgerEntity.businessId, CreditLedgerEntity.customerId, CreditLedgerEntity.voucherCode, CreditLedgerEntity.kind, CreditLedgerEntity.amount, CreditLedgerEntity.returnId, CreditLedgerEntity.orderId, CreditLedgerEntity.createdBy, CreditLedgerEntity.createdAt, CreditLedgerEntity.is_synced, CreditLedgerEntity.sync_error, CreditLedgerEntity.customerPhone, CreditLedgerEntity.customerName, CreditLedgerEntity.refundMethod
          |FROM CreditLedgerEntity
          |WHERE businessId = ? AND is_synced = 0 AND returnId IS NULL
          |ORDER BY createdAt
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getUnsyncedCreditLedgerWithoutReturn"
  }

  private inner class GetReturnUndosByBusinessIdQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ReturnUndoEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ReturnUndoEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(996380651, """
          |SELECT ReturnUndoEntity.returnId, ReturnUndoEntity.businessId, ReturnUndoEntity.createdAt
          |FROM ReturnUndoEntity
          |WHERE businessId = ?
          |ORDER BY createdAt
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getReturnUndosByBusinessId"
  }

  private inner class GetReturnApprovalRequestByIdQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ReturnApprovalRequestEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ReturnApprovalRequestEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1112062851, """
          |SELECT ReturnApprovalRequestEntity.id, ReturnApprovalRequestEntity.businessId, ReturnApprovalRequestEntity.orderId, ReturnApprovalRequestEntity.requestedBy, ReturnApprovalRequestEntity.decidedBy, ReturnApprovalRequestEntity.status, ReturnApprovalRequestEntity.outcome, ReturnApprovalRequestEntity.refundAmount, ReturnApprovalRequestEntity.refundMethod, ReturnApprovalRequestEntity.reason, ReturnApprovalRequestEntity.note, ReturnApprovalRequestEntity.requestedLines, ReturnApprovalRequestEntity.approvedLines, ReturnApprovalRequestEntity.blockKind, ReturnApprovalRequestEntity.blockMode, ReturnApprovalRequestEntity.blockLimit, ReturnApprovalRequestEntity.blockWindowDays, ReturnApprovalRequestEntity.ownerOnly, ReturnApprovalRequestEntity.decisionNote, ReturnApprovalRequestEntity.soldAt, ReturnApprovalRequestEntity.requestedAt, ReturnApprovalRequestEntity.decidedAt, ReturnApprovalRequestEntity.completedReturnId, ReturnApprovalRequestEntity.completedAt, ReturnApprovalRequestEntity.is_synced, ReturnApprovalRequestEntity.sync_error
          |FROM ReturnApprovalRequestEntity
          |WHERE id = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, id)
    }

    override fun toString(): String = "OraDatabase.sq:getReturnApprovalRequestById"
  }

  private inner class GetReturnApprovalRequestsByBusinessIdQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ReturnApprovalRequestEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ReturnApprovalRequestEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1833238497, """
          |SELECT ReturnApprovalRequestEntity.id, ReturnApprovalRequestEntity.businessId, ReturnApprovalRequestEntity.orderId, ReturnApprovalRequestEntity.requestedBy, ReturnApprovalRequestEntity.decidedBy, ReturnApprovalRequestEntity.status, ReturnApprovalRequestEntity.outcome, ReturnApprovalRequestEntity.refundAmount, ReturnApprovalRequestEntity.refundMethod, ReturnApprovalRequestEntity.reason, ReturnApprovalRequestEntity.note, ReturnApprovalRequestEntity.requestedLines, ReturnApprovalRequestEntity.approvedLines, ReturnApprovalRequestEntity.blockKind, ReturnApprovalRequestEntity.blockMode, ReturnApprovalRequestEntity.blockLimit, ReturnApprovalRequestEntity.blockWindowDays, ReturnApprovalRequestEntity.ownerOnly, ReturnApprovalRequestEntity.decisionNote, ReturnApprovalRequestEntity.soldAt, ReturnApprovalRequestEntity.requestedAt, ReturnApprovalRequestEntity.decidedAt, ReturnApprovalRequestEntity.completedReturnId, ReturnApprovalRequestEntity.completedAt, ReturnApprovalRequestEntity.is_synced, ReturnApprovalRequestEntity.sync_error
          |FROM ReturnApprovalRequestEntity
          |WHERE businessId = ?
          |ORDER BY requestedAt DESC
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getReturnApprovalRequestsByBusinessId"
  }

  private inner class GetReturnApprovalRequestsByOrderIdQuery<out T : Any>(
    public val orderId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ReturnApprovalRequestEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ReturnApprovalRequestEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2078921339, """
          |SELECT ReturnApprovalRequestEntity.id, ReturnApprovalRequestEntity.businessId, ReturnApprovalRequestEntity.orderId, ReturnApprovalRequestEntity.requestedBy, ReturnApprovalRequestEntity.decidedBy, ReturnApprovalRequestEntity.status, ReturnApprovalRequestEntity.outcome, ReturnApprovalRequestEntity.refundAmount, ReturnApprovalRequestEntity.refundMethod, ReturnApprovalRequestEntity.reason, ReturnApprovalRequestEntity.note, ReturnApprovalRequestEntity.requestedLines, ReturnApprovalRequestEntity.approvedLines, ReturnApprovalRequestEntity.blockKind, ReturnApprovalRequestEntity.blockMode, ReturnApprovalRequestEntity.blockLimit, ReturnApprovalRequestEntity.blockWindowDays, ReturnApprovalRequestEntity.ownerOnly, ReturnApprovalRequestEntity.decisionNote, ReturnApprovalRequestEntity.soldAt, ReturnApprovalRequestEntity.requestedAt, ReturnApprovalRequestEntity.decidedAt, ReturnApprovalRequestEntity.completedReturnId, ReturnApprovalRequestEntity.completedAt, ReturnApprovalRequestEntity.is_synced, ReturnApprovalRequestEntity.sync_error
          |FROM ReturnApprovalRequestEntity
          |WHERE orderId = ?
          |ORDER BY requestedAt DESC
      """.trimMargin(), mapper, 1) {
      bindString(0, orderId)
    }

    override fun toString(): String = "OraDatabase.sq:getReturnApprovalRequestsByOrderId"
  }

  private inner class GetUnsyncedReturnApprovalRequestsQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("ReturnApprovalRequestEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("ReturnApprovalRequestEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1861211405, """
          |SELECT ReturnApprovalRequestEntity.id, ReturnApprovalRequestEntity.businessId, ReturnApprovalRequestEntity.orderId, ReturnApprovalRequestEntity.requestedBy, ReturnApprovalRequestEntity.decidedBy, ReturnApprovalRequestEntity.status, ReturnApprovalRequestEntity.outcome, ReturnApprovalRequestEntity.refundAmount, ReturnApprovalRequestEntity.refundMethod, ReturnApprovalRequestEntity.reason, ReturnApprovalRequestEntity.note, ReturnApprovalRequestEntity.requestedLines, ReturnApprovalRequestEntity.approvedLines, ReturnApprovalRequestEntity.blockKind, ReturnApprovalRequestEntity.blockMode, ReturnApprovalRequestEntity.blockLimit, ReturnApprovalRequestEntity.blockWindowDays, ReturnApprovalRequestEntity.ownerOnly, ReturnApprovalRequestEntity.decisionNote, ReturnApprovalRequestEntity.soldAt, ReturnApprovalRequestEntity.requestedAt, ReturnApprovalRequestEntity.decidedAt, ReturnApprovalRequestEntity.completedReturnId, ReturnApprovalRequestEntity.completedAt, ReturnApprovalRequestEntity.is_synced, ReturnApprovalRequestEntity.sync_error
          |FROM ReturnApprovalRequestEntity
          |WHERE businessId = ? AND is_synced = 0
          |ORDER BY requestedAt
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getUnsyncedReturnApprovalRequests"
  }

  private inner class GetPendingExchangeQuery<out T : Any>(
    public val orderId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("PendingExchangeEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("PendingExchangeEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(664711391, """
          |SELECT PendingExchangeEntity.orderId, PendingExchangeEntity.businessId, PendingExchangeEntity.sourceOrderId, PendingExchangeEntity.returnDraft, PendingExchangeEntity.credit, PendingExchangeEntity.leftoverChoice, PendingExchangeEntity.refundMethod, PendingExchangeEntity.customerPhone, PendingExchangeEntity.createdAt, PendingExchangeEntity.customerName
          |FROM PendingExchangeEntity
          |WHERE orderId = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, orderId)
    }

    override fun toString(): String = "OraDatabase.sq:getPendingExchange"
  }

  private inner class GetRestockRequestByIdQuery<out T : Any>(
    public val id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("RestockRequestEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("RestockRequestEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1328188877, """
          |SELECT RestockRequestEntity.id, RestockRequestEntity.businessId, RestockRequestEntity.supplierId, RestockRequestEntity.supplierName, RestockRequestEntity.supplierPhone, RestockRequestEntity.businessName, RestockRequestEntity.needByDate, RestockRequestEntity.notes, RestockRequestEntity.status, RestockRequestEntity.requestedBy, RestockRequestEntity.createdAt, RestockRequestEntity.updatedAt, RestockRequestEntity.receivedAt, RestockRequestEntity.is_synced, RestockRequestEntity.sync_error, RestockRequestEntity.is_deleted, RestockRequestEntity.deleted_at
          |FROM RestockRequestEntity
          |WHERE id = ?
      """.trimMargin(), mapper, 1) {
      bindString(0, id)
    }

    override fun toString(): String = "OraDatabase.sq:getRestockRequestById"
  }

  private inner class GetRestockRequestsByBusinessIdQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("RestockRequestEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("RestockRequestEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(402731932, """
          |SELECT RestockRequestEntity.id, RestockRequestEntity.businessId, RestockRequestEntity.supplierId, RestockRequestEntity.supplierName, RestockRequestEntity.supplierPhone, RestockRequestEntity.businessName, RestockRequestEntity.needByDate, RestockRequestEntity.notes, RestockRequestEntity.status, RestockRequestEntity.requestedBy, RestockRequestEntity.createdAt, RestockRequestEntity.updatedAt, RestockRequestEntity.receivedAt, RestockRequestEntity.is_synced, RestockRequestEntity.sync_error, RestockRequestEntity.is_deleted, RestockRequestEntity.deleted_at
          |FROM RestockRequestEntity
          |WHERE businessId = ? AND is_deleted = 0
          |ORDER BY createdAt DESC
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getRestockRequestsByBusinessId"
  }

  private inner class GetUnsyncedRestockRequestsQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("RestockRequestEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("RestockRequestEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(61143816, """
          |SELECT RestockRequestEntity.id, RestockRequestEntity.businessId, RestockRequestEntity.supplierId, RestockRequestEntity.supplierName, RestockRequestEntity.supplierPhone, RestockRequestEntity.businessName, RestockRequestEntity.needByDate, RestockRequestEntity.notes, RestockRequestEntity.status, RestockRequestEntity.requestedBy, RestockRequestEntity.createdAt, RestockRequestEntity.updatedAt, RestockRequestEntity.receivedAt, RestockRequestEntity.is_synced, RestockRequestEntity.sync_error, RestockRequestEntity.is_deleted, RestockRequestEntity.deleted_at
          |FROM RestockRequestEntity
          |WHERE businessId = ? AND is_synced = 0 AND is_deleted = 0
          |ORDER BY createdAt
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getUnsyncedRestockRequests"
  }

  private inner class GetPendingDeleteRestockRequestsQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("RestockRequestEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("RestockRequestEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(217984944, """
          |SELECT RestockRequestEntity.id, RestockRequestEntity.businessId, RestockRequestEntity.supplierId, RestockRequestEntity.supplierName, RestockRequestEntity.supplierPhone, RestockRequestEntity.businessName, RestockRequestEntity.needByDate, RestockRequestEntity.notes, RestockRequestEntity.status, RestockRequestEntity.requestedBy, RestockRequestEntity.createdAt, RestockRequestEntity.updatedAt, RestockRequestEntity.receivedAt, RestockRequestEntity.is_synced, RestockRequestEntity.sync_error, RestockRequestEntity.is_deleted, RestockRequestEntity.deleted_at
          |FROM RestockRequestEntity
          |WHERE businessId = ? AND is_deleted = 1
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getPendingDeleteRestockRequests"
  }

  private inner class GetRestockRequestLinesByRequestIdQuery<out T : Any>(
    public val requestId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("RestockRequestLineEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("RestockRequestLineEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(893575556, """
          |SELECT RestockRequestLineEntity.id, RestockRequestLineEntity.requestId, RestockRequestLineEntity.businessId, RestockRequestLineEntity.productId, RestockRequestLineEntity.isVariant, RestockRequestLineEntity.productName, RestockRequestLineEntity.currentStockAtRequest, RestockRequestLineEntity.orderedQty, RestockRequestLineEntity.receivedQty, RestockRequestLineEntity.receivingNote, RestockRequestLineEntity.is_synced, RestockRequestLineEntity.sync_error, RestockRequestLineEntity.createdAt, RestockRequestLineEntity.updatedAt, RestockRequestLineEntity.orderUnit, RestockRequestLineEntity.unitFactor
          |FROM RestockRequestLineEntity
          |WHERE requestId = ?
          |ORDER BY createdAt
      """.trimMargin(), mapper, 1) {
      bindString(0, requestId)
    }

    override fun toString(): String = "OraDatabase.sq:getRestockRequestLinesByRequestId"
  }

  private inner class GetSyncCursorQuery<out T : Any>(
    public val businessId: String,
    public val tableName: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("SyncCursorEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("SyncCursorEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(15975106, """
          |SELECT SyncCursorEntity.businessId, SyncCursorEntity.tableName, SyncCursorEntity.serverUpdatedAt, SyncCursorEntity.lastFullSyncAt
          |FROM SyncCursorEntity
          |WHERE businessId = ? AND tableName = ?
      """.trimMargin(), mapper, 2) {
      bindString(0, businessId)
      bindString(1, tableName)
    }

    override fun toString(): String = "OraDatabase.sq:getSyncCursor"
  }

  private inner class GetSyncRetryQuery<out T : Any>(
    public val tableName: String,
    public val rowId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("SyncRetryEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("SyncRetryEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(2098489550, """
          |SELECT SyncRetryEntity.tableName, SyncRetryEntity.rowId, SyncRetryEntity.businessId, SyncRetryEntity.attempts, SyncRetryEntity.nextAttemptAt, SyncRetryEntity.lastError, SyncRetryEntity.updatedAt
          |FROM SyncRetryEntity
          |WHERE tableName = ? AND rowId = ?
      """.trimMargin(), mapper, 2) {
      bindString(0, tableName)
      bindString(1, rowId)
    }

    override fun toString(): String = "OraDatabase.sq:getSyncRetry"
  }

  private inner class GetDeferredSyncRetryRowIdsQuery<out T : Any>(
    public val tableName: String,
    public val businessId: String,
    public val now: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("SyncRetryEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("SyncRetryEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1444090005, """
          |SELECT rowId FROM SyncRetryEntity
          |WHERE tableName = ? AND businessId = ? AND nextAttemptAt > ?
      """.trimMargin(), mapper, 3) {
      bindString(0, tableName)
      bindString(1, businessId)
      bindLong(2, now)
    }

    override fun toString(): String = "OraDatabase.sq:getDeferredSyncRetryRowIds"
  }

  private inner class CountStuckSyncRetriesQuery<out T : Any>(
    public val businessId: String,
    public val stuckAfterAttempts: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("SyncRetryEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("SyncRetryEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1516257230, """
          |SELECT COUNT(*) FROM SyncRetryEntity WHERE businessId = ? AND attempts >= ?
      """.trimMargin(), mapper, 2) {
      bindString(0, businessId)
      bindLong(1, stuckAfterAttempts)
    }

    override fun toString(): String = "OraDatabase.sq:countStuckSyncRetries"
  }

  private inner class GetUnsyncedFeatureVisitsQuery<out T : Any>(
    public val businessId: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("FeatureVisitEntity", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("FeatureVisitEntity", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1970650563, """
          |SELECT FeatureVisitEntity.businessId, FeatureVisitEntity.userId, FeatureVisitEntity.usageDate, FeatureVisitEntity.screenKey, FeatureVisitEntity.platform, FeatureVisitEntity.visitCount, FeatureVisitEntity.lastVisitAt, FeatureVisitEntity.is_synced
          |FROM FeatureVisitEntity
          |WHERE businessId = ? AND is_synced = 0
          |ORDER BY usageDate
      """.trimMargin(), mapper, 1) {
      bindString(0, businessId)
    }

    override fun toString(): String = "OraDatabase.sq:getUnsyncedFeatureVisits"
  }
}
