// Hand-written stand-in for the accessor that the Compose resources Gradle plugin generates. It
// names the files under src/main/resources/composeResources/com.garmenix.project.generated.resources.
@file:OptIn(InternalResourceApi::class)

package com.garmenix.project.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.readResourceBytes

/**
 * readBytes, the drawable and font helpers and STRINGS all start with this prefix, so it must
 * match the folder the resources are packed under.
 */
private const val ROOT = "composeResources/com.garmenix.project.generated.resources/"
/**
 * Every string resource points at this one file and differs only by its byte range.
 */
private const val STRINGS = ROOT + "values/strings.commonMain.cvr"

/**
 * The nested objects only act as receivers, so the top-level vals below can be written as
 * Res.drawable.icon or Res.string.onboarding_intro_next.
 */
object Res {
    /** Reads a file under composeResources, e.g. "files/onboarding_welcome.json". */
    suspend fun readBytes(path: String): ByteArray = readResourceBytes(ROOT + path)

    object drawable
    object font
    object string
}

/**
 * Each drawable is looked up as name plus ".png", with an empty qualifier set and an offset and
 * size of -1, unlike string entries, which carry a byte range.
 */
private fun drawable(name: String) =
    DrawableResource("drawable:$name", setOf(ResourceItem(setOf(), ROOT + "drawable/$name.png", -1, -1)))

/**
 * Fonts follow the same pattern as drawables, with the ".ttf" extension.
 */
private fun font(name: String) =
    FontResource("font:$name", setOf(ResourceItem(setOf(), ROOT + "font/$name.ttf", -1, -1)))

// offset and size are the byte range of the key's line in strings.commonMain.cvr
private fun string(key: String, offset: Long, size: Long) =
    StringResource("string:$key", key, setOf(ResourceItem(setOf(), STRINGS, offset, size)))

/**
 * by lazy builds each resource object once, on first access.
 */
val Res.drawable.icon: DrawableResource by lazy { drawable("icon") }
val Res.drawable.ora_logo_white: DrawableResource by lazy { drawable("ora_logo_white") }
val Res.drawable.ora_wordmark_blue: DrawableResource by lazy { drawable("ora_wordmark_blue") }
val Res.drawable.ora_wordmark_white: DrawableResource by lazy { drawable("ora_wordmark_white") }

val Res.font.jetbrains_mono_medium: FontResource by lazy { font("jetbrains_mono_medium") }
val Res.font.jetbrains_mono_regular: FontResource by lazy { font("jetbrains_mono_regular") }

/**
 * Each entry starts one byte after the previous one ends: 0+37 = 37, so the next entry starts at
 * 38; 38+37 = 75, so the next starts at 76; 76+44 = 120, so the next starts at 121. Editing any
 * line of the strings file shifts every later offset.
 */
val Res.string.onboarding_intro_back: StringResource by lazy { string("onboarding_intro_back", 0, 37) }
val Res.string.onboarding_intro_next: StringResource by lazy { string("onboarding_intro_next", 38, 37) }
val Res.string.onboarding_intro_sign_in: StringResource by lazy { string("onboarding_intro_sign_in", 76, 44) }
val Res.string.onboarding_intro_skip: StringResource by lazy { string("onboarding_intro_skip", 121, 37) }
