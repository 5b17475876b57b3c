/*
 * Shows the points balance handed in as the total extra, opens the history and guide screens, and
 * lists products in a two-column grid. Tapping a product opens ProductDetailActivity with that
 * product and the balance. The product list is requested from UserCentreVm at start and set on the
 * adapter when its LiveData emits. The balance lives in total and is updated from EventBus events
 * between the register call in initUi and the unregister call in onDestroy.
 */
package com.velrivik.tsmart.ui.mine.centre

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.BaseActivity
import com.velrivik.base.adapter.BaseRecyclerAdapter
import com.velrivik.base.adapter.RecyclerItemClick
import com.velrivik.base.event.Event
import com.velrivik.base.net.entity.Product
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.vm.UserCentreVm

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The points hub that the Mine tab opens with the balance it shows ("total"): the balance, the
 * points and redeem histories, the points guide and the products to redeem.
 */
class UserCentreActivity : BaseActivity<UserCentreVm>() {
    private lateinit var productAdapter: ProductAdatper
    /**
     * Kept as text: it is shown as is and passed on to the product detail and points history, and
     * parsed as an Int when points are spent.
     */
    var total = ""

    override fun getCenterLayoutId(): Int = R.layout.activity_user_centre

    override fun initUi() {
        super.initUi()
        showTitle(getString(R.string.user_center), R.color.white2)
        showBack()
        total = intent.getStringExtra("total") ?: ""
        findViewById<TextView>(R.id.point_value).text = total
        findViewById<View>(R.id.point_history).setOnClickListener(this)
        findViewById<View>(R.id.redeem_history).setOnClickListener(this)
        findViewById<View>(R.id.point_guide).setOnClickListener(this)

        productAdapter = ProductAdatper(this)
        productAdapter.setClickListener(object : RecyclerItemClick<Product> {
            override fun onItemClick(adapter: BaseRecyclerAdapter<Product>, view: View, position: Int) {
                // The balance is read when the click happens, so the detail gets any update made
                // by onEvent before it.
                val intent = Intent(this@UserCentreActivity, ProductDetailActivity::class.java)
                intent.putExtra("product", adapter.getItem(position))
                intent.putExtra("total", total)
                startActivity(intent)
            }
        })
        productAdapter.setClickViewIds(arrayListOf(R.id.product_layout))
        findViewById<RecyclerView>(R.id.rv_product).run {
            layoutManager = GridLayoutManager(this@UserCentreActivity, 2)
            adapter = productAdapter
        }
        // Requested once here; the result reaches the adapter through observeLiveData.
        vm.getProductList()
        // Paired with the unregister in onDestroy; without that, the bus would keep delivering to,
        // and holding, the finished activity.
        EventBus.getDefault().register(this)
    }

    override fun observeLiveData() {
        vm.productListValue.observe(this) {
            // Each emission replaces the adapter's items with a mutable copy of the list.
            productAdapter.setItems(it.toMutableList())
        }
    }

    override fun removeObserverLiveData() {
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // The points history is the only screen here that is given the balance.
            R.id.point_history -> startActivity(Intent(this, PointHistroyActivity::class.java).putExtra("total", total))
            R.id.redeem_history -> startActivity(Intent(this, RedeemHistroyActivity::class.java))
            R.id.point_guide -> startActivity(Intent(this, PointGuideActivity::class.java))
        }
    }

    /**
     * The balance follows the points events: 11 brings the balance read from the cloud, 9 the
     * points an order spent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        if (event.type == Event.TYPE_REFRESH_POINT2) {
            total = event.content
        } else if (event.type == Event.TYPE_UPDATE_POINT) {
            // For example, a balance of "120" and a spend event with content "30" leave "90".
            total = (total.toInt() - event.content.toInt()).toString()
        } else {
            // Other event types leave both the balance and its view untouched.
            return
        }
        findViewById<TextView>(R.id.point_value).text = total
    }
}
