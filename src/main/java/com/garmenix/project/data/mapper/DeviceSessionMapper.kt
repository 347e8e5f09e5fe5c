/*
 * Converts a device session received from the remote source into its domain model, copying each
 * field directly with no parsing or defaults.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.domain.models.supabase.DeviceSessionDomain
import com.garmenix.project.sources.remote.supabase.models.DeviceSessionDto

///
/// Document: Data Mapper for DeviceSession DTO to Domain
///
///  DTO [Supabase Representation] <> Domain [Domain Representation]
///
fun DeviceSessionDto.toDomain(): DeviceSessionDomain {
    // Each field is passed through unchanged, so this mapping adds no validation or conversion of
    // its own.
    return DeviceSessionDomain(
        sessionId = this.sessionId,
        userId = this.userId,
        memberName = this.memberName,
        isOwner = this.isOwner,
        deviceName = this.deviceName,
        platform = this.platform,
        appVersion = this.appVersion,
        signedInAt = this.signedInAt,
        lastActiveAt = this.lastActiveAt,
        isCurrent = this.isCurrent,
    )
}
