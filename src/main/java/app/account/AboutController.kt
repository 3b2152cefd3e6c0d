/*
 * Builds an "about" screen with a title bar with a back button, then a scrolling column holding a
 * logo, two rows that open the user agreement and privacy policy, and a static intro card.
 * Long-pressing the logo opens a folder picker with request code 12. onActivityResult passes the
 * picked tree URI to a TaskRunner task. That task copies the log file into a new file in the
 * folder and shows a success or failure dialog.
 */
package app.account

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.net.documentPath
import android.net.writeToDocument
import android.net.keepUriPermission
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.documentfile.provider.DocumentFile
import app.util.Dimens
import app.util.dpToPx
import app.util.dpToPxFloat
import app.graphics.DrawableUtils
import app.input.addSpace
import app.input.buildText
import app.intents.IntentUtils
import app.items.PrivacyPolicyController
import app.login.UserAgreementController
import app.pkg.AppInfo
import app.screen.ScreenUtil
import app.session.AppLog
import app.splash.TextBaseController
import app.tabs.BaseLinearLayout
import app.tabs.LayoutHelper
import app.tabs.PagerContainerLayout
import app.transition.TransitionHandlers as TransitionFactory
import app.ui.DialogHelper
import app.ui.createLogFile
import app.ui.createTextButton
import app.tabs.ViewFactories
import app.ui2.padding
import app.ui2.setAllMargins
import app.ui2.wrapContext
import com.bluelinelabs.conductor.pushController
import com.bluelinelabs.conductor.startActivityForResult
import com.xc.nsla.AppConfigs
import com.xc.nsla.R
import fileutil.copyFileTo
import layout.setEndDrawable
import taskrunner.TaskRunner

class AboutController : TextBaseController() {
    companion object {

        /**
         * Adds a full-width row, 44dp high with a 10dp top margin, to parent. The row has a rounded
         * translucent background, white text and a trailing arrow icon. A tap runs function.
         */
        private fun createMenuRow(
            parent: BaseLinearLayout, text: CharSequence, function: () -> Unit
        ): TextView {
            with(Dimens) {
                val row = ViewFactories.textView(LayoutHelper.getContext(parent).wrapContext(0))
                // The row is added with the factory's own layout params first, and these are
                // replaced at the end of the apply block. Its final size is therefore full width,
                // 44dp high, with a 10dp top margin.
                LayoutHelper.addView(parent, row, row.layoutParams)
                return row.apply {
                    this.text = null
                    background = DrawableUtils.createBackground(
                        0x4D000000, DrawableUtils.cornerRadii(10.dpToPxFloat()), null, null
                    )
                    // Only the horizontal padding is set to 15dp; the top and bottom padding the
                    // factory view already had are kept.
                    val horizontalPadding = 15.dpToPx()
                    setPadding(horizontalPadding, paddingTop, horizontalPadding, paddingBottom)
                    gravity = Gravity.CENTER_VERTICAL
                    setEndDrawable(
                        DrawableUtils.createIcon(
                            context, R.drawable.more_white, 16.dpToPx(), 16.dpToPx()
                        )
                    )
                    textSize = 16f
                    setTextColor(Color.WHITE)
                    this.text = text
                    setOnClickListener { function() }
                    (LinearLayout.LayoutParams(-1, 44.dpToPx())).also {
                        it.topMargin = 10.dpToPx()
                        layoutParams = it
                    }
                }
            }
        }

        /**
         * The copy is handed to TaskRunner.execute, so onActivityResult does not run the file copy
         * inline.
         */
        private fun exportLogsAsync(context: Context, doc: Uri?) {
            TaskRunner.execute {
                copyLogToUri(doc, context)
            }
        }

        // Copies the log file into a new file inside the picked document tree.
        private fun copyLogToUri(doc: Uri?, context: Context) {
            // A null doc, such as a result Intent with no data, skips straight to the failure
            // dialog at the end.
            if (doc != null) {
                var targetUri: Uri? = null
                context.keepUriPermission(doc)
                val mobile = AppConfigs.currentMobile
                // A null current mobile is passed as an empty string. A null result from
                // createLogFile means there is nothing to copy, which leads to the failure dialog.
                val sour = createLogFile(context, mobile ?: "", "")
                if (sour != null) {
                    // If the tree cannot be opened or createFile returns null, targetUri stays
                    // null and the copy is skipped.
                    val root = DocumentFile.fromTreeUri(context, doc)
                    if (root != null) {
                        // The new document reuses the log file's name with a generic binary MIME
                        // type.
                        val target = root.createFile(
                            "application/octet-stream", sour.name
                        )
                        if (target != null) {
                            targetUri = target.uri
                        }
                    }
                    // Success needs the copy to report exactly sour.length() bytes. A null count,
                    // a short count, or a non-true result from writeToDocument all count as failure.
                    if (targetUri != null && context.writeToDocument(targetUri, false) { stream ->
                            val copied = sour.copyFileTo(stream)
                            copied != null && copied == sour.length()
                        } == true) {
                        // The success dialog shows the target's document path. The return keeps
                        // the failure dialog below from also appearing.
                        DialogHelper.showTextDialog(
                            "日志提取成功\n" + context.documentPath(targetUri)
                        )
                        return
                    }
                }
            }
            // Reached on every failure path: a null doc, no log file, no tree or target file, or a
            // write that failed or was short.
            DialogHelper.showTextDialogSimple("日志提取失败")
        }
    }

    // Long press on the logo: let the user pick a folder for the exported log.
    private fun pickLogFolder(v: View): Boolean {
        // Any exception while building or starting the picker intent is logged and swallowed, so a
        // long press never crashes the screen.
        try {
            val intent = IntentUtils.openDocumentTreeIntent(true, null)
            IntentUtils.withUriGrantFlags(intent)
            // Request code 12 must match the branch in onActivityResult, or the picked folder is
            // ignored.
            startActivityForResult(12, intent)
        } catch (th: Throwable) {
            AppLog.logWithThrowable(logTag, "", th)
        }
        // Returning true consumes the long press, even when starting the picker failed.
        return true
    }

    override fun onActivityResult(
        requestCode: Int, resultCode: Int, data: Intent?
    ) {
        // Other request codes are ignored. A cancelled pick (not RESULT_OK) does nothing and shows
        // no dialog.
        when (requestCode) {
            12 -> if (resultCode == Activity.RESULT_OK) {
                // When the controller has no activity, nothing runs. A result with null data still
                // reaches copyLogToUri, which then shows the failure dialog.
                activity?.let { exportLogsAsync(it, data?.data) }
            }
        }
    }

    override fun buildContent(layout: PagerContainerLayout) {
        val titleBar = ViewFactories.frameLayout(LayoutHelper.getContext(layout).wrapContext(0))
        LayoutHelper.addView(layout, titleBar, titleBar.layoutParams)
        createTextButton(titleBar, getTitleText(), true) {
            goBack()
        }
        // The title bar's height equals the status bar height, and the scroller below is pushed
        // down by the same amount.
        titleBar.layoutParams =
            FrameLayout.LayoutParams(-1, ScreenUtil.statusBarHeight)

    }
    override fun getTitleText(): String = "关于我们"

    override fun buildLayout(
        layout: PagerContainerLayout
    ) {
        // Layout nesting is scroller, then a vertical column, then the logo, two menu rows and the
        // intro card, added in that order.
        val scroller = ViewFactories.scrollView(LayoutHelper.getContext(layout).wrapContext(0))
        LayoutHelper.addView(layout, scroller, scroller.layoutParams)
        val column = ViewFactories.linearLayout(LayoutHelper.getContext(scroller).wrapContext(0))
        LayoutHelper.addView(scroller, column, column.layoutParams)
        column.orientation = LinearLayout.VERTICAL
        with(Dimens) {
            val logo = ViewFactories.imageView(LayoutHelper.getContext(column).wrapContext(0))
            LayoutHelper.addView(column, logo, logo.layoutParams)
            logo.apply {
                setImageDrawable(null)
                setImageResource(R.drawable.logo_startup)
                (LinearLayout.LayoutParams(74.dpToPx(), 100.dpToPx())).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                    topMargin = 20.dpToPx()
                    bottomMargin = 10.dpToPx()
                    layoutParams = this
                }
                setOnLongClickListener(::pickLogFolder)
            }
            // Both rows push their page with the horizontal transition.
            createMenuRow(column, "《用户协议》") {
                pushController(
                    UserAgreementController(), TransitionFactory.horizontal()
                )
            }
            createMenuRow(column, "《隐私政策》") {
                pushController(
                    PrivacyPolicyController(), TransitionFactory.horizontal()
                )
            }

            val intro = ViewFactories.textView(LayoutHelper.getContext(column).wrapContext(0))
            LayoutHelper.addView(column, intro, intro.layoutParams)
            intro.apply {
                text = null
                // The intro card uses the same translucent rounded background as the menu rows.
                background = DrawableUtils.createBackground(
                    0x4D000000, DrawableUtils.cornerRadii(10.dpToPxFloat()), null, null
                )
                padding = 15.dpToPx()
                textSize = 12f
                setTextColor(Color.WHITE)
                // The intro is built as a single CharSequence. The addSpace and gap calls with dp
                // sizes sit between the appended paragraphs, and AppInfo.DEFAULT.label is inserted
                // twice.
                text = buildText {
                    addSpace(30.dpToPx())
                    append("下载" + AppInfo.DEFAULT.label + "\n")
                    append("无广告无插件\n")
                    gap(20.dpToPx(), false)
                    addSpace(16.dpToPx())
                    append(
                        "示例集团专门针对不同网络运营商的特点，利用自主研发、业界领先的网络切片专利技术、配合企业级独享专线开发的"+AppInfo.DEFAULT.label+"，真正实现网络质量飞跃提升！\n"
                    )
                    addSpace(30.dpToPx())
                    append("网络使用高峰时段：\n")
                    append("给家庭宽带网速加分！\n")
                    gap(20.dpToPx(),false)
                    addSpace(16.dpToPx())
                    append("⬤  家中多台设备使用宽带（Wi-Fi）互相争抢带宽时；\n"+
                            "⬤  打游戏出现延时高、“460”时；\n"+
                            "⬤  上网课、看4K影视，高清变普清、卡顿转圈圈时；\n")
                    addSpace(18.dpToPx())
                    append("示例专线快速通道能绕开拥堵的公共线路，在家中也能享受企业级专线；\n")
                    addSpace(25.dpToPx())
                    append("家中宽带上行速率低：\n")
                    append("真•顶流，说上就上！\n")
                    gap(20.dpToPx(),false)
                    addSpace(16.dpToPx())
                    append("⬤  直播画质无法上高清时；\n" +
                            "⬤  主播开播端出现卡顿时；\n")
                    addSpace(16.dpToPx())
                    append("使用示例专线直播通道能加速上行效果，让您与客户零距离；\n")
                }
                (LinearLayout.LayoutParams(-1, -2)).apply {
                    topMargin = 10.dpToPx()
                    layoutParams = this
                }
            }
            // The column fills the width, wraps its height and has 25dp margins on every side.
            column.layoutParams = FrameLayout.LayoutParams(-1, -2).apply {
                setAllMargins(25.dpToPx())
            }
        }
        // The scroller fills the page. Its top margin equals the status bar height, the same as
        // the title bar's height in buildContent, so the scroller starts just below the bar.
        scroller.layoutParams = FrameLayout.LayoutParams(-1, -1).apply {
            topMargin = ScreenUtil.statusBarHeight
        }
    }
}
