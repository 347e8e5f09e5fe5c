/*
 * Lists three holder options: PHONE, CODE, and PHONE_OR_CODE.
 */
package com.garmenix.project.domain.models

enum class CreditHolder {
    PHONE, CODE, PHONE_OR_CODE
}
