/*
 * Shows the devices signed in to the current account, lets the user pick several of them, and
 * force-logs the picked ones out. buildLayout builds a refreshable list, a header showing this
 * phone (admins only), and a bottom button; it also creates the SelectionTracker, keyed by device
 * code, that the adapter, the button and forceLogoutSelected all read through tracker!!. For
 * admins, pull-to-refresh calls loadDevices, which refills the shared devices list, moves this
 * phone's own entry out of it, and posts that entry's timestamp into lastLoginTime for the header.
 * For other users refresh is off and rows come only from addDevices. forceLogoutSelected sends the
 * selected codes, drops those rows on success and, for non-admins given a user back, switches the
 * session and replaces the router root.
 */
package app.account

import android.graphics.Color
import android.os.codename
import android.os.release
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.arch.LiveDataUtils
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.selection.ItemKeyProvider
import androidx.recyclerview.selection.SelectionPredicates
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.setRouterRoot
import com.tencent.bugly.setBuglyUserId
import com.xc.nsla.AppConfigs
import com.xc.nsla.R
import com.xc.nsla.model.Device
import com.xc.nsla.model.User
import app.api.ApiClient
import app.api.NetResultHandler
import app.util.Dimens
import app.graphics.DrawableUtils
import app.refresh.applyLoadMoreState
import app.pager.PagerController
import com.scwang.smartrefresh.layout.api.RefreshLayout
import app.retrofit.cancelOnDestroy
import app.screen.ScreenUtil
import app.input.buildText
import app.splash.TextBaseController
import app.support.format
import app.tabs.LayoutHelper
import app.tabs.PagerContainerLayout
import app.tabs.ViewFactories
import text.StringUtils
import app.ui.DeviceInfo
import app.ui.UserTypes
import app.ui.createGradientButton
import app.ui.createRefreshView as refreshLayout
import app.ui2.LayoutParamsUtil
import app.ui2.ViewUtils
import app.util.ListUtils
import app.ui.VpnUtils
import layout.alignParentBottom
import layout.alignParentEnd
import layout.createVerticalLayoutManager
import layout.rightOf
import retrofit2.Call
import webbridge.BridgeFactories

/**
 * Builds the whole screen in code and keeps the list, the selection and the requests tied to one
 * controller instance.
 */
class DeviceSelectController : TextBaseController() {
    private val title = "登录设备"
    override fun getTitleText(): CharSequence? = title
    /**
     * Read once, when the controller is built; it decides whether the header shows, whether
     * refresh is on, and which request a forced logout sends.
     */
    private val isAdmin = UserTypes.isAdmin()
    /**
     * Starts as null and is set only by an admin load; the header observer turns null into an
     * empty date.
     */
    private val lastLoginTime = MutableLiveData<Long?>(null)
    /**
     * Appends without notifying the adapter, so the rows show up the next time the adapter binds
     * or is refreshed.
     */
    fun addDevices(list: List<Device>) {
        devices.addAll(list)
    }

    /**
     * Assigned in buildLayout and null until then; every use dereferences it with !!, so none of
     * them may run before the layout is built.
     */
    private var tracker: SelectionTracker<String>? = null
    /**
     * Scope 1 is the library's cached scope, so the key-to-position mapping is only needed for
     * rows that are laid out; the key is the device code.
     */
    private val keyProvider = object : ItemKeyProvider<String>(1) {
        override fun getKey(position: Int): String? {
            return ListUtils.getOrNull(devices, position)?.code
        }

        override fun getPosition(key: String): Int {
            // Returns -1, the RecyclerView no-position value, when no device has this code, for
            // example after the row was removed by a logout.
            return devices.indexOfFirst { it.code == key }
        }
    }

    private fun forceLogoutSelected() {
        // Copies the selection into an array first, so the success callbacks filter against a
        // fixed set of codes even if the selection changes while the request runs.
        val codes = tracker!!.selection.toList().toTypedArray()
        if (codes.isEmpty()) return
        val mobile: String? = AppConfigs.currentMobile

        // Admins submit the codes directly; a non-admin with no current mobile gets a null call,
        // so nothing is sent and nothing is removed.
        val call: Call<*>? = isAdmin.let {
            if (it) ApiClient.submitDeviceCodes(codes, object : NetResultHandler<Unit>() {
                override fun onSuccess(msg: String, ret: Unit?): Boolean {
                    // Removes by code, so with rows A, B, C and B selected the list becomes A, C;
                    // the change is applied to the same list the tracker's key provider reads.
                    devices.removeAll { it.code in codes }
                    adapter.notifyDataSetChanged()
                    return true
                }
            })
            else if (mobile == null) null
            else ApiClient.migrateDevice(mobile, codes, object : NetResultHandler<User>() {
                override fun onSuccess(msg: String, ret: User?): Boolean {
                    devices.removeAll { it.code in codes }
                    adapter.notifyDataSetChanged()
                    // With no user returned, only the list is updated and the session stays as it
                    // is.
                    ret ?: return true
                    // Stores the returned user, sets the crash-report user id to the mobile, then
                    // replaces the router root with the pager, which leaves this screen.
                    AppConfigs.setCurrentUser(ret)
                    activity?.let { it.setBuglyUserId(mobile) }
                    this@DeviceSelectController.setRouterRoot(PagerController())
                    return true
                }
            })
        }
        call?.cancelOnDestroy(this)

    }


    /**
     * The one backing list shared by the adapter, the key provider, the touch lookup and both
     * logout callbacks.
     */
    private val devices = ArrayList<Device>()
    /**
     * Called only from the refresh listener, which is set up for admins only.
     */
    private fun loadDevices(v: RefreshLayout) {

        ApiClient.fetchDevices(object : NetResultHandler<List<Device>>() {
            override fun onSuccess(msg: String, ret: List<Device>?): Boolean {

                var list = ret
                // Clears before adding, so a refresh replaces the rows instead of adding to them;
                // a null result leaves the list empty.
                devices.clear()
                if (isAdmin) {
                    // The admin's own entry is shown in the header, not the list: with [own, X, Y]
                    // the header gets own's timestamp and the list gets X, Y. If no entry is
                    // marked myself, null is posted.
                    lastLoginTime.postValue(list?.firstOrNull { it.myself }?.timestamp)
                    list = list?.filter { !it.myself }
                }
                if (ListUtils.isNotEmpty(list))
                    devices.addAll(list!!)
                adapter.notifyDataSetChanged()
                return true
            }

            override fun onLoadFinish(success: Boolean, ret: Boolean) {
                // Passes the success flag to applyLoadMoreState so the refresh layout's state
                // reflects whether the load worked.
                applyLoadMoreState(v, true, false, success)
            }

        })?.cancelOnDestroy(
            this
        )
    }
    private val adapter = DeviceAdapter()

    /**
     * Inner class so it can read the controller's devices, tracker and isAdmin.
     */
    inner class DeviceAdapter : RecyclerView.Adapter<DeviceViewHolder>() {
        fun bindItem(holder: DeviceViewHolder, position: Int) {
            val device: Device = devices[position]
            // Shows a two-digit, 1-based number: position 0 gives "01" and position 11 gives "12".
            holder.checkBox.text = String.format("%02d", position + 1)
            // The checked state comes from the tracker, not from clicks on the box; the tracker
            // asks the adapter to rebind changed rows, so this line keeps the box in sync.
            val selected = tracker!!.isSelected(device.code)
            holder.checkBox.isChecked = selected
            var name: String? = device.name
            // A null or empty device name is shown as a fixed placeholder label instead.
            if (StringUtils.isEmpty(name)) {
                name = "未知安卓设备"
            }
            // Only an admin's own device gets the red marker after its name.
            holder.nameView.text = if (device.myself && isAdmin) buildText {
                append(name!!)
                append("  ")
                append("本机")
                textColor(Color.RED)
            } else name
            holder.osView.text = device.os
            val timestamp = device.timestamp
            // A missing timestamp gives an empty date after the label.
            val loginDate = timestamp?.format("yyyy-MM-dd") ?: ""
            holder.timeView.text = "登录时间  $loginDate"
        }

        // Builds each row in code: a check box on the left, the name beside it, the OS on the
        // right and the time along the bottom, in a row 60dp tall.
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): DeviceViewHolder {
            val context = viewGroup.context
            val itemLayout = ViewFactories.relativeLayout(ViewUtils.wrapContext(context, 0))
            val dp = Dimens
            ViewUtils.setPadding(itemLayout, dp.dpi(10))

            val checkBox = ViewFactories.checkBox(ViewUtils.wrapContext(LayoutHelper.getContext(itemLayout), 0))
            LayoutHelper.addView(itemLayout, checkBox, checkBox.layoutParams)
            checkBox.text = null
            checkBox.isChecked = false
            checkBox.gravity = Gravity.TOP
            ViewUtils.setLeftPadding(checkBox, dp.dpi(5))
            // The name and time views are placed with rightOf(1), so the check box must keep id 1
            // for them to lay out against it.
            checkBox.id = 1
            checkBox.textSize = 14f
            checkBox.setTextColor(Color.BLACK)
            checkBox.setButtonDrawable(
                DrawableUtils.stateListDrawable(
                    DrawableUtils.drawableScaleSize(
                        checkBox.context,
                        R.drawable.checked,
                        dp.dpi(24),
                        dp.dpi(24)
                    ), DrawableUtils.drawableScaleSize(
                        checkBox.context, R.drawable.unchecked,
                        dp.dpi(24),
                        dp.dpi(24)
                    )
                )
            )
            // -2 is wrap_content for both width and height.
            checkBox.layoutParams = RelativeLayout.LayoutParams(-2, -2)

            //设备名称
            val nameView = ViewFactories.textView(ViewUtils.wrapContext(LayoutHelper.getContext(itemLayout), 0))
            LayoutHelper.addView(itemLayout, nameView, nameView.layoutParams)
            nameView.text = null
            nameView.textSize = 14f
            nameView.setTextColor(Color.BLACK)
            nameView.layoutParams = RelativeLayout.LayoutParams(-2, -2).apply {
                rightOf(1)
                leftMargin = dp.dpi(10)
            }

            //系统
            val osView = ViewFactories.textView(ViewUtils.wrapContext(LayoutHelper.getContext(itemLayout), 0))
            LayoutHelper.addView(itemLayout, osView, osView.layoutParams)
            osView.text = null
            osView.textSize = 14f
            osView.setTextColor(Color.BLACK)
            osView.layoutParams = RelativeLayout.LayoutParams(-2, -2).apply {
                // Puts the OS text at the right edge of the row, independent of the check box.
                alignParentEnd()
            }

            //时间戳
            val timeView = ViewFactories.textView(ViewUtils.wrapContext(LayoutHelper.getContext(itemLayout), 0))
            LayoutHelper.addView(itemLayout, timeView, timeView.layoutParams)
            timeView.text = null
            timeView.textSize = 12f
            // Gray, the same as the header's secondary text.
            timeView.setTextColor(0xFF999999.toInt())
            timeView.layoutParams = RelativeLayout.LayoutParams(-2, -2).apply {
                alignParentBottom()
                rightOf(1)
                leftMargin = dp.dpi(10)
            }

            // Full width (-1) and a fixed 60dp height.
            itemLayout.layoutParams = RecyclerView.LayoutParams(-1, dp.dpi(60))
            return DeviceViewHolder(itemLayout, checkBox, nameView, osView, timeView)

        }

        override fun onBindViewHolder(viewHolder: DeviceViewHolder, position: Int) {
            bindItem(viewHolder, position)
        }


        override fun getItemCount(): Int {
            return devices.size
        }
    }

    /**
     * tracker is assigned inside the refreshLayout block, and the button block further down
     * dereferences it, so that block must already have run when the button is built.
     */
    override fun buildLayout(layout: PagerContainerLayout) {

        ViewUtils.setBackgroundColor(layout, 0xFFF8F8F8.toInt())
        val refreshView = layout.refreshLayout { container, refresh ->
            val content = ViewFactories.frameLayout(ViewUtils.wrapContext(LayoutHelper.getContext(container), 0))
            LayoutHelper.addView(container, content, content.layoutParams)
            // The header with this phone's details is built for admins only.
            if (isAdmin) {
                //本机信息，仅管理员可见
                val header = ViewFactories.frameLayout(ViewUtils.wrapContext(LayoutHelper.getContext(content), 0))
                LayoutHelper.addView(content, header, header.layoutParams)
                header.background = DrawableUtils.createBackground(
                    Color.WHITE,
                    DrawableUtils.radii(Dimens.dpf(10)),
                    null,
                    null
                )
                ViewUtils.setPadding(header, Dimens.dpi(10))

                val deviceView = ViewFactories.textView(ViewUtils.wrapContext(LayoutHelper.getContext(header), 0))
                LayoutHelper.addView(header, deviceView, deviceView.layoutParams)
                deviceView.text = null
                deviceView.textSize = 14f
                deviceView.setTextColor(Color.BLACK)
                deviceView.text = buildText {
                    append(DeviceInfo.deviceName())
                    append("  ")
                    append("本机")
                    textColor(Color.RED)
                }
                deviceView.layoutParams = FrameLayout.LayoutParams(-2, -2)

                val systemView = ViewFactories.textView(ViewUtils.wrapContext(LayoutHelper.getContext(header), 0))
                LayoutHelper.addView(header, systemView, systemView.layoutParams)
                systemView.text = null
                systemView.textSize = 14f
                systemView.setTextColor(Color.BLACK)
                systemView.text = "Android " + release + " " + codename
                systemView.layoutParams = FrameLayout.LayoutParams(-2, -2).apply {
                    gravity = Gravity.END
                }

                val loginTimeView = ViewFactories.textView(ViewUtils.wrapContext(LayoutHelper.getContext(header), 0))
                LayoutHelper.addView(header, loginTimeView, loginTimeView.layoutParams)
                loginTimeView.text = null
                loginTimeView.textSize = 12f
                loginTimeView.setTextColor(0xFF999999.toInt())
                // Rewrites the text each time lastLoginTime changes, for as long as this
                // controller's observer stays bound; null becomes an empty date.
                LiveDataUtils.observe(loginTimeView, lastLoginTime, this@DeviceSelectController) { time: Long? ->
                    "登录时间  " + (time?.format("yyyy-MM-dd") ?: "")
                }
                loginTimeView.layoutParams = FrameLayout.LayoutParams(-2, -2).apply {
                    gravity = Gravity.BOTTOM
                }

                val stateView = ViewFactories.textView(ViewUtils.wrapContext(LayoutHelper.getContext(header), 0))
                LayoutHelper.addView(header, stateView, stateView.layoutParams)
                stateView.text = null
                stateView.textSize = 12f
                // The state is read once when the layout is built and does not change later on
                // this screen.
                if (VpnUtils.isAccelerating()) {
                    stateView.setTextColor(Color.RED)
                    stateView.text = "加速中"
                } else {
                    stateView.setTextColor(0xFF999999.toInt())
                    stateView.text = "空闲"
                }
                stateView.layoutParams = FrameLayout.LayoutParams(-2, -2).apply {
                    gravity = Gravity.BOTTOM or Gravity.END
                }

                header.layoutParams = FrameLayout.LayoutParams(-1, Dimens.dpi(60))
            }

            val recycler = BridgeFactories.recyclerView(ViewUtils.wrapContext(LayoutHelper.getContext(content), 0))
            LayoutHelper.addView(content, recycler, recycler.layoutParams)
            recycler.background = DrawableUtils.createBackground(
                Color.WHITE,
                DrawableUtils.radii(Dimens.dpf(10)),
                null,
                null
            )
            recycler.createVerticalLayoutManager()
            recycler.adapter = adapter
            // Keys are device code strings, so string storage is used to match; selections are
            // tracked by code rather than by position.
            tracker = SelectionTracker.Builder<String>(
                "devices",
                recycler, keyProvider, object : ItemDetailsLookup<String>() {
                    override fun getItemDetails(event: MotionEvent): ItemDetailsLookup.ItemDetails<String>? {
                        // Touches on empty space, or on a view that is not a device row, return
                        // null and change no selection.
                        val view = recycler.findChildViewUnder(event.x, event.y)
                        if (view != null) {
                            val viewHolder = recycler.getChildViewHolder(view)
                            if (viewHolder is DeviceViewHolder) {
                                return object : ItemDetailsLookup.ItemDetails<String>() {
                                    override fun getSelectionKey(): String? {
                                        return ListUtils.getOrNull(devices, viewHolder.bindingAdapterPosition)?.code
                                    }

                                    override fun getPosition(): Int {
                                        return viewHolder.bindingAdapterPosition
                                    }

                                    /**
                                     * Treating the whole row as the hotspot means a single tap
                                     * toggles the row, with no long-press needed to start
                                     * selecting.
                                     */
                                    override fun inSelectionHotspot(event: MotionEvent): Boolean {
                                        return true
                                    }
                                }
                            }
                        }
                        return null
                    }
                },
                StorageStrategy.createStringStorage()
            ).withSelectionPredicate(SelectionPredicates.createSelectAnything()).build()
            recycler.layoutParams = FrameLayout.LayoutParams(-1, -2).apply {
                // 75dp clears the 60dp header plus a 15dp gap.
                if (isAdmin) topMargin = Dimens.dpi(75)
            }

            content.layoutParams = FrameLayout.LayoutParams(-1, -1).apply {
                LayoutParamsUtil.setMargin(this, Dimens.dpi(15))
                topMargin = Dimens.dpi(15)
            }

            // Admins get pull-to-refresh and a first load posted after layout; others have refresh
            // turned off and rely on addDevices.
            if (isAdmin) {
                refresh.setOnRefreshListener { v ->
                    loadDevices(v)
                }
                refresh.post { refresh.autoRefresh() }
            } else refresh.setEnableRefresh(false)
        }
        // Sits below the status bar; the 80dp bottom margin keeps the list clear of the 70dp
        // bottom bar.
        refreshView.layoutParams = FrameLayout.LayoutParams(-1, -1).apply {
            topMargin = ScreenUtil.statusBarHeight()
            bottomMargin = Dimens.dpi(80)
        }


        val bottomBar = ViewFactories.frameLayout(ViewUtils.wrapContext(LayoutHelper.getContext(layout), 0))
        LayoutHelper.addView(layout, bottomBar, bottomBar.layoutParams)
        ViewUtils.setBackgroundColor(bottomBar, Color.WHITE)

        bottomBar.createGradientButton(Dimens.dpf(24)) {
            // Starts disabled; the observer below enables it only while at least one row is
            // selected.
            isEnabled = false
            tracker!!.addObserver(object : SelectionTracker.SelectionObserver<String>() {
                override fun onSelectionChanged() {
                    isEnabled = tracker!!.hasSelection()
                }
            })
            text = "强制退出"
            setOnClickListener {
                forceLogoutSelected()
            }
        }.layoutParams = FrameLayout.LayoutParams(Dimens.dpi(156), Dimens.dpi(48)).apply {
            gravity = Gravity.CENTER
        }
        bottomBar.layoutParams = FrameLayout.LayoutParams(-1, Dimens.dpi(70)).apply {
            gravity = Gravity.BOTTOM
        }

    }

    /**
     * Keeps direct references to the row's views so bindItem can set them without looking them up.
     */
    class DeviceViewHolder(
        itemView: View,
        val checkBox: CheckBox,
        val nameView: TextView,
        val osView: TextView,
        val timeView: TextView
    ) : RecyclerView.ViewHolder(itemView)


}
