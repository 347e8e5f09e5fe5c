package com.garmenix.project.data.mapper

import com.garmenix.project.database.CustomerSettingsEntity
import com.garmenix.project.domain.models.supabase.CustomerSettingsDomain
import com.garmenix.project.domain.models.supabase.OrderCustomerMode
import com.garmenix.project.sources.remote.supabase.models.CustomerSettingsDto
import kotlin.time.Instant

///
/// Data Mapper for CustomerSettingsDomain, Entity and DTO
///
/// Entity [Local DB Representation] <> CustomerSettingsDomain [Domain Representation] <> CustomerSettingsDto [Remote Representation]
///
fun CustomerSettingsDomain.toLocal(isSynced: Boolean): CustomerSettingsEntity {
    // The mode is stored by its enum constant name, so renaming a constant changes the stored
    // value. The two unnamed trailing arguments are matched by position: the sync flag as 1/0,
    // then null.
    return CustomerSettingsEntity(
        businessId = this.businessId,
        orderCustomerMode = this.orderCustomerMode.name,
        spotRegulars = if (this.spotRegulars) 1 else 0,
        updatedBy = this.updatedBy,
        updatedAt = this.updatedAt?.toString(),
        if (isSynced) 1 else 0,
        null
    )
}

///
/// Entity [Local DB Representation] <> CustomerSettingsDomain [Domain Representation] <> CustomerSettingsDto [Remote Representation]
///
fun CustomerSettingsEntity.toDomain(): CustomerSettingsDomain {
    // Any nonzero spotRegulars reads as true. A null or unparseable updatedAt becomes null. The
    // stored sync flag is not read here.
    return CustomerSettingsDomain(
        businessId = this.businessId,
        orderCustomerMode = OrderCustomerMode.from(this.orderCustomerMode),
        spotRegulars = this.spotRegulars != 0L,
        updatedBy = this.updatedBy,
        updatedAt = this.updatedAt?.let { runCatching { Instant.parse(it) }.getOrNull() }
    )
}

///
/// Entity [Local DB Representation] <> CustomerSettingsDomain [Domain Representation] <> CustomerSettingsDto [Remote Representation]
///
fun CustomerSettingsDomain.toDto(): CustomerSettingsDto {
    // The mode is sent by its enum constant name, so the remote value follows the constant names.
    return CustomerSettingsDto(
        businessId = this.businessId,
        orderCustomerMode = this.orderCustomerMode.name,
        spotRegulars = this.spotRegulars,
        updatedBy = this.updatedBy,
        updatedAt = this.updatedAt
    )
}

///
/// Entity [Local DB Representation] <> CustomerSettingsDomain [Domain Representation] <> CustomerSettingsDto [Remote Representation]
///
fun CustomerSettingsDto.toDomain(): CustomerSettingsDomain {
    // The mode string is resolved through OrderCustomerMode.from, and the other fields are copied
    // as received.
    return CustomerSettingsDomain(
        businessId = this.businessId,
        orderCustomerMode = OrderCustomerMode.from(this.orderCustomerMode),
        spotRegulars = this.spotRegulars,
        updatedBy = this.updatedBy,
        updatedAt = this.updatedAt
    )
}
