/*
 * Closed set of main-button actions carried by PackageUiState; a when over it can be exhaustive
 * without an else branch.
 */
package dev.sollarel.ui.components

sealed interface PrimaryAction {
    data object None : PrimaryAction
    data object Open : PrimaryAction
    data object Update : PrimaryAction
    data object Install : PrimaryAction
    data object Installing : PrimaryAction
    data object Pause : PrimaryAction
    data object Resume : PrimaryAction
    data object AwaitingAction : PrimaryAction
    data object Retry : PrimaryAction
}
