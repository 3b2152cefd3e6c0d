/*
 * Builds a purchase sheet for one VpnSub, pinned to the bottom of the screen, and submits the
 * order. The caller must assign subscription before buildContent runs, because both the layout and
 * the lazily created costLiveData read it. The quantity stepper writes cost times quantity into
 * costLiveData, and the bottom price text observes it through PriceTextMapper. The pay button
 * passes through a shared RateLimiter, reads the stepper's value and hands it to createOrder.
 * createOrder calls ApiClient.purchasePackage and shows either the order result or an error
 * dialog. WechatPayBinder also uses the companion's row helpers.
 */
package app.order

import okhttp3.ResponseBody
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView
import androidx.arch.LiveDataUtils
import androidx.lifecycle.MutableLiveData
import app.api.ApiClient
import app.api.NetResultHandler
import app.input.SpanBuilder as RichTextFactory
import app.retrofit.cancelOnDestroy
import app.items.ItemBaseController
import app.tabs.BaseLinearLayout
import app.tabs.PagerContainerLayout
import app.tabs.customView
import app.tabs.frameLayout
import app.tabs.imageView
import app.tabs.textView
import app.tabs.vertical
import app.ui.ActionGuard
import app.ui.DialogHelper
import app.ui.ViewHelpers
import app.ui.VivoPermissionIntents
import app.ui.createGradientButton
import app.ui.VpnUtils.formatDistance
import app.ui.VpnUtils.formatTwoDecimal
import com.xc.nsla.R
import com.xc.nsla.model.Order
import com.xc.nsla.model.VpnSub
import com.mcdev.quantitizerlibrary.AnimationStyle
import com.mcdev.quantitizerlibrary.HorizontalQuantitizer
import com.mcdev.quantitizerlibrary.QuantitizerListener
import layout.setTypefaceStyle
import app.util.Dimens
import app.graphics.DrawableUtils
import util.throttle.RateLimiter

class ProductOrderDialog : ItemBaseController() {
    internal companion object {
        /**
         * This limiter lives in the companion, so every dialog instance shares one; each
         * pay-button tap goes through it before reaching createOrder.
         */
        private val clickThrottle = RateLimiter(800)

        /**
         * Adds a full-width FrameLayout row at least 48dp high with a vertically centered label on
         * the left. It then runs init with that frame as receiver so callers can add a value on
         * the right, and returns the frame.
         */
        fun addLabeledRow(
            parent: BaseLinearLayout,
            label: CharSequence,
            init: PagerContainerLayout.() -> Unit
        ): FrameLayout = with(parent) {
            frameLayout {
                minimumHeight = Dimens.dp(48)
                textView {
                    text = null
                    textSize = 16f
                    setTextColor(Color.BLACK)
                    text = label
                }.lparams(WRAP_CONTENT, WRAP_CONTENT) {
                    gravity = Gravity.CENTER_VERTICAL
                }

                init.invoke(this)

            }.lparams(MATCH_PARENT, WRAP_CONTENT)
        }

        /**
         * Adds a text view with END gravity, so inside a row from addLabeledRow it sits opposite
         * the label; returns the new view.
         */
        fun addRightText(parent: PagerContainerLayout, text: CharSequence): TextView = with(parent) {
            textView {
                this.text = null
                textSize = 16f
                setTextColor(Color.BLACK)
                this.text = text
            }.lparams(WRAP_CONTENT, WRAP_CONTENT) {
                gravity = Gravity.CENTER_VERTICAL or Gravity.END
            }
        }
    }

    /**
     * Must be assigned before buildContent runs or costLiveData is first read; otherwise reading
     * it throws UninitializedPropertyAccessException.
     */
    lateinit var subscription: VpnSub

    /**
     * Created on first read, so it captures subscription.cost at that moment; it starts at the
     * cost of one unit and is then overwritten with the total for the chosen quantity.
     */
    private val costLiveData by lazy {
        MutableLiveData(subscription.cost.toDouble())
    }

    private fun createOrder(productCount: Int) {
        // When the guard refuses, the tap is dropped silently and no request is sent.
        if (!ActionGuard.canProceed()) {
            return
        }
        // The returned call may be null, hence the safe call; cancelOnDestroy ties the request to
        // this dialog's lifecycle.
        ApiClient.purchasePackage(subscription.code, productCount, object : NetResultHandler<Order?>() {
            override fun handleCode(code: Int, message: String, data: ResponseBody?): Boolean {
                // Code 1005 shows an alert about too many unpaid orders and returns true, so the
                // base handler does not also process it; every other code goes to super.
                if (code == 1005) {
                    val body = DialogHelper.buildAlignedText(
                        "未支付订单超出限制",
                        "您有超过5个订单未完成支付, 请手动删除不需要的订单后再试"
                    )
                    DialogHelper.showFunctionDialog(0, null, body)
                    return true
                }
                return super.handleCode(code, message, data)
            }

            override fun onSuccess(message: String, data: Order?): Boolean {
                // A success without an order body is still acknowledged with true but shows
                // nothing.
                if (data != null) {
                    VivoPermissionIntents.showOrderResult(this@ProductOrderDialog, data)
                }
                return true
            }
        })?.cancelOnDestroy(this)
    }

    override fun buildContent(container: PagerContainerLayout) {
        with(container) {
            vertical {
                // Only the top two corners get the 8dp radius, which matches the sheet being
                // pinned to the bottom by the gravity set at the end of this block.
                background = DrawableUtils.getDrawableWith(
                    Color.WHITE,
                    DrawableUtils.cornerRadii(Dimens.dpFloat(8), Dimens.dpFloat(8), 0f, 0f)
                )
                val padding = Dimens.dp(16)
                setPadding(padding, paddingTop, padding, paddingBottom)

                // The 88dp title area centers the name on up to two lines and overlays a 20dp
                // close button at the top end that dismisses the dialog.
                val title = frameLayout {
                    val titlePadding = Dimens.dp(10)
                    setPadding(titlePadding, paddingTop, titlePadding, paddingBottom)

                    textView {
                        text = null
                        gravity = Gravity.CENTER_HORIZONTAL
                        maxLines = 2
                        setLineSpacing(0f, 1f)
                        setTextColor(Color.BLACK)
                        textSize = 26f
                        text = subscription.name
                    }.lparams(WRAP_CONTENT, WRAP_CONTENT) {
                        gravity = Gravity.CENTER
                    }

                    imageView {
                        setImageDrawable(null)
                        setImageResource(R.drawable.dialog_close)
                        setOnClickListener {
                            dismiss()
                        }
                    }.lparams(Dimens.dp(20), Dimens.dp(20)) {
                        gravity = Gravity.END
                        topMargin = Dimens.dp(15)
                    }
                }
                title.lparams(MATCH_PARENT, Dimens.dp(88))

                // 由购买数量一行赋值, 点击支付时读取
                var countView: View? = null
                vertical {
                    ViewHelpers.styleCard(this)
                    addLabeledRow(this, "价格") {
                        addRightText(this, RichTextFactory.build {
                            // When the list price differs from the charged cost, the row shows the
                            // original price and then the discounted cost on a new line; otherwise
                            // it shows a single line with the cost.
                            if (subscription.price != subscription.cost) {
                                text("原价￥${formatTwoDecimal(subscription.price)}")
                                color = Int.MIN_VALUE
                                newLine()
                                text("  ")
                                text("折后:￥${formatTwoDecimal(subscription.cost)}")
                            } else {
                                text("原价:￥${formatTwoDecimal(subscription.cost)}")
                            }
                        })
                    }
                    addLabeledRow(this, "折扣") {
                        // Uses the explicit discount when present; otherwise it derives tenths
                        // from cost over price, e.g. cost 8 and price 10 give 8.0, which
                        // formatDistance renders before the 折 suffix.
                        addRightText(this, "${formatDistance(subscription.discount?.toDouble() ?: (subscription.cost * 10.0 / subscription.price))}折")
                    }
                    addLabeledRow(this, "购买数量") {
                        countView = customView<HorizontalQuantitizer> {
                            textAnimationStyle = AnimationStyle.FALL_IN
                            isButtonAnimationEnabled = false
                            // 最小值为1
                            minValue = 1
                            // 最大值随 unit 而定
                            maxValue = when (subscription.unit) {
                                // Unit codes 1 to 5 each get their own cap; any other unit caps at
                                // 1, which together with minValue 1 fixes the quantity at one.
                                1 -> 31
                                2 -> 5
                                3 -> 6
                                4 -> 3
                                5 -> 12
                                else -> 1
                            }
                            value = 1
                            setQuantitizerListener(object : QuantitizerListener {
                                override fun onValueChanged(value: Int) {
                                    // Recomputes the total for the new quantity, e.g. cost 12.5
                                    // and value 3 give 37.5, and the observing price text
                                    // re-renders it.
                                    costLiveData.value = subscription.cost.toDouble() * value
                                }

                                override fun onIncrease() {}

                                override fun onDecrease() {}
                            })
                        }.lparams(WRAP_CONTENT, WRAP_CONTENT) {
                            gravity = Gravity.CENTER_VERTICAL or Gravity.END
                        }
                    }
                }.lparams(MATCH_PARENT, WRAP_CONTENT)

                // WechatPayBinder fits the init parameter because Kotlin accepts a plain
                // (PagerContainerLayout) -> Unit value where a function type with that receiver is
                // expected.
                addLabeledRow(this, "支付方式", WechatPayBinder)

                textView {
                    text = null
                    ViewHelpers.styleCard(this)
                    setLineSpacing(Dimens.dpFloat(10), 1f)
                    text = RichTextFactory.build {
                        text("加速包详情\n")
                        size(16, true)
                        color = Color.BLACK
                        text(subscription.description)
                        size(14, true)
                        color = 0xFF999999.toInt()
                    }
                }.lparams(MATCH_PARENT, WRAP_CONTENT)

                frameLayout {
                    elevation = 1.2f
                    setBackgroundColor(Color.WHITE)

                    textView {
                        text = null
                        setTextColor(Color.BLACK)
                        setTypefaceStyle(Typeface.BOLD)
                        // The initial text has the same layout as PriceTextMapper's output, so the
                        // display keeps its format once observed totals start arriving.
                        text = RichTextFactory.build {
                            text("￥")
                            size(16, true)
                            text(formatTwoDecimal(subscription.cost))
                            size(32, true)
                        }
                        // Binds costLiveData to this view with the dialog passed as owner, mapping
                        // each total through PriceTextMapper.
                        LiveDataUtils.observe(this, costLiveData, this@ProductOrderDialog, PriceTextMapper)
                    }.lparams(WRAP_CONTENT, WRAP_CONTENT) {
                        gravity = Gravity.CENTER_VERTICAL
                    }

                    createGradientButton(Dimens.dpFloat(24)) {
                        text = "马上支付"
                        setOnClickListener {
                            // The click must pass the shared limiter first, and createOrder then
                            // applies ActionGuard as a second gate.
                            clickThrottle.execute({
                                // countView was assigned synchronously while the quantity row was
                                // built, so it is set by the time of a click; the cast reads the
                                // stepper's current value.
                                createOrder((countView as HorizontalQuantitizer).value)
                            })
                        }
                    }.lparams(Dimens.dp(150), Dimens.dp(48)) {
                        gravity = Gravity.CENTER_VERTICAL or Gravity.END
                    }

                }.lparams(MATCH_PARENT, Dimens.dp(70))
            }.lparams(MATCH_PARENT, WRAP_CONTENT) {
                gravity = Gravity.BOTTOM
            }
        }
    }

}
