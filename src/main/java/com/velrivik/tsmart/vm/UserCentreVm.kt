/*
 * Backs the user-centre screens: product and address lists, address editing, order submission,
 * point and redeem history paging, and redeem order details. Each public method starts one
 * HttpManage request and answers only through its own MutableLiveData, which observers watch; none
 * returns a value. Failures are mapped to toasts the same way throughout: timeout and no-network
 * codes get localized text, one code is suppressed, and everything else shows the server message.
 * Methods that show loading hide it again on both outcomes, while the two list loaders never
 * toggle it.
 */
package com.velrivik.tsmart.vm

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.net.HttpManage
import com.velrivik.base.net.entity.Address
import com.velrivik.base.net.entity.AddressIDBean
import com.velrivik.base.net.entity.OrdDetail
import com.velrivik.base.net.entity.OrderList
import com.velrivik.base.net.entity.PointHistroyList
import com.velrivik.base.net.entity.Product
import com.velrivik.base.utils.ErrorDes
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.httplib.manager.HttpRequestManager
import com.velrivik.tsmart.interfaces.HttpFormatCallback

class UserCentreVm :BaseViewModel(){

    /**
     * Replaced wholesale with the server's list on each successful getProductList and left
     * untouched on failure.
     */
    var productListValue = MutableLiveData<List<Product>>()
    var addressValue = MutableLiveData<List<Address>>()
    /**
     * Holds the returned address ID after an edit, or an empty string when the edit failed, so
     * observers can tell the two apart.
     */
    var editAddressValue = MutableLiveData<String>()
    /**
     * Only ever set to true, by a successful submitOrd.
     */
    var submitValue = MutableLiveData<Boolean>()
    var getPointListValue = MutableLiveData<PointHistroyList>() //获取 申请历史
    var getOrderListValue = MutableLiveData<OrderList>() //获取 记录历史
    var getOrderDetailValue = MutableLiveData<OrdDetail>()

    /**
     * Loads products without a loading indicator; a failure only produces a toast, so
     * productListValue keeps its previous value.
     */
    fun getProductList(){
        HttpManage.getProductList(object:HttpFormatCallback<List<Product>>() {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask?, data: List<Product>) {
                productListValue.value = data
            }

            override fun onFailure(iHttpBaseTask: IHttpBaseTask?, i: Int, error: String?) {
                when (i) {
                    -2 -> showToast(ErrorDes.connectTimeOut())
                    HttpRequestManager.ERROR_NO_NETWORK -> showToast(ErrorDes.getNoNetWork())
                    // no toast for this error code
                    200302 -> {
                    }
                    else -> showToast(error.toString())
                }
            }
        })
    }

    /**
     * Follows the same pattern as getProductList, but for the address list.
     */
    fun getAddress(){
        HttpManage.getAddressList(object :HttpFormatCallback<List<Address>>(){
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask?, data: List<Address>) {
                addressValue.value = data
            }

            override fun onFailure(iHttpBaseTask: IHttpBaseTask?, i: Int, error: String?) {
                when (i){
                    -2-> showToast(ErrorDes.connectTimeOut())
                    HttpRequestManager.ERROR_NO_NETWORK -> showToast(ErrorDes.getNoNetWork())
                    200302 -> {
                    }
                    else->showToast(error.toString())
                }
            }
        })
    }

    /**
     * Sends every address field to the server; defaultAddress is passed through unchanged as an
     * Int.
     */
    fun editAdrress(addressId: String, firstName:String, lastName:String, mobile:String,
                    address:String, state:String, postCode:String, defaultAddress:Int ){
        showLoading(true)
        HttpManage.updateAddress(addressId, firstName, lastName, mobile, address, state, postCode, defaultAddress,object :HttpFormatCallback<AddressIDBean>(){
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask?, result: AddressIDBean) {
                showLoading(false)
                editAddressValue.value = result.addressId
            }

            override fun onFailure(iHttpBaseTask: IHttpBaseTask?, i: Int, error: String?) {
                // Posted before loading is hidden, so observers get the empty-string failure
                // signal even for 200302, where no toast appears.
                editAddressValue.value = ""
                showLoading(false)
                when (i){
                    -2-> showToast(ErrorDes.connectTimeOut())
                    HttpRequestManager.ERROR_NO_NETWORK -> showToast(ErrorDes.getNoNetWork())
                    200302 -> {
                    }
                    else->showToast(error.toString())
                }
            }
        })

    }

    /*
    *
    * 提交订单
    * */
    fun submitOrd(addressId:String, commodityId:String, commodityNum:Int){
        showLoading(true)
        // The success payload is ignored here; only the true flag is published.
        HttpManage.pointToProduct( addressId,  commodityId, commodityNum, object :HttpFormatCallback<JsonObject?>(){
            override  fun onSuccess(iHttpBaseTask: IHttpBaseTask?, t: JsonObject?) {
                showLoading(false)
                submitValue.value = true
            }

            override fun onFailure(iHttpBaseTask: IHttpBaseTask?, i: Int, error: String?) {
                showLoading(false)
                when(i){
                    -2-> showToast(ErrorDes.connectTimeOut())
                    HttpRequestManager.ERROR_NO_NETWORK -> showToast(ErrorDes.getNoNetWork())
                    200302 -> {
                    }
                    else->showToast(error.toString())
                }
            }

        })
    }

    /*
    *
    * 获取申请 和 赚取记录
    * */
    fun getPoinHistory(pageNumber:Int,pageSize:Int){
        showLoading(true)
            HttpManage.getPoinList(pageNumber,pageSize,object :HttpFormatCallback<PointHistroyList>(){
                override fun onSuccess(iHttpBaseTask: IHttpBaseTask?, data: PointHistroyList) {
                    getPointListValue.value = data
                    showLoading(false)
                }

                override fun onFailure(iHttpBaseTask: IHttpBaseTask?, i: Int, error: String?) {
                    when(i){
                        -2-> showToast(ErrorDes.connectTimeOut())
                        HttpRequestManager.ERROR_NO_NETWORK -> showToast(ErrorDes.getNoNetWork())
                        200302 -> {
                        }
                        else->showToast(error.toString())
                    }
                    showLoading(false)
                    // On failure an empty page (0 and null) is posted, so observers receive an
                    // update for every request, not only for successful ones.
                    getPointListValue.value = PointHistroyList(0, null)
                }
            })
    }
    /**
     * Mirrors getPoinHistory for redeem orders and publishes through getOrderListValue.
     */
    fun getRedeemHistroy(pageNumber:Int,pageSize:Int){
        showLoading(true)
        HttpManage.getRedeemList(pageNumber,pageSize,object :HttpFormatCallback<OrderList>(){
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask?, data: OrderList) {
                getOrderListValue.value = data
                showLoading(false)
            }

            override fun onFailure(iHttpBaseTask: IHttpBaseTask?, i: Int, error: String?) {
                when(i){
                    -2-> showToast(ErrorDes.connectTimeOut())
                    HttpRequestManager.ERROR_NO_NETWORK -> showToast(ErrorDes.getNoNetWork())
                    200302 -> {
                    }
                    else->showToast(error.toString())
                }
                showLoading(false)
                // Uses the same empty-page placeholder as the point history, so each redeem-list
                // request produces exactly one update.
                getOrderListValue.value = OrderList(0, null)
            }
        })
    }

    /**
     * Fetches one redeem order's detail. On failure getOrderDetailValue is left unchanged, and
     * only the toast and the hidden loading signal the outcome.
     */
    fun getOrderDetail(redeemId:String){
        showLoading(true)
        HttpManage.getRedeemDetail(redeemId,object :HttpFormatCallback<OrdDetail>(){
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask?, data: OrdDetail) {
                getOrderDetailValue.value = data
                showLoading(false)
            }

            override fun onFailure(iHttpBaseTask: IHttpBaseTask?, i: Int, error: String?) {
                when(i){
                    -2-> showToast(ErrorDes.connectTimeOut())
                    HttpRequestManager.ERROR_NO_NETWORK -> showToast(ErrorDes.getNoNetWork())
                    200302 -> {
                    }
                    else->showToast(error.toString())
                }
                showLoading(false)
            }
        })
    }
}
