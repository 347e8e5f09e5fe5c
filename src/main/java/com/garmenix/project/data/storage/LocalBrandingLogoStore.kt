/*
 * Caches one logo per business as bytes, with a text file beside it holding the URL it came from,
 * both under branding in the app storage root. read returns the bytes only when that stored URL
 * equals the requested one, so a changed URL counts as a miss. read and clear turn failures into
 * null or nothing.
 */
package com.garmenix.project.data.storage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.BufferedSource
import okio.FileSystem
import okio.Path
import okio.Path.Companion.toPath
import okio.buffer

internal object LocalBrandingLogoStore {
    private const val BRANDING_DIR = "branding"

    suspend fun save(
        businessId: String,
        logoUrl: String,
        bytes: ByteArray,
    ): Unit = withContext(Dispatchers.Default) {
        val logoFile = logoPath(businessId)
        // Both files live in this directory, so creating it first lets either sink open.
        FileSystem.SYSTEM.createDirectories(logoFile.parent ?: baseDirectoryPath())
        FileSystem.SYSTEM.sink(logoFile).buffer().use { sink ->
            sink.write(bytes)
        }
        // The URL file is written only after the bytes were written without error.
        FileSystem.SYSTEM.sink(sourcePath(businessId)).buffer().use { sink ->
            sink.writeUtf8(logoUrl)
        }
    }

    suspend fun read(
        businessId: String,
        logoUrl: String,
    ): ByteArray? = withContext(Dispatchers.Default) {
        runCatching {
            val cachedUrl = cachedUrl(businessId)
            // A missing URL file also gives null here, so the logo file is never opened.
            if (cachedUrl != logoUrl) return@runCatching null
            FileSystem.SYSTEM.source(logoPath(businessId)).buffer().use(BufferedSource::readByteArray)
        }.getOrNull()
    }

    suspend fun clear(businessId: String): Unit = withContext(Dispatchers.Default) {
        runCatching { FileSystem.SYSTEM.delete(logoPath(businessId)) }
        runCatching { FileSystem.SYSTEM.delete(sourcePath(businessId)) }
    }

    private fun cachedUrl(businessId: String): String? =
        runCatching {
            FileSystem.SYSTEM.source(sourcePath(businessId)).buffer().use(BufferedSource::readUtf8)
        }.getOrNull()

    private fun logoPath(businessId: String): Path =
        baseDirectoryPath().resolve(BRANDING_DIR).resolve("$businessId.logo")

    private fun sourcePath(businessId: String): Path =
        baseDirectoryPath().resolve(BRANDING_DIR).resolve("$businessId.url")

    private fun baseDirectoryPath(): Path = LocalAppStoragePathProvider.baseDirectory().toPath()
}
