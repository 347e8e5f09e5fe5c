/*
 * Builds the expense filter UI from an immutable ExpenseFilter: chips turns each set field into a
 * removable chip, and ExpenseFilterMenuItems renders the pick menu. Neither edits the filter in
 * place; both pass a copy with one field changed to onChange, and menu picks then call close.
 */
package com.garmenix.project.ui.screens.expense

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.inventory.ExpensePaidFrom
import com.garmenix.project.ui.screens.composables.accounts.dashboard.FilterChipUi
import com.garmenix.project.ui.screens.composables.common.MenuOptionItem
import com.garmenix.project.ui.screens.composables.common.MenuSectionLabel
import com.garmenix.project.ui.screens.expense.utils.ExpenseCategoryIndex
import com.garmenix.project.ui.screens.expense.utils.label

/** Active filters as chips; tapping a chip clears that filter. */
fun ExpenseFilter.chips(index: ExpenseCategoryIndex, onChange: (ExpenseFilter) -> Unit): List<FilterChipUi> {
    val categoryChip = categoryId?.let { id ->
        // A picked parent shows as "<leaf> · all", like its row in the filter menu.
        val isGroup = index.groups.any { it.id == id && it.children.isNotEmpty() }
        FilterChipUi(if (isGroup) "${index.leaf(id)} · all" else index.path(id)) {
            onChange(copy(categoryId = null))
        }
    }
    val paidChip = paidFrom?.let { FilterChipUi(it.label()) { onChange(copy(paidFrom = null)) } }
    // listOfNotNull drops unset filters, so no active filter gives an empty list, and the category
    // chip always comes first.
    return listOfNotNull(categoryChip, paidChip)
}


// Category (parent options include their children) + Paid from + Clear menu items.
@Composable
fun ColumnScope.ExpenseFilterMenuItems(
    index: ExpenseCategoryIndex,
    filter: ExpenseFilter,
    onChange: (ExpenseFilter) -> Unit,
    close: () -> Unit,
) {
    // onChange runs before close, so the new filter is delivered before the menu is dismissed.
    fun pick(next: ExpenseFilter) {
        onChange(next)
        close()
    }

    MenuSectionLabel("Category")
    MenuOptionItem("All categories", filter.categoryId == null, { pick(filter.copy(categoryId = null)) })
    index.groups.forEach { group ->
        val label = if (group.children.isEmpty()) group.label else "${group.label} · all"
        MenuOptionItem(
            label,
            filter.categoryId == group.id,
            { pick(filter.copy(categoryId = group.id)) },
            emphasized = group.children.isNotEmpty()
        )
        // Child rows are indented by 16.dp under their group, and picking one stores the child id
        // rather than the group's.
        group.children.forEach { child ->
            MenuOptionItem(
                child.label,
                filter.categoryId == child.id,
                { pick(filter.copy(categoryId = child.id)) },
                indent = 16.dp
            )
        }
    }
    HorizontalDivider(Modifier.padding(vertical = 4.dp))

    MenuSectionLabel("Paid from")
    MenuOptionItem("All", filter.paidFrom == null, { pick(filter.copy(paidFrom = null)) })
    ExpensePaidFrom.entries.forEach { p ->
        MenuOptionItem(p.label(), filter.paidFrom == p, { pick(filter.copy(paidFrom = p)) })
    }

    // Clearing resets to a default ExpenseFilter() and is offered only while count reports at
    // least one active filter.
    if (filter.count > 0) {
        HorizontalDivider(Modifier.padding(vertical = 4.dp))
        MenuOptionItem("Clear filters", false, { pick(ExpenseFilter()) })
    }
}
