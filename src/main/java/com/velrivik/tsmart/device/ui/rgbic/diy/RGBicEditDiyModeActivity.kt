/*
 * Lets the user create or edit one DIY lighting effect for an RGBIC device: a name, up to ten
 * colors, a speed and a style that either picks a preset effect or holds custom combos. initData
 * reads the caller's extras, resolves the device and asks vm for the style list, and initUi fills
 * the views from diyEntity when one was passed. Clicks drive the rest: apply sends the current
 * screen state without changing diyEntity, while save validates and calls the add or edit methods.
 * Their results arrive through the LiveData observers, where updateEntity copies the saved values
 * into diyEntity so onBackPressed treats them as unchanged. Colors come from a chosen picture
 * passed to PickingColorActivity and returned in onActivityResult under request code 1.
 */
package com.velrivik.tsmart.device.ui.rgbic.diy

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.widget.PopupWindowCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.velrivik.base.BaseChoosePictureActivity
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.entity.DialogOptionSelectedData
import com.velrivik.base.net.entity.DiyStyleEntity
import com.velrivik.base.net.entity.RgbicDiyEntity
import com.velrivik.base.utils.DensityUtil
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.views.InputEditext
import com.velrivik.tsmart.cloud.entity.TBAttributeRec
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.adapter.DiyColorAdapter
import com.velrivik.tsmart.device.dialog.HelpPopWindow
import com.velrivik.tsmart.device.dialog.saveColor.DialogSaveColorData
import com.velrivik.tsmart.device.dialog.saveColor.SaveColorDialog
import com.velrivik.tsmart.device.event.MyColorUpdateEvent
import com.velrivik.tsmart.device.ui.light.diy.pickingColor.PickingColorActivity
import com.velrivik.tsmart.device.vm.rgbic.RGBicEditDiyModeVM
import com.velrivik.tsmart.interfaces.TSmartApi

import org.greenrobot.eventbus.EventBus

/**
 * @Description：DIY模式修改页面
 */
class RGBicEditDiyModeActivity : BaseChoosePictureActivity<RGBicEditDiyModeVM>() {
    companion object {
        /**
         * Result code sent by the deletValue observer together with the "index" extra, so the
         * caller can tell a deletion apart from an ordinary finish and knows which position was
         * deleted.
         */
        val RESULT_DELETE = 55
    }

    /**
     * Position passed by the caller under "index", or -1 when absent; it is returned unchanged in
     * the RESULT_DELETE intent, and onBackPressed in create mode only exits silently when it is
     * still -1.
     */
    private var index: Int = -1//删除下标
    /**
     * Null means a new effect is being created, non-null means an existing one is edited. After a
     * successful add, updateEntity creates it, so later back presses compare against it and later
     * saves take the edit path.
     */
    private var diyEntity: RgbicDiyEntity? = null
    /**
     * Assigned in initData and used again in onDestroy and by apply, so initData must have run
     * before either.
     */
    private lateinit var device: TBDevice
    private lateinit var colorAdapter: DiyColorAdapter
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_rgbic_edit_diy_mode
    }

    /**
     * Extras are read first because initUi and the style observer decide between create and edit
     * mode from diyEntity. The listener registered here is paired with the unregister call in
     * onDestroy on the same device.
     */
    override fun initData() {
        super.initData()
        index = intent.getIntExtra("index", -1)
        diyEntity = intent.getParcelableExtra("diyEntity")
        val deviceID = intent.getStringExtra("deviceID")
        device = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceID)
        vm.fragmentregisterListener(device)
        vm.getStyleList()
    }

    override fun onDestroy() {
        super.onDestroy()
        vm.unFragmentregisterListener(device)
    }

    override fun initUi() {
        super.initUi()
        //顶部标题
        mTitleBar.setTitleText(R.string.mode_diy)
        mTitleBar.setLeftDrawable(R.drawable.signin_icon_back_dark)
        //name
        findViewById<InputEditext>(R.id.et_diy_name).setMaxLength(22)
        findViewById<InputEditext>(R.id.et_diy_name).setCanInputChinese(true)
        //取色
        colorAdapter = DiyColorAdapter(this)
        colorAdapter.setRemoveListener(object : DiyColorAdapter.OnItemRemoveListener {
            // Brings the pick button back once the list drops below ten. Example: with 10 colors,
            // removing one reports itemSize 9, so the button shows again; onActivityResult is
            // where it gets hidden.
            override fun onRemove(itemSize: Int) {
                if (itemSize < 10) {
                    findViewById<ImageView>(R.id.btn_picking_color).visibility = View.VISIBLE
                }
            }

        })
        findViewById<RecyclerView>(R.id.rcv_color).adapter = colorAdapter
        // Five columns, so ten colors fill exactly two rows.
        findViewById<RecyclerView>(R.id.rcv_color).layoutManager = GridLayoutManager(this, 5)
        // Only in edit mode: adds a delete button to the title bar and preloads name, colors and
        // speed from the passed entity.
        diyEntity?.let { entity ->
            showRightView(R.drawable.diy_delete_icon, View.OnClickListener {
                val dialogCommon = DialogCommonData()
                dialogCommon.title = getString(R.string.effect)
                dialogCommon.msg = getString(R.string.delete_diy_effect_tips)
                dialogCommon.rightBtnText = getString(R.string.confirm)
                dialogCommon.leftBtnText = getString(R.string.cancel)
                // Deletion runs only after the user confirms; the outcome comes back through
                // deletValue, which ends the screen.
                dialogCommon.rightClick = View.OnClickListener {
                    DialogUtil.dismissDialog()
                    vm.deletDiyEffectData(entity.id)
                }
                DialogUtil.showCommonTipDialog(this@RGBicEditDiyModeActivity, dialogCommon)
            })
            findViewById<InputEditext>(R.id.et_diy_name).setText(entity.diyName)
            // colorList is comma separated; blank parts are dropped, so "a,,b," yields [a, b].
            val list = entity.colorList.split(",").filter { s -> s.isNotBlank() }
            colorAdapter.updateColors(list)
            // Create mode leaves the seek bar at its layout default, which onBackPressed treats as
            // 50 when deciding whether anything was touched.
            findViewById<AppCompatSeekBar>(R.id.sb_speed).progress = entity.speed
        }
        findViewById<ImageView>(R.id.btn_style_type).setOnClickListener(this@RGBicEditDiyModeActivity)
        findViewById<ImageView>(R.id.btn_picking_color).setOnClickListener(this@RGBicEditDiyModeActivity)
        findViewById<TextView>(R.id.btn_apply).setOnClickListener(this@RGBicEditDiyModeActivity)
        findViewById<TextView>(R.id.btn_save).setOnClickListener(this@RGBicEditDiyModeActivity)
        findViewById<TextView>(R.id.btn_save_color).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_smart_picking_color_help).setOnClickListener(this)
    }

    /**
     * 当前界面是否被编辑 true:被编辑 false：未编辑
     */
    private var editSuccess = false

    /**
     * Exits directly only when nothing differs from the starting state; otherwise showTipsDialog
     * asks before leaving. In create mode the untouched state is a blank name, no colors, speed 50
     * and index -1. In edit mode every field that save would write is compared with diyEntity.
     */
    override fun onBackPressed() {
        var diyName = findViewById<InputEditext>(R.id.et_diy_name).text.toString()
        if (diyEntity==null){//新增
            if (diyName.isBlank() && colorAdapter.getColors().isEmpty()
                && findViewById<AppCompatSeekBar>(R.id.sb_speed).progress == 50 && index==-1) {
                super.onBackPressed()
            } else {
                //当前界面的数据跟初始化传递过来的数据不一致
                showTipsDialog()
            }

        }else{//编辑
            // An empty styleList means the style list has not arrived yet. In that case only the
            // name, the speed and the colors are compared.
            if (styleList.size == 0) {
                if (diyEntity?.diyName == diyName
                    && diyEntity?.speed == findViewById<AppCompatSeekBar>(R.id.sb_speed).progress
                    && diyEntity?.colorList?.lowercase()?.split(",")?.filter { s -> s.isNotBlank() } == colorAdapter.getColors()
                ) {
                    super.onBackPressed()
                } else {
                    //当前界面的数据跟初始化传递过来的数据不一致
                    showTipsDialog()
                }
            } else {
                // saveDiyEntity here is a scratch object built only for comparison and is never
                // sent anywhere.
                val style = styleList[styleIndex]
                val saveDiyEntity = RgbicDiyEntity()
                val effectList = style.effectList
                if (null != effectList && effectList.isNotEmpty()){//表示非自定义效果
                    saveDiyEntity.styleId = style.styleId
                    // Keeps the last effect of the style whose id matches the one shown in the
                    // view; if none matches, effectsTypeId stays unset and is then compared with
                    // the saved one.
                    for (effect in effectList){
                        if (effect.effectsTypeId == findViewById<CustomModeView>(R.id.custom_effect_view).effectId){
                            saveDiyEntity.effectsTypeId = effect.effectsTypeId
                        }
                    }
                    // A changed style or a changed preset effect counts as an edit straight away,
                    // without checking name, speed or colors.
                    if (saveDiyEntity.styleId != diyEntity!!.styleId) {
                        showTipsDialog()
                        return
                    }else if (saveDiyEntity.effectsTypeId != diyEntity!!.effectsTypeId){
                        showTipsDialog()
                        return
                    }
                }else{//自定义效果
                    saveDiyEntity.comboDto = findViewById<CustomModeView>(R.id.custom_effect_view).combos

                    // Combos are compared as Gson JSON text, so the same combos in the same order
                    // count as unchanged, while a reordered list counts as edited.
                    if (
                        Gson().toJson(saveDiyEntity.comboDto)!= Gson().toJson(diyEntity!!.comboDto)
                    ) {
                        showTipsDialog()
                        return
                    }
                }

                // Reached when style and effect, or the combos, match; the name, speed, style id
                // and colors must also match for a silent exit.
                if (diyEntity?.diyName == diyName
                    && diyEntity?.speed == findViewById<AppCompatSeekBar>(R.id.sb_speed).progress
                    && diyEntity?.styleId == style.styleId
                    && diyEntity?.colorList?.lowercase()?.split(",")?.filter { s -> s.isNotBlank() } == colorAdapter.getColors()
                ) {
                    super.onBackPressed()
                } else {
                    //当前界面的数据跟初始化传递过来的数据不一致
                    showTipsDialog()
                }
            }

        }
    }

    /**
     * 显示提示框：“当前界面编辑了，是否需要保存提示”
     */
    private fun showTipsDialog() {
        val dialogCommon = DialogCommonData()
        dialogCommon.title = getString(R.string.note)
        dialogCommon.msg = getString(R.string.edits_have_not_been_saved_tips)
        // Calls the Activity's own back handling rather than this override, so confirming leaves
        // at once without comparing again.
        dialogCommon.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            super.onBackPressed()
        }
        dialogCommon.rightBtnText = getString(R.string.confirm)
        dialogCommon.leftBtnText = getString(R.string.cancel)
        DialogUtil.showCommonTipDialog(this, dialogCommon)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // Apply requires a name and at least one color, then builds an entity from the current
            // screen and passes it with the device to vm.sendDiyData. Success shows up in
            // updatedAttributeMap under "DIY_scene".
            R.id.btn_apply -> {
                val diyName = findViewById<InputEditext>(R.id.et_diy_name).text.toString()
                if (diyName.isBlank()) {
                    playToast(R.string.please_enter_style_name)
                    return
                }
                if (colorAdapter.getColors().isEmpty()) {
                    playToast(R.string.please_picking_color)
                    return
                }

                // When editing, saveDiyEntity is a copy of diyEntity, so onBackPressed still
                // compares against the saved values, not the applied ones.
                var saveDiyEntity = diyEntity?.let { Gson().fromJson(Gson().toJson(it), RgbicDiyEntity::class.java) } ?: RgbicDiyEntity()
                saveDiyEntity.speed = findViewById<AppCompatSeekBar>(R.id.sb_speed).progress
                // Joins the colors with commas and no trailing comma, e.g. [a, b, c] becomes
                // "a,b,c", the same format that initUi splits.
                val colorsString = StringBuilder()
                colorAdapter.getColors().forEachIndexed { index, color ->
                    colorsString.append(color)
                    if (index < colorAdapter.getColors().size - 1) {
                        colorsString.append(",")
                    }
                }
                saveDiyEntity.colorList =  colorsString.toString()

                // With no styles loaded only speed and colors are set, and any style fields keep
                // the values copied from diyEntity, or the defaults for a new entity.
                if (styleList.isNotEmpty()){
                    val style = styleList[styleIndex]
                    val effectList = style.effectList
                    if (null != effectList && effectList.isNotEmpty()){//表示非自定义效果
                        saveDiyEntity.styleId = style.styleId
                        saveDiyEntity.styleNumber = style.styleNumber
                        saveDiyEntity.styleName = style.styleName
                        // As in onBackPressed, the matching effect supplies id, name and number;
                        // if none matches, the effect fields keep their copied or default values.
                        for (effect in effectList){
                            if (effect.effectsTypeId == findViewById<CustomModeView>(R.id.custom_effect_view).effectId){
                                saveDiyEntity.effectsTypeId = effect.effectsTypeId
                                saveDiyEntity.effectsTypeName = effect.effectsTypeName
                                saveDiyEntity.effectNumber = effect.effectNumber
                            }
                        }
                    }else{//自定义效果
                        saveDiyEntity.comboDto = findViewById<CustomModeView>(R.id.custom_effect_view).combos
                    }

                }
                vm.sendDiyData(device,saveDiyEntity)
            }

            // Shows the style names with the current one selected. Choosing the same style does
            // nothing; choosing another updates the label and resets the view, so a preset style
            // starts at its first effect and a custom style starts with an empty combo list.
            R.id.btn_style_type -> {
                //显示风格选择弹框
                val dialog = DialogOptionSelectedData()
                dialog.title = getString(R.string.styles)
                dialog.selectedIndex = styleIndex
                dialog.options = styleOptions
                dialog.optionSelectedListener = object : DialogOptionSelectedData.OnOptionSelectedListener {
                    override fun onOptionSelected(index: Int) {
                        if (index == styleIndex) {
                            return
                        }
                        //选中后会刷新界面
                        styleIndex = index
                        // styleOptions and styleList are filled in the same loop in list order, so
                        // one index addresses both.
                        findViewById<TextView>(R.id.tv_style_type).text = styleOptions[styleIndex]
                        val style = styleList[styleIndex]
                        val effectList = style.effectList
                        if (null != effectList && effectList.isNotEmpty()){
                            findViewById<CustomModeView>(R.id.custom_effect_view).setStyle(style.styleId,effectList[0].effectsTypeId)
                        }else{
                            findViewById<CustomModeView>(R.id.custom_effect_view).setStyle(ArrayList<RgbicDiyEntity.ComboDtoBean>())
                        }
                    }

                }
                DialogUtil.showOptionSelectedDialog(this@RGBicEditDiyModeActivity, dialog)
            }

            R.id.btn_picking_color -> {
                chooseAPic()
            }

            // Checks run in order and the first failure shows its message: blank name, no colors,
            // more than ten colors, no styles loaded. The save then splits into edit or add and,
            // within each, preset effect or custom combos.
            R.id.btn_save -> {
                val diyName = findViewById<InputEditext>(R.id.et_diy_name).text.toString()
                if (diyName.isBlank()) {
                    playToast(R.string.please_enter_style_name)
                    return
                }
                if (colorAdapter.getColors().isEmpty()) {
                    playToast(R.string.please_picking_color)
                    return
                }
                if (colorAdapter.getColors().size>10) {
                    playToast("Ten colors at most")
                    return
                }
                if (styleList.isEmpty()){
                    playToast(R.string.styles_is_empty)
                    return
                }
                val progress = findViewById<AppCompatSeekBar>(R.id.sb_speed).progress
                val colorsString = StringBuilder()
                colorAdapter.getColors().forEachIndexed { index, color ->
                    colorsString.append(color)
                    if (index < colorAdapter.getColors().size - 1) {
                        colorsString.append(",")
                    }
                }
                // Edits are addressed by diyEntity.id, and the result arrives through
                // editdiyEffectValue.
                if (null != diyEntity) {// 编辑保存
                    val style = styleList[styleIndex]
                    val effectList = style.effectList
                    if (null != effectList && effectList.isNotEmpty()){//表示非自定义效果
                        val styleId = styleList[styleIndex].styleId
                        val effectID = findViewById<CustomModeView>(R.id.custom_effect_view).effectId
                        vm.editDiyNormalEffect(diyEntity!!.id,diyName,progress,colorsString.toString(),effectID,styleId!!)

                    }else{//自定义效果
                        //1.先判空
                        //2.再保存
                        if (findViewById<CustomModeView>(R.id.custom_effect_view).combos.isNullOrEmpty()){
                            playToast(R.string.combo_list_empty)
                            return
                        }
                        // A custom style refuses to save with no combos, so a saved custom effect
                        // always carries at least one.
                        vm.editDiyComboEffect(diyEntity!!.id,diyName,progress,colorsString.toString(),findViewById<CustomModeView>(R.id.custom_effect_view).combos,style.styleId)
                    }

                } else {//新增保存
                    val style = styleList[styleIndex]
                    val effectList = style.effectList
                    if (null != effectList && effectList.isNotEmpty()){//表示非自定义效果
                        val styleId = styleList[styleIndex].styleId
                        val effectID = findViewById<CustomModeView>(R.id.custom_effect_view).effectId
                        // Adds carry no id; the new one comes back through adddiyEffectValue and
                        // is stored by updateEntity.
                        vm.addDiyNormalEffect(diyName,progress,colorsString.toString(),effectID,styleId!!)

                    }else{//自定义效果
                        //1.先判空
                        //2.再保存
                        if (findViewById<CustomModeView>(R.id.custom_effect_view).combos.isNullOrEmpty()){
                            playToast(R.string.combo_list_empty)
                            return
                        }
                        vm.addDiyComboEffect(diyName,progress,colorsString.toString(),findViewById<CustomModeView>(R.id.custom_effect_view).combos,style.styleId)
                    }
                }
            }

            R.id.btn_save_color->{
                val dialogData = DialogSaveColorData()
                // Offers only colors that vm.singleColorList does not already hold, so saved
                // colors are not added twice.
                dialogData.singleColorList = (colorAdapter.getColors().filter {
                    //将重复的颜色过滤掉
                    !vm.singleColorList.contains(it)
                })
                dialogData.mulColor = null
                dialogData.confirmListener = (object : DialogSaveColorData.OnConfirmListener{
                    override fun onConfirm(
                        singleColorList: List<String>?,
                        mulColor: List<String>?
                    ) {
                        if (null !=singleColorList && singleColorList.isNotEmpty()){
                            vm.saveSingleColors(singleColorList)
                        }
                    }

                })
                // At 30 or more saved colors nothing more is offered; when every current color is
                // already saved, the method returns without any dialog or message.
                if (vm.singleColorList.size >=30){
                    playToast(R.string.color_out_of_empty)
                    return
                }
                if ( dialogData.singleColorList.isNullOrEmpty() && dialogData.mulColor.isNullOrEmpty()){
                    return
                }
                // On confirm only a non-empty selection is saved; success arrives through
                // saveColorLiveData.
                SaveColorDialog(this,dialogData)
            }
            R.id.btn_smart_picking_color_help -> {
                // The popup opens 115 dp to the left of and 63 dp above its default drop-down
                // position under the help icon, with both offsets converted to pixels.
                PopupWindowCompat.showAsDropDown(HelpPopWindow(this, getString(R.string.smart_picking_color_tips), true),
                    findViewById<ImageView>(R.id.btn_smart_picking_color_help),
                    -DensityUtil.dip2px(this, 115f),
                    -DensityUtil.dip2px(this, 63f), Gravity.START)

            }
        }
    }

    /**
     * Copies the values that were just saved into diyEntity so onBackPressed compares against
     * them. It repeats the save checks and returns without a message on failure, except for empty
     * combos. The add observer passes the new id; the edit observer passes null, and the edit
     * branch never touches id.
     */
    private fun updateEntity(id: String?) {

        val diyName = findViewById<InputEditext>(R.id.et_diy_name).text.toString()
        if (diyName.isBlank()) {
            return
        }
        if (colorAdapter.getColors().isEmpty()) {
            return
        }
        if (colorAdapter.getColors().size>10) {
            return
        }
        if (styleList.isEmpty()){
            return
        }
        val progress = findViewById<AppCompatSeekBar>(R.id.sb_speed).progress
        val colorsString = StringBuilder()
        colorAdapter.getColors().forEachIndexed { index, color ->
            colorsString.append(color)
            if (index < colorAdapter.getColors().size - 1) {
                colorsString.append(",")
            }
        }
        if (null != diyEntity) {// 编辑保存
            val style = styleList[styleIndex]
            val effectList = style.effectList
            // For a preset style the combos shown in the view are stored too, alongside the style
            // and effect ids.
            if (null != effectList && effectList.isNotEmpty()){//表示非自定义效果
                val styleId = styleList[styleIndex].styleId
                val effectID = findViewById<CustomModeView>(R.id.custom_effect_view).effectId
                diyEntity!!.diyName = diyName
                diyEntity!!.speed = progress
                diyEntity!!.colorList = colorsString.toString()
                diyEntity!!.comboDto = findViewById<CustomModeView>(R.id.custom_effect_view).combos
                diyEntity!!.styleId = styleId
                diyEntity!!.effectsTypeId = effectID
            }else{//自定义效果
                //1.先判空
                //2.再保存
                if (findViewById<CustomModeView>(R.id.custom_effect_view).combos.isNullOrEmpty()){
                    playToast(R.string.combo_list_empty)
                    return
                }
                diyEntity!!.diyName = diyName
                diyEntity!!.speed = progress
                diyEntity!!.colorList = colorsString.toString()
                diyEntity!!.comboDto = findViewById<CustomModeView>(R.id.custom_effect_view).combos
                diyEntity!!.styleId = style.styleId
                // A custom-combo effect has no preset effect, so the effect id is cleared to match
                // what the custom check in onBackPressed expects.
                diyEntity!!.effectsTypeId = null
            }

        } else {//新增保存
            val style = styleList[styleIndex]
            val effectList = style.effectList
            if (null != effectList && effectList.isNotEmpty()){//表示非自定义效果
                val styleId = styleList[styleIndex].styleId
                val effectID = findViewById<CustomModeView>(R.id.custom_effect_view).effectId
                // From here on diyEntity is non-null, so the next save goes through the edit path
                // under this id, and back presses use the edit comparison.
                diyEntity = RgbicDiyEntity()
                diyEntity!!.id = id
                diyEntity!!.diyName = diyName
                diyEntity!!.speed = progress
                diyEntity!!.colorList = colorsString.toString()
                diyEntity!!.comboDto = findViewById<CustomModeView>(R.id.custom_effect_view).combos
                diyEntity!!.styleId = styleId
                diyEntity!!.effectsTypeId = effectID
            }else{//自定义效果
                //1.先判空
                //2.再保存
                if (findViewById<CustomModeView>(R.id.custom_effect_view).combos.isNullOrEmpty()){
                    playToast(R.string.combo_list_empty)
                    return
                }
                diyEntity = RgbicDiyEntity()
                diyEntity!!.id = id
                diyEntity!!.diyName = diyName
                diyEntity!!.speed = progress
                diyEntity!!.colorList = colorsString.toString()
                diyEntity!!.comboDto = findViewById<CustomModeView>(R.id.custom_effect_view).combos
                diyEntity!!.styleId = style.styleId
                diyEntity!!.effectsTypeId = null
            }

        }
    }

    /**
     * A null uri opens nothing; otherwise the picture goes to the color picker under request code
     * 1, which onActivityResult checks for.
     */
    override fun handlerPictureUri(uri: Uri?) {
        super.handlerPictureUri(uri)
        if (uri != null) {
            startActivityForResult(PickingColorActivity.getIntent(this, uri), 1)
        }
    }

    override fun observeLiveData() {
        super.observeLiveData()
        // A non-empty value is the id of the newly added effect; an empty one is ignored.
        vm.adddiyEffectValue.observe(this, Observer {
            if (it.isNotEmpty()) {
                updateEntity(it)
                editSuccess = true
                playToast(R.string.saved_successfully)
            }
        })
        // The loading indicator is dismissed on every result, but only a true result updates
        // diyEntity.
        vm.editdiyEffectValue.observe(this,Observer{
            dismissLoading()
            if (it){
                playToast(R.string.saved_successfully)
                updateEntity(null)
            }
        })
        vm.updatedAttributeMap.observe(this, Observer<Map<String, TBAttributeRec>> {
            // Reports success only when the updated attributes include the "DIY_scene" key.
            if (it["DIY_scene"]!=null){
                playToast("Applied successfully")
            }
        })

        vm.deletValue.observe(this,Observer{
            if (it) {
                // Returns the caller's index with RESULT_DELETE and closes the screen.
                val intent = Intent()
                intent.putExtra("index",index)
                setResult(RESULT_DELETE,intent)
                finish()
            }
        })
        vm.styleLiveData.observe(this, Observer {
            if (null != it){
                // styleList is replaced as a whole, while styleOptions only gets names appended in
                // list order.
                styleList.clear()
                styleList.addAll(it)
                for (style in styleList){
                    styleOptions.add(style.styleName)
                }
                findViewById<CustomModeView>(R.id.custom_effect_view).setStyleList(styleList)
                // In edit mode the saved style is selected; if several match, the last one wins,
                // and if none matches styleIndex keeps its current value, 0 at first.
                diyEntity?.let { entity ->
                    for (i in styleList.indices) {
                        if (styleList[i].styleId == entity.styleId) {
                            styleIndex = i
                        }
                    }
                }
                Log.i("StyleLog","styleIndex == $styleIndex")
                //风格列表为空时没有可显示的风格
                if (styleList.isEmpty()) {
                    return@Observer
                }
                // Safe to index here because the list was checked non-empty and styleIndex was
                // either matched within it or is still 0.
                findViewById<TextView>(R.id.tv_style_type).text = styleOptions[styleIndex]
                val style = styleList[styleIndex]
                val effectList = style.effectList
                if (null != effectList && effectList.isNotEmpty()){
                    //表示非自定义效果
                    if (null != diyEntity) {//编辑时，显示已保存的效果
                        // Editing a preset effect shows the saved style and effect; a new effect
                        // starts at the first effect of the selected style.
                        findViewById<CustomModeView>(R.id.custom_effect_view).setStyle(diyEntity!!.styleId,diyEntity!!.effectsTypeId)
                    }else{//默认值是选中 styleList[styleIndex] -> effectList[0]
                        Log.i("StyleLog","style.styleId ${style.styleId} style.effectList[0].effectsTypeId ${ effectList[0].effectsTypeId}")
                        findViewById<CustomModeView>(R.id.custom_effect_view).setStyle(style.styleId,effectList[0].effectsTypeId)
                    }
                }else{
                    //说明属于自定义效果
                    if (null != diyEntity) {//编辑时，要更新自定义模式的数据
                        // For a custom style, editing restores the saved combos and creating
                        // starts with none.
                        findViewById<CustomModeView>(R.id.custom_effect_view).setStyle(diyEntity!!.comboDto!!)
                    }else{//新增时，自定义效果为空
                        findViewById<CustomModeView>(R.id.custom_effect_view).setStyle(arrayListOf())
                    }
                }
            }
        })
        vm.saveColorLiveData.observe(this, Observer<JsonObject?> {
            if (it!=null){
                playToast(R.string.saved_successfully)
                // Posting MyColorUpdateEvent(1) lets other EventBus subscribers learn that the
                // saved color list changed.
                EventBus.getDefault().post(MyColorUpdateEvent(1))
            }

        })
    }

    /**
     * Left empty; the observers above are tied to this activity's lifecycle and are removed by
     * LiveData when it is destroyed.
     */
    override fun removeObserverLiveData() {

    }

    /**
     * 当前选中的风格在 styleList 中的下标
     */
    private var styleIndex = 0

    /**
     * Empty until styleLiveData delivers; save, updateEntity and onBackPressed each check for
     * that.
     */
    private var styleList = ArrayList<DiyStyleEntity>()

    private var styleOptions = ArrayList<String>()


    /**
     * Only the picker started with request code 1 and finished with RESULT_OK adds colors. The
     * pick button is hidden once the list holds ten or more. Example: 8 colors plus 3 picked gives
     * 11, so the button hides, and save then refuses until one is removed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            data?.getIntegerArrayListExtra("colors")?.let {
                colorAdapter.addColors(it)
                if (colorAdapter.itemCount > 9) {
                    playToast("Ten colors at most")
                    findViewById<ImageView>(R.id.btn_picking_color).visibility = View.GONE
                }
                findViewById<RecyclerView>(R.id.rcv_color).visibility = View.VISIBLE
            }
        }
    }
}
