package app.ui

/**
 * A switch that is always off: the login button keeps its "登录/注册" label, since a first login
 * also registers the phone.
 */
fun getFalseFlag(): Boolean = false
