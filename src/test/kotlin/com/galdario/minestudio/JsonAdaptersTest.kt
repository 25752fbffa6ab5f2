/*
 * Checks the Moshi JSON adapters for AddonItem and SkinItem through one shared helper. The helper
 * covers exact output order and snake_case key names, round-trips, defaults for omitted keys,
 * skipping of unknown keys, and rejection of an explicit null or a missing id.
 */
package com.galdario.minestudio

import com.galdario.minestudio.bedrock.BedrockPackType
import com.galdario.minestudio.data.model.AddonCategory
import com.galdario.minestudio.data.model.AddonItem
import com.galdario.minestudio.data.model.SkinItem
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class JsonAdaptersTest {
    private val moshi = Moshi.Builder().build()

    // required holds only the keys without defaults, id first; nullKey names a defaulted key.
    private fun <T> check(adapter: JsonAdapter<T>, full: T, fullJson: String, required: String, defaults: T, nullKey: String) {
        assertEquals(fullJson, adapter.toJson(full))
        assertEquals(full, adapter.fromJson(fullJson))
        // The unknown nested key extra is skipped and every omitted key takes its default, so the
        // result must equal the defaults instance.
        assertEquals(defaults, adapter.fromJson("""{$required,"extra":{"a":[1,{}]}}"""))
        // An explicit null for a defaulted key such as rating or is_slim is an error, not a
        // fallback to the default.
        assertThrows(JsonDataException::class.java) { adapter.fromJson("""{$required,"$nullKey":null}""") }
        // Cutting everything up to the first comma removes the id pair, so a missing id must also
        // be rejected.
        assertThrows(JsonDataException::class.java) { adapter.fromJson("{${required.substringAfter(',')}}") }
    }

    /**
     * Enum values such as VEHICLES and WORLD are written by their names.
     */
    @Test fun addonItemRoundTripsAppliesDefaultsAndRejectsBadJson() = check(
        moshi.adapter(AddonItem::class.java),
        AddonItem("a1", "T", "D", AddonCategory.VEHICLES, "Au", "1.0", "i.png", "/d.mcaddon",
            BedrockPackType.WORLD, "3 MB", 3.5f, listOf("s.png"), listOf("f"), "ins", "ed"),
        """{"id":"a1","title":"T","description":"D","category":"VEHICLES","author":"Au","version":"1.0",""" +
            """"icon_url":"i.png","download_url":"/d.mcaddon","pack_type":"WORLD","file_size":"3 MB","rating":3.5,""" +
            """"screenshots":["s.png"],"features":["f"],"instructions":"ins","edition":"ed"}""",
        """"id":"a1","title":"T","description":"D","author":"Au","version":"1.0","icon_url":"i.png","download_url":"/d.mcaddon"""",
        AddonItem("a1", "T", "D", author = "Au", version = "1.0", iconUrl = "i.png", downloadUrl = "/d.mcaddon"),
        "rating"
    )

    @Test fun skinItemRoundTripsAppliesDefaultsAndRejectsBadJson() = check(
        moshi.adapter(SkinItem::class.java),
        SkinItem("s1", "N", "t.png", "p.png", "A", true, listOf("x")),
        """{"id":"s1","name":"N","texture_url":"t.png","preview_url":"p.png","author":"A","is_slim":true,"tags":["x"]}""",
        """"id":"s1","name":"N","texture_url":"t.png"""",
        SkinItem("s1", "N", "t.png"),
        "is_slim"
    )
}
