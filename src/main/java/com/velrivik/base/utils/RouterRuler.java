/*
 * Gives the app one place to open screens by route path through ARouter. Most start methods pack
 * their arguments into a Bundle and pass them, with a path constant, to one of three launchers.
 * startActivity and startActivityForResult navigate through ARouter, and a callback can finish the
 * calling activity once the target has been reached. startActivityForResultFrgment resolves the
 * target class itself and starts a plain explicit Intent. init must run once with the Application
 * before any navigation, and the class keeps no state beyond its singleton instance.
 */
package com.velrivik.base.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivik.base.R;
import com.velrivik.base.net.entity.RuleEntity;

public class RouterRuler {

    /**
     * Each constant must equal the path registered for its target screen, because every launcher
     * resolves screens by this string alone.
     */
    public static final String ROUTER_LOGIN_ACTIVITY = "/user/ActivityForLogin";
    public static final String ROUTER_PROTOCOL_ACTIVITY = "/main/ProtocolActivity";
    public static final String ROUTER_PRIVACY_ACTIVITY = "/main/PrivacyActivity";
    public static final String ROUTER_DEVICE_DIYMODE_ACTIVITY = "/device/EditDiyModeActivity";
    public static final String ROUTER_DEVICE_DETAILS_ACTIVITY = "/device/DeviceDetailsActivity";
    public static final String ROUTER_SOKET_DEVICE_DETAILS_ACTIVITY = "/device/SoketDetailsActivity";
    public static final String ROUTER_GET_CODE_ACTIVITY = "/user/ActivityForgetInputAccout";

    public static final String ROUTER_WIFI_SETTING_ACTIVITY = "/device/WifiSettingActivity";

    public static final String ROUTER_SCALE_DETAILS_ACTIVITY = "/scale/ScaleDetailActivity";
    public static final String ROUTER_EDIT_DEVICE_NAME_ACTIVITY = "/device/EditDeviceActivity";

    public static final String ROUTER_SCENE_GENERAL_ACTIVITY = "/scene/GeneralActivity";
    public static final String ROUTER_SCENE_SAME_ACTIVITY = "/scene/SameActivity";
    public static final String ROUTER_SCENE_RGB_ACTIVITY = "/scene/RgbActivity";
    public static final String ROUTER_SCENE_SWITCH_ACTIVITY = "/scene/SwitchActivity";
    public static final String ROUTER_SCENE_SCHEDULE_ACTIVITY = "/scene/ScheduleAcitivity";

    public static final String ROUTER_FAQ_ACTIVITY = "/main/FAQActivity";

    public static final String ROUTER_HOME_ACTIVITY = "/main/HomePageActivity";

    public static final String ROUTER_EDIT_MY_COLOR = "/device/EditMyColorActivity";

    public static final String ROUTER_REPORT_ISSUE_ACTIVITY = "/main/ReportIssueActivity";

    public static final String ROUTER_ADD_DEVICE_ACTIVITY = "/addDevice/ActivityNetFirst";

    public static final String ROUTER_RGBIC_DETAILS_ACTIVITY = "/device/RGBICDetailsActivity";

    public static final String ROUTER_SHARE_DEVICE_ACTIVITY = "/deviceList/ActivityShareDeviceList";

    public static final String ROUTER_ACCEPT_DEVICE_ACTIVITY = "/deviceList/ActivityAcceptDeviceList";

    /**
     * The debug and log switches are set before ARouter.init, so they are already on while ARouter
     * initialises; in release builds both stay off.
     */
    public void init(Application application, boolean isDebug) {
        if (isDebug) {
            ARouter.openDebug();
            ARouter.openLog();
        }
        ARouter.init(application);
    }

    /**
     * Lazily created singleton; it holds no routing state, so every call depends only on its
     * arguments.
     */
    private static RouterRuler sRouterRuler;


    private RouterRuler() {

    }

    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static RouterRuler getInstance() {
        if (sRouterRuler == null) {
            synchronized (RouterRuler.class) {
                if (sRouterRuler == null) {
                    sRouterRuler = new RouterRuler();
                }
            }
        }
        return sRouterRuler;
    }

    /**
     * 根据字符串获取到Fragment，默认是没有参数的Fragment
     */
    public Fragment getFragmentByUrl(String path) {
        // Without a Context, navigation returns the object ARouter builds for the route, and the
        // cast expects that route to be registered as a Fragment; no arguments are attached.
        return (Fragment) ARouter.getInstance().build(path).navigation();
    }

    public void startLoginActivity(Context context, Bundle bundle) {
        startActivity(context, ROUTER_LOGIN_ACTIVITY, bundle, false);
    }

    public void startChangePWDActivity(Activity activity, int requestCode, Bundle bundle) {
        startActivityForResult(activity, requestCode, ROUTER_GET_CODE_ACTIVITY, bundle, false);
    }

    public void startDiyModeActivity(Activity activity, int requestCode, Bundle bundle){
        // This is the only helper that uses startActivityForResultFrgment, which starts a plain
        // Intent instead of going through ARouter navigation.
        startActivityForResultFrgment(activity, requestCode, ROUTER_DEVICE_DIYMODE_ACTIVITY, bundle);
    }

    public void startDeviceDetailsActivity(Context context, Bundle bundle){
        startActivity(context, ROUTER_DEVICE_DETAILS_ACTIVITY, bundle, false);
    }

    public void startSocketDetailsActivity(Context context, Bundle bundle){
        startActivity(context, ROUTER_SOKET_DEVICE_DETAILS_ACTIVITY, bundle, false);
    }

    public void startGeneralActivity(Context context, Bundle bundle){
        startActivity(context, ROUTER_SCENE_GENERAL_ACTIVITY, bundle, false);
    }

    public void startRGBActivity(Context context, Bundle bundle){
        startActivity(context, ROUTER_SCENE_RGB_ACTIVITY, bundle, false);
    }

    public void startSameActivity(Context context, Bundle bundle){
        startActivity(context, ROUTER_SCENE_SAME_ACTIVITY, bundle, false);
    }

    public void startSwitchActivity(Context context, Bundle bundle){
        startActivity(context, ROUTER_SCENE_SWITCH_ACTIVITY, bundle, false);
    }

    public void startScheduleActivity(Context context, Bundle bundle){
        startActivity(context, ROUTER_SCENE_SCHEDULE_ACTIVITY, bundle, false);
    }

    public void startScaleDetailActivity(Context context, Bundle bundle){
        startActivity(context, ROUTER_SCALE_DETAILS_ACTIVITY, bundle, false);
    }

    public void startEditMyColorActivityForResult(Activity activity, Bundle bundle, int requestCode){
        startActivityForResult(activity, requestCode, ROUTER_EDIT_MY_COLOR, bundle, false);
    }

    /**
     * The scene goes to the general scene screen as a Parcelable under the key "scene", on the
     * same route that startGeneralActivity opens without expecting a result.
     */
    public void startEditSceneActivityForResult(Activity activity, RuleEntity scene, int requestCode){
        Bundle bundle = new Bundle();
        bundle.putParcelable("scene", scene);
        startActivityForResult(activity, requestCode, ROUTER_SCENE_GENERAL_ACTIVITY, bundle, false);
    }

    public void startRGBICDetailActivity(Context context, Bundle bundle){
        startActivity(context, ROUTER_RGBIC_DETAILS_ACTIVITY, bundle, false);
    }

    /**
     * The caller's type is sent as the int extra "type", and the privacy screen reads its meaning
     * from it.
     */
    public void startPrivacyActivity(Context context, int type){
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        startActivity(context, ROUTER_PRIVACY_ACTIVITY, bundle, false);
    }


    public void startWifiSettingActivity(Activity activity, int requestCode, Bundle bundle){
        startActivityForResult(activity, requestCode, ROUTER_WIFI_SETTING_ACTIVITY, bundle, false);
    }

    public void startEditDeviceNameActivity(Activity activity, int requestCode, Bundle bundle){
        startActivityForResult(activity, requestCode, ROUTER_EDIT_DEVICE_NAME_ACTIVITY, bundle, false);
    }

    public void startHomeActivity(Context context) {
        // This is the only call in the class that passes finishSelf as true, so the caller is
        // finished once the home screen has been reached.
        startActivity(context, ROUTER_HOME_ACTIVITY, null, true);
    }

    /*去提交问题*/
    public void startReportIssueActivity(Activity activity, int requestCode, String model) {
        // The bundle stays null when no model is given, so the "model" extra is sent only when
        // there is one.
        Bundle bundle  = null;
        if(model != null){
            bundle = new Bundle();
            bundle.putString("model", model);
        }
        startActivityForResult(activity, requestCode, ROUTER_REPORT_ISSUE_ACTIVITY, bundle, false);
    }

    public void startFAQActivity(Context context){
        Bundle bundle = new Bundle();
        // The title is read from the caller's resources at launch, so it matches the caller's
        // current language.
        bundle.putString("title", context.getString(R.string.faq));
        startActivity(context, ROUTER_FAQ_ACTIVITY, bundle, false);
    }

    public void startAddDeviceActivity(Context context){
        startActivity(context, ROUTER_ADD_DEVICE_ACTIVITY,null, false);
    }

    public void startShareDeviceListActivity(Context context){
        startActivity(context, ROUTER_SHARE_DEVICE_ACTIVITY,null, false);
    }

    public void startAcceptDeviceListActivity(Context context){
        startActivity(context, ROUTER_ACCEPT_DEVICE_ACTIVITY,null, false);
    }



    /**
     * Generic launcher behind most helpers. Of the four callbacks, only onArrival does anything;
     * onFound, onLost and onInterrupt are empty, so an unknown route or an interrupted navigation
     * does not change the caller.
     */
    public void startActivity(Context context, String path, Bundle bundle, boolean finishSelf) {
        ARouter.getInstance().build(path)//
                .with(bundle)//
                .navigation(context, new NavigationCallback() {
                    @Override
                    public void onFound(Postcard postcard) {
                    }

                    @Override
                    public void onLost(Postcard postcard) {

                    }

                    @Override
                    public void onArrival(Postcard postcard) {
                        // The caller is finished only after the target has been reached, and only
                        // when finishSelf is set and the context is an Activity; an Application
                        // context is never finished.
                        if (finishSelf && context != null && context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }

                    @Override
                    public void onInterrupt(Postcard postcard) {

                    }
                });
    }

    /*startActivityForResult Fragment*/
    public void startActivityForResultFrgment(Activity activity, int requestCode, String path, Bundle bundle) {
        // Only the route is built here; the bundle is added later to the Intent rather than to the
        // Postcard.
        Postcard postcard = ARouter.getInstance().build(path);
        /*补全路由信息，查找目标类*/
        LogisticsCenter.completion(postcard);
        // completion must run first, because it fills in the Postcard's destination class from
        // ARouter's route table.
        Class<?> destinationClass = postcard.getDestination();
        // The explicit Intent is started from the given activity, so the result returns to that
        // activity's onActivityResult. ARouter's interceptors and callbacks play no part on this
        // path.
        Intent intent = new Intent(activity, destinationClass);
        // Extras are copied only when a bundle is given; otherwise the target starts with none.
        if(bundle != null)  intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    /*startActivityForResult*/
    public void startActivityForResult(Activity activity, int requestCode, String path, Bundle bundle, boolean finishSelf) {
        // Passing requestCode makes ARouter start the target for a result from the given activity,
        // so the result returns to that activity's onActivityResult.
        ARouter.getInstance().build(path)//
                .with(bundle)//
                .navigation(activity, requestCode, new NavigationCallback() {
                    @Override
                    public void onFound(Postcard postcard) {
                    }

                    @Override
                    public void onLost(Postcard postcard) {

                    }

                    @Override
                    public void onArrival(Postcard postcard) {
                        // Same finishing rule as startActivity, but no helper in this class passes
                        // finishSelf as true here.
                        if (finishSelf && activity != null && activity instanceof Activity) {
                            ((Activity) activity).finish();
                        }
                    }

                    @Override
                    public void onInterrupt(Postcard postcard) {

                    }
                });
    }

}
