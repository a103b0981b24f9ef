/*
 * Gson adapter that turns a string-to-string map into a JSON object and back. Serializing writes
 * each entry as a string property and treats a null map as empty. Deserializing returns an empty
 * map for null or non-object input instead of failing. It keeps string values as they are and
 * stores any other value as its JSON text.
 */
package com.lantatec.yzune.wakeupschedule.bean

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class WeekNotesJsonAdapter : JsonSerializer<Map<String, String>>, JsonDeserializer<Map<String, String>> {
    // String primitives are unwrapped; any other element keeps its JSON text
    private fun asStringOrEmpty(element: JsonElement): String {
        return if (element is JsonPrimitive && element.isString) {
            element.asString
        } else {
            // For example, the number 3 becomes "3", the array [1,2] becomes "[1,2]", and JSON
            // null becomes "null".
            element.toString()
        }
    }

    override fun serialize(
        src: Map<String, String>?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        return JsonObject().apply {
            (src ?: emptyMap()).forEach { (key, value) -> addProperty(key, value) }
        }
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Map<String, String> {
        if (json == null || json.isJsonNull || !json.isJsonObject) {
            return emptyMap()
        }
        // If a key repeats, the last value read wins, as associate keeps the later pair.
        return json.asJsonObject.entrySet().associate { (key, value) ->
            key to asStringOrEmpty(value)
        }
    }
}
