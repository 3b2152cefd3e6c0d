package app.res

import android.content.res.ColorStateList

/** Collects state/colour pairs in order; the default colour matches every other state. */
class StateColorBuilder {
    private val states = ArrayList<IntArray>()
    private val colors = ArrayList<Int>()
    private var defaultColor: Int? = null

    /** [state] is an android.R.attr state; a negative value matches views without it. */
    fun addState(state: Int, color: Int): StateColorBuilder {
        states.add(intArrayOf(state))
        colors.add(color)
        return this
    }

    fun setDefaultColor(color: Int): StateColorBuilder {
        defaultColor = color
        return this
    }

    fun build(): ColorStateList {
        val allStates = ArrayList(states)
        val allColors = ArrayList(colors)
        defaultColor?.let {
            allStates.add(intArrayOf())
            allColors.add(it)
        }
        return ColorStateList(allStates.toTypedArray(), allColors.toIntArray())
    }
}

object ColorStateFactory {

    @JvmStatic
    fun create(block: (StateColorBuilder) -> Unit): ColorStateList = StateColorBuilder().also(block).build()

    /** [checked] while the view is checked, otherwise [unchecked]. */
    @JvmStatic
    fun checkable(checked: Int, unchecked: Int): ColorStateList = create {
        it.addState(android.R.attr.state_checked, checked)
        it.setDefaultColor(unchecked)
    }
}
