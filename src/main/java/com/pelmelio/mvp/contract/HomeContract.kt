package com.pelmelio.mvp.contract

import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.TunnelState
import com.pelmelio.base.BasePresenter
import com.pelmelio.base.BaseView
import com.pelmelio.mvp.request.QuickLoginRequest
import com.pelmelio.mvp.response.ConfigBean
import com.pelmelio.mvp.response.NoticeBean
import com.pelmelio.net.ApiException

/**
 * The presenter triggers subscription, config, notice, Clash startup, proxy-group, tunnel-mode,
 * availability and quick-login work, and View receives the outcomes as nullable values. Config and
 * notice failures come back through their own callbacks with a nullable
 * ApiException.RespException.
 */
interface HomeContract {
    interface View : BaseView {

        fun onConfig(config: ConfigBean?)

        fun onChangeMode()

        fun onConfigError(e: ApiException.RespException?)

        fun onNotice(list: List<NoticeBean>?)

        fun onNoticeError(e: ApiException.RespException?)

        /**
         * Both the proxy group and its title may be null.
         */
        fun onClashInfo(proxyGroup: ProxyGroup?, title: String?)

        fun onClashMode(mode: TunnelState.Mode?)

        fun availability(available: Boolean)

        fun onQuickLoginUrl(msgUrl: String?)

    }

    abstract class Presenter(view: View) : BasePresenter<View>(view) {

        abstract fun checkSub()

        abstract fun config()

        abstract fun notice()

        abstract fun startClash()

        abstract fun clashInfo()

        abstract fun clashMode()

        abstract fun changeMode(mode: TunnelState.Mode?)

        abstract fun availability()

        /**
         * Abstract with a default of true, so callers may omit the flag and overrides inherit that
         * default.
         */
        abstract fun getSub(showLoading: Boolean = true)

        abstract fun sub(url: String?)

        abstract fun quickLoginUrl(request: QuickLoginRequest?)
    }
}
