package com.garmenix.project.ui.screens.profile.composables.businessManagement

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garmenix.project.domain.models.supabase.BusinessDomain
import com.garmenix.project.ui.screens.composables.common.StoreLogoAvatar
import com.garmenix.project.ui.screens.profile.storeManagement.models.BusinessCardData
import com.garmenix.project.ui.theme.oraSemanticColors

/** Narrow-layout store list: one card per store; tapping a card selects it for the details sheet. */
@Composable
fun StoreCardsSection(
    stores: List<BusinessDomain>,
    totalCount: Int,
    activeBusinessId: String?,
    storeData: Map<String, BusinessCardData>,
    logos: Map<String, String>,
    onSelect: (String) -> Unit,
    contentPadding: PaddingValues,
    salesPeriod: StoreSalesPeriod,
    modifier: Modifier = Modifier,
) {
    val colors = oraSemanticColors()
    LazyColumn(
        modifier = modifier,
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        items(stores, key = { it.businessId }) { store ->
            val data = storeData[store.businessId]
            val mpesa = mpesaStatus(store)
            Surface(
                modifier = Modifier.fillMaxWidth().clickable { onSelect(store.businessId) },
                shape = RoundedCornerShape(14.dp),
                color = colors.card,
            ) {
                Row(
                    Modifier.padding(14.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    StoreLogoAvatar(store.name, logos[store.businessId], 44.dp)
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text(
                            store.name + if (store.businessId == activeBusinessId) " · current" else "",
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            color = colors.text,
                        )
                        Text(
                            listOf(storeTypeLabel(store.businessType), storeAddress(store))
                                .filter { it.isNotBlank() }
                                .joinToString(" · "),
                            style = MaterialTheme.typography.bodySmall,
                            color = colors.muted,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            Box(Modifier.size(8.dp).background(mpesa.color, CircleShape))
                            Text(mpesa.label, style = MaterialTheme.typography.labelSmall, color = colors.muted)
                        }
                    }
                    Column(horizontalAlignment = Alignment.End) {
                        Text(salesPeriod.columnLabel, style = MaterialTheme.typography.labelSmall, color = colors.muted)
                        Text(
                            data?.let { formatKsh(it.salesFor(salesPeriod)) } ?: "—",
                            fontWeight = FontWeight.SemiBold,
                            color = colors.text,
                        )
                    }
                }
            }
        }
        item {
            Text(
                "Showing ${stores.size} of $totalCount",
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                style = MaterialTheme.typography.labelMedium,
                color = colors.muted,
            )
        }
    }
}
