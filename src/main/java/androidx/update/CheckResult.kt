/*
 * Lists the outcomes of checking for, downloading and validating an update, each with a fixed
 * integer code. Code 0 (Success) is the only non-error value: hasError tests the code alone.
 * valueOfCode turns a stored or transmitted int back into a constant.
 */
package androidx.update

import lookup.findByProperty

enum class CheckResult(val code: Int) {

    Success(0),

    /**
     * 已下载完成
     */
    ApkExists(1),

    /**
     * 文件不能被安装
     */
    CannotInstall(2),

    /**
     * 文件不能被写入
     */
    CannotWrite(3),

    /**
     * 正在准备更新
     */
    Checking(4),

    /**
     * 正在下载
     */
    Downloading(5),

    /**
     * 强制更新
     */
    ForceUpdate(6),

    /**
     * 稍后更新
     */
    IgnoredUpdate(7),

    /**
     * 下载文件失败
     */
    InvalidFile(8),

    /**
     * 下载失败，下载文件名称无效
     */
    InvalidFileName(9),

    /**
     * 校验指定文件Md5和服务器返回Md5是否匹配失败
     */
    InvalidFileMd5(10),

    /**
     * 下载失败，下载文件大小与服务器返回的不一致
     */
    InvalidFileSize(11),

    /**
     * 下载失败，url无效
     */
    InvalidFileUrl(12),

    /**
     * 当前App版本号比下载的新
     */
    InvalidFileVersionCode(13),
    /**
     * 包名 不一致
     */
    InvalidPackageName(14),

    NewUpdate(15),

    /**
     * 网络连接失败
     */
    NoNetwork(16),

    /**
     *  版本号相同 ，无法更新
     */
    NoUpdate(17),

    /**
     * 免wifi下载
     */
    NoWifi(18),

    /**
     * 网络返回为null
     */
    NullResponse(19),

    /**
     * 网络连接超时
     */
    Timeout(20),

    /**
     * 空间不足
     */
    NoEnoughSpace(21),

    /**
     *  未知异常
     */
    Other(22);

    companion object {
        /**
         * True for every constant except Success, so in-progress states such as Checking or
         * Downloading also count as errors here.
         */
        val CheckResult.hasError: Boolean
            inline get() = code != 0

        /**
         * For a code that findByProperty does not match, such as 99, it returns null and Other
         * (22) is returned instead.
         */
        fun valueOfCode(code: Int): CheckResult  {
            return findByProperty(CheckResult::class.java, CheckResult::code, code) ?: Other
        }

    }
}
