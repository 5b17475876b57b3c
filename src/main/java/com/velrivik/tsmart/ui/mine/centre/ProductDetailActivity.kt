/*
 * Shows one product received through the launching Intent and lets the user start redeeming it.
 * initUi reads the "product" Parcelable and the "total" string extras, then fills the name, points
 * text, scrollable description and image pager. The buy button compares the total, parsed as an
 * Int, with commodityPoint before opening SubmitOrderActivity with request code 1. When that
 * screen returns RESULT_OK, this screen closes as well, so the user is taken back past the detail
 * page.
 */
package com.velrivik.tsmart.ui.mine.centre

import android.app.Activity
import android.content.Intent
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.base.net.entity.Product
import com.velrivik.base.utils.LogUtil
import com.velrivik.tsmart.home.R

import me.relex.circleindicator.CircleIndicator

class ProductDetailActivity : BaseActivity<BaseViewModel>() {
    lateinit var product: Product
    var total = ""
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_product_detail
    }

    override fun initUi() {
        super.initUi()
        showTitle("Gift Detail", R.color.white2)
        showBack()
        // The !! makes a missing "product" extra fail at launch, and product must be set here
        // before onClick reads it.
        product = intent.getParcelableExtra<Product>("product")!!
        total = intent.getStringExtra("total").toString()
        LogUtil.i(product.toString())
        findViewById<TextView>(R.id.product_name).text = product.commodityName
        findViewById<TextView>(R.id.product_point).text =
            StringBuilder().append(product.commodityPoint).append(" points")
                .toString()
        findViewById<TextView>(R.id.product_detail).text = product.describe
        // The scrolling movement method lets a long description scroll inside its own TextView.
        findViewById<TextView>(R.id.product_detail).movementMethod =
            ScrollingMovementMethod.getInstance()

        findViewById<ViewPager>(R.id.vp_image).adapter =
            ProductImageAdapter(this, product.pictureUrl as ArrayList<String>)

        // The dot indicator is linked only when there are two or more images. With zero or one
        // picture it is hidden, so a single image shows no dots.
        if (product.pictureUrl.isNotEmpty()) {
            if (product.pictureUrl.size > 1) {
                findViewById<CircleIndicator>(R.id.indicator).setViewPager(findViewById(R.id.vp_image))
                findViewById<ViewPager>(R.id.vp_image).currentItem = 0
            } else {
                findViewById<CircleIndicator>(R.id.indicator).visibility = View.GONE
            }
        } else {
            findViewById<CircleIndicator>(R.id.indicator).visibility = View.GONE
        }

        findViewById<TextView>(R.id.buy).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v) {
            findViewById<TextView>(R.id.buy) -> {
                // Redemption goes ahead only when total is non-empty and at least commodityPoint.
                // For example, a total of "500" against 300 points opens the order screen, while
                // an empty total always shows the toast.
                if (total.isNotEmpty() && total.toInt() >= product.commodityPoint) {
                    val intent = Intent(this, SubmitOrderActivity::class.java)
                    intent.putExtra("product", product)
                    intent.putExtra("total", total)
                    startActivityForResult(intent, 1)
                } else {
                    playToast("Insufficient point balance，earn more points to redeem")
                }

            }
        }

    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 matches the call in onClick, so a successful order also finishes this
        // detail screen.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    override fun observeLiveData() {

    }

    override fun removeObserverLiveData() {

    }
}
