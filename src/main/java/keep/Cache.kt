package keep

import kotlinx.serialization.KSerializer

/**
 * A key-value cache; entries are encoded with the given serializer.
 */
public interface Cache {
    public fun namespaced(namespace: String): Cache
    public suspend fun size(): Int
    public suspend fun clear()
    public suspend fun remove(key: String): Unit?
    public suspend fun <T> save(key: String, obj: T, serializer: KSerializer<T>): T
    public suspend fun <T> load(key: String, serializer: KSerializer<T>): T
}
