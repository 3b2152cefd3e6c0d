/*
 * Wraps a single JsonMapper and sends every read, write, tree-building and type-construction call
 * through it, so all callers of one instance share its configuration. The mapper comes from one of
 * three constructors: a ready mapper, individual Kotlin module flags, or a callback for the Kotlin
 * module builder. Default is one process-wide instance built with the no-argument setup. config
 * changes that same mapper, so it affects every later call on the instance, Default included. Only
 * the reified fromJson readers that use readValue catch failures themselves; the rest delegate to
 * mapper without handling errors here.
 */
package com.fasterxml.jackson

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.TreeNode
import com.fasterxml.jackson.core.type.ResolvedType
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JavaType
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.json.JsonMapper
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.databind.type.ArrayType
import com.fasterxml.jackson.databind.type.CollectionLikeType
import com.fasterxml.jackson.databind.type.CollectionType
import com.fasterxml.jackson.databind.type.MapLikeType
import com.fasterxml.jackson.databind.type.MapType
import com.fasterxml.jackson.databind.type.TypeBindings
import com.fasterxml.jackson.module.kotlin.KotlinFeature
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.fasterxml.jackson.module.kotlin.SingletonSupport
import com.fasterxml.jackson.module.kotlin.jsonMapper
import java.io.DataInput
import java.io.File
import java.io.InputStream
import java.io.Reader
import java.lang.reflect.Type
import java.net.URL

open class Jackson(
    val mapper: JsonMapper = jsonMapper { defaults() }
) {
    // Shared instance built with the default mapper configuration.
    companion object Default : Jackson()

    // Builds a mapper from individual Kotlin module settings instead of taking one ready-made;
    // each Boolean switches the KotlinFeature of the matching name, and reflectionCacheSize sizes
    // the module's reflection cache, 512 by default.
    constructor(
        reflectionCacheSize: Int = 512,
        nullToEmptyCollection: Boolean = false,
        nullToEmptyMap: Boolean = false,
        nullIsSameAsDefault: Boolean = false,
        singletonSupport: SingletonSupport = SingletonSupport.DISABLED,
        strictNullChecks: Boolean = false
    ) : this(
        mapper = jsonMapper {
            /**
             * Unknown JSON properties are skipped instead of failing the read, so
             * {"id":1,"extra":2} still reads into a type that only declares id; this constructor
             * sets that explicitly.
             */
            configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            /**
             * SingletonSupport is reduced to a Boolean: only CANONICALIZE enables the feature, and
             * DISABLED or any other value leaves it off. The module is built once here, so its
             * settings are fixed for this mapper.
             */
            addModule(
                KotlinModule.Builder()
                    .withReflectionCacheSize(reflectionCacheSize)
                    .configure(KotlinFeature.NullToEmptyCollection, nullToEmptyCollection)
                    .configure(KotlinFeature.NullToEmptyMap, nullToEmptyMap)
                    .configure(KotlinFeature.NullIsSameAsDefault, nullIsSameAsDefault)
                    .configure(KotlinFeature.SingletonSupport, singletonSupport == SingletonSupport.CANONICALIZE)
                    .configure(KotlinFeature.StrictNullChecks, strictNullChecks)
                    .build()
            )
        }
    )

    // Makes the same defaults call as the primary constructor's default value, but hands it init
    // so callers can adjust the Kotlin module builder without building the whole mapper
    // themselves.
    constructor(init: (KotlinModule.Builder) -> Unit) : this(
        mapper = jsonMapper { defaults(init) }
    )

    fun arrayNode(): ArrayNode {
        return mapper.createArrayNode()
    }

    // Applies the given settings to the existing mapper.
    fun config(init: (JsonMapper.Builder) -> Unit) {
        // JsonMapper.Builder wraps this mapper rather than a copy, so the settings that init makes
        // land on mapper itself.
        val builder = JsonMapper.Builder(mapper)
        init(builder)
        // The result of build() is discarded; the call matters only for its effect on the wrapped
        // mapper. Because mapper is shared by every caller of this instance, run config before the
        // instance is used from several threads.
        builder.build()
    }

    // The reified readers print the error and return null when the content can't be read.
    inline fun <reified T> fromJson(json: String): T? {
        // The anonymous TypeReference subclass captures the full reified type, so
        // fromJson<List<User>>(json) keeps User as the element type instead of falling back to
        // plain maps. Any Throwable, I/O errors included, is printed to stderr and turned into
        // null, which makes a failed read look the same as the JSON text null.
        return try {
            mapper.readValue(json, object : TypeReference<T>() {})
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    // Same capture-and-catch pattern as the String reader, with the JSON read from the file.
    inline fun <reified T> fromJson(file: File): T? {
        return try {
            mapper.readValue(file, object : TypeReference<T>() {})
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    inline fun <reified T> fromJson(url: URL): T? {
        return try {
            mapper.readValue(url, object : TypeReference<T>() {})
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    inline fun <reified T> fromJson(reader: Reader): T? {
        return try {
            mapper.readValue(reader, object : TypeReference<T>() {})
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    inline fun <reified T> fromJson(parser: JsonParser): T? {
        return try {
            mapper.readValue(parser, object : TypeReference<T>() {})
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    // len defaults to the rest of the array after offset: for 10 bytes and offset 4 it reads 6
    // bytes starting at index 4.
    inline fun <reified T> fromJson(
        bytes: ByteArray,
        offset: Int = 0,
        len: Int = bytes.size - offset
    ): T? {
        return try {
            mapper.readValue(bytes, offset, len, object : TypeReference<T>() {})
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    inline fun <reified T> fromJson(input: InputStream): T? {
        return try {
            mapper.readValue(input, object : TypeReference<T>() {})
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    // Unlike the reified readers above, these tree readers and the Class, JavaType, Type and
    // TypeReference readers below catch nothing here, so whatever mapper's fromJson does on bad
    // input reaches the caller.
    fun fromJsonNode(json: String): JsonNode? {
        return mapper.fromJson(json)
    }

    fun fromJsonNode(file: File): JsonNode? {
        return mapper.fromJson(file)
    }

    fun fromJsonNode(url: URL): JsonNode? {
        return mapper.fromJson(url)
    }

    fun fromJsonNode(reader: Reader): JsonNode? {
        return mapper.fromJson(reader)
    }

    fun fromJsonNode(parser: JsonParser): JsonNode? {
        return mapper.fromJson(parser)
    }

    fun fromJsonNode(
        bytes: ByteArray,
        offset: Int = 0,
        len: Int = bytes.size - offset
    ): JsonNode? {
        return mapper.fromJson(bytes, offset, len)
    }

    fun fromJsonNode(input: InputStream): JsonNode? {
        return mapper.fromJson(input)
    }

    // The Class overloads pass only a raw class, so a generic target such as List<User> cannot be
    // fully described; the JavaType, Type and TypeReference overloads carry the type arguments.
    fun <T> fromJson(json: String, clazz: Class<T>): T? {
        return mapper.fromJson(json, clazz)
    }

    fun <T> fromJson(file: File, clazz: Class<T>): T? {
        return mapper.fromJson(file, clazz)
    }

    fun <T> fromJson(url: URL, clazz: Class<T>): T? {
        return mapper.fromJson(url, clazz)
    }

    fun <T> fromJson(reader: Reader, clazz: Class<T>): T? {
        return mapper.fromJson(reader, clazz)
    }

    fun <T> fromJson(parser: JsonParser, clazz: Class<T>): T? {
        return mapper.fromJson(parser, clazz)
    }

    // Here offset and len follow clazz rather than bytes, and len again defaults to the remainder
    // after offset.
    fun <T> fromJson(
        bytes: ByteArray,
        clazz: Class<T>,
        offset: Int = 0,
        len: Int = bytes.size - offset
    ): T? {
        return mapper.fromJson(bytes, clazz, offset, len)
    }

    fun <T> fromJson(input: InputStream, clazz: Class<T>): T? {
        return mapper.fromJson(input, clazz)
    }

    fun <T> fromJson(input: DataInput, clazz: Class<T>): T? {
        return mapper.fromJson(input, clazz)
    }

    // Nothing in these signatures ties T to type, so a T that disagrees with the JavaType is not
    // caught here and only shows up where the result is used.
    fun <T> fromJson(json: String, type: JavaType): T? {
        return mapper.fromJson<T>(json, type)
    }

    fun <T> fromJson(file: File, type: JavaType): T? {
        return mapper.fromJson<T>(file, type)
    }

    fun <T> fromJson(url: URL, type: JavaType): T? {
        return mapper.fromJson<T>(url, type)
    }

    fun <T> fromJson(reader: Reader, type: JavaType): T? {
        return mapper.fromJson<T>(reader, type)
    }

    fun <T> fromJson(parser: JsonParser, type: JavaType): T? {
        return mapper.fromJson<T>(parser, type)
    }

    fun <T> fromJson(
        bytes: ByteArray,
        type: JavaType,
        offset: Int = 0,
        len: Int = bytes.size - offset
    ): T? {
        return mapper.fromJson<T>(bytes, type, offset, len)
    }

    fun <T> fromJson(input: InputStream, type: JavaType): T? {
        return mapper.fromJson<T>(input, type)
    }

    fun <T> fromJson(input: DataInput, type: JavaType): T? {
        return mapper.fromJson<T>(input, type)
    }

    fun <T> fromJson(json: String, type: Type): T? {
        return mapper.fromJson<T>(json, type)
    }

    fun <T> fromJson(file: File, type: Type): T? {
        return mapper.fromJson<T>(file, type)
    }

    fun <T> fromJson(url: URL, type: Type): T? {
        return mapper.fromJson<T>(url, type)
    }

    fun <T> fromJson(reader: Reader, type: Type): T? {
        return mapper.fromJson<T>(reader, type)
    }

    fun <T> fromJson(parser: JsonParser, type: Type): T? {
        return mapper.fromJson<T>(parser, type)
    }

    fun <T> fromJson(
        bytes: ByteArray,
        type: Type,
        offset: Int = 0,
        len: Int = bytes.size - offset
    ): T? {
        return mapper.fromJson<T>(bytes, type, offset, len)
    }

    fun <T> fromJson(input: InputStream, type: Type): T? {
        return mapper.fromJson<T>(input, type)
    }

    fun <T> fromJson(input: DataInput, type: Type): T? {
        return mapper.fromJson<T>(input, type)
    }

    // The TypeReference overloads keep full generics without reification, for example object :
    // TypeReference<Map<String, List<Int>>>() {} passed from Java or non-inline code.
    fun <T> fromJson(json: String, type: TypeReference<T>): T? {
        return mapper.fromJson(json, type)
    }

    fun <T> fromJson(file: File, type: TypeReference<T>): T? {
        return mapper.fromJson(file, type)
    }

    fun <T> fromJson(url: URL, type: TypeReference<T>): T? {
        return mapper.fromJson(url, type)
    }

    fun <T> fromJson(reader: Reader, type: TypeReference<T>): T? {
        return mapper.fromJson(reader, type)
    }

    fun <T> fromJson(parser: JsonParser, type: TypeReference<T>): T? {
        return mapper.fromJson(parser, type)
    }

    fun <T> fromJson(
        bytes: ByteArray,
        type: TypeReference<T>,
        offset: Int = 0,
        len: Int = bytes.size - offset
    ): T? {
        return mapper.fromJson(bytes, type, offset, len)
    }

    fun <T> fromJson(input: InputStream, type: TypeReference<T>): T? {
        return mapper.fromJson(input, type)
    }

    // ResolvedType is accepted only with a JsonParser or a TreeNode source.
    fun <T> fromJson(parser: JsonParser, type: ResolvedType): T? {
        return mapper.fromJson<T>(parser, type)
    }

    // Captures the reified type like the other reified readers but, unlike them, has no try/catch,
    // so failures from mapper's fromJson are not turned into null.
    inline fun <reified T> fromJson(json: TreeNode): T? {
        return mapper.fromJson<T>(json, object : TypeReference<T>() {})
    }

    fun <T> fromJson(json: TreeNode, clazz: Class<T>): T? {
        return mapper.fromJson(json, clazz)
    }

    fun <T> fromJson(json: TreeNode, type: JavaType): T? {
        return mapper.fromJson<T>(json, type)
    }

    fun <T> fromJson(json: TreeNode, type: ResolvedType): T? {
        return mapper.fromJson<T>(json, type)
    }

    fun <T> fromJson(json: TreeNode, type: TypeReference<T>): T? {
        return mapper.fromJson(json, type)
    }

    // The type-construction helpers only forward to mapper and return what it builds; the results
    // can feed the JavaType readers and the toArray, toList and toMap overloads.
    fun getArrayType(type: JavaType): ArrayType? {
        return mapper.getArrayType(type)
    }

    fun getArrayType(clazz: Class<*>): ArrayType? {
        return mapper.getArrayType(clazz)
    }

    fun getCollectionLikeType(container: Class<*>, element: Class<*>): CollectionLikeType? {
        return mapper.getCollectionLikeType(container, element)
    }

    fun getCollectionLikeType(container: Class<*>, type: JavaType): CollectionLikeType? {
        return mapper.getCollectionLikeType(container, type)
    }

    fun getCollectionType(container: Class<out Collection<*>>, element: Class<*>): CollectionType? {
        return mapper.getCollectionType(container, element)
    }

    fun getCollectionType(container: Class<out Collection<*>>, type: JavaType): CollectionType? {
        return mapper.getCollectionType(container, type)
    }

    fun getGeneralizedType(base: JavaType, superClazz: Class<*>): JavaType? {
        return mapper.getGeneralizedType(base, superClazz)
    }

    fun getJavaType(type: Type): JavaType? {
        return mapper.getJavaType(type)
    }

    fun getJavaType(type: TypeReference<*>): JavaType? {
        return mapper.getJavaType(type)
    }

    fun getMapLikeType(mapClass: Class<*>, keyClass: Class<*>, valueClass: Class<*>): MapLikeType? {
        return mapper.getMapLikeType(mapClass, keyClass, valueClass)
    }

    fun getMapLikeType(mapClass: Class<*>, keyType: JavaType, valueType: JavaType): MapLikeType? {
        return mapper.getMapLikeType(mapClass, keyType, valueType)
    }

    fun getMapType(mapClass: Class<out Map<*, *>>, keyClass: Class<*>, valueClass: Class<*>): MapType? {
        return mapper.getMapType(mapClass, keyClass, valueClass)
    }

    fun getMapType(mapClass: Class<out Map<*, *>>, keyType: JavaType, valueType: JavaType): MapType? {
        return mapper.getMapType(mapClass, keyType, valueType)
    }

    // The Class vararg suits plain type arguments; the JavaType vararg below is for arguments that
    // are themselves generic, such as a raw Map class with a String type and a List<Int> JavaType.
    fun getParametricType(raw: Class<*>, vararg subtypes: Class<*>): JavaType? {
        return mapper.getParametricType(raw, *subtypes)
    }

    fun getParametricType(raw: Class<*>, subtypes: TypeBindings): JavaType? {
        return mapper.getParametricType(raw, subtypes)
    }

    fun getParametricType(raw: Class<*>, vararg subtypes: JavaType): JavaType? {
        return mapper.getParametricType(raw, *subtypes)
    }

    fun getReferenceType(rawType: Class<*>, referred: JavaType): JavaType? {
        return mapper.getReferenceType(rawType, referred)
    }

    fun getSimpleType(raw: Class<*>, subtypes: Array<JavaType>): JavaType? {
        return mapper.getSimpleType(raw, subtypes)
    }

    // Each call returns a new node that is not attached to anything; filling it does not change
    // mapper.
    fun objectNode(): ObjectNode {
        return mapper.createObjectNode()
    }

    // A null value gives null without touching mapper. T is chosen by the caller, and nothing here
    // checks it against the node mapper returns.
    fun <T : JsonNode> toJsonNode(value: Any?): T? {
        return value?.let { mapper.toJsonTree(it) }
    }

    // A null value short-circuits to a Kotlin null rather than the JSON text "null"; only non-null
    // values reach mapper.toJson.
    fun toJson(value: Any?): String? {
        return value?.let { mapper.toJson(value) }
    }

    // Each explicit-type overload forwards its arguments unchanged to mapper's toArray; the
    // reified forms below reduce T to its class first.
    fun <T> toArray(json: TreeNode, clazz: Class<T>): Array<T>? {
        return mapper.toArray(json, clazz)
    }

    fun <T> toArray(json: TreeNode, type: JavaType): Array<T>? {
        return mapper.toArray<T>(json, type)
    }

    fun <T> toArray(json: String, clazz: Class<T>): Array<T>? {
        return mapper.toArray(json, clazz)
    }

    fun <T> toArray(json: String, type: JavaType): Array<T>? {
        return mapper.toArray<T>(json, type)
    }

    // T::class.java keeps only the raw class, so toArray<List<String>>(json) passes List and the
    // String argument is lost; the JavaType overload keeps such element types.
    inline fun <reified T> toArray(json: String): Array<T>? {
        return mapper.toArray(json, T::class.java)
    }

    inline fun <reified T> toArray(json: TreeNode): Array<T>? {
        return mapper.toArray(json, T::class.java)
    }

    // Returns ArrayList, so the result is mutable; the same pairing of String or TreeNode source
    // with Class or JavaType element applies as for toArray.
    fun <T> toList(json: String, clazz: Class<T>): ArrayList<T>? {
        return mapper.toList(json, clazz)
    }

    fun <T> toList(json: String, type: JavaType): ArrayList<T>? {
        return mapper.toList<T>(json, type)
    }

    fun <T> toList(json: TreeNode, clazz: Class<T>): ArrayList<T>? {
        return mapper.toList(json, clazz)
    }

    fun <T> toList(json: TreeNode, type: JavaType): ArrayList<T>? {
        return mapper.toList<T>(json, type)
    }

    // As with the reified toArray, only the raw class of T reaches mapper.
    inline fun <reified T> toList(json: String): ArrayList<T>? {
        return mapper.toList(json, T::class.java)
    }

    inline fun <reified T> toList(json: TreeNode): ArrayList<T>? {
        return mapper.toList(json, T::class.java)
    }

    // Key and value types are given separately, as classes or as JavaTypes, and the result is a
    // mutable HashMap.
    fun <K, V> toMap(json: String, key: Class<K>, value: Class<V>): HashMap<K, V>? {
        return mapper.toMap(json, key, value)
    }

    fun <K, V> toMap(json: String, key: JavaType, value: JavaType): HashMap<K, V>? {
        return mapper.toMap<K, V>(json, key, value)
    }

    fun <K, V> toMap(json: TreeNode, key: Class<K>, value: Class<V>): HashMap<K, V>? {
        return mapper.toMap(json, key, value)
    }

    fun <K, V> toMap(json: TreeNode, key: JavaType, value: JavaType): HashMap<K, V>? {
        return mapper.toMap<K, V>(json, key, value)
    }

    // Both K and V are reduced to raw classes, so toMap<String, List<Int>>(json) passes String and
    // List and the Int element type is lost; the JavaType overloads keep it.
    inline fun <reified K, reified V> toMap(json: String): HashMap<K, V>? {
        return mapper.toMap(json, K::class.java, V::class.java)
    }

    // Tree counterpart of the reified String form, with the same raw-class reduction for K and V.
    inline fun <reified K, reified V> toMap(json: TreeNode): HashMap<K, V>? {
        return mapper.toMap(json, K::class.java, V::class.java)
    }
}
