/*
 * Shows a sectioned grid of product types fetched through vm, lets the user filter that list by
 * text, and lists nearby BLE devices found by the inherited scan. initData asks vm for the
 * products, and observeLiveData receives them. It groups them by id into sections, fills the grid,
 * stores the flat list in productTypes, and only then calls checkBleToothOpen, so scanning waits
 * for the data. A tap in either product grid goes through selectProduct, which opens a BLE search
 * screen or a dialog offering the store page. The base class runs the scan and calls
 * findNewDevice, scanFinish, bluetoothIsOn and bluetoothIsOff, which switch the empty, loading and
 * off views.
 */
package com.velrivik.tsmart.ui.configure.deviceType

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.constant.Constant
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.LogUtil
import com.velrivik.tsmart.adapter.DeviceTypeAdapter
import com.velrivik.tsmart.adapter.SearchDeviceTypeAdapter
import com.velrivik.tsmart.cloud.entity.TBProduct
import com.velrivik.tsmart.entity.SectionDataEntity
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.ui.configure.searchBleDevice.BaseSearchBleActivity
import com.velrivik.tsmart.ui.configure.searchBleDevice.BleDeviceAdapter
import com.velrivik.tsmart.ui.configure.searchBleDevice.BleSearchActivity
import com.velrivik.tsmart.ui.configure.searchBleDevice.ScaleBleSearchActivity
import com.velrivik.tsmart.vm.AddDviceVm
import com.soldaren.blelib.BleEntity
import org.greenrobot.eventbus.EventBus

class DeviceTypeWithScanActivity : BaseSearchBleActivity<AddDviceVm>() {

    /**
     * Both adapters are created in initUi. Touching them before initUi runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var deviceTypeAdapter: DeviceTypeAdapter
    private lateinit var searchResultAdapter: SearchDeviceTypeAdapter
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_select_device_type_with_scan
    }

    override fun initData() {
        super.initData()
        // The result does not come back from this call. It arrives through vm.productListValue,
        // which observeLiveData watches.
        vm.getProductList()
    }

    override fun initUi() {
        super.initUi()
        setStatusBarAndTitleColor(R.color.white)
        hintTitleView()
        findViewById<RecyclerView>(R.id.rcv_device_type).layoutManager = GridLayoutManager(this, 3)
        deviceTypeAdapter = DeviceTypeAdapter(
            R.layout.device_type_header_item,
            R.layout.device_type_list_item,
            mutableListOf()
        )
        findViewById<RecyclerView>(R.id.rcv_device_type).adapter = deviceTypeAdapter
        deviceTypeAdapter.setOnItemClickListener { _, _, position ->
            val dataEntity = deviceTypeAdapter.getItem(position)
            // Section headers sit in the same list as products and carry only a title. Taps on
            // them are ignored, and the cast below relies on non-header entries holding a
            // TBProduct.
            if (!dataEntity.isHeader) {
                val tbProduct = dataEntity.`object` as TBProduct
                selectProduct(tbProduct)
            }
        }
        searchResultAdapter = SearchDeviceTypeAdapter(this)
        findViewById<RecyclerView>(R.id.rcv_search_result).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rcv_search_result).adapter = searchResultAdapter
        searchResultAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener{
            override fun onItemClick(view: View, pos: Int) {
                val product = searchResultAdapter.getItem(pos)
                selectProduct(product)
            }
        })
        // Both buttons are routed to this activity's onClick override further down.
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_search).setOnClickListener(this)
        findViewById<AppCompatEditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun afterTextChanged(editAble: Editable?) {
                val value = editAble?.toString() ?: ""
                // An empty or whitespace-only query hides the results and shows the empty view
                // instead of listing every product.
                if (value.isBlank()) {
                    findViewById<TextView>(R.id.view_search_empty).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rcv_search_result).visibility = View.GONE
                    return
                }
                val searchResult = mutableListOf<TBProduct>()
                // productTypes is only filled once the product list has loaded. Before that
                // it may be null, which yields no results and the empty view.
                productTypes?.forEach {
                    // Matching ignores case. All model matches come first, followed by name-only
                    // matches. For example, query "ab" against A (model "AB-1", name "Lamp") and B
                    // (model "X2", name "Tabletop") gives [A, B].
                    if (it.model.contains(value, true)) searchResult.add(it)
                }
                productTypes?.forEach {
                    // The duplicate check compares against objects taken from the same
                    // productTypes list. A product already added by its model is therefore not
                    // added again for its name.
                    if (it.name.contains(value, true) && !searchResult.contains(it)) {
                        searchResult.add(it)
                    }
                }
                searchResultAdapter.updateList(searchResult)
                if (searchResult.isEmpty()) {
                    findViewById<TextView>(R.id.view_search_empty).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rcv_search_result).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.view_search_empty).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rcv_search_result).visibility = View.VISIBLE
                }
            }
        })
    }

    private fun selectProduct(product: TBProduct) {
        // Branches are tried in order, so the id at index 4 of Constant.ProductIDs reaches the
        // scale screen before the general membership test can claim it. Other listed ids open
        // BleSearchActivity with the product under "deviceType". Any id not in the list shows the
        // download dialog.
        when (product.id) {
            Constant.ProductIDs[4] -> {
                val intent = Intent(this, ScaleBleSearchActivity::class.java)
                intent.putExtra("deviceType", product)
                startActivity(intent)
            }
            in Constant.ProductIDs -> {
                val intent = Intent(this, BleSearchActivity::class.java)
                intent.putExtra("deviceType", product)
                startActivity(intent)
            }
            else -> {
                showTipsDialog()
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_back -> {
                // Back first closes an open search overlay and keeps the user on this screen. It
                // only leaves the screen when the overlay is already hidden.
                if (findViewById<View>(R.id.layout_search).visibility == View.VISIBLE) {
                    findViewById<View>(R.id.layout_search).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.search_frame).visibility = View.GONE
                } else {
                    onBackPressed()
                }
            }

            R.id.btn_search -> {
                findViewById<View>(R.id.layout_search).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.search_frame).visibility = View.VISIBLE
                // The field is focused before showSoftInput, because the keyboard is requested for
                // that specific view.
                findViewById<AppCompatEditText>(R.id.et_search).requestFocus()
                val inputMethodManager: InputMethodManager =
                    findViewById<AppCompatEditText>(R.id.et_search).context.getSystemService(
                        INPUT_METHOD_SERVICE
                    ) as InputMethodManager
                inputMethodManager.showSoftInput(
                    findViewById<AppCompatEditText>(R.id.et_search),
                    0
                )
            }

            else -> {}
        }
    }

    override fun observeLiveData() {
        super.observeLiveData()
        vm.productListValue.observe(this, Observer {
            // A null or empty list only shows product_data_empty. productTypes is left untouched
            // and checkBleToothOpen is not called, so no scan starts from this observer.
            if (!it.isNullOrEmpty()) {
                val dataList = mutableListOf<SectionDataEntity>()
                val smartLightProductList = mutableListOf<TBProduct>()
                val smartHomeProductList = mutableListOf<TBProduct>()
                val smartHealthyProductList = mutableListOf<TBProduct>()
                val comingSoonProductList = mutableListOf<TBProduct>()

                // 将类型分组
                for (productCategory in it) {
                    for (product in productCategory.productList) {
                        // Each product joins the first group whose Constant list holds its id,
                        // checked in the order light, home, health. An id found in both the home
                        // and health lists lands in home only. Ids in none of the lists fall into
                        // the last group.
                        when (product.id) {
                            in Constant.smartLightProductList -> {
                                smartLightProductList.add(product)
                            }
                            in Constant.smartHomeProductList -> {
                                smartHomeProductList.add(product)
                            }
                            in Constant.smartHealthProductList -> {
                                smartHealthyProductList.add(product)
                            }
                            else -> {
                                comingSoonProductList.add(product)
                            }
                        }
                    }
                }

                findViewById<RecyclerView>(R.id.rcv_device_type).visibility = View.VISIBLE
                findViewById<TextView>(R.id.product_data_empty).visibility = View.GONE

                // Every non-empty group adds one header followed by its products, and empty groups
                // add nothing. The section order is therefore fixed: light, home, health, then the
                // rest.
                if (smartLightProductList.isNotEmpty()) {
                    // 添加分组头
                    dataList.add(SectionDataEntity(true, "Smart Light"))
                    for (product in smartLightProductList) {
                        dataList.add(SectionDataEntity(false, product))
                    }
                }

                if (smartHomeProductList.isNotEmpty()) {
                    // 添加分组头
                    dataList.add(SectionDataEntity(true, "Smart Home"))
                    for (product in smartHomeProductList) {
                        dataList.add(SectionDataEntity(false, product))
                    }
                }

                if (smartHealthyProductList.isNotEmpty()) {
                    // 添加分组头
                    dataList.add(SectionDataEntity(true, "Smart Health"))
                    for (product in smartHealthyProductList) {
                        dataList.add(SectionDataEntity(false, product))
                    }
                }

                if (comingSoonProductList.isNotEmpty()) {
                    // 添加分组头
                    dataList.add(SectionDataEntity(true, "Coming soon from Acme Works"))
                    for (product in comingSoonProductList) {
                        dataList.add(SectionDataEntity(false, product))
                    }
                }

                // Each emission replaces the whole grid content rather than appending to it.
                deviceTypeAdapter.setNewInstance(dataList)

                // 数据加载完之后再启动蓝牙扫描
                val deviceTypes = arrayListOf<TBProduct>()
                // The flat list keeps every product in delivery order, including ones in the last
                // group. The search filter and the position-3 entry in the device list both read
                // it.
                for (productCategory in it) {
                    deviceTypes.addAll(productCategory.productList)
                }
                // 保存设备类型列表
                productTypes = deviceTypes
                Log.i("ScanLog", "productListValue")
                // This runs on every non-empty emission, so a repeated emission checks Bluetooth
                // again.
                checkBleToothOpen()
            } else {
                findViewById<RecyclerView>(R.id.rcv_device_type).visibility = View.GONE
                findViewById<TextView>(R.id.product_data_empty).visibility = View.VISIBLE
            }
        })
    }

    private fun showTipsDialog() {
        val data = DialogCommonData().apply {
            title = getString(R.string.note)
            msg = getString(R.string.go_to_download_new_app_tips)
            // The right button opens the store page first and then dismisses the dialog.
            rightClick = object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    rateNow()
                    DialogUtil.dismissDialog()
                }
            }
            rightBtnText = getString(R.string.download)
            leftBtnText = getString(R.string.cancel)
        }
        DialogUtil.showCommonTipDialog(this@DeviceTypeWithScanActivity, data)
    }

    private fun rateNow() {
        try {
            // The store app is tried first, with the browser page as a fallback. If neither intent
            // resolves, nothing happens. The catch covers startActivity failing even though the
            // intent resolved.
            val goMarket: Intent = Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=" + packageName))
            goMarket.setPackage("com.android.vending")
            if (goMarket.resolveActivity(packageManager) != null) {
                startActivity(goMarket)
            } else {
                val openInBrowserIntent: Intent = Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                if (openInBrowserIntent.resolveActivity(packageManager) != null) {
                    startActivity(openInBrowserIntent)
                }
            }
        } catch (e: ActivityNotFoundException) {
            Log.e("appdev", "GoogleMarket Intent not found")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters this activity from the default EventBus once the base teardown has finished.
        EventBus.getDefault().unregister(this)
        LogUtil.i("DevictType onDestroy")
    }

    override fun initDeviceAdapter() {
        deviceListAdapter = BleDeviceAdapter(this, true)
        val rcvNearbyDevice = findViewById<RecyclerView>(R.id.rcv_nearby_device)
        rcvNearbyDevice.adapter = deviceListAdapter
        rcvNearbyDevice.layoutManager = LinearLayoutManager(this)
        deviceListAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener{
            override fun onItemClick(view: View, pos: Int) {
                // 位置3打开蓝牙搜索页
                if (pos == 3) {
                    val intent = Intent(this@DeviceTypeWithScanActivity, BleSearchActivity::class.java)
                    intent.putParcelableArrayListExtra("deviceTypes", productTypes)
                    startActivity(intent)
                    return
                }
                val bleEntity = deviceListAdapter.getItem(pos)
                connectDevice(bleEntity)
            }
        })
    }

    override fun findNewDevice(entity: BleEntity) {
        // This method does not add the entity to the adapter. It only hides the empty notice and
        // the loading indicator once any device is reported.
        findViewById<TextView>(R.id.blue_device_empty).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_loading).visibility = View.GONE
    }

    override fun scanFinish() {
        // The base class handles the end of the scan first, so the emptiness check below sees the
        // adapter data as the base left it.
        super.scanFinish()
        // 扫描结束，如果蓝牙设备为空，显示空提示
        if (deviceListAdapter.getData().isEmpty()) {
            findViewById<TextView>(R.id.blue_device_empty).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.blue_device_empty).visibility = View.GONE
        }
    }

    /**
     * The body is empty, so this override detaches nothing.
     */
    override fun removeObserverLiveData() {
    }

    override fun bluetoothIsOff() {
        // With Bluetooth off, only the off notice stays visible. The device list, the empty notice
        // and the loading indicator are all hidden.
        findViewById<RecyclerView>(R.id.rcv_nearby_device).visibility = View.GONE
        findViewById<TextView>(R.id.bluetooth_off).visibility = View.VISIBLE
        findViewById<TextView>(R.id.blue_device_empty).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_loading).visibility = View.GONE
    }

    override fun bluetoothIsOn() {
        // Turning Bluetooth on shows the list and the loading indicator. findNewDevice hides the
        // loading indicator again when the first device appears, or it stays until scanFinish
        // decides on the empty notice.
        findViewById<RecyclerView>(R.id.rcv_nearby_device).visibility = View.VISIBLE
        findViewById<TextView>(R.id.bluetooth_off).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_loading).visibility = View.VISIBLE
    }
}
