/*
 * Stores each cache entry as its own text file under a directory named after the namespace,
 * encoding values with the configured string format. The root directory is resolved and created
 * lazily on first use, and every operation reaches the disk through it. Keys come back from file
 * names by stripping the extension. Save and load wrap any failure in cache-specific exceptions
 * naming the key.
 */
package keep

import keep.exceptions.CacheLoadException
import keep.exceptions.CacheSaveException
import kotlinx.serialization.KSerializer
import okio.Path
import okio.buffer

public class CacheFile(
    public val config: CacheFileConfig
): Cache {

    private val namespace by config::namespace
    private val fs by config::fs

    /**
     * Evaluated once, so the directory is created only if absent when first touched.
     */
    private val root: Path by lazy {
        if (!fs.exists(config.dir.resolve(namespace))) {
            fs.createDirectories(config.dir.resolve(namespace))
        }
        config.dir.resolve(namespace)
    }

    private val ext by config::extension
    private val codec by config::codec

    public suspend fun keys(): Set<String> {
        return fs.list(root)
            .map { it.name.removeSuffix(".${ext}") }
            .toSet()
    }

    /**
     * Namespaces join with a dot, so "main" then "user" gives a sibling directory "main.user", not
     * a subdirectory.
     */
    override fun namespaced(namespace: String): CacheFile {
        return CacheFile(config.copy(namespace = "${config.namespace}.$namespace"))
    }

    override suspend fun size(): Int {
        return keys().size
    }

    override suspend fun clear() {
        fs.deleteRecursively(root, mustExist = false)
        // The lazy root will not run again, so the directory is recreated here after deletion.
        fs.createDirectories(root)
    }

    override suspend fun remove(key: String): Unit? {
        val filename = root.resolve("${key}.$ext")
        return if (fs.exists(filename)) {
            // A failed delete is reported as null rather than thrown
            runCatching { fs.delete(filename, false) }.getOrNull()
        } else {
            null
        }
    }

    override suspend fun <T> save(key: String, obj: T, serializer: KSerializer<T>): T {
        return try {
            val filename = root.resolve("${key}.$ext")
            val data = codec.encodeToString(serializer, obj)
            // With mustCreate false, an existing entry file is overwritten.
            fs.sink(filename, mustCreate = false)
                .buffer().use { sink ->
                    sink.writeUtf8(data)
                }
            obj
        } catch (err: Throwable) {
            throw CacheSaveException(key, err)
        }
    }

    override suspend fun <T> load(key: String, serializer: KSerializer<T>): T {
        return try {
            val filename = root.resolve("${key}.$ext")
            val content = fs.source(filename).buffer().use { source ->
                source.readUtf8()
            }
            codec.decodeFromString(serializer, content)
        } catch (err: Throwable) {
            throw CacheLoadException(key, err = err)
        }
    }

    override fun toString(): String = "CacheFile(namespace=$namespace)"

}
