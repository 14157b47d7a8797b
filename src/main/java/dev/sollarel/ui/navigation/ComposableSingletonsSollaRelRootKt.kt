package dev.sollarel.ui.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import dev.sollarel.R

/**
 * Holds text-only composable lambdas that capture no state, so each is built once and shared by
 * every recomposition instead of being reallocated per call.
 */
internal object `ComposableSingletons$SollaRelRootKt` {
    //region Composable lambdas
    internal val `lambda$-1359752285`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_continue))
    }

    /**
     * Lambdas with no receiver fit plain composable slots such as a dialog's title or body text.
     */
    internal val `lambda$-1664254852`: @Composable () -> Unit = {
        Text(stringResource(R.string.dialog_install_existing_title))
    }

    internal val `lambda$-1789410591`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_cancel))
    }

    internal val `lambda$-1879084005`: @Composable () -> Unit = {
        Text(stringResource(R.string.dialog_install_existing_text))
    }

    internal val `lambda$-2102810191`: @Composable () -> Unit = {
        Text(stringResource(R.string.dialog_adopt_title))
    }

    internal val `lambda$-1883943130`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.dialog_force_confirm))
    }

    internal val `lambda$-779058838`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.dialog_adopt_confirm))
    }

    internal val `lambda$-842613614`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.offer_next_dismiss))
    }

    internal val `lambda$-1012787604`: @Composable () -> Unit = {
        Text(stringResource(R.string.dialog_github_install_title))
    }

    internal val `lambda$-1356549080`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_cancel))
    }

    internal val `lambda$-759517716`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_cancel))
    }

    internal val `lambda$-501739085`: @Composable () -> Unit = {
        Text(stringResource(R.string.dialog_uninstall_title))
    }

    internal val `lambda$1123373140`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.offer_next_accept))
    }

    internal val `lambda$1636527789`: @Composable () -> Unit = {
        Text(stringResource(R.string.offer_next_title))
    }

    internal val `lambda$1662313363`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_install))
    }

    internal val `lambda$800709933`: @Composable () -> Unit = {
        Text(stringResource(R.string.dialog_force_title))
    }

    internal val `lambda$822012268`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.dialog_uninstall_confirm))
    }

    internal val `lambda$831659729`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_cancel))
    }

    internal val `lambda$841553390`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_cancel))
    }
}
