/*
 * Writes each emitted list of pending updates into the view model's pendingUpdates field with an
 * atomic update that leaves the other state fields as they are.
 */
package dev.sollarel

import dev.sollarel.data.PendingUpdate

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Named [kotlinx.coroutines.flow.FlowCollector] for collecting flow of [List] of [PendingUpdate].
 */
internal class PendingUpdatesCollector(private val viewModel: StoreViewModel) :
    FlowCollector<List<PendingUpdate>> {
    override suspend fun emit(value: List<PendingUpdate>) {
        viewModel._state.update { it.copy(pendingUpdates = value) }
    }
}
