/*
 * Builds a privacy consent dialog in code. It shows a white rounded card holding a text body with
 * two tappable agreement links and a row of reject/agree buttons, plus a logo that overlaps the
 * card's top edge. Each view is made by a factory and attached with addChild while carrying its
 * current layoutParams, and its real layoutParams are assigned afterward and replace them. The
 * links push agreement controllers on top of this one. Both buttons clear the show-privacy flag in
 * AppConfigs and go back, and reject also exits the app when an activity is attached.
 */
package app.items

import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.graphics.ShapeBuilder
import layout.enableLinks
import app.login.PrivacyAgreementController
import app.login.UserAgreementController
import app.screen.ScreenUtil
import app.pkg.AppInfo
import app.tabs.LayoutHelper
import app.tabs.PagerContainerLayout
import app.tabs.ProgressFactories
import app.tabs.ViewFactories
import app.input.SpanBuilder
import app.input.buildText
import app.transition.TransitionHandlers as TransitionHelpers
import app.util.Dimens
import app.ui2.LayoutParamsUtil
import app.ui2.ViewUtils
import app.ui.applyDividers
import app.ui.createGradientButton as createFilledButton
import app.ui.createOutlinedButton
import app.ui.VpnUtils.exitApp
import com.bluelinelabs.conductor.pushController
import com.xc.nsla.AppConfigs
import com.xc.nsla.R

class PrivacyPolicyController : ItemBaseController() {

    /**
     * Always true, whatever the controller's state.
     */
    override val isBackHandled: Boolean
        get() = true

    /**
     * Nests frame → card column → (text, button row), then the logo inside the frame. The logo is
     * added after the column so the frame draws it above the card.
     */
    override fun buildContent(container: PagerContainerLayout) {
        // A clickable root consumes touches, so taps on empty space don't fall through to views
        // beneath the dialog.
        container.isClickable = true
        // 对话框外层 FrameLayout
        ViewFactories.frameLayoutFactory()(ViewUtils.wrapContext(LayoutHelper.contextOf(container), 0)).apply frame@{
            LayoutHelper.addChild(container, this, layoutParams)
            // 白色圆角卡片，纵向排列文字和按钮
            ProgressFactories.getProgressColumnFactory()(ViewUtils.wrapContext(LayoutHelper.contextOf(this), 0)).apply column@{
                LayoutHelper.addChild(this@frame, this, layoutParams)
                val radius = Dimens.dpFloat(10)
                val strokeWidth = Dimens.dp(1)
                background = ShapeBuilder.style(
                    GradientDrawable(),
                    Color.WHITE,
                    radius,
                    strokeWidth,
                    0x1A000000,
                    0f,
                    0f,
                    Paint.Join.MITER,
                    Paint.Cap.BUTT
                )
                app.tabs.ViewFactories.textViewFactory()(ViewUtils.wrapContext(LayoutHelper.contextOf(this), 0)).apply {
                    LayoutHelper.addChild(this@column, this, layoutParams)
                    this.text = null
                    gravity = Gravity.CENTER_HORIZONTAL
                    setLineSpacing(0f, 1f)
                    setTextColor(Color.BLACK)
                    textSize = 14f
                    enableLinks()
                    text = buildText {
                        appendText("隐私政策和服务协议\n")
                        appendSized(Dimens.sp(18), isBold = false)
                        appendSpacing(Dimens.dp(10))
                        appendText("欢迎使用“${AppInfo.DEFAULT.label}”！我们非常重视您的个人隐私和隐私保护，在您使用“${AppInfo.DEFAULT.label}”服务之前，请您仔细阅读")
                        appendText("《${AppInfo.DEFAULT.label}隐私政策》")
                        // The literal is a Long because it exceeds Int.MAX_VALUE. toInt() keeps
                        // the low 32 bits, which is the ARGB int Android color APIs expect.
                        val linkColor = (0xffdc00ff).toInt()
                        appendLink(underline = false, color = linkColor) {
                            // 跳转到隐私政策WebView页面
                            this@PrivacyPolicyController.pushController(PrivacyAgreementController(), TransitionHelpers.defaultChangeHandler())
                        }
                        appendText("和")
                        appendText("《${AppInfo.DEFAULT.label}服务协议》")
                        appendLink(underline = false, color = linkColor) {
                            // 跳转到用户协议WebView页面
                            this@PrivacyPolicyController.pushController(UserAgreementController(), TransitionHelpers.defaultChangeHandler())
                        }
                        appendText("，我们严格按照经您同意的各项服务条款使用您的个人信息，以便为您提供更好的服务体验。\n")
                        appendSpacing(Dimens.dp(20))
                        appendText("如您同意此政策，请点击“同意”并开始使用我们的产品和服务，我们尽全力保护您的个人信息安全。")
                        this.setTextColor(0xff7f7f7f.toInt())
                    }
                    layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                        gravity = Gravity.CENTER_HORIZONTAL
                        // Worked layout: the logo spans 0–84dp of the frame and the card starts at
                        // 42dp. The text therefore begins at 42 + 60 = 102dp, which is 18dp below
                        // the logo's bottom edge.
                        topMargin = Dimens.dp(60)
                        LayoutParamsUtil.setHorizontalMargin(this, Dimens.dp(15))
                        bottomMargin = Dimens.dp(20)
                    }
                }
                // 底部按钮行
                ViewFactories.linearLayoutFactory()(ViewUtils.wrapContext(LayoutHelper.contextOf(this), 0)).apply row@{
                    LayoutHelper.addChild(this@column, this, layoutParams)
                    applyDividers(Dimens.dp(20))
                    createOutlinedButton {
                        text = "拒绝"
                        setOnClickListener {
                            // 不再显示隐私政策
                            AppConfigs.setShowPrivacy(false)
                            goBack()
                            // 退出应用
                            activity?.let { exitApp(it) }
                        }
                    }.apply {
                        this.layoutParams = LinearLayout.LayoutParams(Dimens.dp(110), ScreenUtil.getHeight())
                    }
                    createFilledButton {
                        text = "同意"
                        setOnClickListener {
                            // 不再显示隐私政策
                            AppConfigs.setShowPrivacy(false)
                            // Unlike reject, agree only pops this controller and leaves the app
                            // running.
                            goBack()
                        }
                    }.apply {
                        this.layoutParams = LinearLayout.LayoutParams(Dimens.dp(110), ScreenUtil.getHeight())
                    }
                    // Wrap-content width plus CENTER_HORIZONTAL centers the two 110dp buttons as a
                    // group inside the card.
                    this@row.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ScreenUtil.getHeight()).apply {
                        gravity = Gravity.CENTER_HORIZONTAL
                        bottomMargin = Dimens.dp(15)
                    }
                }
                this@column.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                    // 42dp is half the 84dp logo height, so the logo's center sits exactly on the
                    // card's top border.
                    topMargin = Dimens.dp(42)
                }
            }
            // 卡片顶部的 logo
            app.tabs.ViewFactories.imageViewFactory()(ViewUtils.wrapContext(LayoutHelper.contextOf(this), 0)).apply {
                LayoutHelper.addChild(this@frame, this, layoutParams)
                setImageDrawable(null)
                setImageResource(R.drawable.dialog_logo)
                layoutParams = FrameLayout.LayoutParams(Dimens.dp(84), Dimens.dp(84)).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                }
            }
            this@frame.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                // FrameLayout centers a child at the midpoint plus topMargin minus bottomMargin.
                // The 42dp bottom margin therefore lifts the whole dialog 42dp above true center,
                // the same height the logo adds above the card.
                gravity = Gravity.CENTER_VERTICAL
                LayoutParamsUtil.setHorizontalMargin(this, Dimens.dp(30))
                bottomMargin = Dimens.dp(42)
            }
        }
    }
}
