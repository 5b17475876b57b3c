/*
 * Runs a foreground service that turns microphone volume into light colors. onStartCommand shows a
 * notification, reads the settings from the intent extras and starts a MusicVolumeRecordThread.
 * The thread's listener turns each brightness callback into a color and posts it as a
 * MusicValueEvent over EventBus. While the service runs, UpdateRecordConfig events received on the
 * main thread change single settings and push sensitivity, brightness and mode into the thread.
 * onCreate registers with EventBus, and onDestroy unregisters and stops the thread.
 */
package com.velrivik.tsmart.device.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import android.util.Log
import com.velrivik.base.color.ColorUtil
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.event.MusicValueEvent
import com.velrivik.tsmart.device.event.UpdateRecordConfig
import com.velrivik.tsmart.device.ui.rgbic.detail.RGBICDetailActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MusicRecordService : Service() {

    companion object {
        /**
         * The extra keys set here must match the keys read in onStartCommand.
         */
        fun newInstance(
                context: Context,
                color: String,
                mode: Int,
                sensitivity: Int,
                brightness: Int,
                autoColor: Boolean
        ): Intent {
            val intent = Intent(context, MusicRecordService::class.java)
            intent.putExtra("color", color)
            intent.putExtra("mode", mode)
            intent.putExtra("sensitivity", sensitivity)
            intent.putExtra("brightness", brightness)
            intent.putExtra("autoColor", autoColor)
            return intent
        }
    }

    override fun onCreate() {
        super.onCreate()
        Log.i("ServiceLog", "onCreate")
        EventBus.getDefault().register(this)

    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Returns START_STICKY, so the system may restart the service with a null intent, and then the
     * fallbacks below apply.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i("ServiceLog", "onStartCommand")
        val builder = Notification.Builder(this)
            .setAutoCancel(true)
            // 设置状态栏里面的图标（小图标）
            .setSmallIcon(R.drawable.logo)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.logo))
            .setTicker("Music Mode Running")
            // 下拉列表里面的标题
            .setContentTitle("Music Mode Running")
            // 下拉列表里面的内容
            .setContentText("Music Mode is ON and picking up the pulse to match your music.")
            // 通知的时间
            .setWhen(System.currentTimeMillis())

        // From Android O a notification needs a channel, and the package name is used as its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = packageName
            val pendingIntent = PendingIntent.getActivity(
                this, 0,
                Intent(this, RGBICDetailActivity::class.java), 0
            )
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel = NotificationChannel(channelId,
                "Channel One", NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.enableLights(true)
            notificationChannel.setShowBadge(true)
            notificationChannel.lockscreenVisibility=  Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(notificationChannel)
            builder.setChannelId(channelId)
        }
        // Runs with notification id 1 as a foreground service so recording continues while the app
        // is in the background.
        startForeground(1, builder.build())

        // A missing color keeps the current field value ("FFFFFF" at first), while the other
        // settings fall back to mode 1, sensitivity 50, brightness 50 and autoColor false.
        color = intent?.getStringExtra("color") ?: color
        mode = intent?.getIntExtra("mode", 1) ?: 1
        sensitivity = intent?.getIntExtra("sensitivity", 50) ?: 50
        brightness = intent?.getIntExtra("brightness", 50) ?: 50
        autoColor = intent?.getBooleanExtra("autoColor", false) ?: false
        Log.i("ServiceLog","$color $mode $sensitivity $brightness $autoColor")
        recordThread = MusicVolumeRecordThread()
        recordThread?.changeRangeListener = (object : MusicVolumeRecordThread.VolumeChangeRangeListener {
            // With autoColor on, each music-driven callback takes the next palette entry, e.g.
            // index 8 uses "BD00FF" and then wraps to 0.
            override fun changeBright(bright: Int, fromMusic: Boolean) {
                if(fromMusic && autoColor){
                    color = autoColorList[currentIndex]
                    currentIndex++
                    if(currentIndex>=autoColorList.size){
                        currentIndex = 0
                    }
                }
                // The color is stored without '#', so one is prefixed here, and Color.parseColor
                // throws on an invalid hex string. bright is scaled by 1/100, so 75 becomes 0.75.
                val tmpRgb = ColorUtil.rgbAndLightToHsv(
                        Color.parseColor("#${color}"),
                        bright.toFloat() / 100
                )
                EventBus.getDefault().post(MusicValueEvent(tmpRgb))
            }
        })
        recordThread?.mSensitivity = sensitivity
        recordThread?.mBright = brightness
        // Mode 1 means dynamic; any other value means static.
        recordThread?.dynamicMode = mode == 1
        recordThread?.start()
        return START_STICKY
    }

    private var recordThread: MusicVolumeRecordThread? = null

    private var color = "FFFFFF"
    private var mode = 1
    private var sensitivity = 50
    private var brightness = 100

    private var autoColor = false

    /**
     * Position in autoColorList, kept across callbacks and config changes.
     */
    var currentIndex = 0

    // 随着音乐换颜色时按此顺序依次使用，用完后回到第一种颜色
    val autoColorList = arrayListOf(
            "FF0000",
            "FFFD00",
            "00FFFE",
            "0000FF",
            "E5F4FF",
            "FFA700",
            "00FF00",
            "00BEFF",
            "BD00FF"
    )

    /**
     * Each non-null field replaces its setting, and null fields leave it unchanged. Color and
     * autoColor are only read inside the listener, so they take effect on the next callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConfigChange(updateRecordConfig: UpdateRecordConfig) {
        if(updateRecordConfig.sensitivity!=null){
            sensitivity = updateRecordConfig.sensitivity!!
            recordThread?.mSensitivity = sensitivity
        }
        if(updateRecordConfig.brightness!=null){
            brightness = updateRecordConfig.brightness!!
            recordThread?.mBright = brightness
        }
        if(updateRecordConfig.mode!=null){
            mode = updateRecordConfig.mode!!
            recordThread?.dynamicMode = mode == 1
        }
        if(updateRecordConfig.color!=null){
            color = updateRecordConfig.color!!
        }
        if(updateRecordConfig.autoColor!=null){
            autoColor = updateRecordConfig.autoColor!!
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // recordThread is null if onStartCommand never ran, and then nothing is stopped.
        recordThread?.stopRecord()
        Log.i("ServiceLog", "onDestroy")
    }

}
