/*
 * Shows one centered text in a full-size TextView. newInstance stores the text in the fragment
 * arguments under "text", and onCreate reads it back before the view is built.
 */
package com.velrivik.tsmart.ui.fragment

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.velrivik.tsmart.home.R

class TestFragment : Fragment(){

    var text: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading from arguments lets the text survive re-creation of the fragment. Missing
        // arguments or a missing key give an empty string.
        text = arguments?.getString("text") ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val tv = TextView(context)
        tv.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        tv.gravity = Gravity.CENTER
        tv.text = text
        tv.setTextColor(resources.getColor(R.color.black))
        tv.textSize = 20f
        Log.i("test", "TestFragment-->onCreateView-->$text")
        return tv
    }

    companion object{
        fun newInstance(text: String): Fragment {
            val fragment = TestFragment()
            val args = Bundle()
            args.putString("text", text)
            fragment.arguments = args
            return fragment
        }
    }
}
