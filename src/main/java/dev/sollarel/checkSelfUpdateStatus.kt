/*
 * Asks the given checker for the self-update status and returns it; checkSelfUpdate stores the
 * result in state.
 */
package dev.sollarel

import dev.sollarel.selfupdate.SelfUpdateChecker
import dev.sollarel.selfupdate.SelfUpdateStatus

internal suspend fun checkSelfUpdateStatus(selfUpdateChecker: SelfUpdateChecker): SelfUpdateStatus =
    selfUpdateChecker.check()
