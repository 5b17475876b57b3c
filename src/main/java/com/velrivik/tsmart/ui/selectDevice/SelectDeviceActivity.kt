/*
 * Lets the user pick a device from a categorised grid or from a search by name, and returns the
 * chosen device's model, name and id to the calling screen as an OK result before closing. initUi
 * sets up both grids and the search box, then calls getAdapterData to group the device list into
 * titled sections. That call has to come after the section adapter is created, because it writes
 * into that adapter. The search box filters the same device list on every text change. The back
 * button first collapses an open search panel and only leaves the screen when no panel is open.
 */
package com.velrivik.tsmart.ui.selectDevice

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.constant.Constant
import com.velrivik.tsmart.adapter.SearchDeviceAdapter
import com.velrivik.tsmart.adapter.SelectDeviceAdapter
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.cloud.entity.TBProductCategory
import com.velrivik.tsmart.entity.SectionDataEntity
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.vm.DeviceTypeVM

/**
 * 选择设备
 */
open class SelectDeviceActivity : BaseActivity<DeviceTypeVM>() {

    /**
     * Section adapter for the categorised grid. It is created in initUi, so getAdapterData and the
     * item click listener depend on initUi having run first.
     */
    private lateinit var deviceTypeAdapter: SelectDeviceAdapter
    /**
     * Flat adapter for the search grid, refilled on each non-blank query.
     */
    private lateinit var searchResultAdapter: SearchDeviceAdapter

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_select_device_type
    }

    override fun initData() {
        super.initData()
    }

    override fun initUi() {
        super.initUi()
        setStatusBarAndTitleColor(R.color.white)
        hintTitleView()

        // The "title" extra may be null, and whatever it holds is shown as the screen heading.
        intent.getStringExtra("title").apply {
            findViewById<TextView>(R.id.text_title).run {
                text = this@apply
            }
        }

        findViewById<RecyclerView>(R.id.rcv_device_type).apply {
            // Three devices per row, and header rows share the same grid.
            layoutManager = GridLayoutManager(this@SelectDeviceActivity, 3)
            deviceTypeAdapter = SelectDeviceAdapter(R.layout.device_type_header_item, R.layout.device_type_list_item, arrayListOf())
            adapter = this@SelectDeviceActivity.deviceTypeAdapter
        }

        // Only item rows carry a TBDevice. Clicks on header rows are ignored, while a click on an
        // item returns that device and closes the screen.
        deviceTypeAdapter.setOnItemClickListener { baseQuickAdapter, view, i ->
            val entity = deviceTypeAdapter.getItem(i) as SectionDataEntity
            if (!entity.isHeader) {
                val device = entity.`object` as TBDevice
                selectDevice(device)
            }
        }

        // The adapter attaches itself to the search grid inside apply, so it is already bound to
        // its RecyclerView when it is assigned to the field.
        searchResultAdapter = SearchDeviceAdapter(this).apply {
            findViewById<RecyclerView>(R.id.rcv_search_result).run {
                layoutManager = GridLayoutManager(this@SelectDeviceActivity, 3)
                adapter = this@apply
            }
        }

        searchResultAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val item = searchResultAdapter.getItem(position) as TBDevice
                selectDevice(item)
            }
        })

        getAdapterData()
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_search).setOnClickListener(this)
        findViewById<AppCompatEditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Null, empty or whitespace-only input shows the empty view and hides the grid without
            // refreshing the adapter. Any other text is matched against each device name as a
            // case-insensitive substring, so "lamp" matches "Desk Lamp". An empty match also shows
            // the empty view.
            override fun afterTextChanged(s: Editable?) {
                val content = s?.toString() ?: ""
                if (content.isBlank()) {
                    findViewById<TextView>(R.id.view_search_empty).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rcv_search_result).visibility = View.GONE
                } else {
                    val searchResult = TSmartApi.TSmartDevice().getDeviceList().filter { device -> device.deviceName.contains(content, true) }
                    searchResultAdapter.updateList(searchResult)
                    if (searchResult.isEmpty()) {
                        findViewById<TextView>(R.id.view_search_empty).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.rcv_search_result).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.view_search_empty).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.rcv_search_result).visibility = View.VISIBLE
                    }
                }
            }
        })

    }

    /**
     * Puts model, name and deviceId into the result intent under those keys, sets RESULT_OK and
     * finishes, so the caller reads the device from the returned extras.
     */
    protected fun selectDevice(device: TBDevice) {
        val intent = Intent().apply {
            putExtra("model", device.model)
            putExtra("name", device.deviceName)
            putExtra("deviceId", device.deviceId)
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_back -> {
                // While the search panel is visible, back hides the panel and its frame instead of
                // leaving the screen.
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
                findViewById<AppCompatEditText>(R.id.et_search).run {
                    // Focus is requested before the soft keyboard is shown, so the keyboard opens
                    // for the search field.
                    requestFocus()
                    val manager = findViewById<AppCompatEditText>(R.id.et_search).context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    manager.showSoftInput(findViewById<AppCompatEditText>(R.id.et_search), 0)
                }
            }

            else -> {}
        }
    }

    /**
     * Groups devices by product id in a fixed order: light, then home, then health, with
     * everything else in the last group. An id listed in more than one category goes only to the
     * first one that matches.
     */
    fun getAdapterData() {
        val list = arrayListOf<SectionDataEntity>()
        val list1 = arrayListOf<TBDevice>()
        val list2 = arrayListOf<TBDevice>()
        val list3 = arrayListOf<TBDevice>()
        val list4 = arrayListOf<TBDevice>()

        TSmartApi.TSmartDevice().getDeviceList().forEach { device ->
            val productKey = device.productId
            when {
                Constant.smartLightProductList.contains(productKey) -> {
                    list1.add(device)
                }
                Constant.smartHomeProductList.contains(productKey) -> {
                    list2.add(device)
                }
                Constant.smartHealthProductList.contains(productKey) -> {
                    list3.add(device)
                }
                else -> {
                    list4.add(device)
                }
            }
        }
        // A group with no devices gets no header. For example, with only home and health devices
        // the list becomes "Smart Home" followed by its devices, then "Smart Health" followed by
        // its devices.
        findViewById<RecyclerView>(R.id.rcv_device_type).visibility = View.VISIBLE
        if (list1.isNotEmpty()) {
            list.add(SectionDataEntity(true, "Smart Light"))
            list1.forEach { device ->
                list.add(SectionDataEntity(false, device))
            }
        }
        if (list2.isNotEmpty()) {
            list.add(SectionDataEntity(true, "Smart Home"))
            list2.forEach { device ->
                list.add(SectionDataEntity(false, device))
            }
        }
        if (list3.isNotEmpty()) {
            list.add(SectionDataEntity(true, "Smart Health"))
            list3.forEach { device ->
                list.add(SectionDataEntity(false, device))
            }
        }
        if (list4.isNotEmpty()) {
            list.add(SectionDataEntity(true, "Coming soon from Northwind"))
            list4.forEach { device ->
                list.add(SectionDataEntity(false, device))
            }
        }
        // Replaces the whole adapter contents with the newly built section list.
        deviceTypeAdapter.setNewInstance(list)
    }

    /**
     * Scans the categories, and the products inside each one, in list order. It returns the first
     * category holding a product whose id equals productId ignoring case, or null when nothing
     * matches or the list is empty.
     */
    private fun getTBProductCategory(categoryList: List<TBProductCategory>, productId: String): TBProductCategory? {
        categoryList.forEach { category ->
            category.productList.forEach { product ->
                if (product.id.equals(productId, true)) {
                    return category
                }
            }
        }
        return null
    }

    override fun observeLiveData() {
    }

    override fun removeObserverLiveData() {
    }
}
