@file:JvmName("FeatureTipUseCaseKt")

package com.garmenix.project.domain.usecases

/** Minimum sale count for the socials tip. */
private const val SOCIALS_TIP_MIN_SALES = 50L
