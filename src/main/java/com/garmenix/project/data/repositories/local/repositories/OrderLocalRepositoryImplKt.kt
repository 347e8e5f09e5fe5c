/*
 * Declares a private size constant, 50, visible only inside this file.
 */
@file:JvmName("OrderLocalRepositoryImplKt")

package com.garmenix.project.data.repositories.local.repositories

private const val ORDER_IMPORT_CHUNK_SIZE = 50
