package com.garmenix.project.domain.utils

import java.util.Locale

object ProductUnits {
    /** built-in unit presets. */
    val builtIn: List<ProductUnit> = listOf(
        ProductUnit("pcs", UnitMeasure.COUNTED),
        ProductUnit("pair", UnitMeasure.COUNTED),
        ProductUnit("pack", UnitMeasure.COUNTED),
        ProductUnit("box", UnitMeasure.COUNTED),
        ProductUnit("dozen", UnitMeasure.COUNTED),
        ProductUnit("kg", UnitMeasure.WEIGHED),
        ProductUnit("g", UnitMeasure.WEIGHED),
        ProductUnit("L", UnitMeasure.MEASURED),
        ProductUnit("ml", UnitMeasure.MEASURED),
        ProductUnit("m", UnitMeasure.MEASURED),
    )

    /** suggested custom unit names. */
    val suggestions: List<String> = (
        "tray sachet bale bundle carton crate bag sack bottle tin packet roll set " +
            "strip tablet jerrican yard gallon debe gorogoro portion"
        ).split(" ")

    /** maximum length of a custom unit symbol. */
    const val MAX_CUSTOM_LENGTH = 12

    /** symbol → accepted typings */
    private val aliasGroups: Map<String, String> = mapOf(
        "pcs" to "pcs pc piece pieces",
        "pair" to "pair pairs",
        "pack" to "pack packs",
        "box" to "box boxes",
        "dozen" to "dozen doz dozens",
        "kg" to "kg kgs kilo kilos kilogram kilograms",
        "g" to "g gm gms gram grams",
        "L" to "l ltr ltrs litre litres liter liters",
        "ml" to "ml mls millilitre millilitres milliliter milliliters",
        "m" to "m mtr mtrs metre metres meter meters",
    )
    /**
     * Keys are lowercase because lookups lowercase the input first, so "L" is reached through "l".
     * Every symbol here must exist in builtIn, because builtInFor looks it up with first, which
     * throws when nothing matches.
     */
    private val aliases = aliasGroups.flatMap { (symbol, words) ->
        words.split(" ").map { it to symbol }
    }.toMap()

    /** recognised symbol for a built-in unit (or typed alias); null for a custom unit. */
    fun builtInFor(raw: String?): ProductUnit? =
        aliases[raw?.trim()?.lowercase().orEmpty()]?.let { symbol ->
            builtIn.first { it.symbol == symbol }
        }

    /** stored form: built-ins/aliases → canonical symbol; custom → lowercased (≤12); empty → "". */
    fun normalize(raw: String?): String {
        val trimmed = raw?.trim().orEmpty()
        // Input without a single letter, such as "12" or blank, counts as no unit.
        if (!trimmed.any { it.isLetter() }) return ""
        // Aliases become the canonical symbol ("Kilos" → "kg"). A custom name is lowercased, then
        // cut to 12 chars.
        return builtInFor(trimmed)?.symbol ?: trimmed.lowercase().take(MAX_CUSTOM_LENGTH)
    }

    /** custom units count by default. */
    fun measureOf(unit: String?): UnitMeasure = builtInFor(unit)?.measure ?: UnitMeasure.COUNTED

    /** suggestion chips for a typed query. */
    fun suggestionsFor(query: String): List<String> {
        val q = query.trim().lowercase()
        if (q.isEmpty()) return suggestions.take(10)
        // A suggestion typed in full needs no chips.
        if (q in suggestions) return emptyList()
        // Substring match: "bo" → ["bottle"].
        return suggestions.filter { q in it }.take(8)
    }

    /** "did you mean": does the typed query match a built-in alias? null = no match. */
    fun aliasMatch(query: String): String? {
        val q = query.trim().lowercase()
        if (q.isEmpty()) return null
        return aliases[q]
    }

    /** plural-aware label for a quantity; "" when no unit is set. */
    fun label(quantity: Number, unit: String?): String {
        val symbol = normalize(unit)
        if (symbol.isEmpty()) return ""
        // Singular only for exactly 1, and the quantity is not rounded first.
        val isOne = quantity.toDouble() == 1.0
        // "pcs" is the one symbol with its own singular ("1 pc"). It stays "pcs" in plural.
        return if (symbol == "pcs") {
            if (isOne) "pc" else "pcs"
        } else if (isOne || symbol in NO_PLURAL) {
            symbol
        } else {
            // Regular English plural for the rest: "box" → "boxes", "bag" → "bags".
            if (symbol.endsWith("s") || symbol.endsWith("x") ||
                symbol.endsWith("ch") || symbol.endsWith("sh")
            ) "${symbol}es" else "${symbol}s"
        }
    }

    fun singular(unit: String?): String = label(1, unit)

    /** per-unit price suffix: "" for counted units, the singular label ("kg") for weighed etc. */
    fun priceUnit(unit: String?): String = if (measureOf(unit) == UnitMeasure.COUNTED) "" else singular(unit)

    /**
     * Symbols that read the same for any quantity ("2 kg", "3 dozen").
     */
    private val NO_PLURAL = setOf("kg", "g", "L", "ml", "m", "dozen", "pcs")

    // ── quantity formatting ─────
    fun quantityWithUnit(quantity: Number, unit: String?): String {
        val label = label(quantity, unit)
        val amount = Quantity.format(quantity)
        return if (label.isEmpty()) amount else "$amount $label"
    }

    /** "in stock" helper text — empty unit still reads naturally ("10 units"). */
    fun stockLabel(quantity: Number, unit: String?): String {
        // Without a unit this falls back to "1 unit" or "10 units".
        val label = label(quantity, unit).ifEmpty { if (quantity.toDouble() == 1.0) "unit" else "units" }
        return "${Quantity.format(quantity)} $label"
    }

    // ── dialog verbs & keyboard ─────────────────────────────
    fun allowsFraction(unit: String?): Boolean = measureOf(unit) != UnitMeasure.COUNTED

    /** verb for the amount action: "Weigh", "Measure" or "Add" per measure class. */
    fun amountAction(unit: String?): String = when (measureOf(unit)) {
        UnitMeasure.WEIGHED -> "Weigh"
        UnitMeasure.MEASURED -> "Measure"
        UnitMeasure.COUNTED -> "Add"
    }

    /** increment step per unit; 1 for anything without a fractional step. */
    fun step(unit: String?): Double {
        // Matched on the normalized symbol, so an alias such as "kilos" gets the kg step. Custom
        // units step by 1.
        return when (normalize(unit)) {
            "kg", "L" -> 0.25
            "g", "ml" -> 50.0
            "m" -> 0.5
            else -> 1.0
        }
    }

    /** preset amounts; empty for units without presets. */
    fun quickAmounts(unit: String?): List<Double> = when (normalize(unit)) {
        "kg", "L" -> listOf(0.25, 0.5, 1.0, 2.0, 5.0)
        "g", "ml" -> listOf(100.0, 250.0, 500.0)
        "m" -> listOf(0.5, 1.0, 2.0, 5.0, 10.0)
        else -> emptyList()
    }
}
