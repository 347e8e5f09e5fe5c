/*
 * Converts the admin feature-usage report fetched from the server into its domain model. Totals
 * and per-item counts are copied across unchanged, and every screen key is turned into a display
 * label through ScreenViewKey.labelFor. Top-level features keep both their screen key and the
 * label. Per-day features and per-user favourites carry only the label.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.domain.models.admin.AdminFeatureFavourite
import com.garmenix.project.domain.models.admin.AdminFeatureUsageDay
import com.garmenix.project.domain.models.admin.AdminFeatureUsageDayFeature
import com.garmenix.project.domain.models.admin.AdminFeatureUsageDomain
import com.garmenix.project.domain.models.admin.AdminFeatureUsageFeature
import com.garmenix.project.domain.models.admin.AdminFeatureUsageUser
import com.garmenix.project.domain.models.admin.ScreenViewKey
import com.garmenix.project.sources.remote.admin.AdminFeatureUsageDto

/**
 * Each nested list is mapped one element at a time with map, so order and size stay the same and
 * an empty list maps to an empty list. Labels are looked up at three levels: features, each day's
 * features and each user's favourites.
 */
fun AdminFeatureUsageDto.toDomain(): AdminFeatureUsageDomain = AdminFeatureUsageDomain(
    days = days,
    totalVisits = totalVisits,
    activeUsers = activeUsers,
    activeBusinesses = activeBusinesses,
    features = features.map { f ->
        AdminFeatureUsageFeature(
            screenKey = f.screenKey,
            label = ScreenViewKey.labelFor(f.screenKey),
            visits = f.visits,
            users = f.users,
            businesses = f.businesses,
            activeDays = f.activeDays,
            androidVisits = f.androidVisits,
            desktopVisits = f.desktopVisits,
            iosVisits = f.iosVisits,
        )
    },
    daily = daily.map { d ->
        AdminFeatureUsageDay(
            date = d.date,
            visits = d.visits,
            users = d.users,
            features = d.features.map { df ->
                AdminFeatureUsageDayFeature(
                    label = ScreenViewKey.labelFor(df.screenKey),
                    visits = df.visits,
                    users = df.users,
                )
            },
        )
    },
    users = users.map { u ->
        AdminFeatureUsageUser(
            userId = u.userId,
            businessId = u.businessId,
            businessName = u.businessName,
            name = u.name,
            platforms = u.platforms,
            visits = u.visits,
            activeDays = u.activeDays,
            lastVisitAt = u.lastVisitAt,
            favourites = u.favourites.map { fav ->
                AdminFeatureFavourite(
                    label = ScreenViewKey.labelFor(fav.screenKey),
                    visits = fav.visits,
                )
            },
        )
    },
)
