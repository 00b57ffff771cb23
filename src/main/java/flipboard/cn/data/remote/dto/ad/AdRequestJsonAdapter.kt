/*
 * Converts AdRequest objects to and from JSON objects with Moshi, mapping snake_case keys such as
 * device_type and screen_width to the Kotlin properties. fromJson reads keys in any order into
 * local variables and throws on an explicit null or a missing key for a required property. It also
 * records in a bitmask which defaulted properties appeared. When every defaulted property was
 * present it calls the constructor directly; otherwise it looks up the constructor that takes the
 * mask by reflection, caches it and passes the mask so absent properties get their declared
 * defaults. toJson writes all 21 keys in a fixed order.
 */
package flipboard.cn.data.remote.dto.ad

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AdRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AdRequest>() {
    /**
     * The position of each name is the index that selectName returns, so this list must stay in
     * step with the branches of fromJson; reordering or inserting names would route values into
     * the wrong variables.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ua", "device_type", "make", "model",
            "os", "osv", "operator_type", "connection_type", "boot_mark", "update_mark", "width",
            "height", "screen_width", "screen_height", "oaid", "imei", "aid", "mac", "openudid",
            "slot", "inflight")

    /**
     * Shared by every required String property; fromJson treats a null result from it as an error,
     * so a JSON null for such a key fails instead of being stored.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "ua")

    /**
     * Shared by the optional String properties, where a JSON null is kept as null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "bootMark")

    /**
     * Shared by width, height, screen_width and screen_height; the results go into Int? locals so
     * that absence can be told apart from zero.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "width")

    /**
     * Boolean::class.javaObjectType asks for the boxed Boolean type, so the adapter can yield null
     * for the optional inflight flag.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "inflight")

    @Volatile
    private var constructorRef: Constructor<AdRequest>? = null

    /**
     * The capacity 31 is the exact length of the result: "GeneratedJsonAdapter" is 20 characters,
     * plus 2 parentheses and the 9 characters of "AdRequest".
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("AdRequest").append(')')
    }

    /**
     * Expects the reader to be at the start of a JSON object. If a key appears twice, the later
     * value overwrites the earlier one. A required key whose value is null fails at once with
     * unexpectedNull, and a required key that never appears fails after the loop with
     * missingProperty.
     */
    override fun fromJson(reader: JsonReader): AdRequest {
        // Every property starts as null, so a value that is still null after the loop means its
        // key never appeared.
        var ua: String? = null
        var deviceType: String? = null
        var make: String? = null
        var model: String? = null
        var os: String? = null
        var osv: String? = null
        var operatorType: String? = null
        var connectionType: String? = null
        var bootMark: String? = null
        var updateMark: String? = null
        var width: Int? = null
        var height: Int? = null
        var screenWidth: Int? = null
        var screenHeight: Int? = null
        var oaid: String? = null
        var imei: String? = null
        var aid: String? = null
        var mac: String? = null
        var openudid: String? = null
        var slot: String? = null
        var inflight: Boolean? = null
        // A bit is cleared for every defaulted parameter that was present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not in options are skipped together with their values, so unknown
                    // fields never cause an error.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    ua = stringAdapter.fromJson(reader)
                    if (ua == null) {
                        throw Util.unexpectedNull("ua", "ua", reader)
                    }
                }
                1 -> {
                    deviceType = stringAdapter.fromJson(reader)
                    if (deviceType == null) {
                        throw Util.unexpectedNull("deviceType", "device_type", reader)
                    }
                    // deviceType is constructor parameter 1, so its presence clears bit 1, which
                    // is 0x2.
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    make = stringAdapter.fromJson(reader)
                    if (make == null) {
                        throw Util.unexpectedNull("make", "make", reader)
                    }
                }
                3 -> {
                    model = stringAdapter.fromJson(reader)
                    if (model == null) {
                        throw Util.unexpectedNull("model", "model", reader)
                    }
                }
                4 -> {
                    os = stringAdapter.fromJson(reader)
                    if (os == null) {
                        throw Util.unexpectedNull("os", "os", reader)
                    }
                }
                5 -> {
                    osv = stringAdapter.fromJson(reader)
                    if (osv == null) {
                        throw Util.unexpectedNull("osv", "osv", reader)
                    }
                }
                6 -> {
                    operatorType = stringAdapter.fromJson(reader)
                    if (operatorType == null) {
                        throw Util.unexpectedNull("operatorType", "operator_type", reader)
                    }
                }
                7 -> {
                    connectionType = stringAdapter.fromJson(reader)
                    if (connectionType == null) {
                        throw Util.unexpectedNull("connectionType", "connection_type", reader)
                    }
                }
                // bootMark and updateMark accept null and clear no bit, so they reach either
                // constructor exactly as read, or as null when absent.
                8 -> bootMark = nullableStringAdapter.fromJson(reader)
                9 -> updateMark = nullableStringAdapter.fromJson(reader)
                10 -> {
                    width = intAdapter.fromJson(reader)
                    if (width == null) {
                        throw Util.unexpectedNull("width", "width", reader)
                    }
                }
                11 -> {
                    height = intAdapter.fromJson(reader)
                    if (height == null) {
                        throw Util.unexpectedNull("height", "height", reader)
                    }
                }
                12 -> {
                    screenWidth = intAdapter.fromJson(reader)
                    if (screenWidth == null) {
                        throw Util.unexpectedNull("screenWidth", "screen_width", reader)
                    }
                }
                13 -> {
                    screenHeight = intAdapter.fromJson(reader)
                    if (screenHeight == null) {
                        throw Util.unexpectedNull("screenHeight", "screen_height", reader)
                    }
                }
                14 -> {
                    oaid = nullableStringAdapter.fromJson(reader)
                    // oaid is parameter 14, and 1 shl 14 is 0x4000; imei, aid, mac and openudid
                    // follow at bits 15 to 18.
                    mask0 = mask0 and 0x4000.inv()
                }
                15 -> {
                    imei = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8000.inv()
                }
                16 -> {
                    aid = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10000.inv()
                }
                17 -> {
                    mac = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20000.inv()
                }
                18 -> {
                    openudid = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40000.inv()
                }
                19 -> {
                    slot = stringAdapter.fromJson(reader)
                    if (slot == null) {
                        throw Util.unexpectedNull("slot", "slot", reader)
                    }
                }
                20 -> {
                    inflight = nullableBooleanAdapter.fromJson(reader)
                    // inflight is parameter 20, and 1 shl 20 is 0x100000; bit 19 (slot) is never
                    // cleared because slot is required.
                    mask0 = mask0 and 0x100000.inv()
                }
            }
        }
        // Consumes the closing brace; this must happen before either return so that the reader is
        // left after the object.
        reader.endObject()
        // Clearing bits 1, 14, 15, 16, 17, 18 and 20 removes 0x17C002 from -1, which leaves
        // -0x17C003, or -1556483. So this branch runs only when all seven defaulted keys were
        // present, and no defaults are needed.
        if (mask0 == -1556483) {

            // deviceType is cast rather than checked because its bit is cleared only after its
            // null check has passed, so reaching this branch means it holds a String.
            @Suppress("UNCHECKED_CAST")
            return AdRequest(
                    ua = ua ?: throw Util.missingProperty("ua", "ua", reader),
                    deviceType = deviceType as String,
                    make = make ?: throw Util.missingProperty("make", "make", reader),
                    model = model ?: throw Util.missingProperty("model", "model", reader),
                    os = os ?: throw Util.missingProperty("os", "os", reader),
                    osv = osv ?: throw Util.missingProperty("osv", "osv", reader),
                    operatorType = operatorType ?: throw Util.missingProperty("operatorType",
                            "operator_type", reader),
                    connectionType = connectionType ?: throw Util.missingProperty("connectionType",
                            "connection_type", reader),
                    bootMark = bootMark,
                    updateMark = updateMark,
                    width = width ?: throw Util.missingProperty("width", "width", reader)   ,
                    height = height ?: throw Util.missingProperty("height", "height", reader) ,
                    screenWidth = screenWidth ?: throw Util.missingProperty("screenWidth",
                            "screen_width", reader),
                    screenHeight = screenHeight ?: throw Util.missingProperty("screenHeight",
                            "screen_height", reader),
                    oaid = oaid,
                    imei = imei,
                    aid = aid,
                    mac = mac,
                    openudid = openudid,
                    slot = slot ?: throw Util.missingProperty("slot", "slot", reader),
                    inflight = inflight
            )
        } else {
            // The parameter types are the 21 property types in declaration order, then a primitive
            // Int for the defaults mask and the marker type that Kotlin's defaults constructor
            // ends with; the Int properties use primitive int and the Boolean uses the boxed type
            // to match that constructor.
            @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<AdRequest> =
                    this.constructorRef ?: AdRequest::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                // Stores the lookup so that later calls skip the reflection.
                this.constructorRef = it }
            // Absent defaulted arguments are passed as null; the bits still set in mask0 make the
            // defaults constructor use each such parameter's declared default, and the trailing
            // null fills the marker slot. For example, if only oaid is missing, bit 14 stays set
            // and oaid gets its default.
            return localConstructor.newInstance(
                    ua ?: throw Util.missingProperty("ua", "ua", reader),
                    deviceType,
                    make ?: throw Util.missingProperty("make", "make", reader),
                    model ?: throw Util.missingProperty("model", "model", reader),
                    os ?: throw Util.missingProperty("os", "os", reader),
                    osv ?: throw Util.missingProperty("osv", "osv", reader),
                    operatorType ?: throw Util.missingProperty("operatorType", "operator_type", reader),
                    connectionType ?: throw Util.missingProperty("connectionType", "connection_type", reader),
                    bootMark,
                    updateMark,
                    width ?: throw Util.missingProperty("width", "width", reader),
                    height ?: throw Util.missingProperty("height", "height", reader),
                    screenWidth ?: throw Util.missingProperty("screenWidth", "screen_width", reader),
                    screenHeight ?: throw Util.missingProperty("screenHeight", "screen_height", reader),
                    oaid,
                    imei,
                    aid,
                    mac,
                    openudid,
                    slot ?: throw Util.missingProperty("slot", "slot", reader),
                    inflight,
                    mask0,
                    null
            )
        }
    }

    /**
     * Writes every key in the same order as options, with nullable properties passed to their
     * nullable adapters. A null AdRequest is refused with an exception rather than written as a
     * JSON null, unless the adapter is wrapped with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: AdRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ua")
        stringAdapter.toJson(writer, value_.ua)
        writer.name("device_type")
        stringAdapter.toJson(writer, value_.deviceType)
        writer.name("make")
        stringAdapter.toJson(writer, value_.make)
        writer.name("model")
        stringAdapter.toJson(writer, value_.model)
        writer.name("os")
        stringAdapter.toJson(writer, value_.os)
        writer.name("osv")
        stringAdapter.toJson(writer, value_.osv)
        writer.name("operator_type")
        stringAdapter.toJson(writer, value_.operatorType)
        writer.name("connection_type")
        stringAdapter.toJson(writer, value_.connectionType)
        writer.name("boot_mark")
        nullableStringAdapter.toJson(writer, value_.bootMark)
        writer.name("update_mark")
        nullableStringAdapter.toJson(writer, value_.updateMark)
        writer.name("width")
        intAdapter.toJson(writer, value_.width)
        writer.name("height")
        intAdapter.toJson(writer, value_.height)
        writer.name("screen_width")
        intAdapter.toJson(writer, value_.screenWidth)
        writer.name("screen_height")
        intAdapter.toJson(writer, value_.screenHeight)
        writer.name("oaid")
        nullableStringAdapter.toJson(writer, value_.oaid)
        writer.name("imei")
        nullableStringAdapter.toJson(writer, value_.imei)
        writer.name("aid")
        nullableStringAdapter.toJson(writer, value_.aid)
        writer.name("mac")
        nullableStringAdapter.toJson(writer, value_.mac)
        writer.name("openudid")
        nullableStringAdapter.toJson(writer, value_.openudid)
        writer.name("slot")
        stringAdapter.toJson(writer, value_.slot)
        writer.name("inflight")
        nullableBooleanAdapter.toJson(writer, value_.inflight)
        writer.endObject()
    }
}
