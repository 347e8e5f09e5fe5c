/*
 * Shows one variant attribute as a labelled group of selectable options. One display style is
 * chosen for the whole group from all option values, and each option is then drawn either as a
 * colour swatch or as a chip. This component keeps no state of its own: the caller holds the
 * selection, passes it in as selectedValue, and receives the chosen option's value through
 * onSelect.
 */
package com.garmenix.project.ui.screens.composables.catalog.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import com.garmenix.project.ui.screens.composables.catalog.components.utils.AttributeDisplayStyle
import com.garmenix.project.ui.screens.composables.catalog.components.utils.colorForName
import com.garmenix.project.ui.screens.composables.catalog.components.utils.inferAttributeDisplayStyle
import com.garmenix.project.ui.screens.composables.common.sheet.SheetSectionLabel
import com.garmenix.project.ui.theme.OraSemanticColors

/**
 * Renderiza un grupo de atributos de variante con el estilo visual inferido por
 * [inferAttributeDisplayStyle] a partir de los valores de las opciones.
 */
@Composable
internal fun VariantAttributeSection(
    name: String,
    options: List<VariantOptionUi>,
    selectedValue: String?,
    colors: OraSemanticColors,
    onSelect: (String) -> Unit
) {
    // The style is inferred once from every value, so all options in the group use the same kind
    // of widget.
    val style = inferAttributeDisplayStyle(options.map { it.value })

    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // For example, name "Size" with selected "M" gives the title "Size · M". When nothing is
        // selected, the title is just the name.
        val sectionTitle = if (selectedValue != null) {
            "$name · $selectedValue"
        } else {
            name
        }
        SheetSectionLabel(text = sectionTitle, colors = colors)

        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Selection is an exact string match on value, so options with the same value all show
            // as selected.
            options.forEach { option ->
                val isSelected = selectedValue == option.value

                when (style) {
                    // If colorForName returns null for a value, the swatch falls back to
                    // colors.cardBorder. The click lambda is remembered with onSelect and option
                    // as keys, so it is rebuilt only when either of them changes.
                    AttributeDisplayStyle.COLOR_SWATCH ->
                        VariantColorSwatchOption(
                            label = option.value,
                            swatch = colorForName(option.value) ?: colors.cardBorder,
                            stock = option.stock,
                            inCart = option.inCart,
                            selected = isSelected,
                            colors = colors,
                            onClick = remember(onSelect, option) { { onSelect(option.value) } }
                        )

                    // Both styles use the same chip, and only the compact flag differs between
                    // them.
                    AttributeDisplayStyle.COMPACT_GRID,
                    AttributeDisplayStyle.TEXT_CHIPS ->
                        VariantOptionChip(
                            label = option.value,
                            stock = option.stock,
                            inCart = option.inCart,
                            selected = isSelected,
                            compact = style == AttributeDisplayStyle.COMPACT_GRID,
                            colors = colors,
                            onClick = remember(onSelect, option) { { onSelect(option.value) } }
                        )
                }
            }
        }
    }
}
