/*
 * Adds Toolbar extension properties for members it does not expose. They read and write private
 * fields, or call private getters, through reflection helpers. The resource-ID properties only
 * forward to Toolbar's public setters, and reading any of them throws. The title gravity
 * properties act on the title view found by reflection and do nothing when it is null.
 */
package androidx.widget

import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import kotlinx.reflect.FieldSetter
import kotlinx.reflect.Reflector

/**
 * Toolbar 的 Menu
 */
var Toolbar.actionMenuView: ActionMenuView?
    set(value) {
        // Writes the private field directly and skips Toolbar's own setup. The getter reads back
        // the same field.
        FieldSetter.setField(this, Toolbar::class.java, "mMenuView", value)
    }
    get() = Reflector.forClass(Toolbar::class.java).getField(this, "mMenuView", ActionMenuView::class.java) as ActionMenuView?

/**
 * Toolbar 的子标题视图
 */
var Toolbar.subtitleView: TextView?
    set(value) {
        // The setter writes the field, but the getter calls getSubtitleTextView. Reads and writes
        // therefore take different paths.
        FieldSetter.setField(this, Toolbar::class.java, "mSubtitleTextView", value)
    }
    get() = Reflector.forClass(Toolbar::class.java).invokeMethod(this, "getSubtitleTextView", arrayOf(), arrayOf(), TextView::class.java) as TextView?

/**
 * Toolbar 的 Logo 描述（资源ID）
 */
var Toolbar.logoDescriptionResId: Int
    set(value) = setLogoDescription(value)
    get() = throw Throwable("Property does not have a getter")

/**
 * Toolbar 的 Logo
 */
var Toolbar.logoResId: Int
    set(value) = setLogo(value)
    get() = throw Throwable("Property does not have a getter")

/**
 * Toolbar 按钮的最大高度
 */
var Toolbar.maxButtonHeight: Int?
    set(value) {
        FieldSetter.setField(this, Toolbar::class.java, "mMaxButtonHeight", value)
    }
    get() {
        // Int::class.javaObjectType asks for java.lang.Integer, so the boxed result can be cast to
        // Int?.
        val height = Reflector.forClass(Toolbar::class.java).getField(this, "mMaxButtonHeight", Int::class.javaObjectType)
        return height as Int?
    }

/**
 * Toolbar 的左边内容的描述
 */
var Toolbar.navigationContentDescriptionResId: Int
    set(value) = setNavigationContentDescription(value)
    get() = throw Throwable("Property does not have a getter")

/**
 * Toolbar 的 Left Icon
 */
var Toolbar.navigationIconResId: Int
    set(value) = setNavigationIcon(value)
    get() = throw Throwable("Property does not have a getter")

/**
 * Toolbar 的 subtitle
 */
var Toolbar.subtitleResId: Int
    set(value) = setSubtitle(value)
    get() = throw Throwable("Property does not have a getter")

/**
 * Toolbar 的 title 的对齐方式
 */
var Toolbar.titleGravity: Int
    set(value) {
        // With no title view this does nothing, and the getter then reports 0.
        titleView?.gravity = value
    }
    get() = titleView?.gravity ?: 0 // TextView 有默认值，此处默认返回 0

/**
 * Toolbar 的 title 的布局样式
 */
var Toolbar.titleLayoutGravity: Int
    get() {
        // A null title view or null params gives 0.
        return (titleView?.layoutParams as Toolbar.LayoutParams?)?.gravity ?: 0
    }
    set(value) {
        titleView?.apply {
            try {
                // The safe cast skips views whose params are of another type and leaves them
                // unchanged.
                val params = layoutParams as? Toolbar.LayoutParams
                if (params != null) {
                    params.gravity = value
                    // Assigning layoutParams again makes the view request a new layout, so the new
                    // gravity takes effect.
                    layoutParams = params
                }
            } catch (e: Throwable) {
                // Any failure is only printed, so this setter never throws to the caller.
                e.printStackTrace()
            }
        }
    }

/**
 * Toolbar 的 title
 */
var Toolbar.titleResId: Int
    set(value) = setTitle(value)
    get() = throw Throwable("Property does not have a getter")

/**
 * Toolbar 的 title 视图
 */
var Toolbar.titleView: TextView?
    set(value) {
        // As with subtitleView, the setter writes mTitleTextView while the getter calls
        // getTitleTextView.
        FieldSetter.setField(this, Toolbar::class.java, "mTitleTextView", value)
    }
    get() = Reflector.forClass(Toolbar::class.java).invokeMethod(this, "getTitleTextView", arrayOf(), arrayOf(), TextView::class.java) as TextView?
