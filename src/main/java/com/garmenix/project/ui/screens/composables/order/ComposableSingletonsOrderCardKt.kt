/*
 * Holds three shared composable lambdas, each an outlined icon with a content description for
 * accessibility: a shopping cart for continuing an order, an info icon for more details, and a
 * delete icon. Each takes its tint from a different role of the current Material color scheme.
 */
package com.garmenix.project.ui.screens.composables.order

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$OrderCardKt` {
    /**
     * No modifier is given, so this and the other two icons keep Material's default icon size.
     */
    internal val `lambda$-2109753858`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.ShoppingCart,
            contentDescription = "Continue With Order",
            tint = MaterialTheme.colorScheme.secondary,
        )
    }

    internal val `lambda$-1383863303`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Info,
            contentDescription = "Show More Info",
            tint = MaterialTheme.colorScheme.tertiary,
        )
    }

    /**
     * The error color sets deletion apart from the secondary and tertiary tints of the other two
     * icons.
     */
    internal val `lambda$-1775008153`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Delete,
            contentDescription = "Delete Order",
            tint = MaterialTheme.colorScheme.error,
        )
    }
}
