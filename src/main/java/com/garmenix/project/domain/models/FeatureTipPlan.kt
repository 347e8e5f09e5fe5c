/*
 * Lists the plan levels a tip can require, and declaration order sets the ordinals from FREE 0 to
 * PRO 3.
 */
package com.garmenix.project.domain.models

enum class FeatureTipPlan {
    FREE,
    STARTER,
    GROWTH,
    PRO,
}
