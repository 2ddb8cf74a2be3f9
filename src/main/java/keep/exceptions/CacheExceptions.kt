/*
 * Exceptions wrapping a failed load or save, naming the key and keeping the cause.
 */
package keep.exceptions

public class CacheLoadException(key: String, err: Throwable) :
    Exception("Could not load cache entry '$key'", err)

public class CacheSaveException(key: String, err: Throwable) :
    Exception("Could not save cache entry '$key'", err)
