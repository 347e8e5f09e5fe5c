/*
 * Draws a one-line section heading row made of an uppercased, muted label, then an accent pill
 * when `tag` is given and a text button when `actionLabel` is given. The button calls `onAction`
 * and honours `actionEnabled`. Each optional piece appears only for a non-null argument, so
 * `actionEnabled` and `onAction` have no effect without `actionLabel`. The `Row` keeps the height
 * at least 40dp and spaces the pieces 8dp apart.
 */
package com.garmenix.project.ui.screens.profile.devices

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import com.garmenix.project.ui.screens.composables.common.OraPill
import com.garmenix.project.ui.theme.oraSemanticColors

@Composable
fun DevicesSectionHeader(
  label: String,
  tag: String? = null,
  actionLabel: String? = null,
  actionEnabled: Boolean = true,
  onAction: () -> Unit = {},
) {
  val colors = oraSemanticColors()
  Row(
    modifier =
      Modifier
        .fillMaxWidth()
        .heightIn(min = 40.dp)
        .padding(start = 4.dp, top = 8.dp),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.spacedBy(8.dp),
  ) {
    Text(
      text = label.uppercase(),
      modifier = Modifier.weight(1f, fill = tag == null),
      color = colors.muted,
      fontSize = 11.sp,
      fontWeight = FontWeight.SemiBold,
      letterSpacing = 0.08.em,
      overflow = TextOverflow.Ellipsis,
      maxLines = 1,
    )
    if (tag != null) {
      OraPill(tag, colors.accent)
      // Takes the remaining width after the pill, keeping the action button at the far right.
      Spacer(Modifier.weight(1f))
    }
    if (actionLabel != null) {
      TextButton(
        onClick = onAction,
        enabled = actionEnabled,
      ) {
        Text(
          text = actionLabel,
          color = colors.negative,
          fontSize = 13.sp,
          fontWeight = FontWeight.SemiBold,
        )
      }
    }
  }
}
