package com.garmenix.project.ui.screens.composables.common.camera

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import com.garmenix.project.Logger
import io.github.vinceglb.filekit.compose.rememberFilePickerLauncher
import io.github.vinceglb.filekit.core.PickerMode
import io.github.vinceglb.filekit.core.PickerType
import kotlinx.coroutines.launch

/* A trigger object; calling [launch] runs the supplied [onLaunch] action. */
class ImageSourceLauncher(private val onLaunch: () -> Unit) {
    /**
     * Each call runs onLaunch again; repeated calls are not guarded or merged.
     */
    fun launch() = onLaunch()
}

private const val CAMERA_PHOTO_NAME = "Photo from camera"

/**
 * Builds an [ImageSourceLauncher] that either opens the gallery picker directly or, when a camera
 * or [extraOptions] are available, shows a sheet offering those sources. Every picked or captured
 * photo is delivered through [onPicked] as a [PickedImage]. [title] is passed to the gallery picker
 * and used as the sheet header, which falls back to "Add a photo" when null.
 */
@Composable
fun rememberImageSourceLauncher(
    title: String? = null,
    extraOptions: List<ImageSourceOption> = emptyList(),
    onPicked: (PickedImage) -> Unit
): ImageSourceLauncher {
    val scope = rememberCoroutineScope()
    // These holders let the long-lived picker and launcher callbacks see the latest onPicked and
    // extraOptions without being recreated.
    val currentOnPicked by rememberUpdatedState(onPicked)
    val currentExtraOptions by rememberUpdatedState(extraOptions)
    var showSourceChoice by remember { mutableStateOf(false) }

    val galleryPicker = rememberFilePickerLauncher(
        type = PickerType.Image,
        mode = PickerMode.Single,
        title = title,
        onResult = { file ->
            // Read the picked file's bytes off the composition and hand them on, logging read failures.
            if (file != null) {
                scope.launch {
                    runCatching { file.readBytes() }
                        .onSuccess { bytes -> currentOnPicked(PickedImage(bytes, file.name)) }
                        .onFailure { e ->
                            Logger.log("gallery read failed [file=${file.name}]: ${e.message}", tag = "ImageSource")
                        }
                }
            }
        }
    )
    val camera = rememberCameraCapture(
        onCaptured = { bytes ->
            // Captured photos have no file name, so they get a fixed one.
            currentOnPicked(PickedImage(bytes, CAMERA_PHOTO_NAME))
        }
    )

    // Every sheet action, including dismissal, clears this flag.
    if (showSourceChoice) {
        ImageSourceSheet(
            title = title ?: "Add a photo",
            onTakePhoto = camera?.let { {
                // The sheet is closed before capture starts.
                showSourceChoice = false
                it()
            } },
            onChooseFromGallery = {
                showSourceChoice = false
                galleryPicker.launch()
            },
            extraOptions = currentExtraOptions,
            onDismissRequest = { showSourceChoice = false }
        )
    }

    // Keyed only on camera and galleryPicker, so changes to extraOptions or onPicked reuse the
    // same launcher. Its lambda reads those through the updated-state holders instead.
    return remember(camera, galleryPicker) {
        ImageSourceLauncher(
            onLaunch = {
                if (camera != null || currentExtraOptions.isNotEmpty()) {
                    showSourceChoice = true
                } else {
                    galleryPicker.launch()
                }
            }
        )
    }
}
