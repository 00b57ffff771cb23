/*
 * Converts between JSON objects and VoteDetailResponse. fromJson matches each key against a fixed
 * name table, decodes the value with the adapter for that field's type, and clears one bit of a
 * mask for each key it sees. toJson writes every field back under the same names. If all sixteen
 * keys were read, the data class constructor is called directly; otherwise a cached reflective
 * constructor receives the mask so that absent fields take their declared defaults.
 */
package flipboard.cn.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VoteDetailResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VoteDetailResponse>() {
    /**
     * Key table in constructor parameter order. selectName returns a position in this table, so
     * both the when branches 0 to 15 and the mask bit cleared for each field depend on this
     * ordering.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "title", "description", "maxSelection", "periodNumber", "series",
        "images", "attachments", "createdAt", "updatedAt", "options", "link",
        "deeplink", "participants", "hasLiked", "metrics"
    )

    /**
     * One String adapter is shared by all eight string fields: id, title, description, series,
     * createdAt, updatedAt, link and deeplink. This holds whatever field name is passed as the
     * third argument here.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "id")
    /**
     * Requests the boxed Integer type to match the nullable Int? properties; maxSelection and
     * periodNumber both use this adapter.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "maxSelection")
    private val nullableVoteDetailImagesAdapter: JsonAdapter<VoteDetailImages?> =
        moshi.adapter(VoteDetailImages::class.java, emptySet(), "images")
    /**
     * Builds the parameterized type List<VoteAttachment> so each element is decoded as a
     * VoteAttachment rather than as an untyped value; the options list below is built the same way
     * for VoteOption.
     */
    private val nullableListOfVoteAttachmentAdapter: JsonAdapter<List<VoteAttachment>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, VoteAttachment::class.java),
            emptySet(),
            "attachments"
        )
    private val nullableListOfVoteOptionAdapter: JsonAdapter<List<VoteOption>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, VoteOption::class.java),
            emptySet(),
            "options"
        )
    private val nullableVoteDetailParticipantsAdapter: JsonAdapter<VoteDetailParticipants?> =
        moshi.adapter(VoteDetailParticipants::class.java, emptySet(), "participants")
    /**
     * Boxed Boolean type, matching the nullable hasLiked property.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "hasLiked")
    private val nullableVoteDetailMetricsAdapter: JsonAdapter<VoteDetailMetrics?> =
        moshi.adapter(VoteDetailMetrics::class.java, emptySet(), "metrics")

    @Volatile
    private var constructorRef: Constructor<VoteDetailResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(VoteDetailResponse)"

    /**
     * Reads one JSON object into sixteen local variables, then builds the result through one of
     * two constructors depending on which keys appeared.
     */
    override fun fromJson(reader: JsonReader): VoteDetailResponse {
        var id: String? = null
        var title: String? = null
        var description: String? = null
        var maxSelection: Int? = null
        var periodNumber: Int? = null
        var series: String? = null
        var images: VoteDetailImages? = null
        var attachments: List<VoteAttachment>? = null
        var createdAt: String? = null
        var updatedAt: String? = null
        var options: List<VoteOption>? = null
        var link: String? = null
        var deeplink: String? = null
        var participants: VoteDetailParticipants? = null
        var hasLiked: Boolean? = null
        var metrics: VoteDetailMetrics? = null
        // Starts with all 32 bits set. Bit i is cleared when the key at position i of the options
        // table is read, so a bit still set among the low 16 marks a field absent from the JSON. A
        // key present with a JSON null value still clears its bit.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // selectName returned -1 for a key not in the table. Both its name and its
                    // value are skipped, so unknown keys are ignored rather than failing the
                    // parse.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // If the same key appears twice, the later value overwrites the earlier one
                    // and the bit is just cleared again.
                    id = nullableStringAdapter.fromJson(reader)
                    // 0xfffffffe clears bit 0, which belongs to id. Each later branch clears the
                    // bit matching its index; for example, index 10 (options) uses 0xfffffbff,
                    // which clears bit 10.
                    mask = mask and 0xfffffffe.toInt()
                }

                1 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }

                2 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffb.toInt()
                }

                3 -> {
                    maxSelection = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }

                4 -> {
                    periodNumber = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0xffffffef.toInt()
                }

                5 -> {
                    series = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffdf.toInt()
                }

                6 -> {
                    images = nullableVoteDetailImagesAdapter.fromJson(reader)
                    mask = mask and 0xffffffbf.toInt()
                }

                7 -> {
                    attachments = nullableListOfVoteAttachmentAdapter.fromJson(reader)
                    mask = mask and 0xffffff7f.toInt()
                }

                8 -> {
                    createdAt = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffeff.toInt()
                }

                9 -> {
                    updatedAt = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffdff.toInt()
                }

                10 -> {
                    options = nullableListOfVoteOptionAdapter.fromJson(reader)
                    mask = mask and 0xfffffbff.toInt()
                }

                11 -> {
                    link = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffff7ff.toInt()
                }

                12 -> {
                    deeplink = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffefff.toInt()
                }

                13 -> {
                    participants = nullableVoteDetailParticipantsAdapter.fromJson(reader)
                    mask = mask and 0xffffdfff.toInt()
                }

                14 -> {
                    hasLiked = nullableBooleanAdapter.fromJson(reader)
                    mask = mask and 0xffffbfff.toInt()
                }

                15 -> {
                    metrics = nullableVoteDetailMetricsAdapter.fromJson(reader)
                    mask = mask and 0xffff7fff.toInt()
                }
            }
        }
        // Requires the object to be fully consumed; the loop above stops only when hasNext reports
        // no more entries.
        reader.endObject()

        // The mask equals 0xffff0000 only when all sixteen low bits were cleared, meaning every
        // key appeared at least once, and then no reflection is needed. For example, JSON holding
        // only id and title leaves the mask at 0xfffffffc, so it falls through to the reflective
        // path.
        if (mask == 0xffff0000.toInt()) {
            return VoteDetailResponse(
                id = id,
                title = title,
                description = description,
                maxSelection = maxSelection,
                periodNumber = periodNumber,
                series = series,
                images = images,
                attachments = attachments,
                createdAt = createdAt,
                updatedAt = updatedAt,
                options = options,
                link = link,
                deeplink = deeplink,
                participants = participants,
                hasLiked = hasLiked,
                metrics = metrics
            )
        }

        // Looks up the constructor that takes the sixteen property types plus a primitive int mask
        // and Kotlin's default-argument marker type. It stores the result in constructorRef so
        // later calls skip the lookup.
        val localConstructor = this.constructorRef ?: VoteDetailResponse::class.java.getDeclaredConstructor(
            String::class.java, String::class.java, String::class.java, Int::class.javaObjectType,
            Int::class.javaObjectType, String::class.java, VoteDetailImages::class.java,
            List::class.java, String::class.java, String::class.java, List::class.java,
            String::class.java, String::class.java, VoteDetailParticipants::class.java,
            Boolean::class.javaObjectType, VoteDetailMetrics::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }

        // Each parameter whose mask bit is still set gets its declared default, which is null for
        // every property here, in place of the passed argument. The trailing null fills the marker
        // slot. With the id-and-title example, only those two values are taken from the arguments.
        return localConstructor.newInstance(
            id,
            title,
            description,
            maxSelection,
            periodNumber,
            series,
            images,
            attachments,
            createdAt,
            updatedAt,
            options,
            link,
            deeplink,
            participants,
            hasLiked,
            metrics,
            mask,
            null
        )
    }

    /**
     * Rejects a null value by throwing; callers that need null support must wrap this adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: VoteDetailResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Always writes all sixteen names, in table order. Whether entries with null values appear
        // in the output depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id"); nullableStringAdapter.toJson(writer, value_.id)
        writer.name("title"); nullableStringAdapter.toJson(writer, value_.title)
        writer.name("description"); nullableStringAdapter.toJson(writer, value_.description)
        writer.name("maxSelection"); nullableIntAdapter.toJson(writer, value_.maxSelection)
        writer.name("periodNumber"); nullableIntAdapter.toJson(writer, value_.periodNumber)
        writer.name("series"); nullableStringAdapter.toJson(writer, value_.series)
        writer.name("images"); nullableVoteDetailImagesAdapter.toJson(writer, value_.images)
        writer.name("attachments"); nullableListOfVoteAttachmentAdapter.toJson(writer, value_.attachments)
        writer.name("createdAt"); nullableStringAdapter.toJson(writer, value_.createdAt)
        writer.name("updatedAt"); nullableStringAdapter.toJson(writer, value_.updatedAt)
        writer.name("options"); nullableListOfVoteOptionAdapter.toJson(writer, value_.options)
        writer.name("link"); nullableStringAdapter.toJson(writer, value_.link)
        writer.name("deeplink"); nullableStringAdapter.toJson(writer, value_.deeplink)
        writer.name("participants"); nullableVoteDetailParticipantsAdapter.toJson(writer, value_.participants)
        writer.name("hasLiked"); nullableBooleanAdapter.toJson(writer, value_.hasLiked)
        writer.name("metrics"); nullableVoteDetailMetricsAdapter.toJson(writer, value_.metrics)
        writer.endObject()
    }
}
