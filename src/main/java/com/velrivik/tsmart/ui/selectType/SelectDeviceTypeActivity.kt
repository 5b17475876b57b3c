/*
 * Lets the user pick a device product type and hands it back to the caller as an activity result.
 * initData asks the view model for the product list, and observeLiveData turns each non-empty
 * emission into a sectioned grid. The same emission also sets productTypes, a flat list that the
 * search box filters on every text change. A tap in either the grid or the search results goes
 * through selectProduct, which returns the product and finishes. Until the first list arrives,
 * productTypes is empty, so every search shows the empty view.
 */
package com.velrivik.tsmart.ui.selectType

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager

import com.velrivik.base.BaseActivity
import com.velrivik.base.constant.Constant
import com.velrivik.tsmart.adapter.DeviceTypeAdapter
import com.velrivik.tsmart.adapter.SearchDeviceTypeAdapter
import com.velrivik.tsmart.cloud.entity.TBProduct
import com.velrivik.tsmart.entity.SectionDataEntity
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.vm.DeviceTypeVM
import kotlinx.android.synthetic.main.activity_select_device_type.*

/**
 * 选择设备类型
 */
open class SelectDeviceTypeActivity : BaseActivity<DeviceTypeVM>() {

    // Holds header rows and product rows and is filled only by the observer in observeLiveData.
    private lateinit var deviceTypeAdapter: DeviceTypeAdapter

    // Its whole list is replaced with the new matches each time a non-blank search key is entered.
    private lateinit var searchResultAdapter: SearchDeviceTypeAdapter

    // Starts empty and is replaced only when a non-empty product list is delivered, so a null or
    // empty emission leaves the previous list in place.
    private var productTypes: List<TBProduct> = arrayListOf()

    override fun getCenterLayoutId() = R.layout.activity_select_device_type

    override fun initData() {
        super.initData()
        // The result is not returned here; it arrives through productListValue, which
        // observeLiveData observes.
        vm.getProductList()
    }

    override fun initUi() {
        super.initUi()
        setStatusBarAndTitleColor(R.color.white)
        hintTitleView()
        val title = intent.getStringExtra("title")
        text_title.text = title

        rcv_device_type.layoutManager =
            GridLayoutManager(this@SelectDeviceTypeActivity, 3)
        deviceTypeAdapter = DeviceTypeAdapter(
            R.layout.device_type_header_item,
            R.layout.device_type_list_item,
            arrayListOf()
        )
        rcv_device_type.adapter = deviceTypeAdapter
        // Header rows carry a section title rather than a product, so only non-header rows are
        // cast to TBProduct and selected.
        deviceTypeAdapter.setOnItemClickListener { _, _, position ->
            val data = deviceTypeAdapter.getItem(position)
            if (!data.isHeader) {
                val productType = data.`object` as TBProduct
                selectProduct(productType)
            }
        }

        searchResultAdapter = SearchDeviceTypeAdapter(this@SelectDeviceTypeActivity)
        rcv_search_result.layoutManager =
            GridLayoutManager(this@SelectDeviceTypeActivity, 3)
        rcv_search_result.adapter = searchResultAdapter
        searchResultAdapter.setOnRvItemClickListener { _, position ->
            val product = searchResultAdapter.getItem(position)
            selectProduct(product)
        }

        btn_back.setOnClickListener(this@SelectDeviceTypeActivity)
        btn_search.setOnClickListener(this@SelectDeviceTypeActivity)
        // Filtering is done in afterTextChanged; the other two callbacks are left empty.
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // A null Editable is treated as an empty key.
                val searchKey = s?.toString() ?: ""
                // A key that is empty or only whitespace shows the empty view but does not clear
                // the adapter, so its old results stay there, hidden.
                if (searchKey.isBlank()) {
                    view_search_empty.visibility = View.VISIBLE
                    rcv_search_result.visibility = View.GONE
                } else {
                    // Model matches come first, then name matches, both case-insensitive. For
                    // example, the key "lamp" with A (model "LAMP-01", name "Desk") and B (model
                    // "X", name "Lamp Pro") gives [A, B].
                    val searchResultList = arrayListOf<TBProduct>()
                    //匹配型号
                    for (it in productTypes) {
                        if (it.model.contains(searchKey, true)) {
                            searchResultList.add(it)
                        }
                    }
                    //匹配名字
                    for (it in productTypes) {
                        // The contains check stops a product that matches on both model and name
                        // from being listed twice.
                        if (it.name.contains(searchKey, true) &&
                            !searchResultList.contains(it)
                        ) {
                            searchResultList.add(it)
                        }
                    }
                    //更新数据
                    searchResultAdapter.updateList(searchResultList)
                    //更新ui
                    if (searchResultList.isEmpty()) {
                        view_search_empty.visibility = View.VISIBLE
                        rcv_search_result.visibility = View.GONE
                    } else {
                        view_search_empty.visibility = View.GONE
                        rcv_search_result.visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    // Open so that a subclass can handle the chosen product differently; by default it returns the
    // product to the caller and closes.
    protected open fun selectProduct(product: TBProduct) {
        val intent = Intent().apply {
            // The caller reads the chosen product from the "product" extra of the RESULT_OK
            // intent.
            putExtra("product", product)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    // super.onClick runs first, so the base activity's handling comes before the search and back
    // logic.
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_search -> {
                layout_search.visibility = View.VISIBLE
                search_frame.visibility = View.VISIBLE
                // Focus is requested before showSoftInput, because the input method attaches to
                // the focused view.
                et_search.requestFocus()
                (et_search.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .showSoftInput(et_search, 0)
            }
            R.id.btn_back -> {
                // When the search layer is open, back closes it and stays on the screen; only a
                // back press with the layer closed leaves the activity.
                if (layout_search.visibility == View.VISIBLE) {
                    layout_search.visibility = View.GONE
                    search_frame.visibility = View.GONE
                } else {
                    onBackPressed()
                }
            }
        }
    }

    override fun observeLiveData() {
        vm.run {
            productListValue.observe(this@SelectDeviceTypeActivity, Observer {
                // A null or empty list hides the grid and shows the no-data placeholder.
                if (it.isNullOrEmpty()) {
                    rcv_device_type.visibility = View.GONE
                    product_data_empty.visibility = View.VISIBLE
                } else {
                    val list = arrayListOf<SectionDataEntity>()
                    //手动处理分组
                    val smartLightTypeList = arrayListOf<TBProduct>()
                    val smartHomeTypeList = arrayListOf<TBProduct>()
                    val smartHealthTypeList = arrayListOf<TBProduct>()
                    val comingSoonTypeList = arrayListOf<TBProduct>()
                    // Each product goes into the first group whose Constant id list contains its
                    // id, checked in the order light, home, health; ids found in none go to the
                    // coming-soon group. For example, an id present in both the light and home
                    // lists lands only in Smart Light.
                    for (category in it) {
                        for (productType in category.productList) {
                            val productType_ = productType.id
                            when {
                                Constant.smartLightProductList.contains(productType_) -> {
                                    smartLightTypeList.add(productType)
                                }
                                Constant.smartHomeProductList.contains(productType_) -> {
                                    smartHomeTypeList.add(productType)
                                }
                                Constant.smartHealthProductList.contains(productType_) -> {
                                    smartHealthTypeList.add(productType)
                                }
                                else -> {
                                    comingSoonTypeList.add(productType)
                                }
                            }
                        }
                    }
                    rcv_device_type.visibility = View.VISIBLE
                    // Each section is added only if it has products, always in the fixed order
                    // light, home, health, coming soon, with one header row followed by its
                    // product rows.
                    if (smartLightTypeList.isNotEmpty()) {
                        //添加smart light
                        list.add(SectionDataEntity(true, "Smart Light"))
                        for (productType in smartLightTypeList) {
                            list.add(SectionDataEntity(false, productType))
                        }
                    }
                    if (smartHomeTypeList.isNotEmpty()) {
                        //添加smart home
                        list.add(SectionDataEntity(true, "Smart Home"))
                        for (productType in smartHomeTypeList) {
                            list.add(SectionDataEntity(false, productType))
                        }
                    }
                    if (smartHealthTypeList.isNotEmpty()) {
                        //添加smart health
                        list.add(SectionDataEntity(true, "Smart Health"))
                        for (productType in smartHealthTypeList) {
                            list.add(SectionDataEntity(false, productType))
                        }
                    }
                    if (comingSoonTypeList.isNotEmpty()) {
                        //添加coming soon
                        list.add(SectionDataEntity(true, "Coming soon from Example Studio"))
                        for (productType in comingSoonTypeList) {
                            list.add(SectionDataEntity(false, productType))
                        }
                    }
                    // setNewInstance replaces everything the grid showed before.
                    deviceTypeAdapter.setNewInstance(list)
                    // Built from the same emission and covering every product, coming-soon ones
                    // included, so search can find items from any section.
                    productTypes = arrayListOf<TBProduct>().apply {
                        for (category in it) {
                            addAll(category.productList)
                        }
                    }
                }
            })
        }


    }

    override fun removeObserverLiveData() {

    }

}
