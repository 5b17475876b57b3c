/*
 * Shows the user's scene rules in a paged, pull-to-refresh RecyclerView, fed by LiveData from
 * HomePageVM. Every reload sets pageNumber to 1 before calling getRuleList, and load-more raises
 * it by one; the rule-list observer reads pageNumber to decide whether to replace the list or
 * append to it. Row controls and dialogs call VM actions after storing context in fields
 * (enablePostion, value, isInControl, deletScenePosition, rule, flag), and the matching observers
 * read those fields back, so each field must be set before its VM call. A new scene goes from a
 * type dialog to a name dialog to addRule, then to the editor for its type once a scene id
 * returns.
 */
package com.velrivik.tsmart.ui.fragment.device.sceneList

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.velrivik.base.BaseFragment
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.event.Event
import com.velrivik.base.net.entity.RuleEntity
import com.velrivik.base.net.entity.RulesEntity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.LogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.views.InputEditext
import com.velrivik.base.views.dialog.AboutSceneDialog
import com.velrivik.base.views.dialog.EditNameDialog
import com.velrivik.base.views.dialog.SelectSceneDialog
import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.tsmart.GsonTypeAdapter
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.vm.HomePageVM

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SceneListFragment : BaseFragment<HomePageVM>() {

    /**
     * Built once in init with GsonTypeAdapter.FACTORY and used only to turn the on/off attribute
     * lists into JSON for controlRule; the row buttons dereference it with !!.
     */
    var mgson: Gson? = null

    /**
     * One-based page index sent to getRuleList; the list observer compares it with 1 to choose
     * between replace and append, so it must not change while a request is pending.
     */
    var pageNumber = 1
    /**
     * Page size sent with each request, and also the threshold for load-more: a page of 10 rows
     * keeps load-more on, while a page of 7 turns it off.
     */
    var pageSize = 10

    /**
     * Set to true right after addRule in the name dialog; the addRuleValue observer acts only
     * while it is true and then clears it, so values arriving when it is false are ignored.
     */
    var flag = false
    private lateinit var sceneListAdapter: SceneListLoadMoreAdapter
    /**
     * Pending new rule built in the name dialog; it is read only while flag is true, and flag is
     * set after it is assigned, so the lateinit is filled by then.
     */
    lateinit var rule: RuleEntity
    /**
     * Marks that a controlRule request came from this screen; the controlValue observer shows a
     * toast only while it is true and then clears it.
     */
    var isInControl: Boolean = false
    /**
     * Adapter position of the item whose delete dialog was opened; removed from the adapter when
     * deletSceneValue reports success.
     */
    var deletScenePosition = 0
    /**
     * Row index and new 1/0 enable state of the last switch the user toggled; the enableRuleValue
     * observer writes value into that row's entity on success.
     */
    var enablePostion = 0
    var value = 0

    override fun getLayoutId(): Int = R.layout.fragment_scene_list

    /**
     * Sets the static ClassicsHeader texts before the header is built: loading and finish get
     * strings, and the other states are blanked with empty strings. It then loads page 1 only when
     * a logged-in user has app info.
     */
    override fun initData() {
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.loading)
        ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.refresh_complete)
        ClassicsHeader.REFRESH_HEADER_PULLING = ""
        ClassicsHeader.REFRESH_HEADER_RELEASE = ""
        ClassicsHeader.REFRESH_HEADER_FAILED = ""
        ClassicsHeader.REFRESH_HEADER_UPDATE = ""
        val header = ClassicsHeader(context)
        header.setEnableLastTime(false)
        header.setDrawableArrowSize(0f)
        requireView().findViewById<SmartRefreshLayout>(R.id.layout_refresh)
            .setRefreshHeader(header)
        val user = TSmartApi.TSmartUser().loginUser()
        if (user.getAppUserInfo() != null) {
            pageNumber = 1
            vm.getRuleList(pageNumber, pageSize)
        }
    }

    /**
     * Reloads from page 1 with no login check, unlike initData.
     */
    override fun lazyLoad() {
        super.lazyLoad()
        pageNumber = 1
        vm.getRuleList(pageNumber, pageSize)
    }

    /**
     * Public reset to page 1 so other screens can force a fresh load.
     */
    fun refreshList() {
        pageNumber = 1
        vm.getRuleList(pageNumber, pageSize)
    }

    override fun initUi() {
        // The anonymous adapter subclass rebinds listeners on every convert, so a recycled row's
        // views always get listeners that capture the scene they now show.
        sceneListAdapter = object : SceneListLoadMoreAdapter() {
            override fun convert(holder: BaseViewHolder, scene: RuleEntity) {
                super.convert(holder, scene)

                holder.getView<Switch>(R.id.sw_working)
                    .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                        override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {
                            // Only a pressed switch sends enableRule; checked changes made in code
                            // leave the view unpressed and do not trigger a request.
                            if (p0?.isPressed == true) {
                                value = if (isChecked) 1 else 0
                                // The position is looked up from the entity when the switch
                                // changes, not at bind time, so it follows the current index after
                                // earlier rows are removed.
                                enablePostion = sceneListAdapter.getItemPosition(scene)
                                vm.enableRule(scene.sceneId, value)
                            }

                        }

                    })


                holder.getView<TextView>(R.id.bt_on)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            //开
                            if (scene.deviceNum == 0) {
                                // A scene with deviceNum 0 is never sent to controlRule; the user
                                // sees a toast instead.
                                playToast(R.string.no_device_found)
                            } else {
                                isInControl = true
                                // The command is a one-element list holding attribute 1 as BOOL
                                // true, turned into JSON by mgson; the off button below sends the
                                // same list with false.
                                val list = arrayListOf<TBAttribute>()
                                val attr = TBAttribute.newTBAttribute(1, DataTypeEnum.BOOL, true)
                                list.add(attr)
                                vm.controlRule(scene.sceneId, mgson!!.toJson(list))
                            }

                        }
                    })


                holder.getView<TextView>(R.id.bt_off)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            //关
                            if (scene.deviceNum == 0) {
                                playToast(R.string.no_device_found)
                            } else {
                                isInControl = true
                                val list = arrayListOf<TBAttribute>()
                                val attr = TBAttribute.newTBAttribute(1, DataTypeEnum.BOOL, false)
                                list.add(attr)
                                vm.controlRule(scene.sceneId, mgson!!.toJson(list))
                            }

                        }
                    })
            }
        }

        // Replaces the default load-more footer with view_load_more and maps its loading,
        // complete, end and fail states to the matching child views.
        sceneListAdapter.loadMoreModule.loadMoreView = object : BaseLoadMoreView() {
            override fun getRootView(parent: ViewGroup): View {
                return LayoutInflater.from(context)
                    .inflate(R.layout.view_load_more, parent, false)
            }

            override fun getLoadingView(holder: BaseViewHolder): View {
                return holder.getView(R.id.load_more_loading_view)
            }

            override fun getLoadComplete(holder: BaseViewHolder): View {
                return holder.getView(R.id.load_more_load_complete_view)
            }

            override fun getLoadEndView(holder: BaseViewHolder): View {
                return holder.getView(R.id.load_more_load_end_view)
            }

            override fun getLoadFailView(holder: BaseViewHolder): View {
                return holder.getView(R.id.load_more_load_fail_view)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rcv_scene_list)
            .adapter = sceneListAdapter
        // Each item gets 8dp-resource offsets on its left, right and bottom edges and none on top,
        // so the bottom offset alone separates the rows.
        requireView().findViewById<RecyclerView>(R.id.rcv_scene_list).addItemDecoration(object :
            RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.bottom = resources.getDimensionPixelOffset(R.dimen.dp8)
                outRect.right = resources.getDimensionPixelOffset(R.dimen.dp8)
                outRect.left = resources.getDimensionPixelOffset(R.dimen.dp8)
            }

        })
        requireView().findViewById<RecyclerView>(R.id.rcv_scene_list).layoutManager =
            LinearLayoutManager(requireContext())
        sceneListAdapter.setOnItemClickListener(itemClickListener)
        requireView().findViewById<View>(R.id.btn_about_scene).setOnClickListener(this)
        // Pull-to-refresh reloads page 1 for a logged-in user; otherwise it opens login and ends
        // the refresh at once, since no response would arrive to end it.
        requireView().findViewById<SmartRefreshLayout>(R.id.layout_refresh)
            .setOnRefreshListener(object :
                OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    val user = TSmartApi.TSmartUser().loginUser()
                    if (user.getAppUserInfo() == null) {
                        RouterRuler.getInstance().startLoginActivity(activity, null)
                        requireView().findViewById<SmartRefreshLayout>(R.id.layout_refresh)
                            .finishRefresh()
                    } else {
                        pageNumber = 1
                        vm.getRuleList(pageNumber, pageSize)
                    }
                }
            })
        // Registered here and unregistered in onDestroyView, so events are received only while
        // this view exists.
        EventBus.getDefault().register(this)
        requireView().findViewById<ImageView>(R.id.iv_add).setOnClickListener(this)
        // Starts in the empty state with the list hidden; the first non-empty page 1 swaps the
        // two.
        requireView().findViewById<ConstraintLayout>(R.id.layout_empty_tips).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_empty_title).setText(R.string.home_device_empty_title)
        requireView().findViewById<TextView>(R.id.tv_empty_tips).setText(R.string.home_scene_empty_tips)
        requireView().findViewById<RecyclerView>(R.id.rcv_scene_list).visibility = View.GONE


        sceneListAdapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // The page number is raised before the request so the observer sees a value above
                // 1 and appends rather than replaces.
                pageNumber += 1
                vm.getRuleList(pageNumber, pageSize)
            }
        })
    }


    /**
     * Handles the help button and the add button, both registered in initUi with this fragment as
     * the listener.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.btn_about_scene -> {
                //帮助
                AboutSceneDialog(requireContext())
            }
            R.id.iv_add -> {
                //增加场景
                val user = TSmartApi.TSmartUser().loginUser()
                if (user.getAppUserInfo() == null) {
                    RouterRuler.getInstance().startLoginActivity(activity, null)
                } else {
                    // The type dialog passes its selected index to inputSceneName, which maps it
                    // to a scene type.
                    SelectSceneDialog.Builder(this.activity).setListener(object :
                        SelectSceneDialog.onConfirmListener {
                        override fun onConfirm(type: Int) {
                            inputSceneName(type)
                        }
                    }).build().show()
                }
            }
        }
    }


    /**
     * Runs on the main thread. Refresh and device-delete events both reload page 1, while the
     * clear event only shows the empty tips and leaves the adapter data as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        when (event.type) {
            Event.TYPE_REFRESH_SCENE_LIST -> {
                pageNumber = 1
                vm.getRuleList(pageNumber, pageSize)
            }
            Event.TYPE_CLEAR_SCENE_LIST -> {
                requireView().findViewById<ConstraintLayout>(R.id.layout_empty_tips).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rcv_scene_list).visibility = View.GONE
            }
            Event.TYPE_Delete_DEVICE -> {
                pageNumber = 1
                vm.getRuleList(pageNumber, pageSize)
            }
        }
    }

    override fun initLiveData() {


        // For page 1, empty or null rows show the empty tips, and other rows replace the list; the
        // refresh spinner is ended in both cases. For later pages, rows are appended and load-more
        // is closed with loadMoreComplete. With pageSize 10, a page 2 of 4 rows is appended and
        // then disables load-more.
        vm.getRulesListValue.observe(this, object : Observer<RulesEntity> {
            override fun onChanged(entity: RulesEntity) {
                if (pageNumber == 1) {
                    if (entity.rows.isNullOrEmpty()) {
                        requireView().findViewById<ConstraintLayout>(R.id.layout_empty_tips).visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.rcv_scene_list).visibility = View.GONE
                    } else {
                        requireView().findViewById<ConstraintLayout>(R.id.layout_empty_tips).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.rcv_scene_list).visibility = View.VISIBLE
                        sceneListAdapter.setList(entity.rows)
                        sceneListAdapter.loadMoreModule.isEnableLoadMore =
                                (entity.rows!!.size >= pageSize)
                    }
                    requireView().findViewById<SmartRefreshLayout>(R.id.layout_refresh)
                        .finishRefresh(true)
                } else {
                    if (entity.rows.isNullOrEmpty()) {
                        // An empty later page means there is nothing more to fetch, so load-more
                        // is turned off.
                        sceneListAdapter.loadMoreModule.isEnableLoadMore = false
                    } else {
                        sceneListAdapter.addData(entity.rows!!)
                        sceneListAdapter.loadMoreModule.isEnableLoadMore =
                                (entity.rows!!.size >= pageSize)
                    }
                    sceneListAdapter.loadMoreModule.loadMoreComplete()
                }
            }
        })
        // The returned id is copied into the pending rule before it is parcelled, so the editor
        // that opens receives the id from the server; the list is reloaded at the same time.
        vm.addRuleValue
            .observe(this, object : Observer<String> {
                override fun onChanged(sceneId: String) {
                    LogUtil.i("ScenelistFragment===${flag}")
                    if (flag) {
                        pageNumber = 1
                        vm.getRuleList(pageNumber, pageSize)
                        rule.sceneId = sceneId
                        val bundle = Bundle()
                        bundle.putParcelable("scene", rule)
                        // Type 1 opens the schedule editor, 2 the switch editor and 3 the RGB
                        // editor; any other type opens nothing, but flag is still cleared.
                        if (rule.sceneType == 1) {
                            RouterRuler.getInstance()
                                .startScheduleActivity(requireContext(), bundle)
                        } else if (rule.sceneType == 2) {
                            RouterRuler.getInstance()
                                .startSwitchActivity(requireContext(), bundle)
                        } else if (rule.sceneType == 3) {
                            RouterRuler.getInstance().startRGBActivity(requireContext(), bundle)
                        }
                        flag = false
                    }
                }

            })
        // Only results of requests sent from this screen produce a toast, because isInControl is
        // set true only by the on and off buttons.
        vm.controlValue.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean) {
                if (isInControl) {
                    isInControl = false
                    if (t) {
                        playToast("Run Successfully")
                    } else {
                        playToast("Run failed")
                    }
                }
            }
        })

        // Removes the row stored when its delete dialog opened, so that position must still point
        // to the same item when the result arrives.
        vm.deletSceneValue.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean) {
                if (t) {
                    sceneListAdapter.removeAt(deletScenePosition)
                }
            }
        })

        vm.enableRuleValue.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean) {
                if (t) {
                    // Updates the entity in place without a rebind; the switch already shows the
                    // user's new state.
                    val ruleEntity = sceneListAdapter.getItem(enablePostion) as RuleEntity
                    ruleEntity.enable = value
                }
            }
        })
    }

    override fun initListener() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in initUi.
        EventBus.getDefault().unregister(this)
    }


    /**
     * Maps the dialog index to a scene type: 0 becomes 1 (schedule), 1 becomes 3 (RGB) and 2
     * becomes 2 (switch). Any other index leaves an empty title and type 0.
     */
    private fun inputSceneName(position: Int) {
        var title: String = ""
        var type = 0
        when (position) {
            0 -> {
                title = getString(R.string.scene_schedule_title)
                type = 1
            }
            1 -> {
                title = getString(R.string.home_rgb_same)
                type = 3
            }
            2 -> {
                title = getString(R.string.home_sw_same)
                type = 2
            }

        }
        EditNameDialog.Builder(activity).setTitle(title)
            .setTips(getString(R.string.enter_a_name_rule))
            .setConfirmText(getString(R.string.confirm))
            .setListener(object : EditNameDialog.onConfirmListener {
                override fun onConfirm(s: String) {
                    // The pending rule gets an empty id until addRuleValue supplies one, and it
                    // carries the entered name and the chosen type.
                    rule = RuleEntity("", "", s, 0, type, 1)
                    vm.addRule(s, type)
                    flag = true
                }
            }).setErrorListener(object : InputEditext.ErrorInputListener {
                override fun onErrorInput(errorCode: Int) {
                    // Of the input errors, only going over the 22-character limit set below shows
                    // a toast.
                    when (errorCode) {
                        InputEditext.ERROR_MAX_LENGTH -> {
                            playToast(getString(R.string.scene_name_max_length))
                        }
                    }
                }
            }).setMaxLength(22)
            .build().show()
    }

    /**
     * Routes taps on a row's scene_item view by sceneType: types 1 to 3 open their editors, and
     * types 4 and 5 record the position and ask to delete, with 5 using deleteLink and 4 using
     * deleteScene.
     */
    private val itemClickListener = object : OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            val entity = adapter.getItem(position) as RuleEntity
            if (view.id == R.id.scene_item) {
                val bundle = Bundle()
                bundle.putParcelable("scene", entity)
                if (entity.sceneType == 1) {
                    RouterRuler.getInstance().startScheduleActivity(requireContext(), bundle)
                } else if (entity.sceneType == 2) {
                    RouterRuler.getInstance().startSwitchActivity(requireContext(), bundle)
                } else if (entity.sceneType == 3) {
                    RouterRuler.getInstance().startRGBActivity(requireContext(), bundle)
                } else if (entity.sceneType == 4) {
                    deletScenePosition = position
                    showTipsDialog(false, entity.sceneId)
                } else if (entity.sceneType == 5) {
                    deletScenePosition = position
                    showTipsDialog(true, entity.sceneId)
                }
            }
        }
    }

    private fun buildGson(): Gson {
        val builder = GsonBuilder()
        builder.registerTypeAdapterFactory(GsonTypeAdapter.FACTORY)
        return builder.create()
    }


    /**
     * The right button runs the delete chosen by link and then dismisses the dialog; the left
     * button only cancels.
     */
    private fun showTipsDialog(link: Boolean, sceneId: String) {
        val data = DialogCommonData()
        data.title = getString(R.string.note)
        data.msg = "Your App version has been upgrade,please delete and recreate."
        data.rightClick = View.OnClickListener {
            if (link) {
                vm.deleteLink(sceneId)
            } else {
                vm.deleteScene(sceneId)
            }
            DialogUtil.dismissDialog()
        }

        data.rightBtnText = getString(R.string.delete)
        data.leftBtnText = getString(R.string.cancel)
        DialogUtil.showCommonTipDialog(context, data)
    }

    /**
     * Runs when the fragment is constructed, before any view exists, so mgson is set before a row
     * button can read it.
     */
    init {
        mgson = buildGson()
    }
}
