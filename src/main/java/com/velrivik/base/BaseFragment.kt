/*
 * Gives each fragment a ViewModel, a fixed start-up sequence, visibility-driven lazy loading and
 * shortcuts for toasts, loading dialogs and the host activity's title bar. onCreate resolves the
 * ViewModel from the subclass's generic type argument and observes its loading and toast LiveData.
 * onViewCreated then runs the four abstract init hooks in order. Lifecycle callbacks,
 * setUserVisibleHint and onHiddenChanged keep isVisibleToUser current, and the latter two fire
 * lazyLoad() once per view while the lazyLoad flag is still true.
 */
package com.velrivik.base

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.SingleToast
import java.lang.reflect.ParameterizedType

abstract class BaseFragment<VM : BaseViewModel> : Fragment(), View.OnClickListener {
    /**
     * Time in milliseconds of the last click that onClick accepted; starting at 0 lets the first
     * click always pass.
     */
    var lastClick = 0L
    private var isVisibleToUser = false
    private var mActivity: BaseActivity<*>? = null
    lateinit var vm: VM
    lateinit var rootView: View
    /**
     * True until lazyLoad() runs, and set back to true in onDestroyView, so lazy loading fires at
     * most once per created view.
     */
    private var lazyLoad = true
    /**
     * Becomes true only after all four init hooks in onViewCreated have returned.
     */
    private var isInitUI = false
    fun getMActivity(): BaseActivity<*>? {
        return mActivity
    }

    fun setMActivity(mActivity: BaseActivity<*>?) {
        this.mActivity = mActivity
    }

    fun getLazyLoad(): Boolean {
        return lazyLoad
    }

    fun setLazyLoad(lazyLoad: Boolean) {
        this.lazyLoad = lazyLoad
    }

    fun isInitUI(): Boolean {
        return isInitUI
    }

    fun setInitUI(initUI: Boolean) {
        isInitUI = initUI
    }

    fun isVisibleToUser(): Boolean {
        return isVisibleToUser
    }

    /**
     * viewmodel是否初始化
     */
    fun isVMInitialized() = this::vm.isInitialized

    /**
     * 获取当前fragment的布局
     */
    @LayoutRes
    protected abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //初始化vm
        initVM()
        // initVM must run first because vm is lateinit and reading it earlier throws; a null or
        // false value dismisses the dialog.
        vm.loadingShow.observe(
            this,
            Observer { aBoolean ->
                if (aBoolean != null && aBoolean) {
                    showLoading()
                } else {
                    dismissLoading()
                }
            }
        )
        // This observer is tied to the fragment's lifecycle, so toasts are shown only while
        // the fragment is started.
        vm.toastShow.observe(
            this,
            Observer { s ->
                playToast(
                    s
                )
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        //如果子类设置了layout布局，则在此添加
        if (getLayoutId() > 0) {
            // Used only when getLayoutId() is positive; otherwise rootView stays uninitialized and
            // reading it throws.
            rootView = inflater.inflate(getLayoutId(), null)
            return rootView
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs data, UI, listeners, then LiveData setup, so each hook can rely on the ones before
        // it.
        initData()
        initUi()
        initListener()
        initLiveData()
        isInitUI = true
    }

    /**
     * 初始化vm方法
     */
    protected open fun initVM() {
        // The runtime class must directly extend BaseFragment with a concrete ViewModel type
        // argument; otherwise the cast or the !! fails.
        val type = javaClass.genericSuperclass as ParameterizedType?
        val c = type!!.actualTypeArguments[0] as Class<VM>
        // The ViewModel is scoped to this fragment, so it survives configuration changes of this
        // fragment only.
        vm = ViewModelProviders.of(this).get(c)
    }

    //初始化数据
    protected abstract fun initData()

    //初始化界面
    protected abstract fun initUi()

    //初始化liveData
    protected abstract fun initLiveData()

    //初始化监听器
    protected abstract fun initListener()


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // mActivity stays null when the host is not a BaseActivity, which turns the title setters
        // into no-ops.
        if (context is BaseActivity<*>) {
            mActivity = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        mActivity = null
    }

    override fun onStart() {
        super.onStart()
        isVisibleToUser = true
    }

    override fun onStop() {
        super.onStop()
        isVisibleToUser = false
    }

    override fun onResume() {
        super.onResume()
        isVisibleToUser = true
    }

    override fun onPause() {
        super.onPause()
        isVisibleToUser = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Re-arms lazy loading so a recreated view, for example after a ViewPager drops and
        // rebuilds it, loads again.
        lazyLoad = true
    }

    /**
     * FragmentPagerAdapter 中的 fragment可见时会回调此方法
     *
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // isAdded stops lazyLoad() from running before the fragment is attached.
        if (isAdded && this.isVisibleToUser && lazyLoad) {
            lazyLoad()
        }
        Log.i("visible", javaClass.simpleName + "--setUserVisibleHint:" + isVisibleToUser)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Used with show/hide transactions, where a hidden fragment counts as not visible.
        isVisibleToUser = !hidden
        if (isAdded && isVisibleToUser && lazyLoad) {
            lazyLoad()
        }
        Log.i("visible", javaClass.simpleName + "--onHiddenChanged:" + hidden)
    }

    /**
     * 懒加载方法 只有当fragment可见的时候才回调此方法~
     */
    protected open fun lazyLoad() {
        // Overrides should call super, or the flag stays true and loading repeats on every
        // visibility change.
        lazyLoad = false
    }

    protected fun setTitleCenter(title: String) {
        // Does nothing when there is no host BaseActivity or its mTitleBar is null.
        if (mActivity != null) {
            mActivity!!.mTitleBar?.setTitleText(title)
        }
    }

    protected fun setTitleLeft(title: String) {
        if (mActivity != null) {
            mActivity!!.mTitleBar?.setLeftText(title)
        }
    }

    protected fun setTitleRight1(title: String) {
        if (mActivity != null) {
            mActivity!!.mTitleBar?.setRight1Text(title)
        }
    }

    protected fun setTitleRight2(title: String) {
        if (mActivity != null) {
            mActivity!!.mTitleBar?.setRight2Text(title)
        }
    }

    /**
     * title中间区域被点击时调用
     *
     * @param viewTitle title中间区域view
     * @return 返回ture表示拦截title中间区域点击事件 子类不进行点击处理，返回false则由父类调用标准点击事件
     */
    fun onTitleClick(viewTitle: View): Boolean {
        // Always returns false here, so the title click is never intercepted.
        return false
    }

    /**
     * title左边区域被点击时调用
     *
     * @param viewTitle title左边区域view
     * @return 返回ture表示拦截title左边区域点击事件 子类不进行点击处理，返回false则由父类调用标准点击事件
     */
    fun onTitleLeftClick(viewTitle: View): Boolean {
        return false
    }

    /**
     * title右边区域1被点击时调用
     *
     * @param viewTitle title右边区域1view
     * @return 返回ture表示拦截title右边区域1点击事件 子类不进行点击处理，返回false则由父类调用标准点击事件
     */
    fun onTitleRight1Click(viewTitle: View): Boolean {
        return false
    }

    /**
     * title右边区域2被点击时调用
     *
     * @param viewTitle title右边区域2view
     * @return 返回ture表示拦截title右边区域2点击事件 子类不进行点击处理，返回false则由父类调用标准点击事件
     */
    fun onTitleRight2Click(viewTitle: View): Boolean {
        return false
    }


    /**
     * 处理任意View的点击事件
     *
     * @param view 被点击控件
     */
    override fun onClick(view: View) {
        Log.i("OnClickLog", "" + (System.currentTimeMillis() - lastClick))
        // Debounce example: lastClick is 1000 and a click at 1300 gives 300 < 500, so it returns
        // and lastClick stays 1000. A click at 1600 gives 600, so it is accepted and lastClick
        // becomes 1600.
        if (System.currentTimeMillis() - lastClick < 500) {
            return
        }
        lastClick = System.currentTimeMillis()
    }

    /**
     * toast提醒
     */
    fun playToast(msg: String?) {
        // Uses the fragment's context, which is null when the fragment is not attached.
        SingleToast.show(context, msg)
    }

    fun playToast(msgRes: Int) {
        SingleToast.show(context, getString(msgRes))
    }


    fun showLoading() {
        // Shows the dialog with an empty message; showLoadingCancelable passes true as an extra
        // flag to the same call.
        DialogUtil.showLoading(context, "")
    }

    fun showLoadingCancelable() {
        DialogUtil.showLoading(context, "", true)
    }

    fun dismissLoading() {
        DialogUtil.dismissDialog()
    }

}
