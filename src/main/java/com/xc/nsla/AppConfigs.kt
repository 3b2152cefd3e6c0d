package com.xc.nsla

import app.context.ApplicationHolder
import app.intents.AndroidUtils
import app.session.SessionManager2
import support.getOrPut
import app.ui.UserTypes
import com.tencent.mmkv.a_2
import com.xc.nsla.model.User
import fileutil.writeText
import java.util.UUID
import kotlinx.reflect.TypeToken

@Suppress("SpellCheckingInspection")
object AppConfigs {

    /**
     * Defaults to true when the key has never been written.
     */
    val isAutoRetry get() = a_2.getOrDefault("KEY_AUTO_RETRY",object : TypeToken<Boolean>() {}.type, true)
    fun setAutoRetry(isAutoRetry: Boolean) {
        a_2.put("KEY_AUTO_RETRY", isAutoRetry)
    }

    val isCloseByUser get() = a_2.getOrDefault("KEY_CLOSE_BY_USER",object : TypeToken<Boolean>() {}.type, true)
    fun setCloseByUser(isCloseByUser: Boolean) {
        a_2.put("KEY_CLOSE_BY_USER", isCloseByUser)
    }

    val daily get() = a_2.get<String>("KEY_DAILY",object : TypeToken<String?>() {}.type)
    fun setDaily(daily: String?) {
        a_2.put("KEY_DAILY", daily)
    }

    /**
     * Resolved once per process. If no value is stored yet, the id from deviceId.txt in the
     * external cache is reused, so the same id can come back after this store is cleared.
     */
    val fingerprint: String by lazy {
        getOrPut(a_2, "KEY_FINGERPRINT", object : TypeToken<String>() {}.type) {
            val file = AndroidUtils.getExternalCacheFile(ApplicationHolder.getApplication(), "deviceId.txt")
            var id = file?.takeIf { it.exists() }?.readText()
            if (id.isNullOrBlank()) {
                // 32 hex characters, because the hyphens are stripped. If the file is null, the
                // new id is not written to any file.
                id = UUID.randomUUID().toString().replace("-", "")
                file?.writeText(false, id, Charsets.UTF_8)
            }
            id
        }!!
    }

    val isShowPrivacy get() = a_2.getOrDefault("KEY_SHOW_PRIVACY",object : TypeToken<Boolean>() {}.type, true)
    fun setShowPrivacy(showPrivacy: Boolean) {
        a_2.put("KEY_SHOW_PRIVACY", showPrivacy)
    }

    val isSkipDaily get() = a_2.getOrDefault("KEY_SKIP_DAILY",object : TypeToken<Boolean>() {}.type, false)
    fun setSkipDaily(isSkipDaily: Boolean) {
        a_2.put("KEY_SKIP_DAILY", isSkipDaily)
    }

    val trialCode get() = a_2.get<String>("KEY_TRIAL_CODE",object : TypeToken<String?>() {}.type)
    fun setTrialCode(trialCode: String?) {
        a_2.put("KEY_TRIAL_CODE", trialCode)
    }

    val trialDays get() = a_2.get<Int>("KEY_TRIAL_DAYS", object : TypeToken<Int?>() {}.type)
    fun setTrialDays(trialDays: Int?) {
        a_2.put("KEY_TRIAL_DAYS", trialDays)
        // Keeps SessionManager2.remainTime in step with the stored trial days, including null.
        SessionManager2.remainTime = trialDays
    }

    /**
     * Defaults to false. Startup reads this to decide whether crashes are reported.
     */
    val isAppAgreed get() = a_2.getOrDefault("KEY_APP_AGREED", object : TypeToken<Boolean>() {}.type, false)
    fun setAppAgreed(value: Boolean) {
        a_2.put("KEY_APP_AGREED", value)
    }

    val currentUser get() = a_2.get<User>("KEY_CURRENT_USER",object : TypeToken<User?>() {}.type)
    fun setCurrentUser(user: User?) {
        a_2.put("KEY_CURRENT_USER", user)
    }

    /**
     * Returns false when no user is stored. The edited user is written back only if the block
     * finishes without throwing.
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

    val currentMobile get() = a_2.get<String>("KEY_CURRENT_MOBILE",object : TypeToken<String?>() {}.type)
    fun setCurrentMobile(currentMobile: String?) {
        a_2.put("KEY_CURRENT_MOBILE", currentMobile)
        // Pushes the new mobile to observers of UserTypes.currentMobile(), including null.
        UserTypes.currentMobile().postValue(currentMobile)
    }

    fun setCaptchaSendTime(sendTime: Long?) {
        a_2.put("KEY_CAPTCHA_SEND_TIME", sendTime)
    }

    /**
     * Only these five keys are passed. Fingerprint, trial, mobile, privacy and daily keys are left
     * as they are.
     */
    fun clearKeys() {
        a_2.remove("KEY_APP_AGREED")
        a_2.remove("KEY_CURRENT_USER")
        a_2.remove("KEY_SERVERS")
        a_2.remove("KEY_WECHAT_OPEN_ID")
        a_2.remove("KEY_AUTO_RETRY")
    }
}
