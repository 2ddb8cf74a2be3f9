package keep

import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import okio.FileSystem
import okio.Path.Companion.toPath

/** Saves two values in the directory given as the first argument, then loads and prints them. */
public fun main(args: Array<String>): Unit = runBlocking {
    val cache: Cache = CacheFile(CacheFileConfig(FileSystem.SYSTEM, args[0].toPath()))
    val tags = ListSerializer(String.serializer())
    cache.save("name", "keep", String.serializer())
    cache.save("tags", listOf("kotlin", "okio"), tags)
    println("name = ${cache.load("name", String.serializer())}")
    println("tags = ${cache.load("tags", tags)}")
}
