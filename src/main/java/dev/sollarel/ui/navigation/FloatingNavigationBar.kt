package dev.sollarel.ui.navigation

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.List
import androidx.compose.material.icons.outlined.Build
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.sollarel.R

private class Tab(val destination: SollaRelDestination, val icon: ImageVector, val label: Int)

private val tabs = listOf(
    Tab(SollaRelDestination.Home, Icons.Outlined.Home, R.string.nav_home),
    Tab(SollaRelDestination.Search, Icons.Outlined.Search, R.string.nav_search),
    Tab(SollaRelDestination.GitHub, Icons.Outlined.Build, R.string.nav_github),
    Tab(SollaRelDestination.Updates, Icons.Outlined.Refresh, R.string.nav_updates),
    Tab(SollaRelDestination.Library, Icons.AutoMirrored.Outlined.List, R.string.nav_library),
    Tab(SollaRelDestination.Settings, Icons.Outlined.Settings, R.string.nav_settings),
)

/** The bottom bar over the six tabs; a category counts as Home. */
@Composable
fun FloatingNavigationBar(destination: SollaRelDestination, onSelected: (SollaRelDestination) -> Unit) {
    val current = if (destination is SollaRelDestination.Category) SollaRelDestination.Home else destination
    Surface(Modifier.padding(horizontal = 12.dp, vertical = 8.dp), shape = MaterialTheme.shapes.extraLarge, tonalElevation = 3.dp) {
        NavigationBar(containerColor = MaterialTheme.colorScheme.surfaceContainer) {
            tabs.forEach { tab ->
                NavigationBarItem(
                    selected = current == tab.destination,
                    onClick = { onSelected(tab.destination) },
                    icon = { Icon(tab.icon, contentDescription = null) },
                    label = { Text(stringResource(tab.label), maxLines = 1) },
                )
            }
        }
    }
}
