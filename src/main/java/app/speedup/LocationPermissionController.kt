/*
 * Shows a bottom sheet explaining why location permission is requested. Its title has a close
 * icon, and an acknowledgment button sits at the bottom; both only pop the controller through
 * goBack. The sheet is built the same way as the other speedup sheets: factory views with themed
 * contexts are added to a vertical sheet anchored at the bottom of the container. On every bind,
 * onViewBound sends message 27 to ToastHelper.defaultInstance before handing off to the base
 * class.
 */
package app.speedup

import android.graphics.Color
import android.os.Bundle
import android.os.ToastHelper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.splash.BaseController
import app.tabs.BaseLinearLayout
import app.tabs.ViewFactories as CustomViewFactories
import app.tabs.LayoutHelper
import app.tabs.PagerContainerLayout
import app.ui.ViewHelpers
import app.ui.createGradientButton
import app.tabs.ViewFactories
import app.ui2.ViewUtils
import com.xc.nsla.R
import layout.setEndDrawable
import layout.setEndDrawableClickListener
import app.util.Dimens
import app.graphics.DrawableUtils

class LocationPermissionController : BaseController() {
    /**
     * Each view is created from its factory, added with the factory's params, then styled. The
     * last setLayoutParams call on each view replaces the params used at addView.
     */
    override fun createLayout(container: PagerContainerLayout) {
        @Suppress("UNCHECKED_CAST")
        val sheetView = CustomViewFactories.verticalLayoutFactory().invoke( ViewUtils.wrapWithTheme( LayoutHelper.context( container ), 0 ) ) as View
        LayoutHelper.addView(container, sheetView, sheetView.getLayoutParams())
        @Suppress("UNCHECKED_CAST")
        val sheet = sheetView as BaseLinearLayout
        // Only the horizontal padding is set, to 15dp; the top and bottom padding are read back
        // unchanged.
        sheet.setBackground(DrawableUtils.createRoundedBackground(-460552, DrawableUtils.cornerRadii(
            Dimens.DpConverter.toPxFloat(8),
            Dimens.DpConverter.toPxFloat(8),
            0.0f,
            0.0f
        )))
        sheet.setPadding(Dimens.DpConverter.toPx(15), sheet.getPaddingTop(),
            Dimens.DpConverter.toPx(15), sheet.getPaddingBottom())
        ViewHelpers.configureContainer(sheet)
        @Suppress("UNCHECKED_CAST")
        val titleView = ViewFactories.textViewFactory().invoke( ViewUtils.wrapWithTheme( LayoutHelper.context( sheet ), 0 ) ) as View
        LayoutHelper.addView(sheet, titleView, titleView.getLayoutParams())
        @Suppress("UNCHECKED_CAST")
        val title = titleView as TextView
        title.setText(null as CharSequence?)
        title.setGravity(Gravity.CENTER)
        title.setTextSize(20.0f)
        title.setTextColor(Color.BLACK)
        title.setText( "申请定位权限须知" )
        setEndDrawable(title, DrawableUtils.loadDrawable(title.context, R.drawable.dialog_close, Dimens.DpConverter.toPx(20), Dimens.DpConverter.toPx(20)))
        // Tapping the 20dp close icon goes to onCloseClicked.
        setEndDrawableClickListener(title) { _ -> onCloseClicked(this@LocationPermissionController, title) }
        title.setLayoutParams(LinearLayout.LayoutParams(MATCH_PARENT, Dimens.DpConverter.toPx(40)))
        @Suppress("UNCHECKED_CAST")
        val messageView = ViewFactories.textViewFactory().invoke( ViewUtils.wrapWithTheme( LayoutHelper.context( sheet ), 0 ) ) as View
        LayoutHelper.addView(sheet, messageView, messageView.getLayoutParams())
        @Suppress("UNCHECKED_CAST")
        val message = messageView as TextView
        message.setText(null as CharSequence?)
        message.setTextSize(16.0f)
        message.setTextColor(Color.BLACK)
        message.setText( "为了使VPN连接更加稳定与安全，需要申请获取定位权限" )
        message.setLayoutParams(LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
        // The acknowledgment button spans the full width, is 50dp tall, and has 50dp margins above
        // and below it.
        createGradientButton( sheet, Dimens.DpConverter.toPxFloat(25) ) { it ->
            it.setText( "知道了" )
            it.setOnClickListener { _ -> onOkClick(this@LocationPermissionController, it) }
        }.setLayoutParams(LinearLayout.LayoutParams(MATCH_PARENT, Dimens.DpConverter.toPx(50)).apply { this.topMargin = Dimens.DpConverter.toPx(50); this.bottomMargin = Dimens.DpConverter.toPx(50) })
        // Pins the sheet to the bottom of the container, with wrap-content height.
        sheetView.setLayoutParams(FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { this.gravity = Gravity.BOTTOM })
    }

    /**
     * Does the same as onCloseClicked, so both controls simply dismiss the sheet. The view
     * argument is not used.
     */
    private fun onOkClick(controller: LocationPermissionController, view: View?) {
        controller.goBack()
    }

    /**
     * isFirstBind is not checked, so message 27 is also sent on rebinds.
     */
    override fun onViewBound(view: View, savedInstanceState: Bundle?, isFirstBind: Boolean) {
        // Runs before super.onViewBound.
        ToastHelper.defaultInstance.sendEmptyMessage(27)
        super.onViewBound(view, savedInstanceState, isFirstBind)
    }


    private fun onCloseClicked(controller: LocationPermissionController, view: View?) {
        controller.goBack()
    }
}
