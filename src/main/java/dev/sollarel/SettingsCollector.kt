package dev.sollarel

import dev.sollarel.settings.AppSettings
import dev.sollarel.settings.toStoreSettings

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Named [kotlinx.coroutines.flow.FlowCollector] for collecting snapshots of [AppSettings].
 */
internal class SettingsCollector(private val viewModel: StoreViewModel) :
    FlowCollector<AppSettings> {
    override suspend fun emit(value: AppSettings) {
        // Only settings changes here. update keeps other state fields written concurrently.
        viewModel._state.update { it.copy(settings = value.toStoreSettings()) }
    }
}
