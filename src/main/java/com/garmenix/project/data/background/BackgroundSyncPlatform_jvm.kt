/*
 * On the JVM, the callback is ignored and the handle is built from an empty lambda.
 */
package com.garmenix.project.data.background

import kotlinx.coroutines.Job

fun registerPlatformBackgroundSync(
    onSyncRequested: () -> Job?
): PlatformBackgroundSyncHandle = PlatformBackgroundSyncHandle {}
