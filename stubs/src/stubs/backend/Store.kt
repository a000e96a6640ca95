// The backend's stand-in (stubs/): not part of the app. Tests and the start command run it in the same JVM.
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * In-memory store of the stand-in: one JSON array per resource, seeded from the data files
 * stubs/<resource>.json on the class path; "{base}" in them becomes base, the stand-in's address,
 * and "{now+Nh}" the date-time N hours from the start ("dd.MM.yyyy HH:mm").
 * Every write changes the store; later reads see it.
 */
class Store(private val base: String = "") {

    private val collections = HashMap<String, JsonArray>()

    fun all(resource: String): JsonArray = collections.getOrPut(resource) {
        val stream = Store::class.java.classLoader.getResourceAsStream("stubs/$resource.json")
        stream?.reader(Charsets.UTF_8)?.use { JsonParser.parseString(seed(it.readText())).asJsonArray } ?: JsonArray()
    }

    private fun seed(text: String) = Regex("\\{now([+-]\\d+)h\\}").replace(text.replace("{base}", base)) {
        SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY).format(Date(System.currentTimeMillis() + it.groupValues[1].toLong() * 3_600_000L))
    }

    fun list(resource: String, match: (JsonObject) -> Boolean = { true }): List<JsonObject> =
        all(resource).map { it.asJsonObject }.filter(match)

    fun find(resource: String, key: String, value: Any?): JsonObject? =
        list(resource) { it.str(key) == value?.toString() }.firstOrNull()

    // Gives the new object the next free number under idKey, at least first
    fun add(resource: String, idKey: String, item: JsonObject, first: Int = 1): JsonObject {
        val next = maxOf(first, (list(resource).mapNotNull { it.str(idKey)?.toIntOrNull() }.maxOrNull() ?: 0) + 1)
        item.addProperty(idKey, next)
        all(resource).add(item)
        return item
    }

    fun remove(resource: String, match: (JsonObject) -> Boolean): Int {
        val gone = list(resource, match)
        gone.forEach { all(resource).remove(it) }
        return gone.size
    }
}

fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }

fun JsonObject.int(key: String): Int? = str(key)?.toDoubleOrNull()?.toInt()

fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
    for ((k, v) in pairs) when (v) {
        null -> add(k, null)
        is JsonElement -> add(k, v)
        is Number -> addProperty(k, v)
        is Boolean -> addProperty(k, v)
        else -> addProperty(k, v.toString())
    }
}

fun arr(items: Iterable<JsonElement>): JsonArray = JsonArray().apply { items.forEach { add(it) } }
