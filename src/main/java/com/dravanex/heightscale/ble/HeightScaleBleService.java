/*
 * Queues connect and disconnect requests for the height scale as JobIntentService work and passes
 * each one to the HeightScaleBleServiceManager singleton. start puts the scale and user into a
 * connect intent, and stop sends a disconnect intent with no extras; both go through enqueueWork
 * under one job id. onHandleWork later reads the action on a background thread and calls
 * startConnect or stopConnect. Work items are handled one at a time in the order they were queued,
 * so a stop queued after a start is handled after it.
 */
package com.dravanex.heightscale.ble;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.constant.DecoderConst;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;

/**
 * 身高秤连接服务.
 */
public class HeightScaleBleService extends JobIntentService {

    private static final String TAG = "HeightScaleBleService";

    /**
     * The Job id.
     */
    private static final int JOB_ID = 10009;
    /**
     * The Action scale ble start connect.
     */
    private static final String ACTION_HEIGHT_SCALE_BLE_START_CONNECT = "ACTION_HEIGHT_SCALE_BLE_START_CONNECT";
    /**
     * The Action scale ble disconnect.
     */
    private static final String ACTION_HEIGHT_SCALE_BLE_DISCONNECT = "ACTION_HEIGHT_SCALE_BLE_DISCONNECT";

    /**
     * 启动
     *
     * @param context 应用上下文
     * @param bleScale 秤信息
     * @param user 用户信息
     */
    public static void start(Context context, BleScale bleScale, BleUser user) {
        Intent intent = new Intent(ACTION_HEIGHT_SCALE_BLE_START_CONNECT);
        intent.putExtra(DecoderConst.EXTRA_SCALE, bleScale);
        intent.putExtra(DecoderConst.EXTRA_USER, user);
        // JobIntentService requires every enqueue for a class to use the same job id, so stop
        // reuses JOB_ID as well.
        enqueueWork(context, HeightScaleBleService.class, JOB_ID, intent);
    }

    /**
     * 停止
     *
     * @param context 应用上下文
     */
    public static void stop(Context context) {
        Intent intent = new Intent(ACTION_HEIGHT_SCALE_BLE_DISCONNECT);
        enqueueWork(context, HeightScaleBleService.class, JOB_ID, intent);
    }


    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        QNLogUtils.logAndWrite(TAG, "onHandleWork:" + intent.getAction());
        // A switch on a null String throws NullPointerException, so an intent with no action is
        // dropped here, after the log line has printed it as onHandleWork:null.
        if (intent.getAction() == null) return;

        switch (intent.getAction()) {
            case ACTION_HEIGHT_SCALE_BLE_START_CONNECT:
                BleUser user = intent.getParcelableExtra(DecoderConst.EXTRA_USER);
                BleScale scale = intent.getParcelableExtra(DecoderConst.EXTRA_SCALE);
                // The application context is passed so the long-lived manager holds no reference
                // to this service, which ends once its queue is empty; either extra comes back
                // null if start was given null.
                HeightScaleBleServiceManager.getInstance(getApplicationContext()).startConnect(getApplicationContext(), scale, user);
                break;
            case ACTION_HEIGHT_SCALE_BLE_DISCONNECT:
                HeightScaleBleServiceManager.getInstance(getApplicationContext()).stopConnect();
                break;
            default:
                break;
        }
    }
}
