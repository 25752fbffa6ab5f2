/*
 * Converts SkinItem to and from JSON objects with snake_case keys using Moshi, reusing one string,
 * one boolean and one string-list adapter obtained from the Moshi instance. fromJson reads keys in
 * any order into local nullable variables and records in a bit mask which of the four defaulted
 * fields appeared. It then calls either the primary constructor or a default-argument constructor
 * found by reflection. toJson writes every field back under the same key names, so a round trip
 * always emits all seven keys.
 */
package com.galdario.minestudio.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SkinItemJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SkinItem>() {
    /**
     * The order of these names fixes the indexes that selectName returns, so the when branches 0
     * to 6 depend on it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name",
        "texture_url", "preview_url", "author", "is_slim", "tags")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "id")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
        emptySet(), "isSlim")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(), "tags")

    /**
     * Cached default-argument constructor, volatile so other threads see it once set; a race only
     * repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<SkinItem>? = null

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("SkinItem").append(')')
    }

    /**
     * Expects the reader at the start of an object and consumes it through the closing brace.
     */
    override fun fromJson(reader: JsonReader): SkinItem {
        var id: String? = null
        var name: String? = null
        var textureUrl: String? = null
        var previewUrl: String? = null
        var author: String? = null
        var isSlim: Boolean? = false
        var tags: List<String>? = null
        // All bits start set. Bits 3 to 6 match the constructor positions of previewUrl, author,
        // isSlim and tags, and each is cleared when its key is read.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // A key that is present with an explicit JSON null fails here, even for defaulted
                // fields; a repeated key simply overwrites the earlier value.
                0 -> id = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("id", "id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("name", "name", reader)
                2 -> textureUrl = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("textureUrl", "texture_url", reader)
                3 -> {
                    previewUrl = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("previewUrl", "preview_url", reader)
                    mask = mask and 0x00000008.inv()
                }
                4 -> {
                    author = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("author", "author", reader)
                    mask = mask and 0x00000010.inv()
                }
                5 -> {
                    isSlim = booleanAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("isSlim", "is_slim", reader)
                    mask = mask and 0x00000020.inv()
                }
                6 -> {
                    tags = listOfStringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("tags", "tags", reader)
                    mask = mask and 0x00000040.inv()
                }
            }
        }
        reader.endObject()
        // Clearing 0x08, 0x10, 0x20 and 0x40 from -1 gives 0xffffff87, so this holds only when all
        // four defaulted keys appeared.
        if (mask == 0xffffff87.toInt()) {
            // Every defaulted property was read, call the constructor directly.
            return SkinItem(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                textureUrl = textureUrl ?: throw Util.missingProperty("textureUrl", "texture_url",
                    reader),
                previewUrl = previewUrl!!,
                author = author!!,
                isSlim = isSlim!!,
                tags = tags!!
            )
        } else {
            // Bits still set in mask tell the synthetic constructor which parameters take their
            // declared defaults; for example, a missing author leaves 0x10 set and yields
            // "Community".
            @Suppress("UNCHECKED_CAST")
            val constructor = constructorRef ?: SkinItem::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                Boolean::class.javaPrimitiveType, List::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            // A missing id, name or texture_url still throws, and the trailing null fills the
            // marker parameter.
            return constructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                textureUrl ?: throw Util.missingProperty("textureUrl", "texture_url", reader),
                previewUrl,
                author,
                isSlim,
                tags,
                mask,
                null
            )
        }
    }

    /**
     * Null values are rejected rather than written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value: SkinItem?): Unit {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("texture_url")
        stringAdapter.toJson(writer, value.textureUrl)
        writer.name("preview_url")
        stringAdapter.toJson(writer, value.previewUrl)
        writer.name("author")
        stringAdapter.toJson(writer, value.author)
        writer.name("is_slim")
        booleanAdapter.toJson(writer, value.isSlim)
        writer.name("tags")
        listOfStringAdapter.toJson(writer, value.tags)
        writer.endObject()
    }
}
