/*
 * Shows a picture given as the intent's data Uri, has the view model extract colors from it, lets
 * the user choose among them and returns the choices as the "colors" result. The next button works
 * in two phases switched by pickingColorFinish: first it asks the view model to pick colors, and
 * once colorListLiveData delivers a list it turns into a confirm button that returns the
 * selection. getIntent builds the launching intent with the Uri.
 */
package com.velrivik.tsmart.device.ui.light.diy.pickingColor

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.velrivik.base.BaseActivity
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.adapter.PickingColorAdapter
import com.velrivik.tsmart.device.vm.light.PickingColorVM

import java.io.Serializable
import java.util.ArrayList

class PickingColorActivity : BaseActivity<PickingColorVM>() {

    private lateinit var pictureUri: Uri

    private lateinit var colorAdapter: PickingColorAdapter
    override fun getCenterLayoutId(): Int = R.layout.activity_picking_color

    override fun initData() {
        super.initData()
        // The Uri must be set, as getIntent does; without it the !! throws and the screen cannot
        // open.
        pictureUri = intent.data!!
    }

    override fun initUi() {
        super.initUi()
        hintTitleView()
        Glide.with(this)
            .load(pictureUri)
            .into(findViewById<ImageView>(R.id.picture))
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_next).setOnClickListener(this)
        colorAdapter = PickingColorAdapter(this)
        findViewById<RecyclerView>(R.id.rcv_color).adapter = colorAdapter
        findViewById<RecyclerView>(R.id.rcv_color).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rcv_color).addItemDecoration(
            ColorSpaceDecoration(
                this
            )
        )
    }


    /**
     * Stays false until the view model first delivers a color list, and decides whether the next
     * button extracts colors or confirms the selection.
     */
    private var pickingColorFinish:Boolean = false
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.btn_next -> {
                if (!pickingColorFinish)
                    vm.pickColor(this, pictureUri)
                else {
                    // An empty selection shows a hint and keeps the screen open instead of
                    // returning an empty result.
                    if (colorAdapter.selectedColors.size == 0) {
                        playToast(R.string.no_color_tips)
                    } else {
                        val intent = Intent()
                        // The selection is stored as a Serializable under "colors" for the caller
                        // to read from the result.
                        intent.putExtra("colors", colorAdapter.selectedColors as Serializable)
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                }
            }
        }

    }

    override fun observeLiveData() {
        // Each delivered list flips the button to confirm and replaces the colors shown in the
        // adapter.
        vm.colorListLiveData.observe(this, Observer<ArrayList<Int>> {
            pickingColorFinish = true
            findViewById<TextView>(R.id.btn_next).setText(R.string.confirm)
            colorAdapter.updateColor(it)
        })

        // Any emitted value, true or false, shows the prompt and leaves the screen.
        vm.selectErrorLiveData.observe(this, Observer<Boolean> {
            playToast("Please select a photo")
            onBackPressed()
        })
    }

    override fun removeObserverLiveData() {
    }

    companion object {
        /**
         * The picture goes in as the intent's data, which initData reads back.
         */
        fun getIntent(context: Context, uri: Uri): Intent {
            val intent = Intent(context, PickingColorActivity::class.java)
            intent.setData(uri)
            return intent
        }
    }
}
