/*
 * Shows a modal dialog that lists user accounts so the caller can pick one to switch to.
 * UserSwitchDialog builds a card with a header, a scrolling list and a footer. Each row comes from
 * UserListItem, which combines ProfileAvatar, a role label looked up in rolesCache, and
 * StatusBadge. The dialog keeps no state of its own: a pick goes out through onUserSwitch, and
 * every close path (close button, Cancel, back press, outside tap) goes through onDismiss. Picking
 * a user does not close the dialog, so the caller decides whether to call onDismiss.
 */
package com.garmenix.project.ui.screens.profile.composables.userManagement

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MaterialTheme.colorScheme
import androidx.compose.material3.MaterialTheme.typography
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil3.compose.AsyncImage
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.models.supabase.UserDomain
import com.garmenix.project.domain.models.supabase.displayName
import com.garmenix.project.ui.screens.composables.common.OraInitialsAvatar

/**
 * Draws the dialog. The current user is found by comparing userId with currentUser, not by object
 * identity. A user whose roleId is not a key in rolesCache gets a null role, and its row then
 * shows no role label.
 */
@Composable
fun UserSwitchDialog(
    currentUser: UserDomain,
    availableUsers: List<UserDomain>,
    onDismiss: () -> Unit,
    onUserSwitch: (UserDomain) -> Unit,
    rolesCache: Map<String, RoleDomain>
) {
    // With usePlatformDefaultWidth false, the card's fixed 360dp width is used instead of the
    // platform's default dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            dismissOnBackPress = true,
            dismissOnClickOutside = true
        )
    ) {
        // The 400dp height cap is what forces a long list to scroll inside the card instead of
        // growing the dialog.
        Card(
            modifier = Modifier
                .width(360.dp)
                .heightIn(max = 400.dp),
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface,
                contentColor = MaterialTheme.colorScheme.onSurface,
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
        ) {
            Column {
                DialogHeader(onDismiss = onDismiss)
                // weight(1f) gives the list only the height left over after the header and footer
                // inside the 400dp cap. Without it, a long list could push the Cancel footer out
                // of view.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(vertical = 8.dp)
                ) {
                    // Every row, including the current user's own row, calls onUserSwitch when
                    // tapped. Only inactive rows are disabled, inside UserListItem.
                    items(availableUsers) { user ->
                        UserListItem(
                            user = user,
                            isCurrentUser = user.userId == currentUser.userId,
                            onClick = { onUserSwitch(user) },
                            role = rolesCache[user.roleId]
                        )
                    }
                }

                DialogFooter(onDismiss = onDismiss)
            }
        }
    }
}

/**
 * Title block on the left and close button on the right, pushed apart by SpaceBetween. The close
 * button calls the same onDismiss as Cancel.
 */
@Composable
private fun DialogHeader(onDismiss: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, top = 16.dp, end = 12.dp, bottom = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column {
            Text(
                text = "Switch User",
                style = typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = colorScheme.onSurface
            )
            Text(
                text = "Select a user account",
                style = typography.bodySmall,
                color = colorScheme.onSurfaceVariant
            )
        }
        IconButton(
            onClick = onDismiss,
            modifier = Modifier.size(28.dp)
        ) {
            Text(
                text = "✕",
                style = typography.titleMedium,
                color = colorScheme.onSurfaceVariant
            )
        }
    }
}

/**
 * One selectable row per user. Highlighting depends only on isCurrentUser, and the dimming and
 * disabling depend only on the user's status name.
 */
@Composable
private fun UserListItem(
    user: UserDomain,
    isCurrentUser: Boolean,
    onClick: () -> Unit,
    role: RoleDomain?
) {
    // Inactive users are dimmed and can't be selected
    val isInactive = user.userStatus.name == "InActive"

    // The padding comes after clickable but before the Surface draws its own shape and color. So
    // it acts as a gap between the rounded rows, while the tap area still includes that gap.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = !isInactive) { onClick() }
            .padding(horizontal = 16.dp, vertical = 4.dp),
        shape = RoundedCornerShape(12.dp),
        color = if (isCurrentUser) {
            // The current user's row gets primaryContainer at 30% alpha plus 1dp tonal elevation.
            // Every other row uses the plain surface color with no elevation.
            colorScheme.primaryContainer.copy(alpha = 0.3f)
        } else {
            colorScheme.surface
        },
        tonalElevation = if (isCurrentUser) 1.dp else 0.dp
    ) {
        // The 0.6 alpha sits on the inner Row, so only the contents fade and the row background
        // keeps full strength. An inactive current user also gets a dimmed check mark.
        Row(
            modifier = Modifier
                .padding(12.dp)
                .then(if (isInactive) Modifier.alpha(0.6f) else Modifier),
            verticalAlignment = Alignment.CenterVertically
        ) {
            ProfileAvatar(
                user = user,
                size = 42.dp
            )
            Spacer(modifier = Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = user.displayName,
                    style = typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = colorScheme.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // The email line is left out when email is null. An empty string still produces an
                // empty Text line.
                user.email?.let {
                    Text(
                        text = it,
                        style = typography.bodySmall,
                        color = colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                Spacer(modifier = Modifier.height(4.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The role chip appears only when rolesCache returned a role for this user's
                    // roleId.
                    role?.let {
                        Text(
                            text = it.displayName(),
                            modifier = Modifier
                                .background(colorScheme.primaryContainer, RoundedCornerShape(6.dp))
                                .padding(horizontal = 6.dp, vertical = 2.dp),
                            style = typography.labelSmall,
                            fontWeight = FontWeight.Medium,
                            color = colorScheme.primary
                        )
                    }
                    // The badge gets the same enum name that the inactive check compares against
                    // "InActive", so both stay consistent as long as that name does not change.
                    StatusBadge(status = user.userStatus.name)
                }
            }
            if (isCurrentUser) {
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = "Current User",
                    modifier = Modifier.size(20.dp),
                    tint = colorScheme.primary
                )
            }
        }
    }
}

/**
 * A footer with a single Cancel button. It calls onDismiss, the same action as the header's close
 * button.
 */
@Composable
fun DialogFooter(onDismiss: () -> Unit) {
    Surface(
        color = colorScheme.surfaceVariant.copy(alpha = 0.3f)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.End,
        ) {
            TextButton(
                onClick = onDismiss,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = colorScheme.onSurfaceVariant
                )
            ) {
                Text("Cancel")
            }
        }
    }
}

/**
 * When profilePicture is non-empty, Coil loads it and it is cropped into a circle of the given
 * size. When it is null or empty, it falls back to initials taken from displayName, drawn on
 * primaryContainer. Because it is public, other screens can reuse it at other sizes.
 */
@Composable
fun ProfileAvatar (
    user: UserDomain,
    size: Dp
) {
    if (!user.profilePicture.isNullOrEmpty()) {
        AsyncImage(
            model = user.profilePicture,
            contentDescription = "Profile Picture",
            modifier = Modifier
                .size(size)
                .clip(CircleShape),
            contentScale = ContentScale.Crop,
            alignment = Alignment.Center
        )
    } else {
        OraInitialsAvatar(
            name = user.displayName,
            size = size,
            foreground = colorScheme.onPrimaryContainer,
            background = colorScheme.primaryContainer,
            fontSize = typography.titleMedium.fontSize
        )
    }
}

/**
 * Only the exact name "Active" gets the secondary colors. Any other value, such as "InActive" or a
 * status with different casing, gets the error colors. The raw name is shown as the badge text.
 */
@Composable
private fun StatusBadge(status: String) {
    val (backgroundColor, textColor) = when (status) {
        "Active" -> Pair(
            colorScheme.secondaryContainer,
            colorScheme.onSecondaryContainer
        )
        else -> Pair(colorScheme.errorContainer, colorScheme.onErrorContainer)
    }
    
    Text(
        text = status,
        modifier = Modifier
            .background(backgroundColor, RoundedCornerShape(6.dp))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        style = typography.labelSmall,
        fontWeight = FontWeight.Medium,
        color = textColor
    )
}
