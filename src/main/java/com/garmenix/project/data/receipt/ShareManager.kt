package com.garmenix.project.data.receipt

import java.awt.Desktop
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.StringSelection
import java.awt.datatransfer.Transferable
import java.awt.datatransfer.UnsupportedFlavorException
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Receipt sharing. The JVM has no share sheet, so both PDF and plain-text shares land on the
 * clipboard and report [ShareResult.COPIED_TO_CLIPBOARD]. A `shareFile` receipt is also copied
 * into the user's Downloads folder (or next to the source file when there is no Downloads folder).
 */
object ShareManager {
    /**
     * This writes straight to the system clipboard on the caller's dispatcher and replaces
     * whatever was there.
     */
    suspend fun shareText(subject: String, text: String): ShareResult {
        Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(text), null)
        return ShareResult.COPIED_TO_CLIPBOARD
    }

    suspend fun shareFile(subject: String, filePath: String, mimeType: String): ShareResult =
        withContext(Dispatchers.IO) {
            val source = File(filePath)
            val downloads = File(System.getProperty("user.home"), "Downloads")
            // Downloads is preferred. Otherwise the copy sits beside the source, and a null
            // parentFile resolves the target against the working directory.
            val folder = if (downloads.isDirectory) downloads else source.parentFile
            val target = File(folder, suggestedName(subject, source))
            // Overwriting means repeated shares with the same subject leave a single file in the
            // folder.
            if (target.canonicalFile != source.canonicalFile) source.copyTo(target, overwrite = true)

            // No share API on the JVM: put the PDF on the clipboard as a file list, with its
            // absolute path as a text fallback.
            Toolkit.getDefaultToolkit().systemClipboard.setContents(FileTransferable(target), null)
            // This runs after the clipboard is set, and its result is ignored, so it never changes
            // the returned result.
            revealInFileManager(target)
            ShareResult.COPIED_TO_CLIPBOARD
        }

    /**
     * Clipboard payload pointing at the saved PDF — carried as a file list, falling back to the
     * plain absolute path for apps that only read text.
     */
    private class FileTransferable(private val file: File) : Transferable {
        /**
         * The file list comes first so apps that accept files take it before the path text.
         */
        override fun getTransferDataFlavors(): Array<DataFlavor> =
            arrayOf(DataFlavor.javaFileListFlavor, DataFlavor.stringFlavor)

        override fun isDataFlavorSupported(flavor: DataFlavor): Boolean =
            flavor in transferDataFlavors

        override fun getTransferData(flavor: DataFlavor): Any = when (flavor) {
            DataFlavor.javaFileListFlavor -> listOf(file)
            DataFlavor.stringFlavor -> file.absolutePath
            else -> throw UnsupportedFlavorException(flavor)
        }
    }

    /**
     * PDF filename built from the share [subject]: unsupported characters are dropped and runs of
     * whitespace become dashes. Falls back to the [source] file's name when nothing is left.
     */
    internal fun suggestedName(subject: String, source: File): String {
        // For example, "Receipt #INV-12 / May" drops "#" and "/", giving "Receipt-INV-12-May" once
        // trimmed and dashed.
        val clean = subject.replace(Regex("[^A-Za-z0-9 -]"), "").trim().replace(Regex("\\s+"), "-")
        // A subject made only of symbols, such as "#/?", reuses source.name, which may not end in
        // ".pdf".
        return if (clean.isBlank()) source.name else "$clean.pdf"
    }

    /**
     * Open the system file manager at the saved PDF. Best-effort: skipped on systems where the
     * Desktop API isn't supported, and any failure is ignored.
     */
    internal fun revealInFileManager(file: File) {
        if (!Desktop.isDesktopSupported()) return
        val desktop = Desktop.getDesktop()
        runCatching {
            when {
                // BROWSE_FILE_DIR selects the file itself, while OPEN only shows its containing
                // folder.
                desktop.isSupported(Desktop.Action.BROWSE_FILE_DIR) ->
                    desktop.browseFileDirectory(file)
                desktop.isSupported(Desktop.Action.OPEN) ->
                    desktop.open(file.parentFile)
            }
        }
    }

}
