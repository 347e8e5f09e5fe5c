/*
 * Stores expense images as files under the app's base storage directory, one subdirectory per
 * business, named by expense id and extension. expenseImagePath builds the path that
 * saveExpenseImage writes to and returns as a string, which readBytes, delete and exists then
 * accept. All file work runs on Dispatchers.Default, and readBytes, delete and exists turn thrown
 * failures into null or false.
 */
package com.garmenix.project.data.storage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.FileSystem
import okio.Path
import okio.Path.Companion.toPath
import okio.buffer

object LocalExpenseImageStore {

    private const val IMAGES_DIR = "expense-images"

    suspend fun saveExpenseImage(
        businessId: String,
        expenseId: String,
        imageBytes: ByteArray,
        fileExtension: String = "jpg"
    ): String = withContext(Dispatchers.Default) {
        val filePath = expenseImagePath(
            businessId = businessId,
            expenseId = expenseId,
            fileExtension = fileExtension
        )

        // parent is null only for a root path, so the base directory stands in and
        // createDirectories always gets a directory.
        val parent = filePath.parent ?: baseDirectoryPath()
        FileSystem.SYSTEM.createDirectories(parent)

        // Saving the same business, expense and extension again overwrites the earlier file.
        FileSystem.SYSTEM.sink(filePath).buffer().use { sink ->
            sink.write(imageBytes)
        }

        filePath.toString()
    }

    suspend fun readBytes(path: String): ByteArray? = withContext(Dispatchers.Default) {
        runCatching {
            FileSystem.SYSTEM.source(path.toPath()).buffer().use { source ->
                source.readByteArray()
            }
        }.getOrNull()
    }

    suspend fun delete(path: String): Boolean = withContext(Dispatchers.Default) {
        runCatching {
            FileSystem.SYSTEM.delete(path.toPath())
            // Reports true whenever no exception was thrown.
            true
        }.getOrElse { false }
    }

    suspend fun exists(path: String): Boolean = withContext(Dispatchers.Default) {
        runCatching {
            FileSystem.SYSTEM.exists(path.toPath())
        }.getOrElse { false }
    }

    fun expenseImagePath(
        businessId: String,
        expenseId: String,
        fileExtension: String = "jpg"
    ): Path {
        // Example: business "b1" and expense "e9" give <base>/expense-images/b1/e9.jpg.
        return baseDirectoryPath()
            .resolve(IMAGES_DIR)
            .resolve(businessId)
            .resolve("$expenseId.$fileExtension")
    }

    private fun baseDirectoryPath(): Path {
        return LocalAppStoragePathProvider.baseDirectory().toPath()
    }
}
