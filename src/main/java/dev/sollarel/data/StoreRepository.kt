/*
 * Keeps the store's saved state in one private preferences file, as Gson JSON under fixed keys,
 * and queries PackageManager for installed packages, their installers and their signing
 * certificates. Settings and managed apps are parsed once, at construction, into StateFlows. Their
 * save methods store the JSON first and then publish the new value, so observers only see values
 * that have been stored. GitHub repositories and compatibility have no flow and are parsed again
 * on every read. getInstance hands out one repository per application context.
 */
package dev.sollarel.data

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dev.sollarel.settings.AppSettings
import java.security.MessageDigest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The device's installed apps, and what the store saves: settings, managed apps, GitHub
 * repositories and the store compatibility, as Gson JSON in preferences.
 */
class StoreRepository(private val context: Context) {
    private val preferences = context.getSharedPreferences("store", Context.MODE_PRIVATE)
    private val gson = Gson()
    /**
     * This must stay below preferences and gson, because read uses both and properties initialise
     * in declaration order. A missing or unparsable value falls back to a default AppSettings
     * instead of failing construction.
     */
    private val _settings = MutableStateFlow(read("settings", AppSettings::class.java) ?: AppSettings())
    val settings: StateFlow<AppSettings> = _settings.asStateFlow()

    fun saveSettings(settings: AppSettings) {
        write("settings", settings)
        _settings.value = settings
    }

    /**
     * The TypeToken keeps the list's element type, so Gson rebuilds ManagedApp objects rather than
     * generic maps.
     */
    private val _managed = MutableStateFlow(read<List<ManagedApp>>("managed", object : TypeToken<List<ManagedApp>>() {}.type) ?: emptyList())
    val managed: StateFlow<List<ManagedApp>> = _managed.asStateFlow()

    fun saveManagedApps(apps: List<ManagedApp>) {
        write("managed", apps)
        _managed.value = apps
    }

    /** Drops the managed apps whose package is no longer installed, and returns the rest. */
    fun retainManagedInstalled(installed: Set<String>): List<ManagedApp> =
        managed.value.filter { it.packageName in installed }.also(::saveManagedApps)

    /**
     * Each call parses the stored JSON again, so callers only see a change by calling this again.
     */
    fun githubRepositories(): List<GitHubRepository> =
        read("github_repositories", object : TypeToken<List<GitHubRepository>>() {}.type) ?: emptyList()

    fun saveGitHubRepositories(repositories: List<GitHubRepository>) = write("github_repositories", repositories)

    fun compatibility(): RuStoreCompatibility = read("compatibility", RuStoreCompatibility::class.java) ?: RuStoreCompatibility()

    fun saveCompatibility(compatibility: RuStoreCompatibility) = write("compatibility", compatibility)

    /** User-installed apps other than this one, by label. */
    fun installedApps(): List<InstalledApp> {
        val packageManager = context.packageManager
        // Leaves out this app itself, packages without applicationInfo, and system apps that were
        // never updated. Labels fall back to the package name. Sorting on the lowercased label
        // puts "apps" before "Browser".
        return packageManager.getInstalledPackages(0)
            .filter { it.packageName != context.packageName && it.applicationInfo?.isUserApp() == true }
            .map { info ->
                InstalledApp(
                    packageName = info.packageName,
                    label = info.applicationInfo?.loadLabel(packageManager)?.toString() ?: info.packageName,
                    versionName = info.versionName,
                    versionCode = info.longVersionCodeCompat(),
                    lastUpdateTime = info.lastUpdateTime,
                    source = installSource(info.packageName),
                )
            }
            .sortedBy { it.label.lowercase() }
    }

    /** SHA-256 digests of the installed package's signing certificates; null when it is not installed. */
    fun signingDigests(packageName: String): List<String>? {
        // From API 28 the signing-certificate flag is requested as well. GET_SIGNATURES is always
        // added, so the legacy signatures array is still filled when signingInfo is null.
        val flags = if (Build.VERSION.SDK_INT >= 28) PackageManager.GET_SIGNING_CERTIFICATES else 0
        @Suppress("DEPRECATION")
        val info = runCatching { context.packageManager.getPackageInfo(packageName, flags or PackageManager.GET_SIGNATURES) }
            .getOrNull() ?: return null
        // Prefers apkContentsSigners on API 28 and later and otherwise uses signatures. If both
        // are null, orEmpty below gives an empty list, not null.
        @Suppress("DEPRECATION")
        val signatures = (if (Build.VERSION.SDK_INT >= 28) info.signingInfo?.apkContentsSigners else null) ?: info.signatures
        // Each certificate becomes a 64-character lowercase hex SHA-256 digest, as produced by
        // sha256Hex.
        return signatures.orEmpty().map { sha256Hex(it.toByteArray()) }
    }

    private fun installSource(packageName: String): ManagedSource {
        // A lookup failure, such as a package that is not installed, becomes a null installer,
        // which maps to UNKNOWN.
        val installer = runCatching {
            if (Build.VERSION.SDK_INT >= 30) {
                context.packageManager.getInstallSourceInfo(packageName).installingPackageName
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getInstallerPackageName(packageName)
            }
        }.getOrNull()
        // An installer equal to this app's own package means SOLLAREL, and the catalog's client
        // package means RUSTORE. Any other installer, including null, gives UNKNOWN.
        return when (installer) {
            context.packageName -> ManagedSource.SOLLAREL
            RUSTORE_PACKAGE -> ManagedSource.RUSTORE
            else -> ManagedSource.UNKNOWN
        }
    }

    /**
     * Corrupt JSON yields null instead of throwing, so every caller falls back to its own default.
     */
    private fun <T> read(key: String, type: java.lang.reflect.Type): T? =
        preferences.getString(key, null)?.let { runCatching { gson.fromJson<T>(it, type) }.getOrNull() }

    /**
     * apply() updates the in-memory preferences at once and writes them to disk asynchronously, so
     * a read straight after this sees the new JSON.
     */
    private fun write(key: String, value: Any) {
        preferences.edit().putString(key, gson.toJson(value)).apply()
    }

    companion object {
        /** The store client whose API the catalog speaks. */
        const val RUSTORE_PACKAGE = "ru.vk.store"
        /**
         * The cache is keyed by identity on the application context. A call with a different
         * application context builds a new repository, which replaces the cached one.
         */
        private var instance: Pair<Context, StoreRepository>? = null

        @Synchronized
        fun getInstance(context: Context): StoreRepository {
            val application = context.applicationContext
            instance?.takeIf { it.first === application }?.let { return it.second }
            return StoreRepository(application).also { instance = application to it }
        }
    }
}

/**
 * Counts an app as a user app when it lacks FLAG_SYSTEM, or when it is a system app that has been
 * updated. For example, flags with both FLAG_SYSTEM and FLAG_UPDATED_SYSTEM_APP count as user.
 */
private fun ApplicationInfo.isUserApp() =
    flags and ApplicationInfo.FLAG_SYSTEM == 0 || flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP != 0

/**
 * Before API 28 only the int versionCode exists, and it is widened here. From API 28,
 * longVersionCode also carries the major version in its upper 32 bits.
 */
internal fun PackageInfo.longVersionCodeCompat(): Long =
    if (Build.VERSION.SDK_INT >= 28) longVersionCode else @Suppress("DEPRECATION") versionCode.toLong()

/**
 * %02x treats a negative Byte as unsigned, so -1 becomes "ff" and 10 becomes "0a". Every byte
 * therefore gives exactly two digits.
 */
internal fun sha256Hex(bytes: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
