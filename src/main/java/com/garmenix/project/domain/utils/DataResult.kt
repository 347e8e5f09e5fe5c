/*
 * Holds an outcome as either a success value or an error message.
 */
package com.garmenix.project.domain.utils

sealed interface DataResult<out T> {
    data class Success<T>(val data: T) : DataResult<T>
    /**
     * Typed as Nothing, so with out T one Error fits any result type.
     */
    data class Error(val message: String, val cause: Throwable? = null) : DataResult<Nothing>
}
