package com.garmenix.project.app

import javax.swing.JOptionPane

/**
 * Tells the user that Ora is already open but didn't respond to activation, and how to
 * close it.
 */
fun showAlreadyRunningNotice() {
    // A missing os.name becomes empty, and that selects the Task Manager wording.
    val name = System.getProperty("os.name").orEmpty()
    val processManager = if (name.startsWith("Mac", ignoreCase = true)) "Activity Monitor" else "Task Manager"
    // The dialog throws on a headless system, and runCatching keeps that from escaping.
    runCatching {
        JOptionPane.showMessageDialog(
            null,
            "Ora is already open but isn't responding yet.\n\n" +
                "Give it a few seconds, or close Ora from $processManager and open it again.",
            "Ora is already open",
            JOptionPane.INFORMATION_MESSAGE,
        )
    }
}
