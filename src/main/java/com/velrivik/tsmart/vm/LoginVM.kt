/*
 * Drives the sign-in screens: login, verification codes, registration, forgotten and changed
 * passwords. Each action starts one async call, and its callback hides the loading indicator,
 * shows a toast for timeout, no-network or server errors, and posts the outcome to a LiveData the
 * screen observes. Some actions chain: verifyCode with type 0 calls doRegister, whose success
 * calls doLogin with isInputLogin false. A successful login then fetches the family list, stores
 * the first family id in Constant.FAMILYID and only then sets loginResult to true. The
 * isInputLogin flag decides whether points are accumulated before the refresh event goes out.
 */
package com.velrivik.tsmart.vm

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.constant.Constant
import com.velrivik.base.event.Event
import com.velrivik.base.net.HttpManage
import com.velrivik.base.utils.ErrorDes
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.httplib.manager.HttpRequestManager
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.cloud.entity.VerificationCodeType
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import org.greenrobot.eventbus.EventBus

class LoginVM : BaseViewModel() {

    /**
     * Becomes true only after the family list arrives. It becomes false on a null user, on error
     * 200109, or when the family-list call fails; other login errors only show a toast.
     */
    val loginResult = MutableLiveData<Boolean>()
    val registerResult = MutableLiveData<Boolean>()
    /**
     * Carries 0 when the code was sent, 1 for error 200112 and 2 for error 200110; other failures
     * only show a toast and post nothing.
     */
    val getCodeResult = MutableLiveData<Int>()
    val forgetPasswordResult = MutableLiveData<Boolean>()
    val modifyAccountResult = MutableLiveData<Boolean>()
    val modifyPwValue = MutableLiveData<Boolean>()
    /**
     * Posts true when the code checks out for a non-register type; it posts false only for errors
     * 200115 and 200116.
     */
    val verifyValue = MutableLiveData<Boolean>()

    /**
     * do login
     */
    fun doLogin(account: String, password: String, isInputLogin: Boolean = true) {
        // The automatic login after registration passes false, so the indicator shown by
        // verifyCode stays up without being shown a second time.
        if (isInputLogin) showLoading(true)
        TSmartApi.TSmartUser()?.apply {
            appLogin(account, password, object : HttpFormatCallback<TBUser>() {
                override fun onSuccess(task: IHttpBaseTask?, data: TBUser?) {
                    // On a null user, loading is hidden and no family list is requested.
                    if (data == null) {
                        showLoading(false)
                        loginResult?.value = false
                    } else {
                        // Loading stays visible until getFamilyID answers, and isInputLogin is
                        // passed on so that call picks the event path.
                        getFamilyID(isInputLogin)
                    }
                }

                override fun onFailure(task: IHttpBaseTask?, errorCode: Int, message: String?) {
                    showLoading(false)
                    when (errorCode) {
                        // Only this code posts a false result; every other failure leaves
                        // loginResult unchanged and just shows a message.
                        200109 -> loginResult?.value = false
                        -2 -> {
                            showToast(ErrorDes.connectTimeOut())
                        }
                        HttpRequestManager.ERROR_NO_NETWORK -> {
                            showToast(ErrorDes.getNoNetWork())
                        }
                        else -> showToast("$message")
                    }
                }
            })
        }
    }

    /**
     * get Code
     */
    fun getCode(context: Context, account: String, type: Int) {
        showLoading(true)
        HttpManage.getCode(account, type, object : HttpFormatCallback<JsonObject>() {
            override fun onSuccess(httpBaseTask: IHttpBaseTask?, data: JsonObject?) {
                showLoading(false)
                getCodeResult.postValue(0)
            }

            override fun onFailure(httpBaseTask: IHttpBaseTask?, errorCode: Int, message: String?) {
                showLoading(false)
                // Maps two server codes to getCodeResult values the screen can tell apart, for
                // example 200110 becomes 2.
                if (errorCode == 200112) {
                    getCodeResult.postValue(1)
                } else if (errorCode == 200110) {
                    getCodeResult.postValue(2)
                } else {
                    when (errorCode) {
                        -2 -> {
                            showToast(ErrorDes.connectTimeOut())
                        }
                        HttpRequestManager.ERROR_NO_NETWORK -> {
                            showToast(ErrorDes.getNoNetWork())
                        }
                        else -> showToast("$message")
                    }
                }
            }
        })
    }

    /**
     * The type picks the verification kind: 0 is register, 1 is modify password, and any other
     * value is forget password, so type 2 checks a forget-password code.
     */
    fun verifyCode(account: String, code: String, password: String, type: Int) {
        showLoading(true)
        TSmartApi.TSmartUser().checkVerificationCode(account, code,
            if (type == 0) VerificationCodeType.createRegisterType() else if (type == 1) VerificationCodeType.createModifyPasswordType() else VerificationCodeType.createForgetPasswordType(),
            object : HttpFormatCallback<JsonObject>() {
                override fun onSuccess(task: IHttpBaseTask?, data: JsonObject?) {
                    // For type 0 the loading indicator stays on and registration follows with the
                    // same account, password and code.
                    if (type == 0) {
                        doRegister(account, password, code)
                    } else {
                        verifyValue.postValue(true)
                    }
                }

                override fun onFailure(task: IHttpBaseTask?, errorCode: Int, message: String?) {
                    showLoading(false)
                    when (errorCode) {
                        200115, 200116 -> verifyValue.postValue(false)
                        -2 -> {
                            showToast(ErrorDes.connectTimeOut())
                        }
                        HttpRequestManager.ERROR_NO_NETWORK -> {
                            showToast(ErrorDes.getNoNetWork())
                        }
                        else -> showToast("$message")
                    }
                }
            })
    }

    /**
     * do register
     */
    private fun doRegister(account: String, password: String, code: String) {
        // The call takes the code before the password. On success it logs in with isInputLogin
        // false, so getFamilyID goes through operatePoint. registerResult is posted only on
        // failure; success is reported through loginResult.
        TSmartApi.TSmartUser().register(account, code, password, object :
            HttpFormatCallback<JsonObject>() {
            override fun onSuccess(task: IHttpBaseTask?, data: JsonObject?) {
                doLogin(account, password, false)
            }

            override fun onFailure(task: IHttpBaseTask?, errorCode: Int, error: String?) {
                registerResult.postValue(false)
                showLoading(false)
                when (errorCode) {
                    -2 -> {
                        showToast(ErrorDes.connectTimeOut())
                    }
                    HttpRequestManager.ERROR_NO_NETWORK -> {
                        showToast(ErrorDes.getNoNetWork())
                    }
                    else -> showToast("$error")
                }
            }
        })
    }

    /**
     * forget password
     */
    fun fogetPassword(account: String, password: String, code: String) {
        showLoading(true)
        // On success it posts true and then logs in with the new password using the default
        // isInputLogin of true. That login shows loading again and posts the refresh event
        // directly.
        TSmartApi.TSmartUser().forgotPassword(account, password, code, object : HttpFormatCallback<JsonObject>() {
            override fun onSuccess(task: IHttpBaseTask?, data: JsonObject?) {
                forgetPasswordResult.postValue(true)
                doLogin(account, password)
            }

            override fun onFailure(task: IHttpBaseTask?, errorCode: Int, message: String?) {
                forgetPasswordResult.postValue(false)
                showLoading(false)
                when (errorCode) {
                    -2 -> {
                        showToast(ErrorDes.connectTimeOut())
                    }
                    HttpRequestManager.ERROR_NO_NETWORK -> {
                        showToast(ErrorDes.getNoNetWork())
                    }
                    else -> showToast("$message")
                }
            }
        })
    }

    /**
     * modify password
     */
    fun modifyPassword(account: String, password: String, code: String) {
        showLoading(true)
        // modifyPwdByCode takes the code before the password, while this method takes the password
        // first.
        TSmartApi.TSmartUser().modifyPwdByCode(account, code, password, object : HttpFormatCallback<JsonObject>() {
            override fun onSuccess(task: IHttpBaseTask?, data: JsonObject?) {
                modifyPwValue.postValue(true)
                showLoading(false)
            }

            override fun onFailure(task: IHttpBaseTask?, errorCode: Int, message: String?) {
                modifyPwValue.postValue(false)
                showLoading(false)
                when (errorCode) {
                    -2 -> {
                        showToast(ErrorDes.connectTimeOut())
                    }
                    HttpRequestManager.ERROR_NO_NETWORK -> {
                        showToast(ErrorDes.getNoNetWork())
                    }
                    else -> showToast("$message")
                }
            }
        })
    }

    /**
     * 获取familyiD
     */
   private fun getFamilyID(isInputLogin: Boolean = true) {
        // This runs only after a successful login, and it is the step that finally hides the
        // loading indicator and settles loginResult.
        TSmartApi.TSmartFamily().getFamilyList(object : HttpFormatCallback<List<FamilyEntity?>>() {
            override fun onSuccess(task: IHttpBaseTask?, data: List<FamilyEntity?>?) {
                showLoading(false)
                // The id comes from the first family only. An empty or null list stores null, for
                // example data = [] gives FAMILYID = null.
                Constant.FAMILYID = data?.getOrNull(0)?.id
                // An input login posts the event with type 10 at once. After registration,
                // operatePoint posts it once the points call returns.
                if (isInputLogin) {
                    val notifyLogin: Event = Event()
                    notifyLogin.type = Event.TYPE_REFRESH_POINT
                    EventBus.getDefault().post(notifyLogin)
                } else
                    operatePoint()
                // The event is posted, or the points call started, before observers see true.
                loginResult.value = true
            }

            override fun onFailure(task: IHttpBaseTask?, errorCode: Int, message: String?) {
                showLoading(false)
                when (errorCode) {
                    -2 -> {
                        showToast(ErrorDes.connectTimeOut())
                    }
                    HttpRequestManager.ERROR_NO_NETWORK -> {
                        showToast(ErrorDes.getNoNetWork())
                    }
                    else -> showToast("$message")
                }
                // A family-list failure reports the whole login as failed even though the account
                // call succeeded.
                loginResult.value = false
            }
        })
    }

    //登录操作积分
    private fun operatePoint() {
        // The event with type 10 is posted whether or not the points call succeeds.
        HttpManage.accumulatePoin("", 1, object: HttpFormatCallback<JsonObject?>() {
            // The empty string and 1 are passed to accumulatePoin unchanged, and both outcomes
            // post the refresh event.
            override fun onSuccess(task: IHttpBaseTask?, data: JsonObject?) {
                val notifyLogin: Event = Event()
                notifyLogin.type = Event.TYPE_REFRESH_POINT
                EventBus.getDefault().post(notifyLogin)
            }

            override fun onFailure(task: IHttpBaseTask?, errorCode: Int, message: String?) {
                val notifyLogin: Event = Event()
                notifyLogin.type = Event.TYPE_REFRESH_POINT
                EventBus.getDefault().post(notifyLogin)
                when (errorCode) {
                    -2 -> {
                        showToast(ErrorDes.connectTimeOut())
                    }
                    HttpRequestManager.ERROR_NO_NETWORK -> {
                        showToast(ErrorDes.getNoNetWork())
                    }
                    // Error 200302 is silent here: it shows no toast, but the event above has
                    // still been posted.
                    200302 -> {
                    }
                    else -> {
                        showToast("$message")
                    }
                }
            }
        })
    }
}
