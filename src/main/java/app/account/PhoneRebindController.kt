/*
 * Reuses the phone-and-code form to bind a new number. The current number is rejected with a
 * dialog, and a submission calls ApiClient.rebindPhone.
 */
package app.account

import app.api.ApiClient
import app.api.NetResultHandler
import app.session.SessionManager2
import app.ui.DialogHelper
import com.fasterxml.jackson.databind.JsonNode
import com.xc.nsla.AppConfigs

class PhoneRebindController:PhoneCodeController() {
    override fun getTitleText(): String = "新号码验证"
    override val buttonText: String = "绑定新号码"

    override fun isValidPhone(phone: String): Boolean {
        if(phone==AppConfigs.currentMobile){
            DialogHelper.showTextDialog("当前手机号码无需重新绑定")
            return false
        }
        return true
    }

    override fun onSubmitted(phone: String, code: String) {
        ApiClient.rebindPhone(phone,code,BindResultHandler(phone, this))
    }

    private class BindResultHandler(
        val phone: String,
        val controller: PhoneRebindController
    ): NetResultHandler<JsonNode?>() {
        /**
         * In order: the new number is stored, the session is cancelled, the page closes and the
         * success dialog is shown.
         */
        override fun onSuccess(message: String, data:JsonNode?): Boolean {
            AppConfigs.setCurrentMobile(phone)
            SessionManager2.instance.cancelSession()
            controller.goBack()
            DialogHelper.showTextDialog("绑定成功")
            return true
        }

    }

}
