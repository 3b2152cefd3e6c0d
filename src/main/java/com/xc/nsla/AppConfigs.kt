/*
 * Keeps app settings and session data in PersistentStorage behind a singleton. Each property reads
 * its key again on every access, using an explicit TypeToken type, and its setter writes the value
 * back. Some setters also push the new value elsewhere: trial days go to
 * SessionManager2.remainTime, and the mobile number goes to a UserTypes observer. The fingerprint
 * is resolved once per process. clearKeys wipes a fixed subset of keys, two of which are not read
 * in this object.
 */
package com.xc.nsla

import app.context.ApplicationHolder
import app.intents.AndroidUtils
import app.session.SessionManager2
import support.getOrPut
import app.ui.UserTypes
import android.util.PersistentStorage
import com.xc.nsla.model.User
import fileutil.writeText
import java.util.UUID
import kotlinx.reflect.TypeToken

@Suppress("SpellCheckingInspection")
object AppConfigs {

    /**
     * Boolean flags carry their fallback here: true for auto-retry, close-by-user and
     * show-privacy, false for skip-daily and app-agreed.
     */
    val isAutoRetry get() = PersistentStorage.getOrDefault("KEY_AUTO_RETRY",object : TypeToken<Boolean>() {}.type, true)
    fun setAutoRetry(isAutoRetry: Boolean) {
        PersistentStorage.put("KEY_AUTO_RETRY", isAutoRetry)
    }

    val isCloseByUser get() = PersistentStorage.getOrDefault("KEY_CLOSE_BY_USER",object : TypeToken<Boolean>() {}.type, true)
    fun setCloseByUser(isCloseByUser: Boolean) {
        PersistentStorage.put("KEY_CLOSE_BY_USER", isCloseByUser)
    }

    val daily get() = PersistentStorage.get<String>("KEY_DAILY",object : TypeToken<String?>() {}.type)
    fun setDaily(daily: String?) {
        PersistentStorage.put("KEY_DAILY", daily)
    }

    /**
     * The lazy delegate runs this block at most once per process. It reuses deviceId.txt from the
     * external cache when that file exists and is not blank. Otherwise it makes a new id: a
     * 36-character UUID with its 4 hyphens stripped, leaving 32 hex characters, and writes it to
     * the file. The trailing !! throws a NullPointerException if getOrPut yields null.
     */
    val fingerprint: String by lazy {
        getOrPut(PersistentStorage, "KEY_FINGERPRINT", object : TypeToken<String>() {}.type) {
            val file = AndroidUtils.getExternalCacheFile(ApplicationHolder.getApplication(), "deviceId.txt")
            // If no cache file is available, nothing is read or written, and each run of the block
            // produces a fresh UUID.
            var id = file?.takeIf { it.exists() }?.readText()
            if (id.isNullOrBlank()) {
                id = UUID.randomUUID().toString().replace("-", "")
                file?.writeText(false, id, Charsets.UTF_8)
            }
            id
        }!!
    }

    val isShowPrivacy get() = PersistentStorage.getOrDefault("KEY_SHOW_PRIVACY",object : TypeToken<Boolean>() {}.type, true)
    fun setShowPrivacy(showPrivacy: Boolean) {
        PersistentStorage.put("KEY_SHOW_PRIVACY", showPrivacy)
    }

    val isSkipDaily get() = PersistentStorage.getOrDefault("KEY_SKIP_DAILY",object : TypeToken<Boolean>() {}.type, false)
    fun setSkipDaily(isSkipDaily: Boolean) {
        PersistentStorage.put("KEY_SKIP_DAILY", isSkipDaily)
    }

    val trialCode get() = PersistentStorage.get<String>("KEY_TRIAL_CODE",object : TypeToken<String?>() {}.type)
    fun setTrialCode(trialCode: String?) {
        PersistentStorage.put("KEY_TRIAL_CODE", trialCode)
    }

    val trialDays get() = PersistentStorage.get<Int>("KEY_TRIAL_DAYS", object : TypeToken<Int?>() {}.type)
    fun setTrialDays(trialDays: Int?) {
        PersistentStorage.put("KEY_TRIAL_DAYS", trialDays)
        // SessionManager2.remainTime mirrors the stored trial days only when the value is changed
        // through this setter.
        SessionManager2.remainTime = trialDays
    }

    val isAppAgreed get() = PersistentStorage.getOrDefault("KEY_APP_AGREED", object : TypeToken<Boolean>() {}.type, false)
    fun setAppAgreed(value: Boolean) {
        PersistentStorage.put("KEY_APP_AGREED", value)
    }

    val currentUser get() = PersistentStorage.get<User>("KEY_CURRENT_USER",object : TypeToken<User?>() {}.type)
    fun setCurrentUser(user: User?) {
        PersistentStorage.put("KEY_CURRENT_USER", user)
    }

    /**
     * Returns false at once when no user is stored. Otherwise the block edits the loaded User and
     * the result is saved. If the block throws, the stack trace is printed, nothing is written and
     * false is returned.
     */
    fun updateCurrentUser(function: User.() -> Unit): Boolean {
        val user = currentUser?: return false
        return  try {
            user.function()
            setCurrentUser(user)
            true
        }catch (ex: Throwable){
            ex.printStackTrace()
            false
        }
    }

    val currentMobile get() = PersistentStorage.get<String>("KEY_CURRENT_MOBILE",object : TypeToken<String?>() {}.type)
    fun setCurrentMobile(currentMobile: String?) {
        PersistentStorage.put("KEY_CURRENT_MOBILE", currentMobile)
        // The storage write comes before observers are notified, so an observer that reads
        // currentMobile sees the new value.
        UserTypes.currentMobile().postValue(currentMobile)
    }

    fun setCaptchaSendTime(sendTime: Long?) {
        PersistentStorage.put("KEY_CAPTCHA_SEND_TIME", sendTime)
    }

    /**
     * Only these five keys are removed. The fingerprint, trial, daily and mobile values survive,
     * and isAppAgreed and isAutoRetry fall back to their defaults afterwards.
     */
    fun clearKeys() {
        PersistentStorage.remove("KEY_APP_AGREED")
        PersistentStorage.remove("KEY_CURRENT_USER")
        PersistentStorage.remove("KEY_SERVERS")
        PersistentStorage.remove("KEY_WECHAT_OPEN_ID")
        PersistentStorage.remove("KEY_AUTO_RETRY")
    }
}
