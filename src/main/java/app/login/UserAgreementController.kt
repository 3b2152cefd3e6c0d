package app.login

import webview.WebPageController

/**
 * 用户协议 (service agreement) page, opened from the login screen and the privacy dialog.
 */
class UserAgreementController : WebPageController("用户协议", "https://login.example/agreement/#/android/user")
