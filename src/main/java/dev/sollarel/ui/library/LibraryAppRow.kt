package dev.sollarel.ui.library

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import dev.sollarel.R

/**
 * Kept as one top-level value, so every row passes the same lambda instead of creating one per
 * composition. The RowScope receiver matches a Material3 button's content slot.
 */
private val updateLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.common_update), maxLines = 1) }

/**
 * Limited to one line so the compact action button never wraps.
 */
private val openLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.common_open), maxLines = 1) }

private val adoptConfirmLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.dialog_adopt_confirm)) }

private val openPageLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.library_open_page)) }

private val checkLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.common_check)) }

private val removeLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.library_remove)) }

private val uninstallConfirmLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.dialog_uninstall_confirm)) }
