package com.tencent.mmkv

/**
 * The persistent store under the name AppConfigs uses.
 */
typealias a_2 = android.util.PersistentStorage
