/*
 * Shows one redeemed order. initUi reads the "redeemId" extra and asks UserCentreVm for its
 * detail, and observeLiveData hands each OrdDetail published on getOrderDetailValue to updateUI,
 * which fills the status, shipping, address and product views. If the extra is absent, no request
 * is made and the views keep their layout defaults.
 */
package com.velrivik.tsmart.ui.mine.centre

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.velrivik.base.BaseActivity
import com.velrivik.base.net.entity.OrdDetail
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.vm.UserCentreVm

class OrderDetailActivity : BaseActivity<UserCentreVm>() {
    override fun getCenterLayoutId(): Int = R.layout.activity_order_detail

    override fun initUi() {
        super.initUi()
        showTitle("Order Details", R.color.white2)
        showBack()
        // The id comes from the starting Intent under "redeemId", and a null extra skips the
        // request.
        val id = intent.getStringExtra("redeemId")
        id?.let { vm.getOrderDetail(it) }
    }

    override fun observeLiveData() {
        vm.getOrderDetailValue.observe(this, Observer<OrdDetail> {
            updateUI(it)
        })
    }

    override fun removeObserverLiveData() {

    }

    /**
     * Each new detail value overwrites the texts set by the previous one.
     */
    private fun updateUI(it: OrdDetail) {
        // Only status 1 counts as shipped. Any other value shows Unshipped and leaves the express
        // block at its layout visibility.
        if (it.expressStatus == 1) {
            findViewById<TextView>(R.id.order_state).text = "Status: Shipped"
            it.expressInfo?.let {
                // The express block is shown only when the order is shipped and carries express
                // info.
                findViewById<ConstraintLayout>(R.id.express_layout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_express_name).text = "Express: " + it.expressName
                findViewById<TextView>(R.id.tv_express_number).text = "Tracking Number: " + it.expressNum
                findViewById<TextView>(R.id.tv_express_time).text = "Delivery Time: " + it.deliveryDate
            }
        } else {
            findViewById<TextView>(R.id.order_state).text = "Status: Unshipped"
        }

        it.addressInfo?.let {
            findViewById<TextView>(R.id.user_name).text = it.firstName + " " + it.lastName
            findViewById<TextView>(R.id.user_phone).text = it.mobile
            // Address, post code and state are placed on three separate lines.
            findViewById<TextView>(R.id.user_address).text = it.address + "\n" + it.postCode + "\n" + it.state
        }

        // Only the first picture URL is loaded, and an empty list skips loading.
        if (it.pictureUrl.isNotEmpty()) {
            Glide.with(this)
                    .load(it.pictureUrl[0])
                    .into(findViewById<ImageView>(R.id.product_image))
        }

        findViewById<TextView>(R.id.product_name).text = it.commodityName
        // The per-item cost is derived from the order total, so 300 points for 3 items shows "100
        // points".
        findViewById<TextView>(R.id.product_point).text = (it.consumptionPoint / it.commodityNum).toString() + " points"
        findViewById<TextView>(R.id.point_total).text = it.consumptionPoint.toString() + " points"
        findViewById<TextView>(R.id.value).text = it.commodityNum.toString()
    }
}
