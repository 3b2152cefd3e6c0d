/*
 * Builds a customer-service screen inside the pager container. It adds a padded column with,
 * unless VpnUtils.falseFlag is set, a card holding a heading, a QR image and a hint, and then a
 * text row with a tappable phone link. Each view is made by a factory on a themed context of its
 * parent and added with the factory's params, then styled and given new layout params that replace
 * those. Long-pressing the QR image saves the drawable to the gallery through QrCodeSaver. The
 * phone link passes its intent to callPhone.
 */
package app.account

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.graphics.decodeResourceFromContext
import app.graphics.recycleBitmap
import app.graphics.saveImage
import app.input.buildText as buildRichText
import app.intents.startActivitySafely
import app.pkg.AppInfo
import app.session.AppLog
import app.splash.TextBaseController
import app.tabs.BaseLinearLayout
import app.tabs.LayoutHelper
import app.tabs.PagerContainerLayout
import app.tabs.ProgressFactories
import app.ui.DialogHelper
import app.ui.VpnUtils
import app.ui.styleCard
import app.ui.styleContainer
import app.tabs.ViewFactories
import app.ui2.setBackgroundColorIfNotNull
import app.ui2.setPaddingAll
import app.ui2.wrapWithTheme
import app.util.Dimens
import layout.enableLinks
import layout.setTypefaceStyle
import app.screen.ScreenUtil

class ContactPage : TextBaseController() {
    override fun getTitleText(): String = "联系客服"

    /**
     * QrCodeSaver has no fields, so one instance is reused for every long press.
     */
    private val qrSaver = QrCodeSaver()

    override fun buildLayout(container: PagerContainerLayout) {
        container.setBackgroundColorIfNotNull(0xFFF8F8F8.toInt())

        // The labelled lambda runs at once: it creates the outer column, attaches it to the
        // container and returns it, so later views are added to it.
        val parent: BaseLinearLayout = P@{
            val result = ProgressFactories.getProgressColumnFactory().invoke(wrapWithTheme(LayoutHelper.getContext(container), 0))
            LayoutHelper.addView(container, result, result.layoutParams)
            result
        }()
        // Converted from 15 dp to pixels and applied to all four sides.
        val padding = Dimens.DpConverter.toPx(15)
        parent.setPaddingAll(padding)

        // When VpnUtils.falseFlag is true the whole card is skipped and only the phone row is
        // built.
        if (!VpnUtils.falseFlag) {
            val card: BaseLinearLayout = C@{
                val result = ProgressFactories.getProgressColumnFactory().invoke(wrapWithTheme(LayoutHelper.getContext(parent), 0))
                LayoutHelper.addView(parent, result, result.layoutParams)
                result
            }()
            card.styleCard()
            card.styleContainer(Dimens.DpConverter.toPx(20))

            val cardPadding = Dimens.DpConverter.toPx(20)
            // Only top and bottom are set to 20 dp; left and right keep whatever padding styleCard
            // and styleContainer left.
            card.setPadding(card.getPaddingLeft(), cardPadding, card.getPaddingRight(), cardPadding)

            val titleText: TextView = T@{
                val view = ViewFactories.textViewFactory().invoke(wrapWithTheme(LayoutHelper.getContext(card), 0))
                LayoutHelper.addView(card, view, view.layoutParams)
                view
            }()
            // Text is cleared before styling and only set to the final heading after the style
            // calls.
            titleText.text = null
            titleText.gravity = Gravity.CENTER_HORIZONTAL
            titleText.setLineSpacing(0f, 1.0f)
            titleText.textSize = 20.0f
            titleText.setTextColor(Color.BLACK)
            titleText.setTypefaceStyle(1)
            titleText.text = "联系${AppInfo.DEFAULT.label}客服\n反馈意见、领取福利"

            // -2 is WRAP_CONTENT on both axes, and the gravity centres the heading within the
            // card.
            titleText.layoutParams = LinearLayout.LayoutParams(-2, -2).also {
                it.gravity = Gravity.CENTER_HORIZONTAL
            }

            val qrImage: ImageView = QR@{
                val view = ViewFactories.imageViewFactory().invoke(wrapWithTheme(LayoutHelper.getContext(card), 0))
                LayoutHelper.addView(card, view, view.layoutParams)
                view
            }()
            qrImage.setImageDrawable(null)
            qrImage.setImageResource(com.xc.nsla.R.drawable.qrcode)
            // The listener delegates to onQrLongClick, which always returns true, so the long
            // press is consumed.
            qrImage.setOnLongClickListener(View.OnLongClickListener { this@ContactPage.onQrLongClick(it) })

            val qrSize = Dimens.DpConverter.toPx(120)
            qrImage.layoutParams = LinearLayout.LayoutParams(qrSize, qrSize).also {
                it.gravity = Gravity.CENTER_HORIZONTAL
            }

            val hint: TextView = H@{
                val view = ViewFactories.textViewFactory().invoke(wrapWithTheme(LayoutHelper.getContext(card), 0))
                LayoutHelper.addView(card, view, view.layoutParams)
                view
            }()
            hint.text = null
            hint.gravity = Gravity.CENTER_HORIZONTAL
            hint.textSize = 18.0f
            hint.setTextColor(Color.BLACK)
            hint.text = "请长按二维码保存截图\n通过微信“扫一扫”添加客服"

            hint.layoutParams = LinearLayout.LayoutParams(-2, -2).also {
                it.gravity = Gravity.CENTER_HORIZONTAL
            }

            // -1 is MATCH_PARENT width and -2 is WRAP_CONTENT height, so the card spans the
            // column.
            card.layoutParams = LinearLayout.LayoutParams(-1, -2)
        }

        val bottomText: TextView = B@{
            val view = ViewFactories.textViewFactory().invoke(wrapWithTheme(LayoutHelper.getContext(parent), 0))
            LayoutHelper.addView(parent, view, view.layoutParams)
            view
        }()
        bottomText.text = null
        bottomText.styleCard()
        bottomText.gravity = Gravity.CENTER_VERTICAL
        bottomText.textSize = 16.0f
        bottomText.setTextColor(Color.BLACK)
        // Link handling is switched on before the rich text that carries the clickable span is
        // assigned.
        bottomText.enableLinks()

        bottomText.text = buildRichText {
            append("客服电话    ")
            append(VpnUtils.phoneNumber)
            // The link dials VpnUtils.dialIntent, whose number can differ from the displayed text.
            appendLink(false, -6422345) { this@ContactPage.callPhone(VpnUtils.dialIntent) }
        }
        bottomText.layoutParams = LinearLayout.LayoutParams(-1, -2)

        // The column sits in the container with FrameLayout params, and its top margin places it
        // below the status bar.
        parent.layoutParams = FrameLayout.LayoutParams(-1, -2).also {
            it.topMargin = ScreenUtil.getStatusBarHeight()
        }
    }

    private fun callPhone(intent: Intent) {
        // If the page has no activity, nothing is started.
        activity?.startActivitySafely(intent)
    }

    private fun onQrLongClick(view: View): Boolean {
        val context = view.getContext()
        // The confirmation dialog appears only on success; a failed save gives no on-screen
        // feedback.
        if (qrSaver.saveQrToGallery(context)) {
            DialogHelper.showTextDialog("已保存到系统相册")
        }
        // Returns true whether or not the save worked.
        return true
    }

    private class QrCodeSaver {
        fun saveQrToGallery(context: Context): Boolean {
            // Returns false when decoding yields null; there is then no bitmap to recycle.
            val bitmap = decodeResourceFromContext(context, com.xc.nsla.R.drawable.qrcode) ?: return false
            val title = "示例客服"
            return try {
                // Success means saveImage returned non-null; a null result counts as failure.
                context.saveImage(title, bitmap) != null
            } catch (e: Throwable) {
                AppLog.logWithThrowable("", "二维码保存失败", e)
                false
            } finally {
                bitmap.recycleBitmap()
            }
        }
    }
}
