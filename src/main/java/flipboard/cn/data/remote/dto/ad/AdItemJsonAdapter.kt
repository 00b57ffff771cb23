/*
 * Converts between JSON objects and AdItem values using Moshi. Reading matches each key against a
 * fixed table of 23 JSON names, hands the value to a nullable adapter for its type, and records
 * which fields were present in a bit mask. If every field was present, the primary constructor is
 * called. Otherwise a reflective constructor that takes the mask is looked up once, cached, and
 * used so that absent fields keep their Kotlin defaults. Writing emits the same 23 names in the
 * same order.
 */
package flipboard.cn.data.remote.dto.ad

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Takes the Moshi instance only to build the delegate adapters once. Each JSON object read or
 * written is then handled without further lookups.
 */
class AdItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AdItem>() {
    /**
     * The position of each name here is the index that selectName returns, and the branch number
     * and mask bit in fromJson. Reordering or inserting a name means renumbering all three
     * together. Several JSON names differ from the Kotlin names they feed, such as "description"
     * to desc and "click_tracking_urls" to clickTracking.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
            "ad_id", "slot", "title", "description", "advertiser", "status", "action", "source",
            "button_title", "duration", "deeplink", "browser_safe_link", "mark_color",
            "logo_color", "click_tracking_urls", "impression_tracking_urls", "creatives",
            "priority", "frequency_limit", "frequency_page_limit", "display_probability",
            "first_ad_appear_index")

    /**
     * Uses the boxed Long type so that a JSON null or an absent id can be carried as null. The
     * trailing string is the property name handed to Moshi for this adapter.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "adId")

    /**
     * This one Int? adapter serves duration and all five of the priority and frequency fields.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "duration")

    /**
     * Shared by both tracking URL lists. A JSON null for either list yields null, not an empty
     * list.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "clickTracking")

    /**
     * Decoding of the AdCreative elements is left to whatever adapter Moshi resolves for that
     * type.
     */
    private val nullableListOfAdCreativeAdapter: JsonAdapter<List<AdCreative>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, AdCreative::class.java),
            emptySet(), "creatives")

    /**
     * Starts empty and is filled the first time an object lacks some field. Being volatile, a
     * constructor stored by one thread is seen by others. Two threads arriving together may each
     * do the lookup, and either result works.
     */
    @Volatile
    private var constructorRef: Constructor<AdItem>? = null

    /**
     * The capacity of 28 matches the output exactly: 21 characters for "GeneratedJsonAdapter(", 6
     * for "AdItem" and 1 for ")".
     */
    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("AdItem").append(')')
    }

    /**
     * Needs the reader to be at the start of a JSON object, because beginObject fails on any other
     * token, including a bare null. Keys may come in any order. If a key repeats, its last value
     * wins.
     */
    override fun fromJson(reader: JsonReader): AdItem? {
        var id: Long? = null
        var adId: String? = null
        var slot: String? = null
        var title: String? = null
        var desc: String? = null
        var advertiser: String? = null
        var status: String? = null
        var action: String? = null
        var source: String? = null
        var buttonTitle: String? = null
        var duration: Int? = null
        var deeplink: String? = null
        var browserSafeLink: String? = null
        var markColor: String? = null
        var logoColor: String? = null
        var clickTracking: List<String>? = null
        var impressionTracking: List<String>? = null
        var creatives: List<AdCreative>? = null
        var priority: Int? = null
        var frequencyLimit: Int? = null
        var frequencyPageLimit: Int? = null
        var displayProbability: Int? = null
        var firstAdAppearIndex: Int? = null
        // Every bit starts set, meaning "absent, use the default". Reading a field clears its bit,
        // even when the JSON value is null. So an explicit null overrides a default, but a missing
        // key does not.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Returns the index of the key in options, or -1 if the key is not in the table.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and its whole value, nested arrays or objects
                    // included, keeps the reader aligned for the next key.
                    reader.skipValue()
                }
                0 -> {
                    // Clearing bit 0 marks id as present. The remaining branches do the same for
                    // bits 1 through 22.
                    id = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 0).inv()
                }
                1 -> {
                    adId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    slot = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> {
                    desc = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }
                5 -> {
                    advertiser = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }
                6 -> {
                    status = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 6).inv()
                }
                7 -> {
                    action = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 7).inv()
                }
                8 -> {
                    source = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 8).inv()
                }
                9 -> {
                    buttonTitle = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 9).inv()
                }
                10 -> {
                    duration = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 10).inv()
                }
                11 -> {
                    deeplink = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 11).inv()
                }
                12 -> {
                    browserSafeLink = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 12).inv()
                }
                13 -> {
                    markColor = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 13).inv()
                }
                14 -> {
                    logoColor = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 14).inv()
                }
                15 -> {
                    // A list that appears only in some responses still clears its bit when it
                    // arrives as null, so the value stays null rather than taking the default.
                    clickTracking = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 15).inv()
                }
                16 -> {
                    impressionTracking = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 16).inv()
                }
                17 -> {
                    creatives = nullableListOfAdCreativeAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 17).inv()
                }
                18 -> {
                    priority = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 18).inv()
                }
                19 -> {
                    frequencyLimit = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 19).inv()
                }
                20 -> {
                    frequencyPageLimit = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 20).inv()
                }
                21 -> {
                    displayProbability = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 21).inv()
                }
                22 -> {
                    firstAdAppearIndex = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 22).inv()
                }
            }
        }
        // Consumes the closing brace, so a caller reading an enclosing array or object can
        // continue after this item.
        reader.endObject()
        // The value 0xff800000 has bits 23 to 31 set and bits 0 to 22 clear, which happens only
        // when all 23 keys were seen. For example, JSON with only "id" and "title" clears bits 0
        // and 3, giving 0xFFFFFFF6, and takes the branch below instead.
        if (mask0 == 0xff800000.toInt()) {
            return AdItem(
                id = id,
                adId = adId,
                slot = slot,
                title = title,
                desc = desc,
                advertiser = advertiser,
                status = status,
                action = action,
                source = source,
                buttonTitle = buttonTitle,
                duration = duration,
                deeplink = deeplink,
                browserSafeLink = browserSafeLink,
                markColor = markColor,
                logoColor = logoColor,
                clickTracking = clickTracking,
                impressionTracking = impressionTracking,
                creatives = creatives,
                priority = priority,
                frequencyLimit = frequencyLimit,
                frequencyPageLimit = frequencyPageLimit,
                displayProbability = displayProbability,
                firstAdAppearIndex = firstAdAppearIndex
            )
        } else {
            // Looks up Kotlin's synthetic defaults constructor. It takes the 23 boxed field types,
            // then a primitive int mask, then the marker type. The lookup runs only when the cache
            // is empty. Changing the fields of AdItem, their order or their types requires this
            // list to match, or the lookup will fail.
            val localConstructor: Constructor<AdItem> = this.constructorRef ?:
                    AdItem::class.java.getDeclaredConstructor(Long::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    List::class.java,
                    List::class.java,
                    List::class.java,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaObjectType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The synthetic constructor replaces each argument whose mask bit is set with that
            // field's default. The argument for the marker is always null.
            return localConstructor.newInstance(
                id,
                adId,
                slot,
                title,
                desc,
                advertiser,
                status,
                action,
                source,
                buttonTitle,
                duration,
                deeplink,
                browserSafeLink,
                markColor,
                logoColor,
                clickTracking,
                impressionTracking,
                creatives,
                priority,
                frequencyLimit,
                frequencyPageLimit,
                displayProbability,
                firstAdAppearIndex,
                mask0,
                null
            )
        }
    }

    /**
     * Throws on a null value rather than writing a JSON null. A nullable form has to come from
     * wrapping the adapter.
     */
    override fun toJson(writer: JsonWriter, value: AdItem?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable" +
                    " values.")
        }
        // Every field is written, including null ones. Whether a null value shows up in the output
        // as "key": null or is dropped depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        nullableLongAdapter.toJson(writer, value.id)
        writer.name("ad_id")
        nullableStringAdapter.toJson(writer, value.adId)
        writer.name("slot")
        nullableStringAdapter.toJson(writer, value.slot)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value.title)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value.desc)
        writer.name("advertiser")
        nullableStringAdapter.toJson(writer, value.advertiser)
        writer.name("status")
        nullableStringAdapter.toJson(writer, value.status)
        writer.name("action")
        nullableStringAdapter.toJson(writer, value.action)
        writer.name("source")
        nullableStringAdapter.toJson(writer, value.source)
        writer.name("button_title")
        nullableStringAdapter.toJson(writer, value.buttonTitle)
        writer.name("duration")
        nullableIntAdapter.toJson(writer, value.duration)
        writer.name("deeplink")
        nullableStringAdapter.toJson(writer, value.deeplink)
        writer.name("browser_safe_link")
        nullableStringAdapter.toJson(writer, value.browserSafeLink)
        writer.name("mark_color")
        nullableStringAdapter.toJson(writer, value.markColor)
        writer.name("logo_color")
        nullableStringAdapter.toJson(writer, value.logoColor)
        writer.name("click_tracking_urls")
        nullableListOfStringAdapter.toJson(writer, value.clickTracking)
        writer.name("impression_tracking_urls")
        nullableListOfStringAdapter.toJson(writer, value.impressionTracking)
        writer.name("creatives")
        nullableListOfAdCreativeAdapter.toJson(writer, value.creatives)
        writer.name("priority")
        nullableIntAdapter.toJson(writer, value.priority)
        writer.name("frequency_limit")
        nullableIntAdapter.toJson(writer, value.frequencyLimit)
        writer.name("frequency_page_limit")
        nullableIntAdapter.toJson(writer, value.frequencyPageLimit)
        writer.name("display_probability")
        nullableIntAdapter.toJson(writer, value.displayProbability)
        writer.name("first_ad_appear_index")
        nullableIntAdapter.toJson(writer, value.firstAdAppearIndex)
        // The output uses the same names as the read table, so a value written here can be read
        // back by fromJson.
        writer.endObject()
    }
}
