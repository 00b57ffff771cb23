/*
 * Converts Article to and from JSON objects through Moshi, passing each member to a nested adapter
 * that is built once from the Moshi instance in the constructor. Reading walks the object's keys
 * and matches each against options by index. It stores each value in a local and clears that
 * index's bit in a presence mask, and the mask then decides between the plain constructor and the
 * reflective defaults constructor. Writing emits all fifteen members in a fixed order. The cached
 * constructor is the only mutable state kept between calls.
 */
package flipboard.cn.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("EXPERIMENTAL_API_USAGE_ERROR")
class ArticleJsonAdapter(moshi: Moshi) : JsonAdapter<Article>() {
    @Volatile
    private var constructorRef: Constructor<Article>? = null

    /**
     * The position of each name is its index from selectName and its bit in mask0, so index n
     * clears bit 1 shl n; reordering or inserting a name means renumbering the when branches, the
     * bit constants and the full mask 0xffff8000 together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "description",
            "section", "author", "postedAt", "link", "image", "deeplink", "hasLiked",
            "hasCollected", "hasFollowedSection", "stats", "buttonTitle", "isAd")

    /**
     * This one adapter is reused for all eight String members, not only id.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            kotlin.collections.emptySet(), "id")

    private val nullableSectionMetaAdapter: JsonAdapter<SectionMeta?> =
            moshi.adapter(SectionMeta::class.java, kotlin.collections.emptySet(), "section")

    private val nullableRemoteImageAdapter: JsonAdapter<RemoteImage?> =
            moshi.adapter(RemoteImage::class.java, kotlin.collections.emptySet(), "image")

    /**
     * javaObjectType asks for boxed java.lang.Boolean so a JSON null can be held; the same adapter
     * serves all four Boolean members.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, kotlin.collections.emptySet(), "hasLiked")

    private val nullableArticleStatsAdapter: JsonAdapter<ArticleStats?> =
            moshi.adapter(ArticleStats::class.java, kotlin.collections.emptySet(), "stats")

    override fun toString(): String {
        return "GeneratedJsonAdapter(Article)"
    }

    override fun fromJson(reader: JsonReader): Article? {
        // Locals start null, and that null is what gets passed for any absent key until the mask
        // tells the constructor to replace it with a default.
        var id: String? = null
        var title: String? = null
        var description: String? = null
        var section: SectionMeta? = null
        var author: String? = null
        var postedAt: String? = null
        var link: String? = null
        var image: RemoteImage? = null
        var deeplink: String? = null
        var hasLiked: Boolean? = null
        var hasCollected: Boolean? = null
        var hasFollowedSection: Boolean? = null
        var stats: ArticleStats? = null
        var buttonTitle: String? = null
        var isAd: Boolean? = null
        // All 32 bits start set and each key found clears its own bit, so a full object leaves the
        // low 15 bits zero; with only isAd missing, bits 0 to 13 clear to 0xffffc000, which sends
        // the read down the defaults path.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options or -1 for an unknown key; a key that
            // appears twice is read twice and the later value wins.
            when (reader.selectName(this.options)) {
                0 -> {
                    // A key present with a JSON null still clears its bit, so null is passed
                    // instead of the constructor default.
                    id = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    title = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    description = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    section = this.nullableSectionMetaAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    author = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    postedAt = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    link = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    image = this.nullableRemoteImageAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    deeplink = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
                9 -> {
                    hasLiked = this.nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000200.inv()
                }
                10 -> {
                    hasCollected = this.nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000400.inv()
                }
                11 -> {
                    hasFollowedSection = this.nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000800.inv()
                }
                12 -> {
                    stats = this.nullableArticleStatsAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00001000.inv()
                }
                13 -> {
                    buttonTitle = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00002000.inv()
                }
                14 -> {
                    isAd = this.nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00004000.inv()
                }
                -1 -> {
                    // Unknown keys are dropped together with their whole value, including nested
                    // objects or arrays, so extra fields do not fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Equal only when all fifteen keys were seen, in which case the plain constructor receives
        // every value directly and no reflection is used.
        if (mask0 == 0xffff8000.toInt()) {
            return Article(
                    id = id,
                    title = title,
                    description = description,
                    section = section,
                    author = author,
                    postedAt = postedAt,
                    link = link,
                    image = image,
                    deeplink = deeplink,
                    hasLiked = hasLiked,
                    hasCollected = hasCollected,
                    hasFollowedSection = hasFollowedSection,
                    stats = stats,
                    buttonTitle = buttonTitle,
                    isAd = isAd
            )
        } else {
            // Some fields were absent: use the synthetic defaults constructor with the presence mask.
            val localConstructor: Constructor<Article> = this.constructorRef ?:
            Article::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    String::class.java, SectionMeta::class.java, String::class.java, String::class.java,
                    String::class.java, RemoteImage::class.java, String::class.java,
                    Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                    ArticleStats::class.java,
                    String::class.java, Boolean::class.javaObjectType, Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            // Each set bit in the trailing mask makes the constructor ignore that argument and use
            // the declared default, and the final null fills the marker parameter; the argument
            // order must match the parameter types looked up above.
            return localConstructor.newInstance(
                    id,
                    title,
                    description,
                    section,
                    author,
                    postedAt,
                    link,
                    image,
                    deeplink,
                    hasLiked,
                    hasCollected,
                    hasFollowedSection,
                    stats,
                    buttonTitle,
                    isAd,
                    mask0,
                    null)
        }
    }

    /**
     * Writes every member under its key even when the value is null; with a JsonWriter whose
     * serializeNulls is off, Moshi drops those null pairs.
     */
    override fun toJson(writer: JsonWriter, value_: Article?) {
        // A null Article is rejected rather than written as JSON null; callers that want null
        // output wrap this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id")
        this.nullableStringAdapter.toJson(writer, value_.id)
        writer.name("title")
        this.nullableStringAdapter.toJson(writer, value_.title)
        writer.name("description")
        this.nullableStringAdapter.toJson(writer, value_.description)
        writer.name("section")
        this.nullableSectionMetaAdapter.toJson(writer, value_.section)
        writer.name("author")
        this.nullableStringAdapter.toJson(writer, value_.author)
        writer.name("postedAt")
        this.nullableStringAdapter.toJson(writer, value_.postedAt)
        writer.name("link")
        this.nullableStringAdapter.toJson(writer, value_.link)
        writer.name("image")
        this.nullableRemoteImageAdapter.toJson(writer, value_.image)
        writer.name("deeplink")
        this.nullableStringAdapter.toJson(writer, value_.deeplink)
        writer.name("hasLiked")
        this.nullableBooleanAdapter.toJson(writer, value_.hasLiked)
        writer.name("hasCollected")
        this.nullableBooleanAdapter.toJson(writer, value_.hasCollected)
        writer.name("hasFollowedSection")
        this.nullableBooleanAdapter.toJson(writer, value_.hasFollowedSection)
        writer.name("stats")
        this.nullableArticleStatsAdapter.toJson(writer, value_.stats)
        writer.name("buttonTitle")
        this.nullableStringAdapter.toJson(writer, value_.buttonTitle)
        writer.name("isAd")
        this.nullableBooleanAdapter.toJson(writer, value_.isAd)
        writer.endObject()
    }
}
