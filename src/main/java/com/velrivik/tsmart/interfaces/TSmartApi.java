package com.velrivik.tsmart.interfaces;

import android.content.Context;

import com.velrivik.lib.httplib.manager.HttpRequestManager;
import com.velrivik.tsmart.cloud.TSmartDevice;
import com.velrivik.tsmart.cloud.TSmartFamily;
import com.velrivik.tsmart.cloud.TSmartOther;
import com.velrivik.tsmart.cloud.TSmartSceneLinkage;
import com.velrivik.tsmart.cloud.TSmartUser;
import com.velrivik.tsmart.cloud.db.DaoManager;
import com.velrivik.tsmart.utils.MyLogger;

/**
 * The cloud SDK: one instance of each API, made on first use. init comes first (MyApp).
 */
public class TSmartApi {
    private static Context sContext;
    private static ITSmartUser sUser;
    private static ITSmartDevice sDevice;
    private static TSmartFamily sFamily;
    private static ITSmartSceneLinkage sSceneLinkage;
    private static TSmartOther sOther;

    /**
     * Opens the cache database and lets requests see the network state; the APIs are made anew
     * for this context. hostType names the cloud's environment; the hosts themselves are set on
     * TSmartEnvironment. debug turns the SDK's log (MyLogger) on.
     */
    public static synchronized void init(Context context, int hostType, boolean debug) {
        sContext = context.getApplicationContext();
        sUser = null;
        sDevice = null;
        sFamily = null;
        sSceneLinkage = null;
        sOther = null;
        MyLogger.setDebug(debug);
        HttpRequestManager.instance().init(sContext);
        DaoManager.getInstance().init(sContext);
    }

    public static synchronized ITSmartUser TSmartUser() {
        if (sUser == null) {
            sUser = new TSmartUser(sContext);
        }
        return sUser;
    }

    public static synchronized ITSmartDevice TSmartDevice() {
        if (sDevice == null) {
            sDevice = new TSmartDevice();
        }
        return sDevice;
    }

    public static synchronized TSmartFamily TSmartFamily() {
        if (sFamily == null) {
            sFamily = new TSmartFamily();
        }
        return sFamily;
    }

    public static synchronized ITSmartSceneLinkage TSmartSceneLinkage() {
        if (sSceneLinkage == null) {
            sSceneLinkage = new TSmartSceneLinkage();
        }
        return sSceneLinkage;
    }

    public static synchronized TSmartOther TSmartOther() {
        if (sOther == null) {
            sOther = new TSmartOther();
        }
        return sOther;
    }
}
