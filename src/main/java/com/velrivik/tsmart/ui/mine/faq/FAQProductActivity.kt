/*
 * Reuses the device-type selection screen under the routed path. The chosen product goes to
 * FAQActivity as the "product" extra, which that screen requires.
 */
package com.velrivik.tsmart.ui.mine.faq

import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.tsmart.cloud.entity.TBProduct
import com.velrivik.tsmart.ui.selectType.SelectDeviceTypeActivity

@Route(path = "/main/FAQActivity")
class FAQProductActivity : SelectDeviceTypeActivity() {
    override fun selectProduct(product: TBProduct) {
        startActivity(
            Intent(this, FAQActivity::class.java).apply {
                putExtra("product", product)
            })
    }
}
