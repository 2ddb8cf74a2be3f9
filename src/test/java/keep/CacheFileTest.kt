/*
 * Exercises CacheFile against the real file system inside a JUnit temporary directory, with each
 * test building its caches through CacheFileConfig. The tests check the on-disk layout
 * dir/namespace/key.extension and the namespace, codec and extension settings. They also cover
 * removal, key counting and clearing, namespacing into sibling directories, and how failures are
 * wrapped. All cache calls are suspend functions, so each test body runs inside runBlocking.
 */
package keep

import keep.exceptions.CacheLoadException
import keep.exceptions.CacheSaveException
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import okio.FileSystem
import okio.IOException
import okio.Path
import okio.Path.Companion.toOkioPath
import org.junit.jupiter.api.io.TempDir
import kotlin.test.*

class CacheFileTest {
    @TempDir
    lateinit var tmp: java.nio.file.Path
    private val fs = FileSystem.SYSTEM
    // Lazy so the temporary directory is read only after JUnit has injected it into the lateinit
    // field.
    private val dir by lazy { tmp.toOkioPath() }
    // Uses the default config, so entries land under dir/default with the cache extension.
    private val cache by lazy { CacheFile(CacheFileConfig(fs, dir)) }
    private val list = ListSerializer(String.serializer())
    private fun text(path: Path) = fs.read(path) { readUtf8() }

    @Test
    fun `save writes JSON to dir-namespace-key-extension, load reads it, saving again overwrites`() = runBlocking {
        assertEquals(listOf("a"), cache.save("k", listOf("a"), list))
        assertEquals("[\"a\"]", text(dir / "default" / "k.cache"))
        cache.save("k", listOf("b"), list)
        assertEquals(listOf("b"), cache.load("k", list))
    }

    @Test
    fun `config sets namespace, codec and extension, and the directory is made on first use`() = runBlocking {
        val codec = Json { prettyPrint = true }
        val custom = CacheFile(CacheFileConfig(fs, dir, "n", codec, "txt"))
        assertFalse(fs.exists(dir / "n"))
        custom.save("k", listOf("a"), list)
        assertEquals(codec.encodeToString(list, listOf("a")), text(dir / "n" / "k.txt"))
    }

    @Test
    fun `remove answers Unit then null, keys and size count entries, clear leaves saves working`() = runBlocking {
        // Saves two empty lists so that one removal leaves exactly one key.
        for (key in listOf("a", "b")) cache.save(key, listOf(), list)
        assertEquals(Unit, cache.remove("a"))
        assertNull(cache.remove("a"))
        assertEquals(setOf("b"), cache.keys())
        assertEquals(1, cache.size())
        cache.clear()
        cache.save("c", listOf(), list)
        assertEquals(setOf("c"), cache.keys())
    }

    @Test
    fun `namespaced cache keeps its entries apart in the sibling directory`() = runBlocking {
        cache.namespaced("b").save("k", listOf(), list)
        // The child namespace is appended to the parent's with a dot, giving a sibling directory
        // rather than a subdirectory.
        assertTrue(fs.exists(dir / "default.b" / "k.cache"))
        assertEquals(emptySet(), cache.keys())
    }

    @Test
    fun `failed loads and saves throw CacheLoadException and CacheSaveException naming the key, with the cause, a failed save keeps the old entry`() = runBlocking<Unit> {
        val missing = assertFailsWith<CacheLoadException> { cache.load("gone", list) }
        assertContains(missing.message!!, "gone")
        assertIs<IOException>(missing.cause)
        fs.write(dir / "default" / "bad.cache") { writeUtf8("{") }
        assertIs<SerializationException>(assertFailsWith<CacheLoadException> { cache.load("bad", list) }.cause)
        // A plain file where the cache directory should be makes directory creation fail with an
        // IOException on save.
        fs.write(dir / "file") {}
        val blocked = CacheFile(CacheFileConfig(fs, dir / "file"))
        val unwritable = assertFailsWith<CacheSaveException> { blocked.save("locked", listOf(), list) }
        assertContains(unwritable.message!!, "locked")
        assertIs<IOException>(unwritable.cause)
        val number = Double.serializer()
        cache.save("n", 1.0, number)
        // Default Json rejects NaN, so encoding fails; the entry saved earlier as 1.0 must still
        // load afterwards.
        assertFailsWith<CacheSaveException> { cache.save("n", Double.NaN, number) }
        assertEquals(1.0, cache.load("n", number))
    }
}
