package app.refresh

/** The refresh layout as its listeners receive it. */
typealias RefreshLayout = m2.i_2
