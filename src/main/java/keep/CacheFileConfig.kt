/*
 * Holds the file system, base directory, namespace, codec and extension that CacheFile reads; the
 * default codec is JSON that also writes default values.
 */
package keep

import kotlinx.serialization.StringFormat
import kotlinx.serialization.json.Json
import okio.FileSystem
import okio.Path

public data class CacheFileConfig(
    val fs: FileSystem,
    val dir: Path,
    override val namespace: String = CacheConfig.DEFAULT_NAMESPACE,
    val codec: StringFormat = Json { encodeDefaults = true },
    val extension: String = "cache"
): CacheConfig
