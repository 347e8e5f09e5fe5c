/*
 * Builds codes made of "REG" and the first eight characters of a random UUID, which are uppercase
 * hex digits, so each code is 11 characters long.
 */
package com.garmenix.project.ui.utils

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

object GenerateCode {
    @OptIn(ExperimentalUuidApi::class)
    fun generateCode():String{
        return "REG${Uuid.random().toString().take(8).uppercase()}"
    }
}
