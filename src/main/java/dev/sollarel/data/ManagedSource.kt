package dev.sollarel.data

/**
 * Where an app comes from. Stored by name in update_queue.source and in the saved managed apps.
 */
enum class ManagedSource(val displayName: String) {
    RUSTORE("RuStore"),
    GITHUB("GitHub"),
    SOLLAREL("SollaRel"),
    UNKNOWN("—"),
}

