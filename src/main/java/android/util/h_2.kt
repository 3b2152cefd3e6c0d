package android.util

typealias h_2 = CachedStorage
