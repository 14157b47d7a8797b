package dev.sollarel.data

import android.content.pm.PackageManager
import android.os.Build
import dev.sollarel.settings.VerificationMode
import dev.sollarel.updates.model.QueueErrorCode
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.cert.X509Certificate
import java.util.jar.JarFile

/**
 * Reads an APK's identity. The platform's archive parser is asked first; where it fails or gives no
 * signatures the archive's JAR (v1) signatures are verified here and its binary manifest parsed.
 */
object ArchiveReader {
    fun read(file: File, packageManager: PackageManager? = null): ArchiveIdentity {
        platformIdentity(file, packageManager)?.let { return it }
        return runCatching { JarFile(file, true).use(::readJar) }
            .getOrElse { throw if (it is QueueFailure) it else QueueFailure(QueueErrorCode.INVALID_ARCHIVE, "invalid archive: ${it.message}") }
    }

    /**
     * Checks the download against its source and the installed app: size, hash (required in
     * STRICT mode), the queued package (unless [queuedPackage] is a repository's owner/name) and
     * the signer of an installed version. Throws [QueueFailure] on the first difference.
     */
    fun verify(
        file: File,
        artifact: DownloadArtifact,
        mode: VerificationMode,
        queuedPackage: String,
        installedDigests: (String) -> List<String>?,
        packageManager: PackageManager? = null,
    ): Pair<String, ArchiveIdentity> {
        if (artifact.sizeBytes > 0 && file.length() != artifact.sizeBytes) {
            throw QueueFailure(QueueErrorCode.SIZE_MISMATCH, "size mismatch: ${file.length()} of ${artifact.sizeBytes} bytes")
        }
        val hash = file.inputStream().use { input ->
            val digest = java.security.MessageDigest.getInstance("SHA-256")
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
            digest.digest().joinToString("") { "%02x".format(it) }
        }
        val expected = artifact.sourceHash?.substringAfter("sha256:")?.lowercase()
        if (expected == null && mode == VerificationMode.STRICT) {
            throw QueueFailure(QueueErrorCode.HASH_MISMATCH, "hash missing: the source names no SHA-256")
        }
        if (expected != null && expected != hash) {
            throw QueueFailure(QueueErrorCode.HASH_MISMATCH, "hash mismatch: $hash, expected $expected")
        }
        val identity = read(file, packageManager)
        if ('/' !in queuedPackage && identity.packageName != queuedPackage) {
            throw QueueFailure(QueueErrorCode.PACKAGE_MISMATCH, "package mismatch: ${identity.packageName} instead of $queuedPackage", identity.packageName)
        }
        val installed = installedDigests(identity.packageName).orEmpty()
        if (installed.isNotEmpty() && installed.none { it in identity.signingDigests }) {
            throw QueueFailure(QueueErrorCode.SIGNATURE_MISMATCH, "signature mismatch: the archive's signer differs from the installed app's")
        }
        return hash to identity
    }

    private fun platformIdentity(file: File, packageManager: PackageManager?): ArchiveIdentity? {
        val flags = if (Build.VERSION.SDK_INT >= 28) PackageManager.GET_SIGNING_CERTIFICATES else @Suppress("DEPRECATION") PackageManager.GET_SIGNATURES
        val info = runCatching { packageManager?.getPackageArchiveInfo(file.path, flags) }.getOrNull() ?: return null
        @Suppress("DEPRECATION")
        val signers = (if (Build.VERSION.SDK_INT >= 28) info.signingInfo?.apkContentsSigners else info.signatures).orEmpty()
        if (signers.isEmpty()) return null
        return ArchiveIdentity(info.packageName, info.versionName.orEmpty(), info.longVersionCodeCompat(), signers.map { sha256Hex(it.toByteArray()) })
    }

    /** Reading an entry of a verifying JarFile checks it against the signature files. */
    private fun readJar(jar: JarFile): ArchiveIdentity {
        var manifest: ByteArray? = null
        var signers: Set<String>? = null
        val buffer = ByteArray(64 * 1024)
        for (entry in jar.entries()) {
            if (entry.isDirectory || entry.name.startsWith("META-INF/")) continue
            val bytes = jar.getInputStream(entry).use { input ->
                if (entry.name == "AndroidManifest.xml") input.readBytes() else { while (input.read(buffer) >= 0) Unit; null }
            }
            bytes?.let { manifest = it }
            val digests = entry.codeSigners.orEmpty()
                .map { sha256Hex((it.signerCertPath.certificates.first() as X509Certificate).encoded) }.toSet()
            if (digests.isEmpty()) throw QueueFailure(QueueErrorCode.INVALID_ARCHIVE, "invalid archive: ${entry.name} is not signed")
            if (signers != null && signers != digests) throw QueueFailure(QueueErrorCode.INVALID_ARCHIVE, "invalid archive: entries signed by different signers")
            signers = digests
        }
        val attributes = parseManifest(manifest ?: throw QueueFailure(QueueErrorCode.INVALID_ARCHIVE, "invalid archive: no AndroidManifest.xml"))
        return ArchiveIdentity(
            packageName = attributes["package"] ?: throw QueueFailure(QueueErrorCode.INVALID_ARCHIVE, "invalid archive: no package name"),
            versionName = attributes["versionName"].orEmpty(),
            versionCode = attributes["versionCode"]?.toLongOrNull() ?: 0L,
            signingDigests = signers.orEmpty().toList(),
        )
    }

    /** The attributes of the <manifest> element of a compiled (binary XML) AndroidManifest.xml. */
    internal fun parseManifest(bytes: ByteArray): Map<String, String> {
        val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        var strings = emptyList<String>()
        var offset = buffer.getShort(2).toInt() and 0xffff
        while (offset + 8 <= bytes.size) {
            val type = buffer.getShort(offset).toInt() and 0xffff
            val size = buffer.getInt(offset + 4)
            if (type == STRING_POOL) strings = readStrings(buffer, offset)
            if (type == START_ELEMENT && strings[buffer.getInt(offset + 20)] == "manifest") {
                val start = offset + 16 + (buffer.getShort(offset + 24).toInt() and 0xffff)
                val attributeSize = buffer.getShort(offset + 26).toInt() and 0xffff
                val count = buffer.getShort(offset + 28).toInt() and 0xffff
                return (0 until count).associate { index ->
                    val base = start + index * attributeSize
                    val raw = buffer.getInt(base + 8)
                    val data = buffer.getInt(base + 16)
                    val value = when {
                        raw >= 0 -> strings[raw]
                        buffer.get(base + 15).toInt() == TYPE_STRING -> strings[data]
                        else -> data.toString()
                    }
                    strings[buffer.getInt(base + 4)] to value
                }
            }
            offset += size
        }
        return emptyMap()
    }

    private fun readStrings(buffer: ByteBuffer, offset: Int): List<String> {
        val count = buffer.getInt(offset + 8)
        val utf8 = buffer.getInt(offset + 16) and UTF8_FLAG != 0
        val data = offset + buffer.getInt(offset + 20)
        return (0 until count).map { index ->
            var position = data + buffer.getInt(offset + 28 + index * 4)
            if (utf8) {
                position += if (buffer.get(position).toInt() and 0x80 != 0) 2 else 1
                var length = buffer.get(position).toInt() and 0xff
                if (length and 0x80 != 0) length = (length and 0x7f shl 8) or (buffer.get(position + 1).toInt() and 0xff).also { position++ }
                String(buffer.array(), position + 1, length, Charsets.UTF_8)
            } else {
                var length = buffer.getShort(position).toInt() and 0xffff
                if (length and 0x8000 != 0) length = (length and 0x7fff shl 16) or (buffer.getShort(position + 2).toInt() and 0xffff).also { position += 2 }
                String(buffer.array(), position + 2, length * 2, Charsets.UTF_16LE)
            }
        }
    }

    private const val STRING_POOL = 0x0001
    private const val START_ELEMENT = 0x0102
    private const val TYPE_STRING = 0x03
    private const val UTF8_FLAG = 0x100
}
