package app.login

import webview.WebPageController

/**
 * 隐私政策 (privacy policy) page, opened from the login screen and the privacy dialog.
 */
class PrivacyAgreementController : WebPageController("隐私政策", "https://login.example/agreement/#/android/privacy")
