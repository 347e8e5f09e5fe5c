/*
 * Asks a Supabase edge function whether a newer desktop release exists, then downloads that
 * release's installer, resuming if interrupted and checking its SHA-256 hash. checkForUpdate posts
 * the running version, channel, OS and CPU architecture, checks the reply and returns a
 * DesktopAvailableUpdate, or null when there is nothing to install. downloadUpdate takes that
 * object and streams the file into a temporary .part file through downloadWithResume. It then
 * checks the hash and renames the file to its installer name. Both public calls share one
 * HttpClient and return failures inside Result instead of throwing them.
 */
package com.garmenix.project.update

import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.onDownload
import io.ktor.client.plugins.timeout
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.prepareGet
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.jvm.javaio.toInputStream
import java.io.IOException
import java.nio.file.FileSystemException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.nio.file.StandardOpenOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

class DesktopUpdateRepository(
    private val supabaseClient: SupabaseClient,
    private val supabaseUrl: String,
    private val supabaseAnonKey: String
) {
    /**
     * Shared by the update check and the download; ignoreUnknownKeys lets the server add reply
     * fields without breaking parsing.
     */
    private val client = HttpClient {
        install(ContentNegotiation) {
            json(
                Json {
                    ignoreUnknownKeys = true
                    isLenient = true
                    encodeDefaults = true
                }
            )
        }
        // These limits apply to every call, but downloadWithResume lifts the request limit for its
        // own GET.
        install(HttpTimeout) {
            requestTimeoutMillis = 60_000
            connectTimeoutMillis = 20_000
            socketTimeoutMillis = 60_000
        }
    }

    /**
     * Returns null when updates are switched off or the server reports no update; a non-2xx
     * status, a missing field or a release that is not newer becomes a failed Result.
     */
    suspend fun checkForUpdate(): Result<DesktopAvailableUpdate?> = runCatching {
        if (!DesktopAppInfo.updatesEnabled) return@runCatching null
        val target = DesktopUpdateSupport.currentPlatformTarget()
        val endpoint = "${supabaseUrl.trimEnd('/')}/functions/v1/${DesktopAppInfo.updateFunctionName}"
        val response = client.post(endpoint) {
            header("apikey", supabaseAnonKey)
            // The apikey header is always sent; a bearer token is added only while a signed-in
            // session exists.
            supabaseClient.auth.currentSessionOrNull()?.accessToken?.let { token ->
                header(HttpHeaders.Authorization, "Bearer $token")
            }
            contentType(ContentType.Application.Json)
            setBody(
                DesktopUpdateCheckRequest(
                    DesktopAppInfo.versionName,
                    DesktopAppInfo.updateChannel,
                    target.os,
                    target.arch
                )
            )
        }
        if (!response.status.isSuccess()) {
            throw IllegalStateException("Update check failed: ${response.status.value} ${response.bodyAsText()}")
        }

        val payload = response.body<DesktopUpdateCheckResponse>()
        if (!payload.updateAvailable) return@runCatching null

        val latestVersion = payload.latestVersion?.trim().orEmpty()
        val downloadUrl = payload.downloadUrl?.trim().orEmpty()
        val sha256 = payload.sha256?.trim().orEmpty()
        require(latestVersion.isNotBlank()) { "Update payload missing latestVersion" }
        require(downloadUrl.isNotBlank()) { "Update payload missing downloadUrl" }
        require(sha256.isNotBlank()) { "Update payload missing sha256" }
        // A comparison result of zero or below fails the check instead of returning null, so a
        // server offering the same or an older version shows up as an error.
        if (DesktopUpdateSupport.compareVersions(latestVersion, DesktopAppInfo.versionName) <= 0) {
            throw IllegalArgumentException("Release $latestVersion is not newer than ${DesktopAppInfo.versionName}")
        }

        val minimumSupportedVersion = payload.minimumSupportedVersion?.trim()?.takeIf { it.isNotBlank() }
        // When compareVersions ranks the running version below the minimum (for example 1.2.0
        // against 1.3.0), the update is forced to mandatory even if payload.mandatory is false.
        val belowMinimumSupported = minimumSupportedVersion?.let { minimum ->
            DesktopUpdateSupport.compareVersions(DesktopAppInfo.versionName, minimum) < 0
        } == true

        DesktopAvailableUpdate(
            latestVersion = latestVersion,
            mandatory = payload.mandatory || belowMinimumSupported,
            minimumSupportedVersion = minimumSupportedVersion,
            notes = payload.notes,
            downloadUrl = downloadUrl,
            sha256 = sha256.lowercase(),
            installerType = payload.installerType
        )
    }

    suspend fun downloadUpdate(
        update: DesktopAvailableUpdate,
        onProgress: (Float) -> Unit
    ): Result<Path> = withContext(Dispatchers.IO) {
        runCatching {
            // Every download shares this fixed folder under the JVM temp directory.
            val directory = Files.createDirectories(
                Path.of(System.getProperty("java.io.tmpdir"), "ora-desktop-updates")
            )
            val filename = filenameFromUrl(update.downloadUrl, update.installerType, update.latestVersion)
            // createTempFile gives each run a unique, empty file, so downloadWithResume starts at
            // zero bytes and does not collide with leftovers.
            val target = Files.createTempFile(directory, "$filename.", ".part")
            try {
                downloadWithResume(update.downloadUrl, target, onProgress)
                val actualSha256 = DesktopUpdateSupport.sha256(target)
                if (!actualSha256.equals(update.sha256, ignoreCase = true)) {
                    throw IllegalArgumentException("Downloaded update checksum mismatch")
                }
                val finalPath = moveToInstallerName(target, directory, filename)
                onProgress(1f)
                finalPath
            } catch (error: Throwable) {
                Files.deleteIfExists(target)
                throw error
            }
        }
    }

    /**
     * Makes up to 5 attempts. Each attempt restarts from the current file size, so bytes written
     * by a failed attempt are kept.
     */
    private suspend fun downloadWithResume(
        url: String,
        target: Path,
        onProgress: (Float) -> Unit
    ) {
        var attempts = 0
        var lastFailure: IOException? = null
        var expectedTotalBytes: Long? = null
        while (attempts < 5) {
            val resumeFrom = Files.size(target)
            var progressOffset = resumeFrom
            // Stops early if an earlier attempt already wrote the full expected size.
            if (expectedTotalBytes?.let { resumeFrom >= it } == true) return
            try {
                client.prepareGet(url) {
                    // Only the overall request timeout is lifted for the download.
                    timeout {
                        requestTimeoutMillis = Long.MAX_VALUE
                    }
                    if (resumeFrom > 0) header(HttpHeaders.Range, "bytes=$resumeFrom-")
                    // Progress counts only the bytes of this response, so progressOffset adds back
                    // the bytes kept from earlier attempts.
                    onDownload { bytesSent, _ ->
                        val totalBytes = expectedTotalBytes
                        if (totalBytes != null && totalBytes > 0) {
                            onProgress(((progressOffset + bytesSent).toFloat() / totalBytes).coerceIn(0f, 1f))
                        }
                    }
                }.execute { response ->
                    if (!response.status.isSuccess()) error("Update download failed: ${response.status.value}")
                    // A server may ignore Range and answer 200 with the full body; in that case
                    // writing restarts at byte zero with truncation.
                    val resumed = resumeFrom > 0 && response.status == HttpStatusCode.PartialContent
                    progressOffset = if (resumed) resumeFrom else 0L
                    val contentLength = response.headers[HttpHeaders.ContentLength]?.toLongOrNull()
                    val rangeTotal = response.headers[HttpHeaders.ContentRange]
                        ?.substringAfterLast('/')
                        ?.toLongOrNull()
                    // Content-Range total wins. Otherwise, a resumed Content-Length is added to
                    // the offset: resuming at 400 with a length of 600 gives 1000. A reply without
                    // either header keeps the previous total.
                    expectedTotalBytes = rangeTotal ?: contentLength?.let { if (resumed) resumeFrom + it else it } ?: expectedTotalBytes
                    val options = if (resumed) {
                        arrayOf(StandardOpenOption.WRITE, StandardOpenOption.APPEND)
                    } else {
                        arrayOf(StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING)
                    }
                    Files.newOutputStream(target, *options).use { output ->
                        response.body<ByteReadChannel>().toInputStream().copyTo(output)
                    }
                }
                // Only IOException is retried; a non-success status raises IllegalStateException,
                // which ends the loop at once.
                lastFailure = null
            } catch (error: IOException) {
                lastFailure = error
            }
            val totalBytes = expectedTotalBytes
            // With no known total, a transfer that ends without an exception is taken as complete.
            if (totalBytes == null && lastFailure == null) return
            // Attempts that fall short of the known total, or fail, count toward the limit of 5.
            if (totalBytes != null && Files.size(target) >= totalBytes) return
            attempts += 1
        }
        // Rethrows the last I/O error if there was one; otherwise reports that the limit ran out
        // short of the total.
        throw lastFailure ?: IOException("Update download ended early after 5 attempts")
    }

    /**
     * Replaces any earlier installer of the same name. If the move throws FileSystemException, the
     * file goes to a name with a timestamp instead, e.g. Ora-2.0.msi becomes Ora-2.0-<millis>.msi.
     */
    private fun moveToInstallerName(source: Path, directory: Path, filename: String): Path {
        return try {
            Files.move(source, directory.resolve(filename), StandardCopyOption.REPLACE_EXISTING)
        } catch (_: FileSystemException) {
            val timestamp = System.currentTimeMillis()
            val baseName = filename.substringBeforeLast('.')
            val extension = filename.substringAfterLast('.')
            Files.move(source, directory.resolve("$baseName-$timestamp.$extension"))
        }
    }

    /**
     * Uses the last URL path segment without its query, so a URL ending in /Ora-2.0.msi?sig=x
     * yields Ora-2.0.msi. A blank segment falls back to Ora-<version> with the installer type or
     * bin as extension.
     */
    private fun filenameFromUrl(url: String, installerType: String?, version: String): String {
        val fromUrl = url.substringAfterLast('/').substringBefore('?').trim()
        if (fromUrl.isNotBlank()) return fromUrl
        val extension = installerType?.trim()?.takeIf { it.isNotBlank() } ?: "bin"
        return "Ora-$version.$extension"
    }
}
