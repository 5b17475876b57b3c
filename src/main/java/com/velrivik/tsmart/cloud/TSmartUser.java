/*
 * Each endpoint builds a parameter map and posts it as JSON under the user URL through post, or as
 * a multipart form when it carries a file. Answers that sign someone in pass through
 * loginCallback, which replaces mUser, writes it to preferences and calls connectMqtt; most other
 * answers go straight to the caller and leave the held user alone. The state shared across calls
 * is mUser, the MQTT manager and the app's kick and sign-in callbacks. connectMqtt acts only once
 * a manager is set and a token is held, so setCloudMqtt and a sign-in may come in either order. A
 * sign-out or kick resets mUser to an empty TBUser rather than null, so the getters read it
 * without a null check.
 */
package com.velrivik.tsmart.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.base.HttpCallback;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.entity.AdEntity;
import com.velrivik.tsmart.cloud.entity.CountryEntity;
import com.velrivik.tsmart.cloud.entity.DomainEntity;
import com.velrivik.tsmart.cloud.entity.MaintainEntity;
import com.velrivik.tsmart.cloud.entity.ModifyUserInfo;
import com.velrivik.tsmart.cloud.entity.ProtocolDetailEntity;
import com.velrivik.tsmart.cloud.entity.RegionInfo;
import com.velrivik.tsmart.cloud.entity.SetupNetEntity;
import com.velrivik.tsmart.cloud.entity.SlideVerificationCodeEntity;
import com.velrivik.tsmart.cloud.entity.TBUser;
import com.velrivik.tsmart.cloud.entity.ThirdUserInfo;
import com.velrivik.tsmart.cloud.entity.UserGuideData;
import com.velrivik.tsmart.cloud.entity.VerificationCodeType;
import com.velrivik.tsmart.interfaces.AccountKickCallback;
import com.velrivik.tsmart.interfaces.HttpBaseParam;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;
import com.velrivik.tsmart.interfaces.HttpPageDataCallback;
import com.velrivik.tsmart.interfaces.ICloudMqttManager;
import com.velrivik.tsmart.interfaces.ITBUser;
import com.velrivik.tsmart.interfaces.ITSmartUser;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;
import com.velrivik.tsmart.utils.GsonUtils;
import com.velrivik.tsmart.utils.MD5;
import com.velrivik.tsmart.utils.MyLogger;
import com.velrivik.tsmart.utils.PhoneUuidUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * User half of the cloud API: the account endpoints under the user URL, and the signed-in user.
 * A sign-in keeps the user (with its token) in the preferences "tsmart_user", so it outlives the
 * app, and connects the MQTT session with the token. Passwords go out as their MD5 (appLogin2:
 * Base64).
 */
public class TSmartUser extends BaseApi implements ITSmartUser {

    /**
     * Null when built without a context; then preferences are neither read nor written and the
     * MQTT client id gets no phone suffix.
     */
    private final Context mContext;
    private final Gson mUserGson = GsonUtils.builder();
    /**
     * Starts empty, so hasLogin is false until a saved user or a sign-in supplies a token.
     */
    private TBUser mUser = new TBUser();
    /**
     * Set by setCloudMqtt and cleared by release; connectMqtt does nothing while it is null.
     */
    private ICloudMqttManager mCloudMqtt;
    private AccountKickCallback mKickCallback;
    /**
     * Told of each successful sign-in with the user now held, before the caller's own callback
     * runs.
     */
    private HttpFormatCallback<TBUser> mLoginCallback;

    /**
     * With a context (TSmartApi.init ran), the user of the last sign-in is back.
     */
    public TSmartUser(Context context) {
        mContext = context;
        if (context != null) {
            // The stored JSON of the last user; clearLoginData removes it, so after a sign-out or
            // kick nothing comes back here.
            String saved = preferences().getString("user", null);
            if (saved != null) {
                mUser = mUserGson.fromJson(saved, TBUser.class);
            }
        }
    }

    private SharedPreferences preferences() {
        return mContext.getSharedPreferences("tsmart_user", Context.MODE_PRIVATE);
    }

    private void saveUser() {
        if (mContext != null) {
            // apply writes to disk in the background; mUser in memory is already current, so
            // readers never wait on it.
            preferences().edit().putString("user", mUserGson.toJson(mUser)).apply();
        }
    }

    /**
     * On success the answer becomes the signed-in user (keeping the token when the answer has
     * none), then the caller is told.
     */
    private HttpFormatCallback<TBUser> loginCallback(final HttpFormatCallback<TBUser> callback) {
        return new HttpFormatCallback<TBUser>() {
            @Override
            public void onSuccess(IHttpBaseTask task, TBUser result) {
                // A null answer still reaches the caller but leaves the user, the preferences and
                // MQTT untouched.
                if (result != null) {
                    // An answer without a token, which refreshUserInfo and modifyUserInfo also
                    // send through here, keeps the old token, refresh token and expiry; without
                    // this hasLogin would turn false.
                    if (TextUtils.isEmpty(result.getToken())) {
                        result.setToken(mUser.getToken());
                        result.setRefreshToken(mUser.getRefreshToken());
                        result.setTokenExpireTime(mUser.getTokenExpireTime());
                    }
                    mUser = result;
                    saveUser();
                    // Runs after saveUser, so the new token and user id are both held when the
                    // client id is built.
                    connectMqtt();
                    if (mLoginCallback != null) {
                        mLoginCallback.onSuccess(task, mUser);
                    }
                }
                // The caller gets the raw answer, which after a non-null success is the same
                // object as mUser.
                if (callback != null) {
                    callback.onSuccess(task, result);
                }
            }

            @Override
            public void onFailure(IHttpBaseTask task, int code, String message) {
                // A failure changes nothing locally; the signed-in user stays as it was.
                if (callback != null) {
                    callback.onFailure(task, code, message);
                }
            }
        };
    }

    /**
     * Runs the caller's callback after a successful change was applied to the signed-in user.
     */
    private HttpFormatCallback<JsonObject> afterSuccess(final HttpFormatCallback<JsonObject> callback, final Runnable change) {
        return new HttpFormatCallback<JsonObject>() {
            @Override
            public void onSuccess(IHttpBaseTask task, JsonObject result) {
                // The change runs before the caller is told, so the callback already sees the
                // updated user. Unlike loginCallback, callback is called without a null check, so
                // callers pass one.
                change.run();
                callback.onSuccess(task, result);
            }

            @Override
            public void onFailure(IHttpBaseTask task, int code, String message) {
                callback.onFailure(task, code, message);
            }
        };
    }

    private void connectMqtt() {
        // hasLogin keeps an empty token from going out, for example when setCloudMqtt comes before
        // any sign-in.
        if (mCloudMqtt != null && hasLogin()) {
            // The client id is "app_" plus the user id, then "_" and the phone's uuid when a
            // context exists: user 42 gives "app_42_" followed by the uuid, or just "app_42"
            // without a context.
            String phone = mContext != null ? "_" + PhoneUuidUtil.getInstance(mContext).getDeviceUuid() : "";
            mCloudMqtt.connectCloud("app_" + mUser.getUserId() + phone, getToken());
        }
    }

    private static String md5(String password) {
        // Passwords are hashed here, so callers pass the text as typed.
        return MD5.encryptMD5(password);
    }

    private HttpTask post(String path, Map<String, Object> param, HttpCallback callback) {
        // The user URL is read again on each call, so a changed environment applies to the next
        // request.
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + path, param, callback);
    }

    @Override
    public ITBUser loginUser() {
        return mUser;
    }

    @Override
    public String getToken() {
        // An empty string stands for no token, so callers never get null from here.
        return mUser.getToken() == null ? "" : mUser.getToken();
    }

    @Override
    public boolean isTokenInvalid() {
        // Invalid with no token, or once a nonzero expiry in epoch milliseconds is reached: expiry
        // 1000 at time 1000 is already invalid. An expiry of 0 is treated as never expiring.
        return TextUtils.isEmpty(mUser.getToken())
                || (mUser.getTokenExpireTime() != 0 && System.currentTimeMillis() >= mUser.getTokenExpireTime());
    }

    @Override
    public void needCheckHttpToken() {
        // Refreshes every time, whether or not isTokenInvalid would report the token as invalid.
        refreshToken();
    }

    @Override
    public void setCloudMqtt(ICloudMqttManager cloudMqtt) {
        mCloudMqtt = cloudMqtt;
        // Connects at once if a user is already held, for instance one restored from preferences.
        connectMqtt();
    }

    @Override
    public void accountKick(int code, String message) {
        // A kick while signed out is ignored, so repeated kicks reach the app once until the next
        // sign-in.
        if (!hasLogin()) {
            return;
        }
        // Cleared before the app is told, so the kick callback already sees hasLogin as false.
        clearLoginData();
        if (mKickCallback != null) {
            mKickCallback.onAccountKick(code, message);
        }
    }

    @Override
    public boolean hasLogin() {
        return !TextUtils.isEmpty(mUser.getToken());
    }

    @Override
    public void clearLoginData() {
        // An empty user rather than null; clearLoginData itself leaves the MQTT session as it is.
        mUser = new TBUser();
        if (mContext != null) {
            preferences().edit().remove("user").apply();
        }
    }

    @Override
    public String getRefreshToken() {
        // Null when no user is held; refreshToken then posts a null refreshToken.
        return mUser.getRefreshToken();
    }

    @Override
    public void refreshToken() {
        refreshToken(getRefreshToken());
    }

    /**
     * The answer's token, refresh token and expiry replace the user's; MQTT reconnects with it.
     */
    @Override
    public void refreshToken(String refreshToken) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("refreshToken", refreshToken);
        post("/user/token/refresh", param, new HttpFormatCallback<TBUser>() {
            @Override
            public void onSuccess(IHttpBaseTask task, TBUser result) {
                // hasLogin is checked when the answer arrives, so a sign-out while the request ran
                // is not undone by the new token.
                if (result != null && hasLogin()) {
                    // Only the three token fields change; name, id and the rest of the user stay.
                    mUser.setToken(result.getToken());
                    mUser.setRefreshToken(result.getRefreshToken());
                    mUser.setTokenExpireTime(result.getTokenExpireTime());
                    saveUser();
                    connectMqtt();
                }
            }

            @Override
            public void onFailure(IHttpBaseTask task, int code, String message) {
                // A failed refresh only logs; the old token stays and nothing signs the user out.
                MyLogger.commLog().i("refreshToken failed: " + code + " " + message);
            }
        });
    }

    @Override
    public void setKickCallback(AccountKickCallback callback) {
        mKickCallback = callback;
    }

    @Override
    public void updateLoginCallback(HttpFormatCallback<TBUser> httpFormatCallback) {
        mLoginCallback = httpFormatCallback;
    }

    /**
     * Drops what the app handed in: the kick and sign-in callbacks and the MQTT session. The
     * signed-in user stays.
     */
    @Override
    public void release() {
        // Neither MQTT nor the preferences are touched; a later setCloudMqtt reconnects with the
        // user still held.
        mKickCallback = null;
        mLoginCallback = null;
        mCloudMqtt = null;
    }

    @Override
    public HttpTask thirdPartyLogin(String openId, String nickName, int channel, String avatarUrl, HttpFormatCallback<TBUser> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("openId", openId);
        param.put("nickName", nickName);
        param.put("channel", channel);
        param.put("avatarUrl", avatarUrl);
        // Like the other sign-ins here, the answer goes through loginCallback, which stores the
        // user and connects MQTT.
        return post("/user/thirdParty/login", param, loginCallback(callback));
    }

    @Override
    public HttpTask thirdPartyLogin2(String openId, String channel, int device, String deviceInfo, HttpFormatCallback<TBUser> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("openId", openId);
        param.put("channel", channel);
        param.put("device", device);
        param.put("deviceInfo", deviceInfo);
        return post("/user/thirdParty/login/v2", param, loginCallback(callback));
    }

    @Override
    public HttpTask appInit(String pubKey, String channel, String version, String deviceInfo, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("pubKey", pubKey);
        param.put("channel", channel);
        param.put("version", version);
        param.put("deviceInfo", deviceInfo);
        // The answer goes straight to the caller; nothing is stored locally.
        return post("/app/init", param, callback);
    }

    @Override
    public HttpTask appLogin(String account, String password, HttpFormatCallback<TBUser> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("account", account);
        // The MD5 of the password goes out, never the password itself.
        param.put("password", md5(password));
        return post("/user/login", param, loginCallback(callback));
    }

    @Override
    public HttpTask appLogin2(String account, String password, HttpFormatCallback<TBUser> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("account", account);
        // Base64 of the UTF-8 bytes without line breaks, an encoding rather than a hash: "abc" is
        // sent as "YWJj".
        param.put("password", Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        return post("/user/login/v2", param, loginCallback(callback));
    }

    @Override
    public HttpTask sendVerificationCode(String account, VerificationCodeType type, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("userName", account);
        // The company id goes with the request; checkVerificationCode sends none.
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        param.put(HttpBaseParam.PARAM_TYPE, type.getType());
        return post("/code/getCode", param, callback);
    }

    /**
     * The same request as HttpManage.getCode.
     */
    @Override
    public HttpTask sendVerificationCodeV2(String account, VerificationCodeType type, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("userName", account);
        param.put(HttpBaseParam.PARAM_COMPANY_ID, TSmartEnvironment.getCompanyId());
        param.put(HttpBaseParam.PARAM_TYPE, type.getType());
        // Same parameters as sendVerificationCode, posted to the v2 path.
        return post("/code/v2/getCode", param, callback);
    }

    @Override
    public HttpTask register(String account, String code, String password, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("account", account);
        param.put("code", code);
        param.put("password", md5(password));
        // Registration does not sign in: the answer goes straight to the caller and mUser and MQTT
        // stay as they were.
        return post("/user/register", param, callback);
    }

    @Override
    public HttpTask register220(String account, String code, String password, String source, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("account", account);
        param.put("code", code);
        param.put("password", md5(password));
        param.put("source", source);
        // Same as register with source added, posted to the 2.2.0 path.
        return post("/user/register/2.2.0", param, callback);
    }

    @Override
    public HttpTask checkVerificationCode(String account, String code, VerificationCodeType type, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("userName", account);
        param.put("code", code);
        param.put(HttpBaseParam.PARAM_TYPE, type.getType());
        // Unlike the sending calls, no company id is added here.
        return post("/code/v2/checkCode", param, callback);
    }

    @Override
    public HttpTask bindPhoneOrEmail(String account, String code, String password, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("account", account);
        param.put("code", code);
        param.put("password", md5(password));
        return post("/user/account/bind", param, callback);
    }

    @Override
    public HttpTask modifyPassword(String oldPwd, String newPwd, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("oldPassword", md5(oldPwd));
        param.put("newPassword", md5(newPwd));
        // Both the old and the new password go as MD5; the held token is left as it is.
        return post("/user/password/modify", param, callback);
    }

    @Override
    public HttpTask modifyPwdByCode(String account, String code, String password, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("account", account);
        param.put("code", code);
        param.put("password", md5(password));
        return post("/user/password/modifyByCode", param, callback);
    }

    @Override
    public HttpTask forgotPassword(String account, String password, String randomCode, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("account", account);
        param.put("password", md5(password));
        // randomCode goes under the key "code", as in modifyPwdByCode.
        param.put("code", randomCode);
        return post("/user/password/forget", param, callback);
    }

    @Override
    public HttpTask refreshUserInfo(HttpFormatCallback<TBUser> callback) {
        // Goes through loginCallback, so the fresh user info replaces mUser, keeps the old token
        // if the answer has none, and tells mLoginCallback too.
        return post("/user/info", new HashMap<>(0), loginCallback(callback));
    }

    @Override
    public HttpTask modifyUserInfo(ModifyUserInfo modifyUserInfo, HttpFormatCallback<TBUser> json) {
        // The ModifyUserInfo object itself is posted as the JSON body instead of a map.
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/user/info/modify", modifyUserInfo, loginCallback(json));
    }

    @Override
    public HttpTask modifySex(int sex, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("sex", sex);
        // Only the server changes; mUser keeps the old value until an answer through
        // loginCallback, such as refreshUserInfo, replaces it. The same holds for weight, height,
        // birthday, account and address.
        return post("/user/sex/modify", param, callback);
    }

    @Override
    public HttpTask modifyWeight(float weight, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("weight", weight);
        return post("/user/weight/modify", param, callback);
    }

    @Override
    public HttpTask modifyHeight(int height, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("height", height);
        return post("/user/height/modify", param, callback);
    }

    @Override
    public HttpTask modifyBirthDay(String birthDay, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("birthday", birthDay);
        return post("/user/birthday/modify", param, callback);
    }

    @Override
    public HttpTask modifyAccount(String account, String code, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("account", account);
        param.put("code", code);
        return post("/user/account/modify", param, callback);
    }

    @Override
    public HttpTask modifyAddress(String province, String city, String district, String address, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("province", province);
        param.put("city", city);
        param.put("district", district);
        param.put("address", address);
        return post("/user/address/modify", param, callback);
    }

    @Override
    public HttpTask getAddress(String longitude, String latitude, String type, HttpFormatCallback<String> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("longitude", longitude);
        param.put("latitude", latitude);
        param.put(HttpBaseParam.PARAM_TYPE, type);
        // The answer comes back as a String rather than an object.
        return post("/user/address/get", param, callback);
    }

    /**
     * On success the new nickname becomes the signed-in user's name.
     */
    @Override
    public HttpTask modifyNickname(final String nickname, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("nickname", nickname);
        return post("/user/nickname/modify", param, afterSuccess(callback, () -> {
            mUser.setUserName(nickname);
            // Saved at once so the new name also outlives a restart.
            saveUser();
        }));
    }

    /**
     * Uploads the picture at path; the answer is its web address, which becomes the signed-in
     * user's avatar.
     */
    @Override
    public HttpTask modifyAvatar(String path, final HttpFormatCallback<String> callback) {
        Map<String, Object> param = new HashMap<>(0);
        // Sent as a multipart part named "file"; the path is not checked here.
        param.put("file", new File(path));
        return doMultipartPostWithObject(TSmartEnvironment.getUserURL() + "/user/avatar/modify", param,
                new HttpFormatCallback<String>() {
                    @Override
                    public void onSuccess(IHttpBaseTask task, String result) {
                        // Without app info on the user the address is not kept locally, but the
                        // caller still gets it.
                        if (mUser.getAppUserInfo() != null) {
                            mUser.getAppUserInfo().setHeadImgUrl(result);
                            saveUser();
                        }
                        callback.onSuccess(task, result);
                    }

                    @Override
                    public void onFailure(IHttpBaseTask task, int code, String message) {
                        callback.onFailure(task, code, message);
                    }
                });
    }

    /**
     * A successful sign-out also clears the signed-in user.
     */
    @Override
    public HttpTask userLogout(HttpFormatCallback<JsonObject> callback) {
        // Cleared only after the server confirms; on failure the user stays signed in locally.
        return post("/user/logout", new HashMap<>(0), afterSuccess(callback, this::clearLoginData));
    }

    @Override
    public HttpTask delete(HttpFormatCallback<JsonObject> callback) {
        // Leaves mUser and the preferences as they are; the answer goes straight to the caller.
        return post("/user/delete", new HashMap<>(0), callback);
    }

    @Override
    public HttpTask isDelete(HttpFormatCallback<JsonObject> callback) {
        return post("/user/isDelete", new HashMap<>(0), callback);
    }

    @Override
    public HttpTask appTokenLogin(HttpFormatCallback<TBUser> callback) {
        // The body has no parameters of its own; the answer goes through loginCallback like a
        // password sign-in.
        return post("/user/token/login", new HashMap<>(0), loginCallback(callback));
    }

    @Override
    public HttpTask appQuickLogin(String account, String code, HttpFormatCallback<TBUser> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("account", account);
        param.put("code", code);
        // A code sign-in, which stores the user and connects MQTT through loginCallback.
        return post("/user/quickLogin", param, loginCallback(callback));
    }

    @Override
    public HttpTask quickLoginCheck(String account, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("account", account);
        // Only checks the account; nothing is signed in or stored.
        return post("/user/quickLogin/check", param, callback);
    }

    @Override
    public HttpTask slideCodeCheck(int startLocation, HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("startLocation", startLocation);
        return post("/code/slide/check", param, callback);
    }

    @Override
    public HttpTask slideGetImg(HttpFormatCallback<SlideVerificationCodeEntity> callback) {
        return post("/code/slide/get", new HashMap<>(0), callback);
    }

    @Override
    public HttpTask getRegion(int regionId, HttpFormatCallback<ArrayList<RegionInfo>> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("regionId", regionId);
        return post("/region/list", param, callback);
    }

    @Override
    public HttpTask thirdPartyAccountInfo(HttpFormatCallback<List<ThirdUserInfo>> httpFormatCallback) {
        return post("/user/thirdParty/info", new HashMap<>(0), httpFormatCallback);
    }

    @Override
    public HttpTask unbindThirdPartyAccount(int channel, HttpFormatCallback<JsonObject> client) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("channel", channel);
        return post("/user/thirdParty/unbind", param, client);
    }

    @Override
    public HttpTask unbindThirdPartyAccount2(String openId, int channel, HttpFormatCallback<JsonObject> client) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("openId", openId);
        param.put("channel", channel);
        return post("/user/thirdParty/unbind/v2", param, client);
    }

    @Override
    public HttpTask setupNetHelp(String url, HttpFormatCallback<String> httpFormatCallback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("url", url);
        return post("/setupNet/help", param, httpFormatCallback);
    }

    @Override
    public HttpTask setupNetInfo(String model, int authType, HttpFormatCallback<SetupNetEntity> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("model", model);
        param.put("authType", authType);
        return post("/setupNet/info", param, callback);
    }

    @Override
    public HttpTask setupNetInfo_224(String productId, HttpFormatCallback<SetupNetEntity> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_PRODUCT_ID, productId);
        return post("/setupNet/info/2.2.4", param, callback);
    }

    /**
     * Builds the map shared by the three bind-and-login calls and the bind check.
     */
    private Map<String, Object> thirdPartyBind(String phone, String password, String openId, int channel, String nick, String urlToken, String accessToken) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("phone", phone);
        // An empty or null password is sent unhashed: thirdBindAccountCheck passes null, and the
        // map holds null.
        param.put("password", TextUtils.isEmpty(password) ? password : md5(password));
        param.put("openId", openId);
        param.put("channel", channel);
        param.put("nick", nick);
        param.put("urlToken", urlToken);
        param.put("accessToken", accessToken);
        return param;
    }

    @Override
    public HttpTask thirdPartyBindAndLoginCover220(String phone, String password, String openId, int channel, String nick, String urlToken, String accessToken, String source, HttpFormatCallback<TBUser> json) {
        Map<String, Object> param = thirdPartyBind(phone, password, openId, channel, nick, urlToken, accessToken);
        // The 2.2.0 variant adds source to the shared map.
        param.put("source", source);
        return post("/user/thirdParty/bindAndLogin/cover/2.2.0", param, loginCallback(json));
    }

    @Override
    public HttpTask thirdPartyBindAndLoginCover(String phone, String password, String openId, int channel, String nick, String urlToken, String accessToken, HttpFormatCallback<TBUser> json) {
        return post("/user/thirdParty/bindAndLogin/cover",
                thirdPartyBind(phone, password, openId, channel, nick, urlToken, accessToken), loginCallback(json));
    }

    @Override
    public HttpTask thirdPartyBindAndLogin(String phone, String password, String openId, int channel, String nick, String urlToken, String accessToken, HttpFormatCallback<TBUser> json) {
        // The plain variant; the cover variants post the same map to their own paths.
        return post("/user/thirdParty/bindAndLogin",
                thirdPartyBind(phone, password, openId, channel, nick, urlToken, accessToken), loginCallback(json));
    }

    @Override
    public HttpTask thirdPartyBindLoginUser(String openId, int channel, String account, String password, String verificationCode, HttpFormatCallback<JsonObject> httpFormatCallback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("openId", openId);
        param.put("channel", channel);
        param.put("account", account);
        // The password is hashed here even when empty, unlike in thirdPartyBind.
        param.put("password", md5(password));
        param.put("code", verificationCode);
        return post("/user/thirdParty/bindLoginUser", param, httpFormatCallback);
    }

    @Override
    public HttpTask thirdBindAccountCheck(String openId, String phone, int channel, String nick, String urlToken, String accessToken, HttpFormatCallback<JsonObject> json) {
        // A check only: no password, and the answer is a plain JsonObject, so nothing is signed
        // in.
        return post("/user/thirdParty/bindAccount/check",
                thirdPartyBind(phone, null, openId, channel, nick, urlToken, accessToken), json);
    }

    @Override
    public HttpTask getAdList(HttpFormatCallback<ArrayList<AdEntity>> client) {
        return post("/ad/list", new HashMap<>(0), client);
    }

    @Override
    public HttpTask getCountry(int adCode, HttpFormatCallback<String> client) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("adCode", adCode);
        return post("/country/get", param, client);
    }

    @Override
    public HttpTask getCountryList(HttpFormatCallback<List<CountryEntity>> httpFormatCallback) {
        return post("/country/list", new HashMap<>(0), httpFormatCallback);
    }

    @Override
    public HttpTask getProtocolList(HttpFormatCallback<List<ProtocolDetailEntity>> httpFormatCallback) {
        return post("/protocol/list", new HashMap<>(0), httpFormatCallback);
    }

    @Override
    public HttpTask getRepairPointList(String startLocation, String endLocation, String keyword, String position, int page, int pageSize, HttpPageDataCallback<MaintainEntity> httpPageDataCallback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("startLocation", startLocation);
        param.put("endLocation", endLocation);
        param.put("keyword", keyword);
        param.put("position", position);
        param.put(HttpBaseParam.PARAM_PAGE_NUMBER, page);
        param.put(HttpBaseParam.PARAM_PAGE_SIZE, pageSize);
        // page and pageSize go under the shared paging keys; the answer is read by a page
        // callback.
        return post("/repairPoint/list", param, httpPageDataCallback);
    }

    @Override
    public HttpTask scanLoginTV(String qrCode, HttpFormatCallback<JsonObject> httpFormatCallback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("qrCode", qrCode);
        return post("/user/tv/scanLogin", param, httpFormatCallback);
    }

    @Override
    public HttpTask domainGet(String account, Integer source, HttpFormatCallback<List<DomainEntity>> httpTaskList) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("account", account);
        // source is an Integer, so a null goes into the map as null.
        param.put("source", source);
        return post("/domain/get", param, httpTaskList);
    }

    @Override
    public HttpTask domainRegisterGet(String account, Integer source, VerificationCodeType type, HttpFormatCallback<List<DomainEntity>> httpTaskList) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("account", account);
        param.put("source", source);
        param.put(HttpBaseParam.PARAM_TYPE, type.getType());
        // The domain lookup for sign-up also carries the code type.
        return post("/domain/register/get", param, httpTaskList);
    }

    @Override
    public HttpTask domainThirdBindCheck(String account, Integer source, HttpFormatCallback<List<DomainEntity>> httpFormatCallback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("account", account);
        param.put("source", source);
        return post("/domain/thirdBind/check", param, httpFormatCallback);
    }

    @Override
    public HttpTask getUserGuideList(String deviceId, String productId, HttpFormatCallback<List<UserGuideData>> httpFormatCallback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        param.put(HttpBaseParam.PARAM_PRODUCT_ID, productId);
        return post("/userGuide/list", param, httpFormatCallback);
    }

    @Override
    public HttpTask totalPointShow(HttpFormatCallback<Boolean> httpFormatCallback) {
        // The answer is read as a Boolean; nothing is stored locally.
        return post("/point/total/show", new HashMap<>(0), httpFormatCallback);
    }
}
