/*
 * Converts AddonItem to and from JSON through Moshi, matching keys against a fixed options table
 * and handing each value to a per-type adapter obtained once from the Moshi instance. fromJson
 * gathers values into nullable locals and clears one mask bit for each defaulted property it
 * reads. If all of them were read, it calls the AddonItem constructor directly; otherwise it calls
 * the cached Kotlin defaults constructor, so absent properties take their declared defaults.
 * toJson writes all fifteen properties. Option indices, when branches, mask bits and the reflected
 * parameter list all follow AddonItem's parameter order and must change together.
 */
package com.galdario.minestudio.data.model

import com.galdario.minestudio.bedrock.BedrockPackType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AddonItemJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AddonItem>() {
    /**
     * Holds the defaults constructor once the first partial object has looked it up. It is
     * volatile so a value stored by one thread is seen by others, while two threads racing on
     * first use may both look it up and store equivalent constructors.
     */
    @Volatile
    private var constructorRef: Constructor<AddonItem>? = null

    /**
     * selectName returns a name's position in this list, so index 0 is id and 14 is edition, and
     * fromJson's when branches rely on that exact order; a key not listed here yields -1.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "id",
            "title",
            "description",
            "category",
            "author",
            "version",
            "icon_url",
            "download_url",
            "pack_type",
            "file_size",
            "rating",
            "screenshots",
            "features",
            "instructions",
            "edition",
        )

    /**
     * One String adapter serves every string property, not just id, both when reading and when
     * writing.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "id",
        )

    private val addonCategoryAdapter: JsonAdapter<AddonCategory> =
        moshi.adapter(
            AddonCategory::class.java,
            emptySet(),
            "category",
        )

    private val bedrockPackTypeAdapter: JsonAdapter<BedrockPackType> =
        moshi.adapter(
            BedrockPackType::class.java,
            emptySet(),
            "packType",
        )

    private val floatAdapter: JsonAdapter<Float> =
        moshi.adapter(
            Float::class.java,
            emptySet(),
            "rating",
        )

    /**
     * Built from the parameterized type List<String> so each element goes through string handling;
     * screenshots and features share it.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                String::class.java,
            ),
            emptySet(),
            "screenshots",
        )

    /**
     * Capacity 31 is exactly the length of the result GeneratedJsonAdapter(AddonItem): 21 + 9 + 1
     * characters.
     */
    override fun toString(): String =
        buildString(31) {
            append("GeneratedJsonAdapter(").append("AddonItem").append(')')
        }

    override fun fromJson(reader: JsonReader): AddonItem {
        // Starts with all 32 bits set. Bit n stands for AddonItem constructor parameter n, counted
        // from 0, and only the bits of parameters that have defaults are ever cleared, when their
        // key is read.
        var mask = -1
        var id: String? = null
        var title: String? = null
        var description: String? = null
        var category: AddonCategory? = null
        var author: String? = null
        var version: String? = null
        var iconUrl: String? = null
        var downloadUrl: String? = null
        var packType: BedrockPackType? = null
        var fileSize: String? = null
        // Starts at 0f rather than null because the defaults constructor takes a primitive float.
        // When rating is absent its mask bit stays set, and this placeholder is replaced by the
        // default 4.8f.
        var rating: Float? = 0f
        var screenshots: List<String>? = null
        var features: List<String>? = null
        var instructions: String? = null
        var edition: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Each key is consumed here. A key repeated in the input simply overwrites the earlier
            // value, and the mask bit it clears is already clear.
            when (reader.selectName(options)) {
                0 -> {
                    // A present but null value for a non-null property fails immediately, while a
                    // required property that never appears is only caught after the loop by
                    // missingProperty.
                    id =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "id",
                            "id",
                            reader,
                        )
                }

                1 -> {
                    title =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "title",
                            "title",
                            reader,
                        )
                }

                2 -> {
                    description =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "description",
                            "description",
                            reader,
                        )
                }

                3 -> {
                    category =
                        addonCategoryAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "category",
                            "category",
                            reader,
                        )
                    // 0x8 is bit 3, matching category as the fourth constructor parameter;
                    // required properties such as id clear no bit because they have no default.
                    mask = mask and 0x8.inv()
                }

                4 -> {
                    author =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "author",
                            "author",
                            reader,
                        )
                }

                5 -> {
                    version =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "version",
                            "version",
                            reader,
                        )
                }

                6 -> {
                    iconUrl =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "iconUrl",
                            "icon_url",
                            reader,
                        )
                }

                7 -> {
                    downloadUrl =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "downloadUrl",
                            "download_url",
                            reader,
                        )
                }

                8 -> {
                    packType =
                        bedrockPackTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "packType",
                            "pack_type",
                            reader,
                        )
                    // 0x100 is bit 8 for packType, the ninth parameter; the branches below
                    // continue with bits 9 through 14 for fileSize through edition.
                    mask = mask and 0x100.inv()
                }

                9 -> {
                    fileSize =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "fileSize",
                            "file_size",
                            reader,
                        )
                    mask = mask and 0x200.inv()
                }

                10 -> {
                    rating =
                        floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "rating",
                            "rating",
                            reader,
                        )
                    mask = mask and 0x400.inv()
                }

                11 -> {
                    screenshots =
                        listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "screenshots",
                            "screenshots",
                            reader,
                        )
                    mask = mask and 0x800.inv()
                }

                12 -> {
                    features =
                        listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "features",
                            "features",
                            reader,
                        )
                    mask = mask and 0x1000.inv()
                }

                13 -> {
                    instructions =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "instructions",
                            "instructions",
                            reader,
                        )
                    mask = mask and 0x2000.inv()
                }

                14 -> {
                    edition =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "edition",
                            "edition",
                            reader,
                        )
                    mask = mask and 0x4000.inv()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards the whole value, including any nested object or array, so
                    // unknown keys never end the parse early.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace. The mask is only checked after the entire object is read, so
        // key order in the input does not matter.
        reader.endObject()
        // 0xffff80f7 is all ones with bits 3 and 8 through 14 cleared, that is ~0x7F08, reached
        // only when every defaulted key appeared with a non-null value. The !! assertions below
        // rest on that, since each of those reads rejects null. If only rating is missing, bit 10
        // stays set, the mask is 0xffff84f7 and the else branch runs.
        if (mask == 0xffff80f7.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return AddonItem(
                id = id ?: throw Util.missingProperty(
                    "id",
                    "id",
                    reader,
                ),
                title = title ?: throw Util.missingProperty(
                    "title",
                    "title",
                    reader,
                ),
                description = description ?: throw Util.missingProperty(
                    "description",
                    "description",
                    reader,
                ),
                category = category!!,
                author = author ?: throw Util.missingProperty(
                    "author",
                    "author",
                    reader,
                ),
                version = version ?: throw Util.missingProperty(
                    "version",
                    "version",
                    reader,
                ),
                iconUrl = iconUrl ?: throw Util.missingProperty(
                    "iconUrl",
                    "icon_url",
                    reader,
                ),
                downloadUrl = downloadUrl ?: throw Util.missingProperty(
                    "downloadUrl",
                    "download_url",
                    reader,
                ),
                packType = packType!!,
                fileSize = fileSize!!,
                rating = rating!!,
                screenshots = screenshots!!,
                features = features!!,
                instructions = instructions!!,
                edition = edition!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor (obtained lazily)
            @Suppress("UNCHECKED_CAST")
            var localConstructor = this.constructorRef
            // Looked up on the first fromJson that lacks some defaulted key and reused afterwards;
            // a fromJson that sees every key never touches reflection.
            if (localConstructor == null) {
                // Lists the fifteen declared parameter types in order, with primitive float for
                // rating, followed by the Int mask and the marker type that the Kotlin defaults
                // constructor takes. If this list drifts from AddonItem's signature,
                // getDeclaredConstructor throws NoSuchMethodException.
                localConstructor =
                    AddonItem::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        AddonCategory::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        BedrockPackType::class.java,
                        String::class.java,
                        Float::class.javaPrimitiveType,
                        List::class.java,
                        List::class.java,
                        String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also { this.constructorRef = it }
            }
            // Required properties are checked in this order, so an input missing both id and title
            // reports id. These checks come after the constructor lookup, so that lookup also
            // happens for inputs that then fail.
            val id = id ?: throw Util.missingProperty("id", "id", reader)
            val title = title ?: throw Util.missingProperty("title", "title", reader)
            val description = description ?: throw Util.missingProperty("description", "description", reader)
            val author = author ?: throw Util.missingProperty("author", "author", reader)
            val version = version ?: throw Util.missingProperty("version", "version", reader)
            val iconUrl = iconUrl ?: throw Util.missingProperty("iconUrl", "icon_url", reader)
            val downloadUrl = downloadUrl ?: throw Util.missingProperty("downloadUrl", "download_url", reader)
            // Every bit still set in mask makes the constructor ignore the passed value and use
            // that parameter's default. The nulls passed here for an unread category, packType or
            // list are therefore replaced, and the final null fills the marker parameter.
            return localConstructor.newInstance(
                id,
                title,
                description,
                category,
                author,
                version,
                iconUrl,
                downloadUrl,
                packType,
                fileSize,
                rating,
                screenshots,
                features,
                instructions,
                edition,
                mask,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value: AddonItem?,
    ) {
        // A null item is rejected instead of being written as JSON null; callers that need null
        // must use the nullSafe wrapper.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written in declaration order, even when it equals its default. Output
        // from toJson therefore always has all fifteen keys and reads back through the
        // direct-constructor branch of fromJson.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("category")
        addonCategoryAdapter.toJson(writer, value.category)
        writer.name("author")
        stringAdapter.toJson(writer, value.author)
        writer.name("version")
        stringAdapter.toJson(writer, value.version)
        writer.name("icon_url")
        stringAdapter.toJson(writer, value.iconUrl)
        writer.name("download_url")
        stringAdapter.toJson(writer, value.downloadUrl)
        writer.name("pack_type")
        bedrockPackTypeAdapter.toJson(writer, value.packType)
        writer.name("file_size")
        stringAdapter.toJson(writer, value.fileSize)
        writer.name("rating")
        floatAdapter.toJson(writer, value.rating)
        writer.name("screenshots")
        listOfStringAdapter.toJson(writer, value.screenshots)
        writer.name("features")
        listOfStringAdapter.toJson(writer, value.features)
        writer.name("instructions")
        stringAdapter.toJson(writer, value.instructions)
        writer.name("edition")
        stringAdapter.toJson(writer, value.edition)
        writer.endObject()
    }
}
