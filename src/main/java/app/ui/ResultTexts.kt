package app.ui

/** The log suffix for an outcome, as VpnUtils.getResultText gives it. */
fun Boolean.getResultText(): String = VpnUtils.getResultText(this)
