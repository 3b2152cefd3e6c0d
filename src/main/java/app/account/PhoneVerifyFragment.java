/*
 * Runs the phone-code screen that verifies the user's current number before a rebind. The input is
 * prefilled with the stored mobile number and made read-only, so only the code can be typed. On
 * submit, the phone and code go to the verify request. On success the page closes itself and
 * pushes PhoneRebindController from itself.
 */
package app.account;

import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.xc.nsla.AppConfigs;

import app.api.ApiClient;
import app.api.NetResultHandler;
import layout.TextViewExtensionsKt;

/**
 * 原手机号码验证
 */
public final class PhoneVerifyFragment extends PhoneCodeController
{
    private final String rebindTitle = "重绑验证";
    private final String originalPhoneTitle = "原手机号码验证";

    public static final boolean closePage(PhoneVerifyFragment fragment) {
        return fragment.goBack();
    }

    @Override
    protected String getTitleText() {
        return originalPhoneTitle;
    }

    /**
     * The button carries the rebind label while the page title names the original number, so the
     * two texts differ on purpose.
     */
    @Override
    protected String getButtonText() {
        return rebindTitle;
    }

    @Override
    protected void onSubmitted(String phone, String code) {
        ApiClient.INSTANCE.verifyCode(phone, code, new NetResultHandler<JsonNode>(0, false) {
            @Override
            protected boolean onSuccess(String msg, JsonNode result) {
                return onSuccessNode(msg, result);
            }

            // Reached only when the code is accepted; then opens PhoneRebindController.
            protected boolean onSuccessNode(String msg, JsonNode jsonNode) {
                // Goes back before pushing, so the rebind page is opened after this page has been
                // popped.
                closePage(PhoneVerifyFragment.this);
                com.bluelinelabs.conductor.ControllerHelper.pushController(PhoneVerifyFragment.this, new PhoneRebindController());
                return true;
            }
        });
    }

    @Override
    protected void onInputCreated(EditText inputText) {
        // Prefilled from AppConfigs and locked, so the code is always checked against the number
        // already on record rather than a typed one.
        inputText.setText(AppConfigs.INSTANCE.getCurrentMobile());
        TextViewExtensionsKt.setReadOnly(inputText, true);
    }
}
