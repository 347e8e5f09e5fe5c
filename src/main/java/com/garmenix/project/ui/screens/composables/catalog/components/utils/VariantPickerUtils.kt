package com.garmenix.project.ui.screens.composables.catalog.components.utils

import androidx.compose.ui.graphics.Color
import com.garmenix.project.domain.models.supabase.inventory.ProductVariantDomain

/**
 * Keys are lowercase with no surrounding spaces, since colorForName trims and lowercases before
 * lookup; both gray spellings share one colour.
 */
private val NAMED_COLORS: Map<String, Color> = mapOf(
    "black" to Color(0xFF1A1A1A),
    "white" to Color(0xFFFAFAFA),
    "red" to Color(0xFFE53935),
    "blue" to Color(0xFF1E88E5),
    "navy" to Color(0xFF1A237E),
    "green" to Color(0xFF43A047),
    "yellow" to Color(0xFFFDD835),
    "orange" to Color(0xFFFB8C00),
    "purple" to Color(0xFF8E24AA),
    "violet" to Color(0xFF7C4DFF),
    "pink" to Color(0xFFEC407A),
    "brown" to Color(0xFF6D4C41),
    "gray" to Color(0xFF9E9E9E),
    "grey" to Color(0xFF9E9E9E),
    "beige" to Color(0xFFE8DCC8),
    "cream" to Color(0xFFFFFDD0),
    "maroon" to Color(0xFF800000),
    "gold" to Color(0xFFD4AF37),
    "silver" to Color(0xFFC0C0C0),
    "teal" to Color(0xFF00897B),
    "turquoise" to Color(0xFF1DE9B6),
    "cyan" to Color(0xFF00ACC1),
    "magenta" to Color(0xFFD81B60),
    "khaki" to Color(0xFFBDB76B),
    "olive" to Color(0xFF808000),
    "tan" to Color(0xFFD2B48C),
    "indigo" to Color(0xFF3F51B5),
    "lavender" to Color(0xFFB39DDB),
)

/**
 * Digits, an optional decimal part, an optional space, then up to four letters: "42", "10.5 ml"
 * and "128GB" match; "XL", ".5" and "10 inches" do not.
 */
private val NUMERIC_LIKE = Regex("""^\d+(\.\d+)?\s*[a-zA-Z]{0,4}$""")

/** Combined label of a variant's option values, with a stable fallback per variant. */
fun ProductVariantDomain.pickerLabel(): String =
    attributes.values.joinToString(" / ").ifBlank { sku ?: id.take(6) }

/** Looks up the swatch colour for a known colour name, or null when it is not one. */
fun colorForName(value: String): Color? = NAMED_COLORS[value.trim().lowercase()]

/**
 * Picks how a set of attribute values should be rendered, independent of what the attribute is
 * called: colour swatches when every value names a colour, a compact grid when every value is a
 * number with an optional short unit, otherwise plain text chips.
 */
fun inferAttributeDisplayStyle(values: List<String>): AttributeDisplayStyle {
    // Blank values are ignored, so one empty option does not demote swatches or the grid to text
    // chips.
    val nonBlank = values.filter { it.isNotBlank() }
    return when {
        nonBlank.isEmpty() -> AttributeDisplayStyle.TEXT_CHIPS
        nonBlank.all { colorForName(it) != null } -> AttributeDisplayStyle.COLOR_SWATCH
        nonBlank.all { value -> NUMERIC_LIKE.matches(value.trim()) } -> AttributeDisplayStyle.COMPACT_GRID
        else -> AttributeDisplayStyle.TEXT_CHIPS
    }
}
