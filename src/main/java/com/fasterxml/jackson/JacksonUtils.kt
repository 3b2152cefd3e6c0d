/*
 * Adds Kotlin extension and top-level functions around Jackson that read JSON from text, bytes,
 * streams, files, URLs, parsers and trees into nodes, objects, lists, arrays and maps, and write
 * values back to text or trees. Functions with a try block catch any Throwable, print its stack
 * trace and return null (or false), so callers test the result rather than catch. JsonNode and
 * String helpers hand their work to Jackson.Default, while ObjectMapper helpers use the receiver
 * mapper. Generic targets come from reified TypeReference subclasses or from JavaType values built
 * by the get*Type helpers. ObjectNode and ArrayNode builders pick a node kind from each value's
 * runtime type.
 */
@file:JvmName("JacksonUtils")

package com.fasterxml.jackson

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.TreeNode
import com.fasterxml.jackson.core.Version
import com.fasterxml.jackson.core.type.ResolvedType
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JavaType
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.JsonSerializer
import com.fasterxml.jackson.databind.KeyDeserializer
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.cfg.MapperBuilder
import com.fasterxml.jackson.databind.deser.ValueInstantiator
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.databind.type.TypeBindings
import com.fasterxml.jackson.databind.type.TypeFactory
import com.fasterxml.jackson.databind.util.RawValue
import com.fasterxml.jackson.databind.util.StdDateFormat
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.fasterxml.jackson.module.kotlin.jacksonTypeRef
import com.fasterxml.jackson.module.kotlin.kotlinModule
import java.io.DataInput
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.Reader
import java.lang.reflect.Type
import java.math.BigDecimal
import java.math.BigInteger
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import app.support.DefaultLocale
import app.support.TextCodec
import app.support.defaultZone
import app.support.utcZone
import app.support.DateFormatsKt

/**
 * T::class.java keeps only the raw class, so with T = List<Foo> each element is read as a plain
 * List. Use the JavaType overloads when the element type has type arguments. The call goes to the
 * TreeNode overload further down.
 */
inline fun <reified T: Any> ObjectMapper.toArray(json: TreeNode) =
    toArray(json, T::class.java)

/**
 * As with toArray above, only the raw class of T reaches the reader, and the result is the
 * ArrayList built by the TreeNode overload.
 */
inline fun <reified T: Any> ObjectMapper.toList(json: TreeNode) =
    toList(json, T::class.java)

/**
 * Keys are converted by Jackson's key deserializer for K, so for K = Int a field name "7" becomes
 * the key 7.
 */
inline fun <reified K: Any, reified V: Any> ObjectMapper.toMap(json: TreeNode) =
    toMap(json, K::class.java, V::class.java)

/**
 * The anonymous subclass records HashMap<String, String> in its generic superclass, where Jackson
 * can read the full type. The default lazy is synchronized and builds it once, on first use by
 * toHashMap.
 */
private val STRING_MAP: TypeReference<HashMap<String, String>> by lazy {
    object: TypeReference<HashMap<String, String>>() {}
}

/**
 * Parses this text as a flat JSON object, e.g. {"a":"1"} gives {a=1}. The result is whatever
 * Jackson.Default.fromJson returns for STRING_MAP, so callers must handle null.
 */
fun String.toHashMap(): Map<String, String>? =
    Jackson.Default.fromJson(this, STRING_MAP)

/**
 * Round-trips the receiver through JSON text: it is serialized first and then parsed as a string
 * map, so the keys are the serialized property names. If serialization gives null, the safe call
 * stops the chain and the result is null.
 */
fun Any?.toHashMap() =
    Jackson.Default.toJson(this)?.toHashMap()

fun Any?.toJson() =
    Jackson.Default.toJson(this)

/**
 * The TypeReference subclass is created inside the inline body, so it captures the reified T with
 * its type arguments. fromJsonAs<List<Foo>>(text) therefore yields Foo elements rather than maps.
 * A null result covers both a JSON literal null and any Throwable, which is printed first.
 */
inline fun <reified T: Any> ObjectMapper.fromJsonAs(json: String) =
    try {
        readValue<T>(json, object: TypeReference<T>() {})
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * Same captured-type read as the String version, with the file as the source.
 */
inline fun <reified T: Any> ObjectMapper.fromJsonAs(file: File) =
    try {
        readValue<T>(file, object: TypeReference<T>() {})
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * Jackson opens and reads the URL itself, so connection errors are caught here and give null like
 * parse errors.
 */
inline fun <reified T: Any> ObjectMapper.fromJsonAs(url: URL) =
    try {
        readValue<T>(url, object: TypeReference<T>() {})
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * The reader is handed straight to Jackson, which does the reading.
 */
inline fun <reified T: Any> ObjectMapper.fromJsonAs(reader: Reader) =
    try {
        readValue<T>(reader, object: TypeReference<T>() {})
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * Reads the next value from the parser's current position with the captured type.
 */
inline fun <reified T: Any> ObjectMapper.fromJsonAs(parser: JsonParser) =
    try {
        readValue<T>(parser, object: TypeReference<T>() {})
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * jacksonTypeRef from the Kotlin module captures T the same way the anonymous subclasses do. len
 * defaults to the rest of the array: for a 10-byte array with offset 3 it is 7.
 */
inline fun <reified T: Any> ObjectMapper.fromJsonAs(bytes: ByteArray, offset: Int = 0, len: Int = bytes.size - offset) =
    try {
        readValue<T>(bytes, offset, len, jacksonTypeRef<T>())
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * Same captured-type read with the stream as the source.
 */
inline fun <reified T: Any> ObjectMapper.fromJsonAs(inputs: InputStream) =
    try {
        readValue<T>(inputs, object: TypeReference<T>() {})
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * A reflection Type, such as a field's generic type for Map<String, Int>, is turned into a
 * JavaType first. If that fails, let is skipped and the result is null without reading the input.
 * Otherwise the JavaType overload below does the read.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun <T> ObjectMapper.fromJson(json: String, type: Type) =
    getJavaType(type)?.let {
        fromJson<T>(json, it)
    }

@Suppress("NOTHING_TO_INLINE")
inline fun <T> ObjectMapper.fromJson(file: File, type: Type) =
    getJavaType(type)?.let {
        fromJson<T>(file, it)
    }

@Suppress("NOTHING_TO_INLINE")
inline fun <T> ObjectMapper.fromJson(url: URL, type: Type) =
    getJavaType(type)?.let {
        fromJson<T>(url, it)
    }

@Suppress("NOTHING_TO_INLINE")
inline fun <T> ObjectMapper.fromJson(reader: Reader, type: Type) =
    getJavaType(type)?.let {
        fromJson<T>(reader, it)
    }

@Suppress("NOTHING_TO_INLINE")
inline fun <T> ObjectMapper.fromJson(parser: JsonParser, type: Type) =
    getJavaType(type)?.let {
        fromJson<T>(parser, it)
    }

/**
 * Builds the JavaType before the offset and len defaults are used, so a failed type lookup returns
 * null for any slice.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun <T> ObjectMapper.fromJson(bytes: ByteArray, type: Type, offset: Int = 0, len: Int = bytes.size - offset) =
    getJavaType(type)?.let {
        fromJson<T>(bytes, it, offset, len)
    }

@Suppress("NOTHING_TO_INLINE")
inline fun <T> ObjectMapper.fromJson(inputs: InputStream, type: Type) =
    getJavaType(type)?.let {
        fromJson<T>(inputs, it)
    }

@Suppress("NOTHING_TO_INLINE")
inline fun <T> ObjectMapper.fromJson(input: DataInput, type: Type) =
    getJavaType(type)?.let {
        fromJson<T>(input, it)
    }

/**
 * V has no bound, so no typed member put matches and the call resolves to the put(String, Any?)
 * extension below. That extension picks the node kind from the runtime type. apply returns this
 * node for chaining.
 */
fun <V> ObjectNode.putIfNotNull(key: String, value: V) =
    apply {
        if (value != null) {
            put(key, value)
        }
    }

/**
 * Skips null, "" and whitespace-only text such as "  ". The contract on isNullOrBlank smart-casts
 * value to String, so Jackson's own put(String, String) stores it.
 */
fun ObjectNode.putIfNotBlank(key: String, value: String?) =
    apply {
        if (!value.isNullOrBlank()) {
            put(key, value)
        }
    }

/**
 * Only null and "" are skipped; "  " is stored as is.
 */
fun ObjectNode.putIfNotEmpty(key: String, value: String?) =
    apply {
        if (!value.isNullOrEmpty()) {
            put(key, value)
        }
    }

/**
 * get(key) gives Kotlin null when the key is absent or the receiver is not an object, and the safe
 * call then returns null. A JSON null that is present is a NullNode and still goes on to toList.
 */
fun <T> JsonNode.getList(key: String, clazz: Class<T>): ArrayList<T>? =
    get(key)?.toList(clazz)

fun <T> JsonNode.getList(key: String, type: JavaType): ArrayList<T>? =
    get(key)?.toList(type)

/**
 * get(index) gives null past the end, for a negative index such as -1, or when the receiver is not
 * an array.
 */
fun <T> JsonNode.getList(index: Int, clazz: Class<T>): ArrayList<T>? =
    get(index)?.toList(clazz)

fun <T> JsonNode.getList(index: Int, type: JavaType): ArrayList<T>? =
    get(index)?.toList(type)

fun <T> JsonNode.getArray(key: String, clazz: Class<T>): Array<T>? =
    get(key)?.toArray(clazz)

fun <T> JsonNode.getArray(key: String, type: JavaType): Array<T>? =
    get(key)?.toArray(type)

fun <T> JsonNode.getArray(index: Int, clazz: Class<T>): Array<T>? =
    get(index)?.toArray(clazz)

fun <T> JsonNode.getArray(index: Int, type: JavaType): Array<T>? =
    get(index)?.toArray(type)

/**
 * The result is always a HashMap, built by Jackson.Default.toMap from the child node.
 */
fun <K, V> JsonNode.getMap(key: String, keyType: Class<K>, valueType: Class<V>): HashMap<K, V>? =
    get(key)?.toMap(keyType, valueType)

fun <K, V> JsonNode.getMap(index: Int, keyType: Class<K>, valueType: Class<V>): HashMap<K, V>? =
    get(index)?.toMap(keyType, valueType)

fun <K, V> JsonNode.getMap(key: String, keyType: JavaType, valueType: JavaType): HashMap<K, V>? =
    get(key)?.toMap(keyType, valueType)

fun <K, V> JsonNode.getMap(index: Int, keyType: JavaType, valueType: JavaType): HashMap<K, V>? =
    get(index)?.toMap(keyType, valueType)

/**
 * Reified shortcut that passes only the raw classes of K and V.
 */
inline fun <reified K: Any, reified V: Any> JsonNode.getMap(key: String) =
    getMap(key, K::class.java, V::class.java)

inline fun <reified K: Any, reified V: Any> JsonNode.getMap(index: Int) =
    getMap(index, K::class.java, V::class.java)

/**
 * Each getObject overload looks up the child and converts it with the matching toObject, which
 * delegates to Jackson.Default.fromJson.
 */
fun <T> JsonNode.getObject(key: String, clazz: Class<T>): T? =
    get(key)?.toObject(clazz)

fun <T> JsonNode.getObject(key: String, type: JavaType): T? =
    get(key)?.toObject(type)

fun <T> JsonNode.getObject(key: String, type: ResolvedType): T? =
    get(key)?.toObject(type)

fun <T> JsonNode.getObject(key: String, type: TypeReference<T>): T? =
    get(key)?.toObject(type)

fun <T> JsonNode.getObject(index: Int, clazz: Class<T>): T? =
    get(index)?.toObject(clazz)

fun <T> JsonNode.getObject(index: Int, type: JavaType): T? =
    get(index)?.toObject(type)

fun <T> JsonNode.getObject(index: Int, type: ResolvedType): T? =
    get(index)?.toObject(type)

fun <T> JsonNode.getObject(index: Int, type: TypeReference<T>): T? =
    get(index)?.toObject(type)

/**
 * Unlike the Class-based toObject, this keeps T's type arguments by passing a captured
 * TypeReference to the mapper's TreeNode overload.
 */
inline fun <reified T: Any> JsonNode.toObject() =
    (Jackson.Default.mapper.fromJson(this, object: TypeReference<T>() {}))

fun <T> JsonNode.toObject(clazz: Class<T>): T? =
    Jackson.Default.fromJson(this, clazz)

fun <T> JsonNode.toObject(type: JavaType): T? =
    Jackson.Default.fromJson(this, type)

fun <T> JsonNode.toObject(type: ResolvedType): T? =
    Jackson.Default.fromJson(this, type)

fun <T> JsonNode.toObject(type: TypeReference<T>): T? =
    Jackson.Default.fromJson(this, type)

/**
 * Uses the mapper's TreeNode toArray, so only the raw class of T is known.
 */
inline fun <reified T: Any> JsonNode.toArray() =
    Jackson.Default.mapper.toArray(this, T::class.java)

fun <T> JsonNode.toArray(clazz: Class<T>): Array<T>? =
    Jackson.Default.toArray(this, clazz)

fun <T> JsonNode.toArray(type: JavaType): Array<T>? =
    Jackson.Default.toArray(this, type)

/**
 * Uses the mapper's TreeNode toList, so only the raw class of T is known.
 */
inline fun <reified T: Any> JsonNode.toList() =
    Jackson.Default.mapper.toList(this, T::class.java)

fun <T> JsonNode.toList(clazz: Class<T>): ArrayList<T>? =
    Jackson.Default.toList(this, clazz)

fun <T> JsonNode.toList(type: JavaType): ArrayList<T>? =
    Jackson.Default.toList(this, type)

/**
 * Unlike the reified toArray and toList, this goes through toMap(Class, Class) and so through
 * Jackson.Default.toMap rather than the mapper directly.
 */
inline fun <reified K: Any, reified V: Any> JsonNode.toMap() =
    toMap(K::class.java, V::class.java)

fun <K, V> JsonNode.toMap(keyType: Class<K>, valueType: Class<V>): HashMap<K, V>? =
    Jackson.Default.toMap(this, keyType, valueType)

fun <K, V> JsonNode.toMap(keyType: JavaType, valueType: JavaType): HashMap<K, V>? =
    Jackson.Default.toMap(this, keyType, valueType)

/**
 * Uses fromJsonAs, so T keeps its type arguments and any failure gives null.
 */
inline fun <reified T: Any> String.toObject() =
    Jackson.Default.mapper.fromJsonAs<T>(this)

fun <T> String.toObject(clazz: Class<T>): T? =
    Jackson.Default.fromJson(this, clazz)

fun <T> String.toObject(type: JavaType): T? =
    Jackson.Default.fromJson(this, type)

fun <T> String.toObject(type: TypeReference<T>): T? =
    Jackson.Default.fromJson(this, type)

/**
 * Passes T::class.java explicitly to the mapper's String overload, not the TreeNode one.
 */
inline fun <reified T: Any> String.toArray() =
    Jackson.Default.mapper.toArray(this, T::class.java)

fun <T> String.toArray(clazz: Class<T>): Array<T>? =
    Jackson.Default.toArray(this, clazz)

fun <T> String.toArray(type: JavaType): Array<T>? =
    Jackson.Default.toArray(this, type)

inline fun <reified T: Any> String.toList() =
    Jackson.Default.mapper.toList(this, T::class.java)

fun <T> String.toList(clazz: Class<T>): ArrayList<T>? =
    Jackson.Default.toList(this, clazz)

fun <T> String.toList(type: JavaType): ArrayList<T>? =
    Jackson.Default.toList(this, type)

inline fun <reified K: Any, reified V: Any> String.toMap() =
    Jackson.Default.mapper.toMap(this, K::class.java, V::class.java)

fun <K, V> String.toMap(keyType: Class<K>, valueType: Class<V>): HashMap<K, V>? =
    Jackson.Default.toMap(this, keyType, valueType)

fun <K, V> String.toMap(keyType: JavaType, valueType: JavaType): HashMap<K, V>? =
    Jackson.Default.toMap(this, keyType, valueType)

/**
 * A missing child gives null before any conversion. A present child is converted with the captured
 * T.
 */
inline fun <reified T: Any> JsonNode.getObjectAs(key: String) =
    get(key)?.toObject<T>()

inline fun <reified T: Any> JsonNode.getObjectAs(index: Int) =
    get(index)?.toObject<T>()

inline fun <reified T: Any> JsonNode.getList(key: String) =
    get(key)?.toList<T>()

inline fun <reified T: Any> JsonNode.getList(index: Int) =
    get(index)?.toList<T>()

/**
 * Array conversion of the child with the raw class of T.
 */
inline fun <reified T: Any> JsonNode.getArrayAs(key: String) =
    get(key)?.toArray<T>()

inline fun <reified T: Any> JsonNode.getArrayAs(index: Int) =
    get(index)?.toArray<T>()

/**
 * asText gives the text form of scalars, e.g. the number 12 becomes "12". The result is null only
 * when the key is absent.
 */
fun JsonNode.getString(key: String) =
    get(key)?.asText()

/**
 * The elvis handles an absent key; asText(def) handles the node's own fallback.
 */
fun JsonNode.getString(key: String, def: String): String =
    get(key)?.asText(def) ?: def

/**
 * asBoolean(def) coerces where Jackson can, e.g. the text "true" gives true. def is used when the
 * key is absent or the node cannot be coerced.
 */
fun JsonNode.getBoolean(key: String, def: Boolean = false) =
    get(key)?.asBoolean(def) ?: def

/**
 * binaryValue decodes the node's binary content, e.g. base64 text. A decoding failure is thrown as
 * IOException, which this helper does not catch.
 */
@Throws(IOException::class)
fun JsonNode.getBytes(key: String) =
    get(key)?.binaryValue()

/**
 * asDouble(def) also parses numeric text such as "2.5". def is used when the key is absent or the
 * text is not a number.
 */
fun JsonNode.getDouble(key: String, def: Double = 0.0) =
    get(key)?.asDouble(def) ?: def

/**
 * floatValue does no text coercion, unlike the asX calls used by getInt and getDouble. A text node
 * such as "1.5" gives 0.0 rather than 1.5.
 */
fun JsonNode.getFloat(key: String) =
    get(key)?.floatValue()

fun JsonNode.getFloat(key: String, def: Float) =
    get(key)?.floatValue() ?: def

/**
 * asInt() gives 0 for values it cannot convert, so null here means only that the key is absent.
 */
fun JsonNode.getInt(key: String) =
    get(key)?.asInt()

/**
 * asInt(def) parses numeric text such as "42". def is used for an absent key or for text that does
 * not convert.
 */
fun JsonNode.getInt(key: String, def: Int = 0) =
    get(key)?.asInt(def) ?: def

fun JsonNode.getLong(key: String) =
    get(key)?.asLong()

fun JsonNode.getLong(key: String, def: Long = 0L) =
    get(key)?.asLong(def) ?: def

/**
 * shortValue narrows without a range check: 70000 gives 4464, because 70000 − 65536 = 4464.
 */
fun JsonNode.getShort(key: String) =
    get(key)?.shortValue()

/**
 * def is used only when the key is absent. A present non-numeric node still goes through
 * shortValue.
 */
fun JsonNode.getShort(key: String, def: Short) =
    get(key)?.shortValue() ?: def

fun JsonNode.getBigDecimal(key: String) =
    get(key)?.decimalValue()

fun JsonNode.getBigInteger(key: String) =
    get(key)?.bigIntegerValue()

/**
 * Returns the child only when it is an ArrayNode. An object, a scalar or a JSON null gives null.
 */
fun JsonNode.getArray(key: String) =
    get(key)?.asArrayNode()

/**
 * Returns the child only when it is an ObjectNode.
 */
fun JsonNode.getObject(key: String) =
    get(key)?.asObjectNode()

fun JsonNode.getBigDecimal(index: Int) =
    get(index)?.decimalValue()

fun JsonNode.getBigInteger(index: Int) =
    get(index)?.bigIntegerValue()

/**
 * Index twin of getBoolean(key): def covers a missing element and values asBoolean cannot coerce.
 */
fun JsonNode.getBoolean(index: Int, def: Boolean = false) =
    get(index)?.asBoolean(def) ?: def

@Throws(IOException::class)
fun JsonNode.getBytes(index: Int) =
    get(index)?.binaryValue()

fun JsonNode.getDouble(index: Int, def: Double = 0.0) =
    get(index)?.asDouble(def) ?: def

fun JsonNode.getInt(index: Int) =
    get(index)?.asInt()

fun JsonNode.getInt(index: Int, def: Int = 0) =
    get(index)?.asInt(def) ?: def

/**
 * Like getFloat(key), a text element gives 0.0 because floatValue does no coercion.
 */
fun JsonNode.getFloat(index: Int) =
    get(index)?.floatValue()

fun JsonNode.getFloat(index: Int, def: Float) =
    get(index)?.floatValue() ?: def

fun JsonNode.getLong(index: Int) =
    get(index)?.asLong()

fun JsonNode.getLong(index: Int, def: Long = 0L) =
    get(index)?.asLong(def) ?: def

/**
 * Narrows like getShort(key), e.g. 70000 gives 4464.
 */
fun JsonNode.getShort(index: Int) =
    get(index)?.shortValue()

fun JsonNode.getShort(index: Int, def: Short) =
    get(index)?.shortValue() ?: def

fun JsonNode.getString(index: Int) =
    get(index)?.asText()

/**
 * The elvis supplies def when the index is out of range.
 */
fun JsonNode.getString(index: Int, def: String): String =
    get(index)?.asText(def) ?: def

fun JsonNode.getArray(index: Int) =
    get(index)?.asArrayNode()

fun JsonNode.getObject(index: Int) =
    get(index)?.asObjectNode()

/**
 * A node from the shared JsonNodeFactory, not tied to any mapper's settings.
 */
fun arrayNode() =
    JsonNodeFactory.instance.arrayNode()

/**
 * An empty ObjectNode from the shared JsonNodeFactory.
 */
fun objectNode() =
    JsonNodeFactory.instance.objectNode()

/**
 * The isArray check guards the cast, so a non-array gives null instead of throwing
 * ClassCastException.
 */
fun JsonNode.asArrayNode() =
    if (isArray) this as ArrayNode else null

fun JsonNode.asObjectNode() =
    if (isObject) this as ObjectNode else null

/**
 * Any parse failure or null from Jackson.Default.fromJsonNode gives null.
 */
fun String.toJsonNode(): JsonNode? =
    Jackson.Default.fromJsonNode(this)

/**
 * Gives null when the text does not parse or parses to something other than an array, e.g. "{}".
 */
fun String.toArrayNode() =
    toJsonNode()?.asArrayNode()

/**
 * Serializes the receiver to JSON text and parses it again. The node therefore shows the
 * serialized form, with serializers and property naming applied, not the raw fields.
 */
fun Any?.toJsonNode() =
    Jackson.Default.toJson(this)?.toJsonNode()

/**
 * Gives null when the receiver serializes to anything other than a JSON array.
 */
fun Any?.toArrayNode() =
    Jackson.Default.toJson(this)?.toArrayNode()

/**
 * The member addArray() appends a new empty array, and init fills it in place. apply returns the
 * outer array, so the calls chain on the parent.
 */
fun ArrayNode.addArray(init: (ArrayNode) -> Unit) =
    apply {
        init(addArray())
    }

/**
 * The member addObject() appends a new object, and init fills it before the outer array is
 * returned.
 */
fun ArrayNode.addObject(init: (ObjectNode) -> Unit) =
    apply {
        init(addObject())
    }

/**
 * Each entry goes through the put(String, Any?) extension, whose JsonNode branch stores the child
 * node itself. The same child instances then belong to both trees, so changing one changes the
 * other.
 */
fun ObjectNode.putAllNotNull(other: JsonNode?) =
    apply {
        other?.fields()?.forEach { e ->
            e.value?.let {
                put(e.key, it)
            }
        }
    }

/**
 * Copies every field of other and overwrites keys with the same name. A null other leaves the
 * receiver unchanged.
 */
fun ObjectNode.putAll(other: JsonNode?) =
    apply {
        other?.fields()?.forEach { e ->
            put(e.key, e.value)
        }
    }

/**
 * Jackson's putArray(key) puts a new empty array under key and replaces any value already there
 * before init runs.
 */
fun ObjectNode.putArray(key: String, init: (ArrayNode) -> Unit) =
    apply {
        init(putArray(key))
    }

/**
 * As with putArray, any existing value under key is replaced by the new object before init fills
 * it.
 */
fun ObjectNode.putObject(key: String, init: (ObjectNode) -> Unit) =
    apply {
        init(putObject(key))
    }

/**
 * Stores value when the key is absent or when callback(existing node, value) returns true. For
 * example, with "a" already set to "x" and a callback that returns false, "x" stays. A String
 * lands as a text node through the put(String, Any?) dispatch; other CharSequence types are stored
 * with putPOJO.
 */
fun <V: CharSequence> ObjectNode.putIfOnly(key: String, value: V?, callback: (JsonNode, V) -> Boolean) =
    apply {
        if (value != null) {
            val node = get(key)
            if (node == null || callback(node, value)) {
                put(key, value)
            }
        }
    }

/**
 * Each element goes through ArrayNode.add(Any?), so nested iterables and arrays are spliced in
 * flat. listOf(listOf(1, 2), 3) under "k" gives three elements.
 */
fun ObjectNode.putAll(key: String, values: Iterable<Any?>) =
    putArray(key) {
        it.addAll(values)
    }

/**
 * Each typed vararg putArray builds a fresh array under key through the lambda putArray, which
 * replaces any existing field. The typed addAll then appends the values in order.
 */
fun ObjectNode.putArray(key: String, vararg values: Boolean) =
    putArray(key) {
        it.addAll(*values)
    }

fun ObjectNode.putArray(key: String, vararg values: Short) =
    putArray(key) {
        it.addAll(*values)
    }

fun ObjectNode.putArray(key: String, vararg values: Int) =
    putArray(key) {
        it.addAll(*values)
    }

fun ObjectNode.putArray(key: String, vararg values: Long) =
    putArray(key) {
        it.addAll(*values)
    }

fun ObjectNode.putArray(key: String, vararg values: Double) =
    putArray(key) {
        it.addAll(*values)
    }

fun ObjectNode.putArray(key: String, vararg values: Float) =
    putArray(key) {
        it.addAll(*values)
    }

fun ObjectNode.putArray(key: String, vararg values: BigDecimal) =
    putArray(key) {
        it.addAll(*values)
    }

fun ObjectNode.putArray(key: String, vararg values: BigInteger) =
    putArray(key) {
        it.addAll(*values)
    }

fun ObjectNode.putArray(key: String, vararg values: String) =
    putArray(key) {
        it.addAll(*values)
    }

/**
 * Each ByteArray becomes one binary element, not an array of numbers.
 */
fun ObjectNode.putArray(key: String, vararg values: ByteArray) =
    putArray(key) {
        it.addAll(*values)
    }

fun ObjectNode.putArray(key: String, vararg values: JsonNode) =
    putArray(key) {
        it.addAll(*values)
    }

/**
 * Raw values are written out verbatim when the tree is serialized.
 */
fun ObjectNode.putArray(key: String, vararg values: RawValue) =
    putArray(key) {
        it.addAll(*values)
    }

/**
 * Untyped elements are dispatched one by one by ArrayNode.add(Any?).
 */
fun ObjectNode.putArray(key: String, vararg values: Any?) =
    putArray(key) {
        it.addAll(*values)
    }

/**
 * Member put overloads take priority over this extension, so the typed branches call Jackson's own
 * put and do not recurse. The branches are tested top to bottom. Primitive and object arrays and
 * iterables become nested JSON arrays under key.
 */
fun ObjectNode.put(key: String, value: Any?) =
    apply {
        when (value) {
            // Null stores an explicit JSON null under key; putIfNotNull is the variant that skips
            // it.
            null -> putNull(key)
            is Boolean -> put(key, value)
            is Short -> put(key, value)
            is Int -> put(key, value)
            is Long -> put(key, value)
            is Double -> put(key, value)
            is Float -> put(key, value)
            is BigInteger -> put(key, value)
            is BigDecimal -> put(key, value)
            is String -> put(key, value)
            is ByteArray -> put(key, value)
            is JsonNode -> set<JsonNode>(key, value)
            is RawValue -> putRawValue(key, value)
            is BooleanArray -> putArray(key, *value)
            is ShortArray -> putArray(key, *value)
            is IntArray -> putArray(key, *value)
            is LongArray -> putArray(key, *value)
            is DoubleArray -> putArray(key, *value)
            is FloatArray -> putArray(key, *value)
            is Array<*> -> when {
                // isArrayOf checks the array's runtime component type. Array<String> matches the
                // String branch, but an Array<Any> that holds strings falls to the else branch,
                // and each element is dispatched by ArrayNode.add(Any?).
                value.isArrayOf<BigInteger>() -> putArray(key, *(value as Array<BigInteger>))
                value.isArrayOf<BigDecimal>() -> putArray(key, *(value as Array<BigDecimal>))
                value.isArrayOf<String>() -> putArray(key, *(value as Array<String>))
                value.isArrayOf<JsonNode>() -> putArray(key, *(value as Array<JsonNode>))
                value.isArrayOf<RawValue>() -> putArray(key, *(value as Array<RawValue>))
                else ->
                    putArray(key, *value);
            }
            is Iterable<*> -> putAll(key, value)
            else ->
                putPOJO(key, value);
        }
    }

/**
 * Each typed addAll appends its values in the order given and returns the receiver.
 */
fun ArrayNode.addAll(vararg values: Boolean) =
    apply {
        values.forEach {
            add(it)
        }
    }

/**
 * Each Short is widened to Int, so it is stored as an int node.
 */
fun ArrayNode.addAll(vararg values: Short) =
    apply {
        values.forEach {
            add(it.toInt())
        }
    }

fun ArrayNode.addAll(vararg values: Int) =
    apply {
        values.forEach {
            add(it)
        }
    }

fun ArrayNode.addAll(vararg values: Long) =
    apply {
        values.forEach {
            add(it)
        }
    }

fun ArrayNode.addAll(vararg values: Float) =
    apply {
        values.forEach {
            add(it)
        }
    }

fun ArrayNode.addAll(vararg values: Double) =
    apply {
        values.forEach {
            add(it)
        }
    }

fun ArrayNode.addAll(vararg values: BigDecimal) =
    apply {
        values.forEach {
            add(it)
        }
    }

fun ArrayNode.addAll(vararg values: BigInteger) =
    apply {
        values.forEach {
            add(it)
        }
    }

/**
 * Each String is appended as a text node by Jackson's member add.
 */
fun ArrayNode.addAll(vararg values: String) =
    apply {
        values.forEach {
            add(it)
        }
    }

fun ArrayNode.addAll(vararg values: ByteArray) =
    apply {
        values.forEach {
            add(it)
        }
    }

fun ArrayNode.addAll(vararg values: JsonNode) =
    apply {
        values.forEach {
            add(it)
        }
    }

/**
 * addRawValue stores the text, which is written out verbatim on serialization.
 */
fun ArrayNode.addAll(vararg values: RawValue) =
    apply {
        values.forEach {
            addRawValue(it)
        }
    }

/**
 * Each element goes to add(Any?) below. Nested arrays and iterables recurse through addAll and end
 * up flattened into this one array.
 */
fun ArrayNode.addAll(vararg values: Any?): ArrayNode =
    apply {
        values.forEach {
            add(it)
        }
    }

/**
 * Same per-element dispatch as the vararg form, for any Iterable.
 */
fun ArrayNode.addAll(values: Iterable<Any?>): ArrayNode =
    apply {
        values.forEach {
            add(it)
        }
    }

/**
 * Unlike ObjectNode.put, arrays and iterables are spliced into this array rather than nested: on
 * [0], add(intArrayOf(1, 2)) gives [0, 1, 2]. There are no branches for scalars or JsonNode, so
 * values such as Int, String or a node are wrapped by addPOJO.
 */
fun ArrayNode.add(value: Any?): ArrayNode =
    apply {
        when (value) {
            null -> addNull()
            is RawValue -> addRawValue(value)
            is BooleanArray -> addAll(*value)
            is ShortArray -> addAll(*value)
            is IntArray -> addAll(*value)
            is LongArray -> addAll(*value)
            is FloatArray -> addAll(*value)
            is DoubleArray -> addAll(*value)
            is Array<*> -> when {
                // Uses the same component-type rule as put: only arrays created with these element
                // types match; the rest take the Any? path.
                value.isArrayOf<BigInteger>() -> addAll(*(value as Array<BigInteger>))
                value.isArrayOf<BigDecimal>() -> addAll(*(value as Array<BigDecimal>))
                value.isArrayOf<String>() -> addAll(*(value as Array<String>))
                value.isArrayOf<JsonNode>() -> addAll(*(value as Array<JsonNode>))
                value.isArrayOf<RawValue>() -> addAll(*(value as Array<RawValue>))
                else ->
                    addAll(*value);
            }
            is Iterable<*> -> addAll(value)
            else ->
                addPOJO(value);
        }
    }

fun <T> SimpleModule.addDeserializer(deser: JsonDeserializer<T>): Nothing =
    throw UnsupportedOperationException()

/**
 * Each readTree wrapper prints any Throwable and returns null, so a null result covers every
 * failure.
 */
fun ObjectMapper.fromJson(json: String): JsonNode? =
    try {
        readTree(json)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun ObjectMapper.fromJson(inputs: InputStream) =
    try {
        readTree(inputs)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun ObjectMapper.fromJson(reader: Reader) =
    try {
        readTree(reader)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * readTree is generic on a parser, so the node type is given explicitly.
 */
fun ObjectMapper.fromJson(parser: JsonParser): JsonNode? =
    try {
        readTree<JsonNode>(parser)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * len defaults to the rest of the array after offset.
 */
fun ObjectMapper.fromJson(bytes: ByteArray, offset: Int = 0, len: Int = bytes.size - offset): JsonNode? =
    try {
        readTree(bytes, offset, len)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun ObjectMapper.fromJson(file: File) =
    try {
        readTree(file)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun ObjectMapper.fromJson(url: URL) =
    try {
        readTree(url)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * A null value is written as the text null; the function itself returns null only when writing
 * fails.
 */
fun ObjectMapper.toJson(value: Any?): String? =
    try {
        writeValueAsString(value)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * T is unchecked inside valueToTree. Asking for the wrong node subclass fails where the caller
 * uses the result, not in this try block.
 */
fun <T: JsonNode> ObjectMapper.toJsonTree(value: Any?): T? =
    try {
        valueToTree<T>(value)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * len defaults to the bytes after offset, so an 8-byte array with offset 2 writes 6 bytes. A null
 * array writes JSON null. The function returns true on success, and false after printing the stack
 * trace.
 */
fun JsonGenerator.writeBinarySafely(value: ByteArray?, offset: Int = 0, length: Int = (value?.size ?: 0) - offset) =
    try {
        if (value == null) {
            writeNull()
        } else {
            writeBinary(value, offset, length)
        }
        true
    } catch (e: Throwable) {
        e.printStackTrace()
        false
    }

/**
 * Any CharSequence, such as a StringBuilder, is written as its toString text; null writes JSON
 * null.
 */
fun JsonGenerator.writeStringSafely(value: CharSequence?) =
    try {
        if (value == null) {
            writeNull()
        } else {
            writeString(value.toString())
        }
        true
    } catch (e: Throwable) {
        e.printStackTrace()
        false
    }

/**
 * SimpleDateFormat(String) uses the JVM default locale and time zone, unlike the ISO and RFC
 * helpers below that take tz and loc.
 */
fun ObjectMapper.setDateFormat(format: String) =
    setDateFormat(SimpleDateFormat(format))

/**
 * Uses the pattern from DateFormatsKt.getIsoPattern() with loc, and formats and parses in tz. The
 * defaults are utcZone and DefaultLocale.locale.
 */
fun ObjectMapper.setISO8601Format(tz: TimeZone = utcZone, loc: Locale = DefaultLocale.locale) =
    setDateFormat(SimpleDateFormat(DateFormatsKt.getIsoPattern(), loc).apply {
        timeZone = tz
    })

/**
 * init runs on a fresh StdDateFormat before the mapper gets it. apply keeps the original instance,
 * so only mutating calls such as setTimeZone take effect; methods that return a new instance are
 * discarded.
 */
fun ObjectMapper.setStdDateFormat(init: StdDateFormat.() -> Unit) =
    setDateFormat(StdDateFormat().apply(init))

/**
 * Day and month names (EEE, MMM) come from loc, and zzz prints the short name of tz.
 */
fun ObjectMapper.setRFC1123Format(tz: TimeZone = utcZone, loc: Locale = DefaultLocale.locale) =
    setDateFormat(SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", loc).apply {
        timeZone = tz
    })

/**
 * T::class.java registers the deserializer for the raw class only, so List<Foo> and List<Bar>
 * share one entry.
 */
inline fun <reified T: Any> SimpleModule.addDeserializer(deser: JsonDeserializer<T>): SimpleModule =
    addDeserializer(T::class.java, deser)

/**
 * The key deserializer is registered for the raw class of T.
 */
inline fun <reified T: Any> SimpleModule.addKeyDeserializer(deser: KeyDeserializer): SimpleModule =
    addKeyDeserializer(T::class.java, deser)

/**
 * Serializer and key-serializer registration also use the raw class of T.
 */
inline fun <reified T: Any> SimpleModule.addKeySerializer(ser: JsonSerializer<T>): SimpleModule =
    addKeySerializer(T::class.java, ser)

inline fun <reified T: Any> SimpleModule.addSerializer(ser: JsonSerializer<T>): SimpleModule =
    addSerializer(T::class.java, ser)

/**
 * The instantiator is registered for the raw class of T.
 */
inline fun <reified T: Any> SimpleModule.addValueInstantiator(inst: ValueInstantiator): SimpleModule =
    addValueInstantiator(T::class.java, inst)

/**
 * Returns the module, not the builder. init runs before addModule, so the module is complete when
 * the builder receives it.
 */
fun MapperBuilder<*, *>.addSimpleModule(name: String, version: Version = Version.unknownVersion(), init: SimpleModule.() -> Unit): SimpleModule {
    val module = SimpleModule(name, version)
    module.init()
    addModule(module)
    return module;
}

/**
 * Returns the same builder through apply, so more configuration can follow.
 */
fun MapperBuilder<*, *>.defaults(init: KotlinModule.Builder.() -> Unit = {}) =
    apply {
        defaultTimeZone(defaultZone)
        defaultLocale(DefaultLocale.locale)
        // JSON properties with no matching field are ignored instead of failing the read.
        configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        // kotlinModule builds the Kotlin module with init, which defaults to no changes.
        addModule(kotlinModule(init))
    }

/**
 * init fills the module before registerModule hands it to the mapper, which sets the module up
 * during that call.
 */
fun ObjectMapper.registerSimpleModule(name: String, version: Version = Version.unknownVersion(), init: SimpleModule.() -> Unit): SimpleModule {
    val module = SimpleModule(name, version)
    module.init()
    registerModule(module)
    return module;
}

/**
 * The Class-based readers bind to a raw class and print and return null on any failure.
 */
fun <T> ObjectMapper.fromJson(json: String, clazz: Class<T>) =
    try {
        readValue(json, clazz)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun <T> ObjectMapper.fromJson(file: File, clazz: Class<T>) =
    try {
        readValue(file, clazz)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun <T> ObjectMapper.fromJson(url: URL, clazz: Class<T>) =
    try {
        readValue(url, clazz)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun <T> ObjectMapper.fromJson(reader: Reader, clazz: Class<T>) =
    try {
        readValue(reader, clazz)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun <T> ObjectMapper.fromJson(parser: JsonParser, clazz: Class<T>) =
    try {
        readValue(parser, clazz)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * Note the order of parameters: clazz comes before offset and len, while readValue takes offset
 * and len first.
 */
fun <T> ObjectMapper.fromJson(bytes: ByteArray, clazz: Class<T>, offset: Int = 0, len: Int = bytes.size - offset) =
    try {
        readValue(bytes, offset, len, clazz)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun <T> ObjectMapper.fromJson(inputs: InputStream, clazz: Class<T>) =
    try {
        readValue(inputs, clazz)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun <T> ObjectMapper.fromJson(input: DataInput, clazz: Class<T>) =
    try {
        readValue(input, clazz)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * A JavaType carries no static type, so T is named explicitly on readValue.
 */
fun <T> ObjectMapper.fromJson(json: String, type: JavaType) =
    try {
        readValue<T>(json, type)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun <T> ObjectMapper.fromJson(file: File, type: JavaType) =
    try {
        readValue<T>(file, type)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun <T> ObjectMapper.fromJson(url: URL, type: JavaType) =
    try {
        readValue<T>(url, type)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun <T> ObjectMapper.fromJson(reader: Reader, type: JavaType) =
    try {
        readValue<T>(reader, type)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun <T> ObjectMapper.fromJson(parser: JsonParser, type: JavaType) =
    try {
        readValue<T>(parser, type)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * len defaults to the bytes after offset, as in the other byte readers.
 */
fun <T> ObjectMapper.fromJson(bytes: ByteArray, type: JavaType, offset: Int = 0, len: Int = bytes.size - offset) =
    try {
        readValue<T>(bytes, offset, len, type)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun <T> ObjectMapper.fromJson(inputs: InputStream, type: JavaType) =
    try {
        readValue<T>(inputs, type)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun <T> ObjectMapper.fromJson(input: DataInput, type: JavaType) =
    try {
        readValue<T>(input, type)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * The TypeReference carries T, so no explicit type argument is needed.
 */
fun <T> ObjectMapper.fromJson(json: String, type: TypeReference<T>) =
    try {
        readValue(json, type)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun <T> ObjectMapper.fromJson(file: File, type: TypeReference<T>) =
    try {
        readValue(file, type)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun <T> ObjectMapper.fromJson(url: URL, type: TypeReference<T>) =
    try {
        readValue(url, type)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun <T> ObjectMapper.fromJson(reader: Reader, type: TypeReference<T>) =
    try {
        readValue(reader, type)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun <T> ObjectMapper.fromJson(parser: JsonParser, type: TypeReference<T>) =
    try {
        readValue(parser, type)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun <T> ObjectMapper.fromJson(bytes: ByteArray, type: TypeReference<T>, offset: Int = 0, len: Int = bytes.size - offset) =
    try {
        readValue(bytes, offset, len, type)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun <T> ObjectMapper.fromJson(inputs: InputStream, type: TypeReference<T>) =
    try {
        readValue(inputs, type)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * ObjectMapper.readValue accepts a ResolvedType only together with a JsonParser, so there is only
 * this overload.
 */
fun <T> ObjectMapper.fromJson(parser: JsonParser, type: ResolvedType) =
    try {
        readValue<T>(parser, type)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * treeToValue binds the tree straight to a raw class.
 */
fun <T> ObjectMapper.fromJson(json: TreeNode, clazz: Class<T>) =
    try {
        treeToValue(json, clazz)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * treeAsTokens exposes the tree as a parser, so readValue can bind it with a full JavaType.
 */
fun <T> ObjectMapper.fromJson(json: TreeNode, type: JavaType) =
    try {
        readValue<T>(treeAsTokens(json), type)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun <T> ObjectMapper.fromJson(json: TreeNode, type: ResolvedType) =
    try {
        readValue<T>(treeAsTokens(json), type)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * Parser-based binding with a TypeReference; the reified fromJson below and JsonNode.toObject()
 * use this overload.
 */
fun <T> ObjectMapper.fromJson(json: TreeNode, type: TypeReference<T>) =
    try {
        readValue(treeAsTokens(json), type)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * The captured TypeReference keeps T's type arguments when the tree is bound.
 */
inline fun <reified T: Any> ObjectMapper.fromJson(json: TreeNode) =
    fromJson(json, object: TypeReference<T>() {})

inline fun <reified K: Any, reified V: Any> ObjectMapper.toMap(json: String) =
    toMap(json, K::class.java, V::class.java)

/**
 * The result is always a HashMap. With K = String and V = Int, {"a":1} gives {a=1}; a value that
 * does not convert makes the whole call return null.
 */
fun <K, V> ObjectMapper.toMap(json: String, key: Class<K>, value: Class<V>): HashMap<K, V>? =
    try {
        readValue<HashMap<K, V>>(json, getMapType(HashMap::class.java, key, value))
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun <K, V> ObjectMapper.toMap(json: String, key: JavaType, value: JavaType): HashMap<K, V>? =
    try {
        readValue<HashMap<K, V>>(json, getMapType(HashMap::class.java, key, value))
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * Same map binding, but read from a tree through treeAsTokens.
 */
fun <K, V> ObjectMapper.toMap(json: TreeNode, key: Class<K>, value: Class<V>): HashMap<K, V>? =
    try {
        readValue<HashMap<K, V>>(treeAsTokens(json), getMapType(HashMap::class.java, key, value))
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun <K, V> ObjectMapper.toMap(json: TreeNode, key: JavaType, value: JavaType): HashMap<K, V>? =
    try {
        readValue<HashMap<K, V>>(treeAsTokens(json), getMapType(HashMap::class.java, key, value))
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

inline fun <reified T: Any> ObjectMapper.toList(json: String) =
    toList(json, T::class.java)

/**
 * The result is always an ArrayList, e.g. "[1,2]" with Int gives [1, 2]. Any failure gives null
 * rather than a partial list.
 */
fun <T> ObjectMapper.toList(json: String, clazz: Class<T>): ArrayList<T>? =
    try {
        readValue<ArrayList<T>>(json, getCollectionType(ArrayList::class.java, clazz))
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun <T> ObjectMapper.toList(json: String, type: JavaType): ArrayList<T>? =
    try {
        readValue<ArrayList<T>>(json, getCollectionType(ArrayList::class.java, type))
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * Tree source: the node is streamed through treeAsTokens into the ArrayList type.
 */
fun <T> ObjectMapper.toList(json: TreeNode, clazz: Class<T>): ArrayList<T>? =
    try {
        readValue<ArrayList<T>>(treeAsTokens(json), getCollectionType(ArrayList::class.java, clazz))
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun <T> ObjectMapper.toList(json: TreeNode, type: JavaType): ArrayList<T>? =
    try {
        readValue<ArrayList<T>>(treeAsTokens(json), getCollectionType(ArrayList::class.java, type))
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

inline fun <reified T: Any> ObjectMapper.toArray(json: String) =
    toArray(json, T::class.java)

/**
 * The array JavaType is built from the element class, and readValue fills an array of that
 * component type.
 */
fun <T> ObjectMapper.toArray(json: String, clazz: Class<T>): Array<T>? =
    try {
        readValue<Array<T>>(json, getArrayType(clazz))
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun <T> ObjectMapper.toArray(json: String, type: JavaType): Array<T>? =
    try {
        readValue<Array<T>>(json, getArrayType(type))
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun <T> ObjectMapper.toArray(json: TreeNode, clazz: Class<T>): Array<T>? =
    try {
        readValue<Array<T>>(treeAsTokens(json), getArrayType(clazz))
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun <T> ObjectMapper.toArray(json: TreeNode, type: JavaType): Array<T>? =
    try {
        readValue<Array<T>>(treeAsTokens(json), getArrayType(type))
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * Inside an ObjectMapper extension, the mapper's own typeFactory property takes priority over the
 * top-level val. These ObjectMapper overloads therefore build types with the receiver's factory.
 */
fun ObjectMapper.getJavaType(type: Type): JavaType? =
    try {
        typeFactory.constructType(type)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun ObjectMapper.getJavaType(type: TypeReference<*>) =
    try {
        typeFactory.constructType(type)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * With no receiver, typeFactory is the shared default instance declared at the end, independent of
 * any mapper.
 */
fun getJavaType(type: Type) =
    try {
        typeFactory.constructType(type)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun getJavaType(type: TypeReference<*>) =
    try {
        typeFactory.constructType(type)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * Moves base up to a supertype with its bindings, e.g. ArrayList<String> with List gives
 * List<String>. If superClazz is not a supertype, the library throws and this returns null.
 */
fun ObjectMapper.getGeneralizedType(base: JavaType, superClazz: Class<*>) =
    try {
        typeFactory.constructGeneralizedType(base, superClazz)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun getGeneralizedType(base: JavaType, superClazz: Class<*>) =
    try {
        typeFactory.constructGeneralizedType(base, superClazz)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * Builds the array type for an element class.
 */
fun ObjectMapper.getArrayType(clazz: Class<*>) =
    try {
        typeFactory.constructArrayType(clazz)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun getArrayType(clazz: Class<*>) =
    try {
        typeFactory.constructArrayType(clazz)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun ObjectMapper.getArrayType(type: JavaType) =
    try {
        typeFactory.constructArrayType(type)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun getArrayType(type: JavaType) =
    try {
        typeFactory.constructArrayType(type)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * The container must be a Collection subclass. The collection-like builders below accept any
 * class.
 */
fun ObjectMapper.getCollectionType(container: Class<out Collection<*>>, type: JavaType) =
    try {
        typeFactory.constructCollectionType(container, type)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun getCollectionType(container: Class<out Collection<*>>, type: JavaType) =
    try {
        typeFactory.constructCollectionType(container, type)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun ObjectMapper.getCollectionType(container: Class<out Collection<*>>, element: Class<*>) =
    try {
        typeFactory.constructCollectionType(container, element)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun getCollectionType(container: Class<out Collection<*>>, element: Class<*>) =
    try {
        typeFactory.constructCollectionType(container, element)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * Accepts any container class, not only Collection subclasses.
 */
fun ObjectMapper.getCollectionLikeType(container: Class<*>, type: JavaType) =
    try {
        typeFactory.constructCollectionLikeType(container, type)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun getCollectionLikeType(container: Class<*>, type: JavaType) =
    try {
        typeFactory.constructCollectionLikeType(container, type)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun ObjectMapper.getCollectionLikeType(container: Class<*>, element: Class<*>) =
    try {
        typeFactory.constructCollectionLikeType(container, element)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun getCollectionLikeType(container: Class<*>, element: Class<*>) =
    try {
        typeFactory.constructCollectionLikeType(container, element)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * The map class must implement Map. The map-like builders accept any class.
 */
fun ObjectMapper.getMapType(mapClass: Class<out Map<*, *>>, keyType: JavaType, valueType: JavaType) =
    try {
        typeFactory.constructMapType(mapClass, keyType, valueType)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun getMapType(mapClass: Class<out Map<*, *>>, keyType: JavaType, valueType: JavaType) =
    try {
        typeFactory.constructMapType(mapClass, keyType, valueType)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun ObjectMapper.getMapType(mapClass: Class<out Map<*, *>>, keyClass: Class<*>, valueClass: Class<*>) =
    try {
        typeFactory.constructMapType(mapClass, keyClass, valueClass)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun getMapType(mapClass: Class<out Map<*, *>>, keyClass: Class<*>, valueClass: Class<*>) =
    try {
        typeFactory.constructMapType(mapClass, keyClass, valueClass)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * Map-like types accept any container class with key and value types.
 */
fun ObjectMapper.getMapLikeType(mapClass: Class<*>, keyType: JavaType, valueType: JavaType) =
    try {
        typeFactory.constructMapLikeType(mapClass, keyType, valueType)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun getMapLikeType(mapClass: Class<*>, keyType: JavaType, valueType: JavaType) =
    try {
        typeFactory.constructMapLikeType(mapClass, keyType, valueType)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun ObjectMapper.getMapLikeType(mapClass: Class<*>, keyClass: Class<*>, valueClass: Class<*>) =
    try {
        typeFactory.constructMapLikeType(mapClass, keyClass, valueClass)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun getMapLikeType(mapClass: Class<*>, keyClass: Class<*>, valueClass: Class<*>) =
    try {
        typeFactory.constructMapLikeType(mapClass, keyClass, valueClass)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * Applies the type arguments in order: Map with String and Int gives Map<String, Integer>. A count
 * that does not match the raw class's type parameters makes the library throw, so the result is
 * null.
 */
fun ObjectMapper.getParametricType(raw: Class<*>, vararg subtypes: Class<*>) =
    try {
        typeFactory.constructParametricType(raw, *subtypes)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * TypeBindings supply the arguments already matched to the raw class's type parameters.
 */
fun ObjectMapper.getParametricType(raw: Class<*>, subtypes: TypeBindings) =
    try {
        typeFactory.constructParametricType(raw, subtypes)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun ObjectMapper.getParametricType(raw: Class<*>, vararg subtypes: JavaType) =
    try {
        typeFactory.constructParametricType(raw, *subtypes)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun getParametricType(raw: Class<*>, vararg subtypes: Class<*>) =
    try {
        typeFactory.constructParametricType(raw, *subtypes)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun getParametricType(raw: Class<*>, vararg subtypes: JavaType) =
    try {
        typeFactory.constructParametricType(raw, *subtypes)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun getParametricType(raw: Class<*>, subtypes: TypeBindings) =
    try {
        typeFactory.constructParametricType(raw, subtypes)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * Builds a simple type from raw and the given subtypes with the mapper's factory.
 */
fun ObjectMapper.getSimpleType(raw: Class<*>, subtypes: Array<JavaType>) =
    try {
        typeFactory.constructSimpleType(raw, subtypes)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun getSimpleType(raw: Class<*>, subtypes: Array<JavaType>) =
    try {
        typeFactory.constructSimpleType(raw, subtypes)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * Wraps referred as the content type of rawType, the form used for single-value holder classes.
 */
fun ObjectMapper.getReferenceType(rawType: Class<*>, referred: JavaType) =
    try {
        typeFactory.constructReferenceType(rawType, referred)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

fun getReferenceType(rawType: Class<*>, referred: JavaType) =
    try {
        typeFactory.constructReferenceType(rawType, referred)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

/**
 * The default lazy is synchronized, so the shared factory is fetched once on first use. Only the
 * top-level get*Type functions read it.
 */
val typeFactory: TypeFactory by lazy {
    TypeFactory.defaultInstance()
}

/**
 * Built by JacksonCodecInit on first access; later reads return the same instance.
 */
val JacksonCodec: TextCodec by lazy {
    JacksonCodecInit()
}
