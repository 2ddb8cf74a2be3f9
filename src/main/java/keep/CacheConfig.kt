/*
 * Configuration contract exposing a namespace, plus the shared default namespace name.
 */
package keep

public interface CacheConfig {
    public val namespace: String

    public companion object {
        public const val DEFAULT_NAMESPACE: String = "default"
    }
}
