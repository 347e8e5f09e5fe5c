/*
 * Starts installing a downloaded update package and arranges for the app to relaunch afterwards.
 * On macOS, when the launcher sits inside a .app bundle, and on Windows, when a launcher is found,
 * it writes a helper script next to the package and starts it as a separate process. In every
 * other case it just opens the package with the platform's default handler. The script first waits
 * for the current process ID to disappear, so the caller has to exit the app for the install to go
 * ahead.
 */
package com.garmenix.project.update

import java.io.File
import java.nio.file.Files
import java.nio.file.Path

/**
 * Hands a downloaded update package to the OS. When running from a jpackage
 * launcher, a detached helper script waits for the current process to exit,
 * installs the new bundle over the existing one, and relaunches the app.
 * Otherwise the package is simply opened with the platform's default handler.
 */
object DesktopUpdateInstaller {

    /**
     * Starts installation and arranges for a relaunch, returning once the
     * helper process has been started, before anything is installed.
     */
    fun installAndRelaunch(installer: Path): Result<Unit> = runCatching {
        // The require failure becomes a failed Result through runCatching instead of being thrown
        // to the caller.
        require(Files.exists(installer)) { "Update file does not exist: $installer" }

        // A null launcher sends both the macOS and Windows branches to openInstaller.
        val launcher = runningLauncher()
        // The script embeds this PID and polls it until the process has exited.
        val jpackagePid = ProcessHandle.current().pid()

        // Any os value other than "macos" or "windows" falls through to openInstaller.
        when (DesktopUpdateSupport.currentPlatformTarget().os) {
            "macos" -> {
                // This is null when no ancestor directory of the launcher ends in ".app".
                val bundle = launcher?.let(::appBundleOf)
                if (bundle == null) {
                    openInstaller(installer)
                } else {
                    // The script is written beside the package, replacing any earlier script with
                    // the same name.
                    val script = writeScript(
                        installer,
                        "install.sh",
                        macScript(jpackagePid, installer, bundle),
                    )
                    // This returns as soon as the helper has started, without waiting for it.
                    startDetached(script, "macos")
                }
            }
            "windows" -> {
                if (launcher == null) {
                    openInstaller(installer)
                } else {
                    val script = writeScript(
                        installer,
                        "install.cmd",
                        windowsScript(jpackagePid, installer, launcher),
                    )
                    startDetached(script, "windows")
                }
            }
            else -> openInstaller(installer)
        }
    }

    /** The running launcher, or null when run outside jpackage (e.g. IDE). */
    private fun runningLauncher(): File? {
        // A blank property counts the same as a missing one.
        val absPath = System.getProperty("jpackage.app-path")?.takeIf(String::isNotBlank)
            ?: return null
        // A path that no longer exists also yields null.
        return File(absPath).takeIf(File::exists)
    }

    /** `…/Ora.app/Contents/MacOS/Ora` -> `…/Ora.app`. */
    internal fun appBundleOf(launcher: File): File? =
        generateSequence(launcher) { it.parentFile }
            .firstOrNull { it.name.endsWith(".app") }

    /**
     * ${'$'} emits a literal dollar so Bash expands its own variables, while $target, $image and
     * $pid are filled in by Kotlin. The script mounts the DMG in a temp directory and copies the
     * first top-level .app to TARGET.updating. It then swaps that copy in through TARGET.previous.
     * If a move fails, it drops the partial copy and restores the previous bundle when TARGET is
     * missing. It opens TARGET even when the install failed.
     */
    internal fun macScript(pid: Long, dmg: Path, bundle: File): String {
        // Single quoting keeps spaces and dollar signs in these paths literal for Bash.
        val target = bundle.absolutePath.shellQuoted()
        val image = dmg.toAbsolutePath().toString().shellQuoted()
        return """
            #!/bin/bash
            TARGET=$target
            DMG=$image
            while kill -0 $pid 2>/dev/null; do sleep 0.5; done
            MOUNT=${'$'}(mktemp -d /tmp/ora-update.XXXXXX)
            if hdiutil attach "${'$'}DMG" -nobrowse -noautoopen -quiet -mountpoint "${'$'}MOUNT"; then
              APP=${'$'}(find "${'$'}MOUNT" -maxdepth 1 -name "*.app" | head -n 1)
              if [ -n "${'$'}APP" ] && ditto "${'$'}APP" "${'$'}TARGET.updating"; then
                rm -rf "${'$'}TARGET.previous"
                if mv "${'$'}TARGET" "${'$'}TARGET.previous" && mv "${'$'}TARGET.updating" "${'$'}TARGET"; then
                  rm -rf "${'$'}TARGET.previous"
                else
                  rm -rf "${'$'}TARGET.updating"
                  [ -d "${'$'}TARGET" ] || mv "${'$'}TARGET.previous" "${'$'}TARGET"
                fi
              fi
              hdiutil detach "${'$'}MOUNT" -quiet || hdiutil detach "${'$'}MOUNT" -force -quiet
            fi
            xattr -dr com.apple.quarantine "${'$'}TARGET" 2>/dev/null
            open "${'$'}TARGET"
            """.trimIndent()
    }

    /**
     * When find matches the PID in the tasklist output, errorlevel is 0, so the script waits one
     * second and loops. The MSI then installs silently without a reboot, and the launcher starts.
     * Lines are joined with CRLF for cmd.
     */
    internal fun windowsScript(pid: Long, msi: Path, launcher: File): String {
        // The verbose msiexec log goes beside the MSI as install.log.
        val log = msi.resolveSibling("install.log").toAbsolutePath()
        return listOf(
            "@echo off",
            ":wait",
            "tasklist /FI \"PID eq $pid\" 2>nul | find \"$pid\" >nul",
            "if not errorlevel 1 (timeout /t 1 /nobreak >nul & goto wait)",
            "msiexec /i \"${msi.toAbsolutePath()}\" /qn /norestart /l*v \"$log\"",
            "start \"\" \"${launcher.absolutePath}\"",
        ).joinToString("\r\n")
    }

    private fun writeScript(installer: Path, name: String, content: String): Path {
        val script = installer.resolveSibling(name)
        Files.writeString(script, content)
        script.toFile().setExecutable(true)
        return script
    }

    private fun startDetached(script: Path, os: String) {
        // The helper's stdout and stderr are appended to one log beside the script, and it keeps
        // growing across runs.
        val log = script.resolveSibling("installer-output.log").toFile()
        val command = if (os == "windows") {
            // The empty "" is the window title, so start takes the script path as the program, and
            // /min runs it minimised.
            listOf("cmd", "/c", "start", "", "/min", script.toAbsolutePath().toString())
        } else {
            // Detach from our session so bash keeps running after we quit.
            listOf("/usr/bin/nohup", "/bin/bash", script.toAbsolutePath().toString())
        }
        ProcessBuilder(command)
            .redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.appendTo(log))
            .start()
    }

    private fun openInstaller(installer: Path) {
        val file = installer.toString()
        // The OS is looked up again here instead of being passed in.
        val builder = when (DesktopUpdateSupport.currentPlatformTarget().os) {
            "macos" -> ProcessBuilder("open", file)
            "windows" -> ProcessBuilder("cmd", "/c", "start", "", file)
            else -> ProcessBuilder("xdg-open", file)
        }
        builder.start()
    }

    /**
     * For example, it's becomes 'it'\''s', which closes the quote, adds an escaped quote and
     * reopens it.
     */
    private fun String.shellQuoted(): String = "'${replace("'", "'\\''")}'"
}
