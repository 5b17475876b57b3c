/*
 * Edits an existing address passed in the intent extra "address", or creates a new one when no
 * extra is present. initUi fills the form from the passed address, and initListener sets input
 * limits and watchers that hide each field's error tip once its input is acceptable again. On
 * save, onClick checks every field and shows the tips for those that fail. If all pass, it updates
 * or builds the address object and sends the field values to vm.editAdrress. observeLiveData then
 * waits for a non-empty id from editAddressValue, stores it in the address, returns the address
 * with RESULT_OK and finishes.
 */
package com.velrivik.tsmart.ui.mine.centre

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.base.net.entity.Address
import com.velrivik.base.views.InputEditext
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.vm.UserCentreVm

class EditAddressActivity : BaseActivity<UserCentreVm>() {
    /**
     * Null when the screen opens without an extra. The save path assigns it for a new address
     * before calling the view model, because the observer dereferences it with !! to store the
     * returned id.
     */
    var address: Address? = null

    override fun getCenterLayoutId(): Int = R.layout.activity_edit_address


    override fun initUi() {
        super.initUi()
        showTitle("New Address", R.color.white)
        showBack()
        address = intent.getParcelableExtra<Address>("address")
        if (null != address) {
            // The switch is on only when defaultAddress is exactly 1; any other value leaves it
            // off.
            findViewById<Switch>(R.id.st_right).isChecked = address!!.defaultAddress == 1
            findViewById<InputEditext>(R.id.first_name).setText(address!!.firstName)
            findViewById<InputEditext>(R.id.last_name).setText(address!!.lastName)
            findViewById<InputEditext>(R.id.phone_number).setText(address!!.mobile)
            findViewById<InputEditext>(R.id.code).setText(address!!.postCode)
            findViewById<InputEditext>(R.id.state).setText(address!!.state)
            // Save stores the address as address2 + "\n" + address1, so two parts map back in
            // reverse order. For example, "Flat 2\n10 High Street" puts "Flat 2" into address2 and
            // "10 High Street" into address1. A single part goes to address1, and text with more
            // than one newline fills neither field.
            val split = address!!.address.split("\n")
            if (split.size == 1) {
                findViewById<InputEditext>(R.id.address1).setText(split[0])
            } else if (split.size == 2) {
                findViewById<InputEditext>(R.id.address1).setText(split[1])
                findViewById<InputEditext>(R.id.address2).setText(split[0])
            }
        }
        // Limits, watchers and the save click listener are installed here, after the fields have
        // been filled from the passed address.
        initListener()
    }

    override fun observeLiveData() {
        vm.editAddressValue.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                // An empty value is ignored and the screen stays open. A non-empty value is taken
                // as the id of the saved address.
                if (t!!.isNotEmpty()) {
                    // Overwrites the id so that a newly created address, built with an empty id,
                    // is returned carrying the id the view model produced.
                    address!!.addressId = t
                    val intent = Intent()
                    intent.putExtra("address", address)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }

        })
    }

    /**
     * Nothing is removed here; the observer is bound to this activity as lifecycle owner, so
     * LiveData drops it when the activity is destroyed.
     */
    override fun removeObserverLiveData() {

    }

    /**
     * Only the save view is handled; every other click is left to the base class.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v) {
            findViewById<TextView>(R.id.tv_save) -> {
                // Every rule below runs even after one fails, so all invalid fields show their
                // tips at once rather than only the first.
                var checked = true
                // First name must have 1 to 22 characters.
                if (findViewById<InputEditext>(R.id.first_name).text.toString()
                        .isEmpty() || findViewById<InputEditext>(R.id.first_name).text.toString().length > 22
                ) {
                    findViewById<TextView>(R.id.first_name_tips).visibility = View.VISIBLE
                    checked = false
                }
                if (findViewById<InputEditext>(R.id.last_name).text.toString()
                        .isEmpty() || findViewById<InputEditext>(R.id.last_name).text.toString().length > 22
                ) {
                    findViewById<TextView>(R.id.last_name_tips).visibility = View.VISIBLE
                    checked = false
                }
                // The phone number only has to be non-empty; its content is not checked.
                if (findViewById<InputEditext>(R.id.phone_number).text.toString().isEmpty()) {
                    findViewById<TextView>(R.id.phone_number_tips).visibility = View.VISIBLE
                    checked = false
                }
                if (findViewById<InputEditext>(R.id.address1).text.toString().length < 10 || findViewById<InputEditext>(
                        R.id.address1
                    ).text.toString().length > 100
                ) {
                    findViewById<TextView>(R.id.address1_tips).visibility = View.VISIBLE
                    checked = false
                }
                // State must have 1 to 22 characters.
                if (findViewById<InputEditext>(R.id.state).text.toString().isEmpty() || findViewById<InputEditext>(
                        R.id.state
                    ).text.toString().length > 22
                ) {
                    findViewById<TextView>(R.id.state_tips).visibility = View.VISIBLE
                    checked = false
                }
                // The post code must be non-empty and made only of digits.
                if (!isNumeric(findViewById<InputEditext>(R.id.code).text.toString())) {
                    findViewById<TextView>(R.id.code_tips).visibility = View.VISIBLE
                    checked = false
                }

                if (checked) {
                    var default =
                        if (findViewById<Switch>(R.id.st_right).isChecked) 1 else 0
                    // An empty id is sent for a new address; an existing address sends its own id.
                    var id = ""
                    if (address != null) {
                        id = address!!.addressId
                        // When address2 is empty, the stored text starts with the separator, e.g.
                        // "\n10 High Street". It splits into two parts, so initUi restores an
                        // empty address2 and the right address1.
                        address!!.address =
                            findViewById<InputEditext>(R.id.address2).text.toString() + "\n" + findViewById<InputEditext>(
                                R.id.address1
                            ).text
                        address!!.defaultAddress = default
                        address!!.firstName =
                            findViewById<InputEditext>(R.id.first_name).text.toString()
                        address!!.lastName =
                            findViewById<InputEditext>(R.id.last_name).text.toString()
                        address!!.mobile =
                            findViewById<InputEditext>(R.id.phone_number).text.toString()
                        address!!.postCode =
                            findViewById<InputEditext>(R.id.code).text.toString()
                        address!!.state = findViewById<InputEditext>(R.id.state).text.toString()
                    }else{
                        // The joined address is built the same way as for an existing address, so
                        // initUi can split it back the same way.
                        var address1=findViewById<InputEditext>(R.id.address2).text.toString() + "\n" + findViewById<InputEditext>(
                            R.id.address1
                        ).text
                        var first_name =
                            findViewById<InputEditext>(R.id.first_name).text.toString()
                        var last_name =
                            findViewById<InputEditext>(R.id.last_name).text.toString()
                        var phone_number =
                            findViewById<InputEditext>(R.id.phone_number).text.toString()
                        var code =
                            findViewById<InputEditext>(R.id.code).text.toString()
                        var state = findViewById<InputEditext>(R.id.state).text.toString()
                        // Assigned here so the observer has an object to store the returned id in.
                        // The constructor is positional, with empty strings in the second and last
                        // places.
                        address= Address(address1,"",default,first_name,last_name,phone_number,code,state,"")
                    }
                    // Field values are read from the views again, not from address. They match
                    // what was just written into it. Order: id, first name, last name, phone,
                    // joined address, state, post code, default flag.
                    vm.editAdrress(
                        id,
                        findViewById<InputEditext>(R.id.first_name).text.toString(),
                        findViewById<InputEditext>(R.id.last_name).text.toString(),
                        findViewById<InputEditext>(R.id.phone_number).text.toString(),
                        findViewById<InputEditext>(R.id.address2).text.toString() + "\n" + findViewById<InputEditext>(
                            R.id.address1
                        ).text,
                        findViewById<InputEditext>(R.id.state).text.toString(),
                        findViewById<InputEditext>(R.id.code).text.toString(),
                        default
                    )
                }
            }
        }

    }

    /**
     * Allows Chinese input on the name, state and address fields. Caps lengths at 22, or at 100
     * for the two address lines. Registers the save click and adds one watcher per validated
     * field.
     */
    private fun initListener() {
        //允许输入中文
        findViewById<InputEditext>(R.id.first_name).setCanInputChinese(true)
        //允许输入中文
        findViewById<InputEditext>(R.id.last_name).setCanInputChinese(true)
        //允许输入中文
        findViewById<InputEditext>(R.id.state).setCanInputChinese(true)
        //允许输入中文
        findViewById<InputEditext>(R.id.address1).setCanInputChinese(true)
        //允许输入中文
        findViewById<InputEditext>(R.id.address2).setCanInputChinese(true)
        //限制长度
        findViewById<InputEditext>(R.id.first_name).maxLength = 22
        //限制长度
        findViewById<InputEditext>(R.id.last_name).maxLength = 22
        //限制长度
        findViewById<InputEditext>(R.id.address1).maxLength = 100
        //限制长度
        findViewById<InputEditext>(R.id.address2).maxLength = 100
        //限制长度
        findViewById<InputEditext>(R.id.state).maxLength = 22
        //限制长度
        findViewById<InputEditext>(R.id.phone_number).maxLength = 22
        //限制长度
        findViewById<InputEditext>(R.id.code).maxLength = 22
        // Routes the save button to onClick in this activity.
        findViewById<TextView>(R.id.tv_save).setOnClickListener(this)
        findViewById<InputEditext>(R.id.first_name).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Hides the tip once the text has at most 22 characters. This watcher only hides
                // the tip; showing it happens in onClick.
                if (s.toString().length < 23) {
                    findViewById<TextView>(R.id.first_name_tips).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        findViewById<InputEditext>(R.id.last_name).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Same rule as the first name: the tip is hidden once the text has at most 22
                // characters.
                if (s.toString().length < 23) {
                    findViewById<TextView>(R.id.last_name_tips).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        findViewById<InputEditext>(R.id.phone_number).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Hides the tip as soon as any character is entered, matching the non-empty rule
                // used at save.
                if (s.toString().isNotEmpty()) {
                    findViewById<TextView>(R.id.phone_number_tips).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        findViewById<InputEditext>(R.id.address1).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Hides the tip only when the length is back within 10 to 100, the same range
                // onClick requires. A 9-character line keeps the tip visible.
                if (s.toString().length >= 10 && s.toString().length <= 100) {
                    findViewById<TextView>(R.id.address1_tips).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        findViewById<InputEditext>(R.id.state).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Hides the tip once the text has at most 22 characters, as for the name fields.
                if (s.toString().length < 23) {
                    findViewById<TextView>(R.id.state_tips).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        findViewById<InputEditext>(R.id.code).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Only emptiness is checked here; the digit rule is enforced again on save, so a
                // non-digit code hides the tip until the next save.
                if (s.toString().isNotEmpty()) {
                    findViewById<TextView>(R.id.code_tips).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * Returns false for an empty string, otherwise true only if every character passes
     * Character.isDigit. This also accepts non-ASCII Unicode digits. For example, "12345" gives
     * true and "12 34" gives false.
     */
    private fun isNumeric(cs: String): Boolean {
        if (cs.length == 0) {
            return false
        }
        val sz = cs.length
        for (i in 0 until sz) {
            if (!Character.isDigit(cs[i])) {
                return false
            }
        }
        return true
    }


}
