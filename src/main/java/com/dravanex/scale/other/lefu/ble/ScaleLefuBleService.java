/*
 * Queues connect and disconnect requests for a Lefu scale and passes each one to the
 * ScaleLefuBleServiceManager singleton, in the same way as the height scale service. start packs
 * the scale and user into a connect intent, and stop sends a disconnect intent with no extras.
 * onHandleWork reads the action and calls startConnect or stopConnect with the application
 * context.
 */
package com.dravanex.scale.other.lefu.ble;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.dravanex.qnble.blemanage.profile.BleProfileService;
import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.constant.DecoderConst;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;

/**
 * Lefu 秤的连接服务
 */
public class ScaleLefuBleService extends BleProfileService {

    private static final String TAG = "ScaleLefuBleService";

    /**
     * Job id that enqueueWork uses for every request of this class; it differs from the height
     * scale service's 10009, so the two services do not share a job id.
     */
    private static final int JOB_ID = 10012;

    /**
     * These action names are private to this class and only choose the branch in onHandleWork,
     * since enqueueWork sends the intent to this class directly.
     */
    private static final String ACTION_SCALE_BLE_START_CONNECT = "ACTION_SCALE_BLE_START_CONNECT";
    private static final String ACTION_SCALE_BLE_DISCONNECT = "ACTION_SCALE_BLE_DISCONNECT";

    /**
     * 启动
     *
     * @param context  应用上下文
     * @param bleScale 秤信息
     * @param user     用户信息
     */
    public static void start(Context context, BleScale bleScale, BleUser user) {
        Intent intent = new Intent(ACTION_SCALE_BLE_START_CONNECT);
        intent.putExtra(DecoderConst.EXTRA_SCALE, bleScale);
        intent.putExtra(DecoderConst.EXTRA_USER, user);
        enqueueWork(context, ScaleLefuBleService.class, JOB_ID, intent);
    }

    /**
     * 停止
     *
     * @param context 应用上下文
     */
    public static void stop(Context context) {
        Intent intent = new Intent(ACTION_SCALE_BLE_DISCONNECT);
        enqueueWork(context, ScaleLefuBleService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        QNLogUtils.logAndWrite(TAG, "onHandleWork:" + intent.getAction());

        // Protects the String switch below, which throws NullPointerException on a null action.
        if (intent.getAction() == null) return;

        switch (intent.getAction()) {
            case ACTION_SCALE_BLE_START_CONNECT:
                BleUser user = intent.getParcelableExtra(DecoderConst.EXTRA_USER);
                BleScale scale = intent.getParcelableExtra(DecoderConst.EXTRA_SCALE);
                ScaleLefuBleServiceManager.getInstance(getApplicationContext()).startConnect(getApplicationContext(), scale, user);
                break;
            case ACTION_SCALE_BLE_DISCONNECT:
                ScaleLefuBleServiceManager.getInstance(getApplicationContext()).stopConnect();
                break;
            default:
                break;
        }
    }
}
