/*
 * Maps changelog entries and feature tips from the remote what's-new feed into domain models by
 * matching their free-text fields against enums.
 */
package com.garmenix.project.data.mapper

import com.garmenix.project.domain.models.FeatureTipAction
import com.garmenix.project.domain.models.FeatureTipDomain
import com.garmenix.project.domain.models.FeatureTipPlan
import com.garmenix.project.domain.models.WhatsNewEntryDomain
import com.garmenix.project.domain.models.WhatsNewTag
import com.garmenix.project.sources.remote.whatsnew.ChangelogEntryDto
import com.garmenix.project.sources.remote.whatsnew.FeatureTipDto

/**
 * The tag match ignores case, so "Feature" or "IMPROVE" both map. Any other tag, including a blank
 * one, drops the whole entry by returning null.
 */
fun ChangelogEntryDto.toDomainOrNull(): WhatsNewEntryDomain? {
    val mappedTag = when (tag.lowercase()) {
        "feature" -> WhatsNewTag.FEATURE
        "improve" -> WhatsNewTag.IMPROVE
        else -> return null
    }
    return WhatsNewEntryDomain(id, title, date, mappedTag, summary, url)
}

/**
 * Action and plan are matched against enum constant names ignoring case. An unknown value falls
 * back to NONE for the action and PRO for the plan instead of failing.
 */
fun FeatureTipDto.toDomain(): FeatureTipDomain = FeatureTipDomain(
    id = id,
    title = title,
    body = body,
    action = FeatureTipAction.entries.firstOrNull { it.name.equals(action, ignoreCase = true) }
        ?: FeatureTipAction.NONE,
    requires = FeatureTipPlan.entries.firstOrNull { it.name.equals(requires, ignoreCase = true) }
        ?: FeatureTipPlan.PRO,
    priority = priority,
)
