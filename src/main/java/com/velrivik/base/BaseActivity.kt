/*
 * Gives each screen a shared shell made of a status bar spacer, a title bar and a center frame,
 * and inflates the subclass's own layout into that frame. onCreate sets up the shell and registers
 * the activity with ActivityManager. It then creates the view model, taking its class from the
 * generic argument, and wires the view model's loading and toast LiveData. After that it calls
 * initData, initUi and observeLiveData, in that order. Subclasses supply the center layout and a
 * matching pair of observe and remove methods for their own LiveData, and onDestroy detaches the
 * forever observers and clears pending handler work.
 */
package com.velrivik.base

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.PermissionsManager
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.SingleToast
import com.velrivik.base.utils.StatusNavigationBarUtils
import java.lang.reflect.ParameterizedType

abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity(), View.OnClickListener, PermissionsManager.RequestPermissionCallBack {

    /**
     * This is only a default: setStatusBar overwrites it with the pixel height read from system
     * resources during onCreate, so any read before that sees 44.
     */
    @JvmField
    var statusBarHeight = 44

    /**
     * Shared handler for posted work; onDestroy removes every pending callback and message from
     * it.
     */
    @JvmField
    var mHandler: Handler = Handler()

    /**
     * The shell views below are looked up after setContentView in onCreate and stay null until
     * then.
     */
    @JvmField
    var layoutBase: ConstraintLayout? = null

    @JvmField
    var layoutTitle: ConstraintLayout? = null

    @JvmField
    var layoutCenter: FrameLayout? = null

    @JvmField
    var layoutStatusBar: View? = null

    /**
     * 标题操作类
     */
    lateinit var mTitleBar: BaseActivityTitleHandle

    /**
     * Assigned in initVM during onCreate; reading it earlier throws because it is lateinit.
     */
    lateinit var vm: VM
    /**
     * Time in milliseconds of the last accepted click, compared by onClick against a 500 ms
     * window.
     */
    var lastClick: Long = 0
    /**
     * Created in onCreate with this activity, and fed permission results from
     * onRequestPermissionsResult.
     */
    @JvmField protected var permissionsManager: PermissionsManager? = null
    fun getPermissionsManager() = permissionsManager

    /**
     * Must return a positive layout id; zero or a negative value leaves the center frame empty and
     * only shows a toast.
     */
    @LayoutRes
    protected abstract fun getCenterLayoutId(): Int

    /**
     * The shell must be the content view before setCenterView and setStatusBar can find its views,
     * and initVM must run before initData, initUi and observeLiveData so that subclasses can use
     * vm there.
     */
    override fun onCreate(arg0: Bundle?) {
        super.onCreate(arg0)
        setContentView(R.layout.activity_base)
        ActivityManager.getManager().addActivity(this)
        permissionsManager = PermissionsManager(this)
        setCenterView()
        setStatusBar()


        initVM()

        mTitleBar = BaseActivityTitleHandle(
            this,
            findViewById(R.id.tv_left),
            findViewById(R.id.tv_title),
            findViewById(R.id.tv_right1),
            findViewById(R.id.tv_right2)
        )

        layoutBase = findViewById(R.id.layout_base)
        layoutStatusBar = findViewById(R.id.view_top)
        layoutCenter = findViewById(R.id.layout_center)
        layoutTitle = findViewById(R.id.title_bar)

        // Asks for a light status bar for every theme id except 2.
        StatusNavigationBarUtils.setLightStatusBar(
            this, SPHelper.getThemeID() != 2
        )
        initData()
        initUi()
        observeLiveData()
    }

    protected open fun initData() {}

    protected open fun initUi() {}

    protected abstract fun observeLiveData()

    protected abstract fun removeObserverLiveData()

    override fun onPause() {
        super.onPause()

        // Any loading dialog is dismissed whenever the screen leaves the foreground.
        DialogUtil.dismissDialog()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Subclass observers are removed first, then the two toast observers: those were added
        // with observeForever, so they are not bound to the lifecycle and stay attached to the
        // view model until removed here.
        removeObserverLiveData()

        vm.toastShow.removeObserver(toastObserve)
        vm.toastShowRes.removeObserver(toastObserveRes)

        mHandler.removeCallbacksAndMessages(null)

        ActivityManager.getManager().removeActivity(this)

    }

    private fun initVM() {
        // For class A : BaseActivity<MyVM>, genericSuperclass is parameterized and argument 0 is
        // MyVM. For class B : A, genericSuperclass is the plain class A, so the code goes one
        // level further up to A's parameterized superclass. Longer chains, or a type variable as
        // the argument, fail these casts.
        val cls = if (javaClass.genericSuperclass is ParameterizedType) {
            (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
        } else {
            (((javaClass.genericSuperclass) as Class<*>).genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
        }
        // The instance comes from this activity's ViewModelProviders scope, so the same view model
        // is returned across configuration changes.
        vm = ViewModelProviders.of(this).get(cls as Class<VM>)

        // Bound to the activity lifecycle, so it detaches on its own; true shows the loading
        // dialog, while false or null dismisses it.
        vm.loadingShow.observe(this, Observer {
            if (it != null && it) {
                showLoading()
            } else {
                dismissLoading()
            }
        })
        vm.toastShow.observeForever(toastObserve)
        vm.toastShowRes.observeForever(toastObserveRes)

    }


    /**
     * Kept as fields so that the same instances can be passed to removeObserver in onDestroy.
     */
    private val toastObserve = Observer<String> { playToast(it) }
    /**
     * Null resource ids are ignored; other ids are resolved to strings before being shown.
     */
    private val toastObserveRes = Observer<Int> { it?.also { res -> playToast(getString(res)) } }


    /**
     * 隐藏标题栏
     */
    protected fun hintTitleView() {
        layoutTitle?.visibility = View.GONE
    }

    /**
     * 显示标题栏
     */
    protected fun showTitleView() {
        layoutTitle?.visibility = View.VISIBLE
    }

    /**
     * 显示右侧View
     *drawableid 右图标
     */
    protected fun showRightView(drawableId: Int,clickListener: View.OnClickListener) {

        mTitleBar.setRight2Drawable(drawableId)
        mTitleBar.tv_right2?.setOnClickListener(clickListener)
    }

    /**
     * 显示右2View
     * text 右文字
     *drawableid 右图标
     */
    protected fun showRight2View(
        drawableId: Int,
        text: String,
        clickListener: View.OnClickListener
    ) {
        mTitleBar.setRight2Drawable(drawableId)
        mTitleBar.setRight2Text(text)
        mTitleBar.tv_right2?.setOnClickListener(clickListener)
    }

    /**
     * 显示右View
     * textid 文字id
     * txtColor 字体颜色
     */
    protected fun showRight1View(
        textid: Int,
        txtColor: Int,
        clickListener: View.OnClickListener
    ) {
        mTitleBar.setRight1Text(textid)
        mTitleBar.setRight1TextColor(txtColor)
        mTitleBar.tv_right1?.setOnClickListener(clickListener)
    }

    /**
     * 显示左View
     * textid 文字id
     * txtColor 字体颜色
     */
    protected fun showLeftView(
        textid: Int,
        txtColor: Int,
        clickListener: View.OnClickListener
    ) {
        mTitleBar.setLeftText(textid)
        mTitleBar.setLeftTextColor(txtColor)
        mTitleBar.tv_left?.setOnClickListener(clickListener)
    }

    /**
     * 设置标题
     */
    protected fun showTitle(title: String, titleColor: Int = R.color.colorApp) {
        layoutTitle?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_title)?.text = title
        // The divider under the title appears only when a color other than the default app color
        // is passed; the same resource also becomes the background of the whole base layout.
        if (titleColor != R.color.colorApp) {
            findViewById<View>(R.id.top_divide).visibility = View.VISIBLE
        }
        findViewById<ConstraintLayout>(R.id.layout_base).setBackgroundResource(titleColor)

    }

    protected fun showBack() {
        mTitleBar.setLeftDrawable(R.drawable.signin_icon_back_dark)
        // showBack and showLeft both send a tap on the left title view to onBackPressed and differ
        // only in the icon set.
        mTitleBar.tv_left?.setOnClickListener {
            onBackPressed()
        }
    }

    fun showLeft(drawableId: Int) {
        mTitleBar.setLeftDrawable(drawableId)
        mTitleBar.tv_left?.setOnClickListener {
            onBackPressed()
        }
    }

    private fun setCenterView() {
        if (getCenterLayoutId() > 0) {

            findViewById<FrameLayout>(R.id.layout_center).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorApp
                )
            )

            // Inflated without a parent, then added with match-parent params so that the subclass
            // layout fills the center frame whatever its root declares.
            val view = layoutInflater.inflate(getCenterLayoutId(), null)
            val params =
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            findViewById<FrameLayout>(R.id.layout_center).addView(view, params)
        } else {
            playToast("getLayoutId返回的布局不存在")
        }
    }


    fun playToast(msg: String?) {
        SingleToast.show(applicationContext, msg)
    }

    fun playToast(msgRes: Int) {
        playToast(getString(msgRes))
    }

    fun showLoading(canCancel: Boolean = true) {
        // Passes an empty message; cancelable unless false is given.
        DialogUtil.showLoading(this, "", canCancel)
    }

    fun showLoading(msg: String) {
        DialogUtil.showLoading(this, msg, true)
    }

    fun showLoadingCancelable() {
        DialogUtil.showLoading(this, "", true)
    }


    fun dismissLoading() {
        DialogUtil.dismissDialog()
    }

    fun setStatusBarBg(colorRes: Int) {

        findViewById<View>(R.id.view_top).setBackgroundResource(colorRes)
    }

    fun setTitleBg(colorRes: Int) {

        findViewById<ConstraintLayout>(R.id.title_bar).setBackgroundResource(colorRes)
    }

    fun setTitleTextColor(colorRes: Int) {

        findViewById<TextView>(R.id.tv_title).setTextColor(colorRes)
    }

    /************************************************ 频繁点击限制  */
    override fun onClick(v: View) {
        // A tap within 500 ms of the last accepted one returns early. For example, with lastClick
        // at 1000 a tap at 1400 is dropped, while a tap at 1600 is accepted and moves lastClick to
        // 1600.
        if (System.currentTimeMillis() - lastClick < 500) {
            return
        }
        lastClick = System.currentTimeMillis()
    }


    ///////////////////////////////////////////////////////////////////////////
    // 状态栏
    ///////////////////////////////////////////////////////////////////////////

    /** 设置状态栏背景与高度  */
    private fun setStatusBar() {
        // Resource id 0 clears the spacer's background.
        setStatusBarBg(0)
        // This local shadows the field, which is updated explicitly two lines below.
        val statusBarHeight = getStatusBarHeight()
        val linearParams = findViewById<View>(R.id.view_top).layoutParams //取控件当前的布局参数
        linearParams.height = statusBarHeight
        this.statusBarHeight = statusBarHeight
        findViewById<View>(R.id.view_top).layoutParams = linearParams //使设置好的布局参数应用到控件

        // A translucent status bar lets content draw under it; the view_top spacer, sized to the
        // bar height, keeps the title below the bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    /** 获取状态栏高度  */
    private fun getStatusBarHeight(): Int {
        var result = 0
        // Looks up the platform dimension by name; if it is not found the id is 0, the result
        // stays 0 and the spacer collapses.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    fun onLeftClick(v: View) {  //左边

        onBackPressed()

    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded to the manager so that it sees the results of requests made through it; the
        // empty callbacks below are there for subclasses to override.
        permissionsManager?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onPermissionsSuccess(requestCode: Int) {}

    override fun onPermissionsFailure(requestCode: Int) {}

    /**
     * 设置状态栏字体颜色
     * dark 字体颜色加深
     */
    fun setAndroidNativeLightStatusBar(dark: Boolean) {
        val decorView = window.decorView
        // Either branch replaces all earlier systemUiVisibility flags. Both branches keep the
        // layout fullscreen, and only the dark branch adds the light status bar flag, which draws
        // dark icons.
        if (dark) {
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }

    fun setStatusBarAndTitleColor(@ColorRes color: Int) {
        // Resolves the color resource through ContextCompat and sets it as a color, whereas
        // setStatusBarBg and setTitleBg pass their argument as a background resource.
        layoutTitle?.setBackgroundColor(ContextCompat.getColor(this, color))
        layoutStatusBar?.setBackgroundColor(ContextCompat.getColor(this, color))
    }
}
