/*
 * Builds an AndroidViewModelFactory for a given Application, or by default for the one held in
 * ApplicationHolder, so callers need not pass it.
 */
@file:JvmName("ArchUtils")

package androidx.arch

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import app.context.ApplicationHolder

fun getAndroidViewModelFactory(): ViewModelProvider.AndroidViewModelFactory =
    getAndroidViewModelFactory(ApplicationHolder.application)

fun getAndroidViewModelFactory(application: Application): ViewModelProvider.AndroidViewModelFactory {
    return ViewModelProvider.AndroidViewModelFactory(application)
}
