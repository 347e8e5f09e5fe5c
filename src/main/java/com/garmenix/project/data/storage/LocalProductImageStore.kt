/*
 * Keeps product images as files in a per-business folder under the app's base storage directory,
 * doing Okio file work on Dispatchers.Default. productImagePath builds the location
 * saveProductImage writes to, and the returned string is what readBytes, exists and delete take;
 * those three turn any thrown failure into null or false.
 */
package com.garmenix.project.data.storage

import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.FileSystem
import okio.Path
import okio.Path.Companion.toPath
import okio.buffer

object LocalProductImageStore {
    private const val IMAGES_DIR = "product-images"

    suspend fun saveProductImage(
        businessId: String,
        productId: String,
        imageBytes: ByteArray,
        fileExtension: String = "jpg",
    ): String = withContext(Dispatchers.Default) {
        val filePath = productImagePath(
            businessId = businessId,
            productId = productId,
            fileExtension = fileExtension,
        )
        val directory = filePath.parent ?: baseDirectoryPath()
        // Creates missing folders first, because opening a sink inside a nonexistent directory
        // fails.
        FileSystem.SYSTEM.createDirectories(directory)
        // The sink replaces any earlier image with the same product and extension, and use closes
        // it even when the write throws.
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
            // Reports true whenever the call does not throw; any exception becomes false.
            true
        }.getOrDefault(false)
    }

    suspend fun exists(path: String): Boolean = withContext(Dispatchers.Default) {
        runCatching {
            FileSystem.SYSTEM.exists(path.toPath())
        }.getOrDefault(false)
    }

    fun productImagePath(
        businessId: String,
        productId: String,
        fileExtension: String = "jpg",
    ): Path {
        // For business "b1" and product "p9" this gives <base>/product-images/b1/p9.jpg.
        return baseDirectoryPath()
            .resolve(IMAGES_DIR)
            .resolve(businessId)
            .resolve("$productId.$fileExtension")
    }

    internal fun baseDirectoryPath(): Path = LocalAppStoragePathProvider.baseDirectory().toPath()
}
