/*
 * Lets the user pick a quantity of one product, confirm a shipping address and place an order paid
 * in points. initUi reads the point balance and product from the launching Intent, fills the
 * product views and asks the view model for addresses, which arrive through the addressValue
 * observer. The plus and minus buttons change number and check its cost against total to enable
 * buying. A successful submitOrd posts a point-update event and opens the success screen. When
 * that screen returns (request code 2), this screen finishes with RESULT_OK; request code 1 brings
 * back an edited address.
 */
package com.velrivik.tsmart.ui.mine.centre

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.velrivik.base.BaseActivity
import com.velrivik.base.event.Event
import com.velrivik.base.net.entity.Address
import com.velrivik.base.net.entity.Product
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.vm.UserCentreVm

import org.greenrobot.eventbus.EventBus

class SubmitOrderActivity : BaseActivity<UserCentreVm>() {

    lateinit var product: Product
    /**
     * Point balance read from the "total" string extra; 0 when the extra is absent.
     */
    var total: Int = 0
    /**
     * Order quantity, starting at 1; the minus button is disabled whenever it reaches 1.
     */
    var number: Int = 1
    var address: Address? = null

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_submit_order
    }

    override fun initUi() {
        super.initUi()
        showTitle("Submit Order", R.color.white2)
        showBack()
        total = intent.getStringExtra("total")?.toInt() ?: 0
        // The product extra is required, and !! fails at once if it is missing.
        product = intent.getParcelableExtra("product")!!
        // The result is delivered asynchronously to the addressValue observer.
        vm.getAddress()

        if (product.pictureUrl.isNotEmpty()) {
            Glide.with(this).load(product.pictureUrl[0]).into(findViewById<ImageView>(R.id.product_image))
        }
        findViewById<TextView>(R.id.product_name).text = product.commodityName
        findViewById<TextView>(R.id.product_point).text = "${product.commodityPoint} points"
        // The total starts at one unit's cost because number starts at 1.
        findViewById<TextView>(R.id.point_total).text = "${product.commodityPoint} points"

        findViewById<TextView>(R.id.plus).setOnClickListener(this)
        findViewById<TextView>(R.id.minus).setOnClickListener(this)
        findViewById<TextView>(R.id.add_address).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.layout_address).setOnClickListener(this)
        findViewById<TextView>(R.id.buy).setOnClickListener(this)

        // Disabled at start because number is already at its minimum of 1.
        findViewById<TextView>(R.id.minus).isEnabled = false
    }

    override fun observeLiveData() {
        // Only the first entry is used, and only if it is flagged default (defaultAddress == 1);
        // in every other case the add-address prompt is shown.
        vm.addressValue.observe(this) {
            if (it.isNotEmpty()) {
                if (it[0] != null) {
                    if (it[0]!!.defaultAddress == 1) {
                        address = it[0]
                        hasAddressUi()
                    } else findViewById<TextView>(R.id.add_address).visibility = View.VISIBLE
                } else findViewById<TextView>(R.id.add_address).visibility = View.VISIBLE
            } else findViewById<TextView>(R.id.add_address).visibility = View.VISIBLE
        }
        vm.submitValue.observe(this) {
            val event = Event()
            event.type = Event.TYPE_UPDATE_POINT
            // Points spent; for example, 3 units at 50 points each gives "150".
            event.content = (number * product.commodityPoint).toString()
            EventBus.getDefault().post(event)
            // Request code 2 is handled in onActivityResult, which closes this screen.
            startActivityForResult(Intent(this, SubmitOrderSuccessActivity::class.java), 2)
        }
    }

    override fun removeObserverLiveData() {
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v == findViewById<TextView>(R.id.plus)) {
            findViewById<TextView>(R.id.minus).isEnabled = true
            number++
            if (address != null && address!!.defaultAddress == 1) {
                findViewById<TextView>(R.id.buy).isEnabled =
                    number * product.commodityPoint <= total
            }
            if (number * product.commodityPoint > total) {
                playToast("Insufficient point balance， please check")
            }
            findViewById<TextView>(R.id.value).text = number.toString()

            findViewById<TextView>(R.id.point_total).text =
                "${product.commodityPoint * number} points"
        } else if (v == findViewById<TextView>(R.id.minus)) {
            number--
            if (address != null && address!!.defaultAddress == 1) {
                findViewById<TextView>(R.id.buy).isEnabled =
                    number * product.commodityPoint <= total
            }
            // Stops number from going below 1.
            if (number == 1) findViewById<TextView>(R.id.minus).isEnabled = false
            findViewById<TextView>(R.id.value).text = number.toString()

            findViewById<TextView>(R.id.point_total).text =
                "${product.commodityPoint * number} points"
        } else if (v == findViewById<TextView>(R.id.add_address)) {
            val intent = Intent(this, EditAddressActivity::class.java)
            intent.putExtra("address", address)
            startActivityForResult(intent, 1)
        } else if (v == findViewById<ConstraintLayout>(R.id.layout_address)) {
            val intent = Intent(this, EditAddressActivity::class.java)
            intent.putExtra("address", address)
            startActivityForResult(intent, 1)
        } else if (v == findViewById<TextView>(R.id.buy)) {
            // address is non-null here because buy is only enabled after hasAddressUi has shown an
            // address.
            vm.submitOrd(address!!.addressId, product.commodityId, number)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 1 is EditAddressActivity, and only RESULT_OK replaces the current address.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                address = data!!.getParcelableExtra("address")
                hasAddressUi()
            }
        } else if (requestCode == 2) {
            // Finishes with RESULT_OK whatever the success screen returned.
            setResult(RESULT_OK)
            finish()
        }
    }

    private fun hasAddressUi() {

        // Only ever enables buy; it does not disable it when the cost exceeds total.
        if (number * product.commodityPoint <= total) {
            findViewById<TextView>(R.id.buy).isEnabled = true
        }

        findViewById<ConstraintLayout>(R.id.layout_address).visibility = View.VISIBLE
        findViewById<TextView>(R.id.user_name).text =
            address!!.firstName + " " + address!!.lastName
        findViewById<TextView>(R.id.user_phone).text = address!!.mobile
        findViewById<TextView>(R.id.user_address).text =
            address!!.address + "\n" + address!!.postCode + "\n" + address!!.state
    }
}
