package com.garmenix.project.update

import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest

/** Platform detection, version ordering and checksums for the desktop updater. */
object DesktopUpdateSupport {

    /** This machine as the update function names it: os macos/windows/linux, arch arm64/x64. */
    fun currentPlatformTarget(): DesktopPlatformTarget {
        val osName = System.getProperty("os.name").orEmpty().lowercase()
        val os = when {
            osName.contains("mac") || osName.contains("darwin") -> "macos"
            osName.contains("win") -> "windows"
            else -> "linux"
        }
        val archName = System.getProperty("os.arch").orEmpty().lowercase()
        val arch = if (archName.contains("aarch64") || archName.contains("arm")) "arm64" else "x64"
        return DesktopPlatformTarget(os, arch)
    }

    /**
     * Compares dotted versions numerically part by part ("1.10.0" > "1.9.2"); a missing part counts
     * as 0 and a suffix after '-' or '+' is ignored. Negative, zero or positive like compareTo.
     */
    fun compareVersions(first: String, second: String): Int {
        val a = parts(first)
        val b = parts(second)
        for (i in 0 until maxOf(a.size, b.size)) {
            val diff = a.getOrElse(i) { 0 }.compareTo(b.getOrElse(i) { 0 })
            if (diff != 0) return diff
        }
        return 0
    }

    /** Lowercase hex SHA-256 of the file's bytes. */
    fun sha256(path: Path): String {
        val digest = MessageDigest.getInstance("SHA-256")
        Files.newInputStream(path).use { input ->
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    private fun parts(version: String): List<Int> =
        version.trim().removePrefix("v").substringBefore('-').substringBefore('+')
            .split('.').map { part -> part.takeWhile { it.isDigit() }.toIntOrNull() ?: 0 }
}
