package app.speedup

import android.os.Bundle
import android.os.ToastHelper
import android.view.View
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

/**
 * Bottom sheet explaining why location permission is requested. The "知道了" button and the close
 * icon both just go back.
 */
class LocationPermissionController : BaseController() {
    override fun createLayout(container: PagerContainerLayout) {
        @Suppress("UNCHECKED_CAST")
        val linearlayout2 = CustomViewFactories.verticalLayoutFactory().invoke( ViewUtils.wrapWithTheme( LayoutHelper.context( container ), 0 ) ) as View
        LayoutHelper.addView(container, linearlayout2, linearlayout2.getLayoutParams())
        @Suppress("UNCHECKED_CAST")
        val linearlayout1 = linearlayout2 as BaseLinearLayout
        // 8dp radius on the first two corners and none on the other two, matching the bottom
        // gravity set at the end of buildLayout.
        linearlayout1.setBackground(DrawableUtils.createRoundedBackground(-460552, DrawableUtils.cornerRadii(
            Dimens.DpConverter.toPxFloat(8),
            Dimens.DpConverter.toPxFloat(8),
            0.0f,
            0.0f
        )))
        linearlayout1.setPadding(Dimens.DpConverter.toPx(15), linearlayout1.getPaddingTop(),
            Dimens.DpConverter.toPx(15), linearlayout1.getPaddingBottom())
        ViewHelpers.configureContainer(linearlayout1)
        @Suppress("UNCHECKED_CAST")
        val textView2 = ViewFactories.textViewFactory().invoke( ViewUtils.wrapWithTheme( LayoutHelper.context( linearlayout1 ), 0 ) ) as View
        LayoutHelper.addView(linearlayout1, textView2, textView2.getLayoutParams())
        @Suppress("UNCHECKED_CAST")
        val textView1 = textView2 as TextView
        textView1.setText(null as CharSequence?)
        // 17 is Gravity.CENTER.
        textView1.setGravity(17)
        textView1.setTextSize(20.0f)
        textView1.setTextColor(-0x1000000)
        textView1.setText( "申请定位权限须知" )
        // The end drawable doubles as the close control. Its click is wired separately on the next
        // line.
        setEndDrawable(textView1, DrawableUtils.loadDrawable(textView1.context, R.drawable.dialog_close, Dimens.DpConverter.toPx(20), Dimens.DpConverter.toPx(20)))
        setEndDrawableClickListener(textView1) { _ -> onCloseClicked(this@LocationPermissionController, textView1) }
        textView1.setLayoutParams(LinearLayout.LayoutParams(-1, Dimens.DpConverter.toPx(40)))
        @Suppress("UNCHECKED_CAST")
        val textView4 = ViewFactories.textViewFactory().invoke( ViewUtils.wrapWithTheme( LayoutHelper.context( linearlayout1 ), 0 ) ) as View
        LayoutHelper.addView(linearlayout1, textView4, textView4.getLayoutParams())
        @Suppress("UNCHECKED_CAST")
        val textView3 = textView4 as TextView
        textView3.setText(null as CharSequence?)
        textView3.setTextSize(16.0f)
        textView3.setTextColor(-0x1000000)
        textView3.setText( "为了使VPN连接更加稳定与安全，需要申请获取定位权限" )
        textView3.setLayoutParams(LinearLayout.LayoutParams(-2, -2))
        // 25dp corner radius. The button is 50dp tall with 50dp margins above and below.
        createGradientButton( linearlayout1, Dimens.DpConverter.toPxFloat(25) ) { it ->
            it.setText( "知道了" )
            it.setOnClickListener { _ -> onOkClick(this@LocationPermissionController, it) }
        }.setLayoutParams(( LinearLayout.LayoutParams(-1, Dimens.DpConverter.toPx(50)).apply { this.topMargin = Dimens.DpConverter.toPx(50); this.bottomMargin = Dimens.DpConverter.toPx(50) }) as android.view.ViewGroup.LayoutParams)
        (linearlayout2 as LinearLayout).setLayoutParams(FrameLayout.LayoutParams(-1, -2).apply { this.gravity = android.view.Gravity.BOTTOM })
    }

    private fun onOkClick(p: LocationPermissionController, v: View?) {
        p.goBack()
    }

    override fun onViewBound(view: View, savedInstanceState: Bundle?, isFirstBind: Boolean) {
        // Runs before super.onViewBound.
        ToastHelper.defaultInstance.sendEmptyMessage(27)
        super.onViewBound(view, savedInstanceState, isFirstBind)
    }


    private fun onCloseClicked(p: LocationPermissionController, v: View?) {
        p.goBack()
    }
}
