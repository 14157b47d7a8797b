/*
 * Holds fixed composable lambdas for dialog and offer prompts as properties of one object, so each
 * lambda is created once and the same instance is passed on every use. Each lambda only shows one
 * Text whose string is looked up through stringResource while it composes. Lambdas with a RowScope
 * receiver fit button-content slots such as TextButton's, and the plain ones fit title and body
 * slots.
 */
package dev.sollarel.ui.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import dev.sollarel.R

/**
 * None of these lambdas capture state, so sharing one instance across compositions keeps every
 * call rendering the same resource.
 */
internal object `ComposableSingletons$SollaRelRootKt` {
    //region Composable lambdas
    internal val installExistingConfirm: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_continue))
    }

    internal val installExistingTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.dialog_install_existing_title))
    }

    /**
     * Several cancel labels reuse common_cancel but stay separate properties, so changing one
     * dialog's cancel text leaves the others as they are.
     */
    internal val installExistingCancel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_cancel))
    }

    internal val installExistingText: @Composable () -> Unit = {
        Text(stringResource(R.string.dialog_install_existing_text))
    }

    internal val adoptTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.dialog_adopt_title))
    }

    internal val forceConfirm: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.dialog_force_confirm))
    }

    internal val adoptConfirm: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.dialog_adopt_confirm))
    }

    internal val offerNextDismiss: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.offer_next_dismiss))
    }

    internal val gitHubInstallTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.dialog_github_install_title))
    }

    internal val adoptCancel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_cancel))
    }

    internal val forceCancel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_cancel))
    }

    internal val uninstallTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.dialog_uninstall_title))
    }

    internal val offerNextAccept: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.offer_next_accept))
    }

    internal val offerNextTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.offer_next_title))
    }

    internal val gitHubInstallConfirm: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_install))
    }

    internal val forceTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.dialog_force_title))
    }

    internal val uninstallConfirm: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.dialog_uninstall_confirm))
    }

    internal val uninstallCancel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_cancel))
    }

    /**
     * Like every entry here, this takes no parameters, so any dynamic text must be built outside
     * this object.
     */
    internal val gitHubInstallCancel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_cancel))
    }
}
