/*
 * Runs a firmware upgrade of a BLE device: it downloads the package, checks its MD5, then streams
 * it to the device in chunks that the device requests. When the download reaches 100,
 * dowloadInstall calls notifyUpdate, which opens the local file "soft", sends command 0x8D and
 * starts a one-second countdown on mhandler. bleDateListener then answers the device's 0x8D, 0xE0
 * and 0xE1 packets and finishes on 0xE2. Accepted replies reset timeDownNum from timeOut, so the
 * countdown only ends with status 4 when the device stops answering. registeBleListener must be
 * called before notifyUpdate, or the device's replies go unhandled.
 */
package com.velrivik.tsmart.device.ui.upgrade

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.base.BaseViewModel
import com.velrivik.base.utils.ErrorDes
import com.velrivik.base.utils.FileUtil
import com.velrivik.base.utils.LogUtil
import com.soldaren.blelib.utils.NumberUtil
import com.velrivik.lib.ble.callbacks.BleSendDataCallback
import com.velrivik.lib.ble.entity.BleData
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.httplib.manager.HttpRequestManager
import com.velrivik.tsmart.device.ui.upgrade.bean.NotifyUpdateData
import com.velrivik.tsmart.device.ui.upgrade.bean.StartUpdateData
import com.velrivik.tsmart.device.ui.upgrade.bean.UpdateingReq
import com.velrivik.tsmart.device.ui.upgrade.bean.UpdateingResq
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.soldaren.blelib.BleDeviceManager
import com.soldaren.blelib.BlePackage
import com.soldaren.blelib.BlePackageUtil
import com.soldaren.blelib.base.BleManager
import com.soldaren.blelib.listener.ReceiveDeviceDataListener

import java.io.FileInputStream

class UpgradeVm : BaseViewModel() {
    var updateResultValue = MutableLiveData<Boolean>()
    lateinit var context: Context
    /**
     * Packet number of the last 0xE1 request served; -1 means none yet, and notifyUpdate resets it
     * to -1 so a retry starts fresh.
     */
    var number = -1
    /**
     * Seconds taken from the 0x8D reply; each accepted device packet copies it back into
     * timeDownNum.
     */
    var timeOut = 0//超时时间 单位s
    private var totalbuf = 0//总共需要传输的次数
    var buffersize = 0//分包大小
    lateinit var version: String//目标版本号
    /**
     * With size 1000 and buffersize 256 this is 232, since 1000 % 256 = 232; with size 1024 it
     * equals buffersize, 256.
     */
    var surplusize: Int = 0//最后一包长度
    /**
     * Running byte count of chunks read so far; it drives progressValue and guards against reading
     * past size.
     */
    var completSize: Int = 0
    var size: Int = 0//升级包总长度
    lateinit var inputStream: FileInputStream//升级包输入流
    /**
     * Holds the chunk that was last sent, so a repeated request can be answered with the same
     * bytes.
     */
    lateinit var data: ByteArray
    var progressValue = MutableLiveData<Int>()
    /**
     * Other codes set below: 1 means the 0x8D reply payload was shorter than 3 bytes, and 2 means
     * the device refused in 0x8D or sent an 0xE0 payload that is not 2 bytes long.
     */
    var updateValue = MutableLiveData<Int>()//升级状态 0成功 3设备升级失败 4超时 5校验失败 6下载失败
    /**
     * Seconds left before the timeout fires; mhandler decrements it once per second.
     */
    var timeDownNum = 30
    /**
     * Handles the device's upgrade packets by cmd; 0x8D, 0xE0 and 0xE1 also send the next step of
     * the exchange.
     */
    private val bleDateListener: ReceiveDeviceDataListener = object : ReceiveDeviceDataListener {
        override fun onDataReceive(blePackage: BlePackage) {
            when (blePackage.cmd) {
                0x8D -> {
//                    通知升级的应答，携带超时时间(ms)
                    if (blePackage.payload.size >= 3) {
                        // A first payload byte of 0x01 means the device accepted the upgrade; any
                        // other value stops the countdown and reports 2.
                        if (blePackage.payload[0] == 0x01.toByte()) {
                            val bytes =
                                byteArrayOf(blePackage.payload[1], blePackage.payload[2])
                            // The device gives the timeout in milliseconds: 5000 becomes 5 s, and
                            // anything under 1000 becomes 0, which is replaced by 30 on the next
                            // line.
                            timeOut = (NumberUtil.bs2short(bytes) / 1000)
                            if (timeOut == 0) {
                                timeOut = 30
                            }
                            timeDownNum=timeOut!!

                        } else {
                            mhandler.removeCallbacksAndMessages(null)
                            updateValue.value = 2
                        }

                    } else {
                        mhandler.removeCallbacksAndMessages(null)
                        updateValue.value = 1
                    }
                }
                0xE0 -> {
                    Log.i("BleUpgradeLog", "请求升级成功")
                    if (blePackage.payload.size == 2) {//判断负载长度
//                记录设备升级包大小
                        buffersize = NumberUtil.bs2short(blePackage.payload).toInt()
                        // A zero chunk size would divide by zero below, so the reply is dropped
                        // without an answer.
                        if (buffersize == 0) return
                        timeDownNum=timeOut!!
//                计算总包数及最后一包长度
                        if (size % buffersize == 0) {
                            totalbuf = (size / buffersize).toInt()
                            surplusize = buffersize
                        } else {
                            totalbuf = (size / buffersize + 1).toInt()
                            surplusize = size % buffersize
                        }
//                获得升级包的md5码
                        val startUpdate = StartUpdateData()
                        // The hex MD5 string is turned into bytes and sent with the size and
                        // version, so the device can verify the package.
                        startUpdate.md5 =
                            NumberUtil.str2hexbyte(FileUtil.getFileMD5(context))
//                记录升级包总大小
                        startUpdate.size = size
//                记录升级包的版本号
                        startUpdate.targVersion =
                            NumberUtil.strVer2bytes(version)
//                发送升级包状态请求包升级包md5、大小、版本号
                        val data1 = BleData()
                        data1.uuidServices = BlePackageUtil.UUID_SERVICE
                        data1.uuidCharacteristic = BlePackageUtil.UUID_WRITE
                        // The answer is built with onPackingAck on the received package, so it is
                        // framed as the reply to this exact request.
                        data1.data = blePackage.let {
                            BlePackageUtil.instance.onPackingAck(
                                it, startUpdate.datas
                            )
                        }
                        BleManager.instance().send(data1)
                    } else {
                        updateValue.value = 2
                    }
                }


                0xE1 -> {
//                接收设备请求包包号
                    Log.i("BleUpgradeLog", "发送升级包")
                    timeDownNum=timeOut!!

                    val updateingreq =
                        UpdateingReq()
                    updateingreq.parseDatas(blePackage.payload)
//                包号重复时重发上一包
                    if (NumberUtil.bs2short(updateingreq.number).toInt() == number) {
                        val bleData =
                            UpdateingResq().let {
                                it.number = updateingreq.number
                                it.data = data
                                BleData().apply {
                                    uuidServices = BlePackageUtil.UUID_SERVICE
                                    uuidCharacteristic = BlePackageUtil.UUID_WRITE
                                    this.data =
                                        blePackage.let { it1 ->
                                            BlePackageUtil.instance.onPackingAck(
                                                it1, it.productionDatas()
                                            )
                                        }
                                }
                            }
                        BleManager.instance().send(bleData)
                        return
                    }
//                记录包号
                    number = NumberUtil.bs2short(updateingreq.number).toInt()
//                如果现在的包号大于总包数 结束发送
                    if (number > totalbuf) {
                        return
                    }

                    // Every packet before totalbuf is a full buffersize chunk; only packet
                    // totalbuf uses surplusize.
                    if (number != totalbuf) {
//                再次填充升级包包容器
                        data = ByteArray(buffersize.toInt())
//                记录完成了多少数据
                        completSize += buffersize
                        // If the count would pass the package length, the request is left
                        // unanswered.
                        if (completSize > size) return
//                读取输入流数据到data
                        inputStream.read(data)
//                更新进度 （完成的数据/总长度）*100
                        val pro = completSize * 100 / size
                        progressValue.postValue(pro)
                    } else {
//                再次填充升级包包容器
                        data = ByteArray(surplusize.toInt())
//                记录完成了多少数据
                        completSize += surplusize
                        if (completSize > size) {
                            inputStream.close()
                            return
                        }
//                读取输入流数据到data
                        inputStream.read(data)
//                更新进度 （完成的数据/总长度）*100
                        val pro = completSize * 100 / size

                        progressValue.postValue(pro)
                        // The stream is closed after the final chunk; a later request for that
                        // same number is still served from data.
                        inputStream.close()
                    }

                    val bleData =
                        UpdateingResq().let {
                            it.number = updateingreq.number
                            it.data = data
                            BleData().apply {
                                uuidServices = BlePackageUtil.UUID_SERVICE
                                uuidCharacteristic = BlePackageUtil.UUID_WRITE
                                this.data =
                                    blePackage.let { it1 ->
                                        BlePackageUtil.instance.onPackingAck(
                                            it1, it.productionDatas()
                                        )
                                    }
                                // This callback only logs the bytes sent, in hex, for debugging.
                                this.callback = BleSendDataCallback { sentData ->
                                    Log.i("BLELog", "BleSendDate==" + NumberUtil.bytesPrintString(sentData.data))
                                }
                            }
                        }
                    BleManager.instance().send(bleData)
                }

                0xE2 -> {
                    Log.i("BleUpgradeLog", "升级完成 结果" + blePackage.payload[0])
                    // The upgrade is over whatever the result, so the pending countdown tick is
                    // removed.
                    mhandler.removeCallbacksAndMessages(null)
                    // A first payload byte of 0 is success (status 0); any other value is device
                    // failure (status 3).
                    if (blePackage.payload[0] == 0.toByte()) {
                        updateValue.value = 0

                    } else {
                        updateValue.value = 3

                    }
                }
                0xE3 -> {
                    Log.i("BleUpgradeLog", "中断升级")
                    val reason = blePackage.payload[0]
                }
            }

        }
    }

    /**
     * Reports the upgrade task to the server, separately from the BLE transfer; the outcome goes
     * to updateResultValue.
     */
    fun firmwareUpdate(deviceID: String, taskId: String) {
        TSmartApi.TSmartDevice().firmwareUpdate(
            deviceID, taskId,
            object : HttpFormatCallback<JsonObject>() {
                override fun onFailure(
                    task: IHttpBaseTask?, errorCode: Int, errorMsg: String?
                ) {
                    // -2 and no-network get fixed messages, 200302 shows nothing, and any other
                    // code shows the server's message; every failure then sets false.
                    when (errorCode) {
                        -2 -> {
                            showToast(ErrorDes.connectTimeOut())
                        }
                        HttpRequestManager.ERROR_NO_NETWORK -> {
                            showToast(ErrorDes.getNoNetWork())
                        }
                        200302->{
                        }
                        else -> {
                            showToast(errorMsg.toString())
                        }
                    }
                    updateResultValue.value = false
                }

                override fun onSuccess(task: IHttpBaseTask?, result: JsonObject?) {
                    updateResultValue.value = true

                }
            })
    }


    fun dowloadInstall(path: String, version: String, md5: String, context: Context) {
        this.context = context
        HttpDownLoad.download(path, context, object : HttpDownLoad.DownloadProgress {
            override fun progress(pro: Int) {
                // Besides 0 to 100, the download reports -1 on failure, which becomes status 6.
                if (pro == 100) {
                    notifyUpdate(version, md5)
                }
                if (pro == -1) {

                    updateValue.postValue(6)
                }
            }
        })
    }

    fun notifyUpdate(ver: String, md5: String) {
        val rmd5 = FileUtil.getFileMD5(context)
        LogUtil.i("rmd5 == $rmd5")
        LogUtil.i("md5 == $md5")
        // The expected md5 is compared ignoring case, so an upper-case or lower-case hex digest
        // both match; a mismatch reports 5 before anything is sent to the device.
        if (!rmd5.equals(md5, ignoreCase = true)) {
            updateValue.postValue(5)
            return
        }
        version = ver
        completSize = 0
        number = -1

        // Closes a stream left open by an earlier attempt before a new one replaces it.
        if (::inputStream.isInitialized) inputStream.close()
        inputStream = context.openFileInput("soft")
//        获取升级包总字节数
        size = inputStream.available()
        // Hardware number 0 and the target version bytes form the 0x8D notify; the device's answer
        // arrives in bleDateListener.
        BleDeviceManager.instance.sendData(
            0x8D,
            NotifyUpdateData()
                .let {
                    it.targVersion =
                            NumberUtil.strVer2bytes(ver)
                    it.hardNum = 0
                    it.datas
                })
        // The countdown starts with whatever timeDownNum holds, 30 at first, until the 0x8D reply
        // sets it.
        delaySendMessage()

    }

    private fun delaySendMessage() {
        // Message 100 is one tick of the countdown; removeCallbacksAndMessages(null) elsewhere
        // cancels it.
        mhandler.sendEmptyMessageDelayed(100,1000L)

    }

    fun registeBleListener() {
        BleDeviceManager.instance.registerReceiveDeviceDataListener(bleDateListener)
    }

    fun unRegisterBleListenr() {
        BleDeviceManager.instance.unregisterReceiveDeviceDataListener(bleDateListener)
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that built the ViewModel.
     */
    val mhandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            if (msg.what == 100) {
                timeDownNum--

                if (timeDownNum <= 0) {

                    updateValue.value = 4
                } else {
                    delaySendMessage()

                }
            }

        }
    }

}
