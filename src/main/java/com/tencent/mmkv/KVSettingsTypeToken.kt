@file:JvmName("KVSettings")

package com.tencent.mmkv

import kotlinx.reflect.TypeToken

/**
 * 通过匿名子类保留泛型参数的TypeToken
 */
fun get(): TypeToken<Any> = object : TypeToken<Any>() {}
