/*
 * Each invocation forwards to queueDismissOfferedNext, so the call can be passed around as a
 * lambda.
 */
package dev.sollarel.ui.navigation

import dev.sollarel.StoreViewModel

internal class QueueDismissOfferedNext(
    private val viewModel: StoreViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.queueDismissOfferedNext()
}
