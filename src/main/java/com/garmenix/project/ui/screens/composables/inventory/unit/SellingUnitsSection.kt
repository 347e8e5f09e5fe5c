/*
 * Renders an editor for a product's alternative selling units, fully driven by a
 * SellingUnitDraftState passed in and replaced through onStateChange. SellingUnitsSection derives
 * the base unit labels, computes per-draft errors when asked, and renders one
 * SellingUnitsDraftItem per draft, routing each item's edits and removal back through
 * state.withDraft and state.withoutDraft. Adding a unit appends an empty SellingUnitDraft. Once
 * any draft has a non-blank normalized name, chips pick the till default, where a null defaultId
 * means the base unit. Each item parses its factor and price to show either its error or a derived
 * per-base price.
 */
package com.garmenix.project.ui.screens.composables.inventory.unit

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.garmenix.project.common.utils.toKsh
import com.garmenix.project.domain.utils.ProductUnits
import com.garmenix.project.domain.utils.Quantity

/**
 * The “also sold as” block: the list of alternative selling units
 * (factor + price each), the add / remove controls, and — once at least one
 * unit is named — a default-for-till picker. The state is fully controlled;
 * this stays dumb.
 */
@Composable
fun SellingUnitsSection(
	baseUnit: String,
	state: SellingUnitDraftState,
	onStateChange: (SellingUnitDraftState) -> Unit,
	showErrors: Boolean,
	modifier: Modifier = Modifier
) {
	// Falls back to "unit" (and "units" below) when ProductUnits yields an empty label, so the
	// helper text and field labels never read with a blank.
	val baseSingular = ProductUnits.singular(baseUnit).ifEmpty { "unit" }
	val basePlural = ProductUnits.label(2, baseUnit).ifEmpty { "units" }
	// Errors are keyed by draft id and only computed when showErrors is set, so with it off every
	// item gets a null error and shows no red border.
	val errorsByDraft = if (showErrors) state.errors(baseUnit) else emptyMap()
	
	Column(
		modifier = modifier.fillMaxWidth(),
		verticalArrangement = Arrangement.spacedBy(10.dp),
		horizontalAlignment = Alignment.Start
	) {
		Text(
			text = "Also sold as",
			style = MaterialTheme.typography.titleSmall
		)
		
		Text(
			text = "Sell this in bags, boxes or rolls as well as by the $baseSingular. Stock stays counted in $basePlural.",
			color = MaterialTheme.colorScheme.onSurfaceVariant,
			style = MaterialTheme.typography.bodySmall
		)
		// Each callback builds its new state from the state captured in this composition, so every
		// edit replaces the whole state object instead of mutating a draft.
		state.drafts.forEach { draft ->
			SellingUnitsDraftItem(
				draft = draft,
				basePlural = basePlural,
				baseSingular = baseSingular,
				error = errorsByDraft[draft.id],
				onChange = { onStateChange(state.withDraft(it)) },
				onRemove = { onStateChange(state.withoutDraft(draft.id)) }
			)
		}
		
		// Appends a blank draft at the end; it stays out of the default picker until its unit is
		// named.
		TextButton(
			onClick = { onStateChange(state.copy(drafts = state.drafts + SellingUnitDraft())) },
			content = { Text("+ Add another unit") }
		)
		
		// Drafts with a blank normalized unit get no chip, so a default can only be picked for a
		// named unit; if a chosen default's name is later cleared, no chip shows as selected.
		val namedDrafts = state.drafts.filter { ProductUnits.normalize(it.unit).isNotEmpty() }
		
		if (namedDrafts.isNotEmpty()) {
			Text(
				text = "Tapping the item at the till adds",
				color = MaterialTheme.colorScheme.onSurfaceVariant,
				style = MaterialTheme.typography.labelMedium
			)
			
			FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
				// A null defaultId stands for the base unit, so this chip is selected whenever no
				// named draft is the default.
				FilterChip(
					selected = state.defaultId == null,
					onClick = { onStateChange(state.copy(defaultId = null)) },
					label = { Text("1 $baseSingular") }
				)
				
				namedDrafts.forEach { draft ->
					FilterChip(
						selected = state.defaultId == draft.id,
						onClick = { onStateChange(state.copy(defaultId = draft.id)) },
						label = { Text("1 ${ProductUnits.singular(draft.unit)}") }
					)
				}
			}
		}
	}
}

/**
 * One alternative-unit card: name + how many base units it holds on the
 * first row, price + remove on the second, then either the validation error
 * or the derived “KSh x per unit” line.
 */
@Composable
private fun SellingUnitsDraftItem(
	draft: SellingUnitDraft,
	basePlural: String,
	baseSingular: String,
	error: String?,
	onChange: (SellingUnitDraft) -> Unit,
	onRemove: () -> Unit
) {
	val unitName = ProductUnits.singular(draft.unit).ifEmpty { "unit" }
	val factor = Quantity.parse(draft.factor)
	val price = Quantity.parse(draft.price)
	
	// The per-base price needs both fields to parse and be above zero, which also keeps the
	// division away from zero; for example, factor 50 and price 1200 show toKsh(24.0) per base
	// unit.
	val perBase = if (factor != null && factor > 0 && price != null && price > 0) {
		"${toKsh(price / factor)} per $baseSingular"
	} else null
	
	Surface(
		shape = RoundedCornerShape(12.dp),
		color = MaterialTheme.colorScheme.surface,
		border = BorderStroke(
			width = 1.dp,
			color = if (error != null) MaterialTheme.colorScheme.error
			else MaterialTheme.colorScheme.outlineVariant
		)
	) {
		Column(
			modifier = Modifier.padding(12.dp),
			verticalArrangement = Arrangement.spacedBy(8.dp)
		) {
			Row(
				horizontalArrangement = Arrangement.spacedBy(8.dp),
				verticalAlignment = Alignment.CenterVertically
			) {
				OutlinedTextField(
					value = draft.unit,
					onValueChange = { onChange(draft.copy(unit = it.take(12))) },
					modifier = Modifier.weight(1f),
					label = { Text("Unit") },
					placeholder = { Text("Bag") },
					singleLine = true,
					keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next)
				)
				
				// Factor and price stay raw text in the draft; parsing happens only for the hint
				// and for validation.
				OutlinedTextField(
					value = draft.factor,
					onValueChange = { onChange(draft.copy(factor = it)) },
					modifier = Modifier.weight(1f),
					label = { Text("$basePlural in 1 $unitName") },
					placeholder = { Text("50") },
					singleLine = true,
					keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Next)
				)
			}
			
			Row(
				horizontalArrangement = Arrangement.spacedBy(8.dp),
				verticalAlignment = Alignment.CenterVertically
			) {
				OutlinedTextField(
					value = draft.price,
					onValueChange = { onChange(draft.copy(price = it)) },
					modifier = Modifier.weight(1f),
					label = { Text("Price for 1 $unitName") },
					placeholder = { Text("1200") },
					singleLine = true,
					keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Done)
				)
				
				IconButton(onClick = onRemove) {
					Icon(
						imageVector = Icons.Default.Delete,
						contentDescription = "Remove $unitName"
					)
				}
			}
			
			// A validation error takes precedence over the per-base hint; with neither, nothing is
			// shown under the fields.
			val hint = error ?: perBase
			
			if (hint != null) {
				Text(
					text = hint,
					color = if (error != null) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
					style = MaterialTheme.typography.bodySmall
				)
			}
		}
	}
}
