/*
 * Closed set of secondary actions; a when over it needs no else branch.
 */
package dev.sollarel.ui.components

sealed interface SecondaryAction {
    data object None : SecondaryAction
    data object Cancel : SecondaryAction
    data object CheckUpdate : SecondaryAction
}
