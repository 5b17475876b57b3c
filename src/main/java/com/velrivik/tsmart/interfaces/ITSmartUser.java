/*
 * Declares the user-account calls of the cloud client on top of ICloudUserManager: password,
 * quick-code, token and third-party login, verification codes, registration and password reset,
 * profile edits, third-party binding, and lookups such as regions, countries, ads, protocols,
 * repair points and domains. Request methods take a typed HttpFormatCallback or
 * HttpPageDataCallback and return an HttpTask, and the callback's type parameter gives the reply
 * type. That type is commonly TBUser for login and bind calls and a raw JsonObject for plain
 * actions. clearLoginData, refreshToken, hasLogin, getRefreshToken, setKickCallback and release
 * take no callback.
 */
package com.velrivik.tsmart.interfaces;

import com.google.gson.JsonObject;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Platform codes are plain ints in thirdPartyLogin, unbindThirdPartyAccount and the bind methods,
 * using the numbers listed in their comments. thirdPartyLogin2 instead takes the channel as a
 * String, and the domain lookups take a separate Integer source code.
 */
public interface ITSmartUser extends ICloudUserManager {
    /**
     * 第三方账号登录
     *
     * @param openId
     * @param nickName
     * @param channel     第三方平台类型，example:1微信，2微博，3QQ,10000虚拟账号
     * @param avatarUrl
     * @return
     */
    HttpTask thirdPartyLogin(String openId, String nickName, int channel, String avatarUrl,
                             HttpFormatCallback<TBUser> callback);

    /**
     * 第三方登录
     *
     * @return
     */
    HttpTask thirdPartyLogin2(String openId, String channel, int device, String deviceInfo, HttpFormatCallback<TBUser> callback);

    /**
     * app初始化加密
     */
    HttpTask appInit(String pubKey,String channel,String version,String deviceInfo,HttpFormatCallback<JsonObject> callback);

    /**
     * 手机号或邮箱登录
     * <p>
     * account 账号
     * password 密码 加密文本
     */
    HttpTask appLogin(String account, String password, HttpFormatCallback<TBUser> callback);

    /**
     * 手机号或邮箱登录
     * <p>
     * account 账号
     * password 密码Base64加密
     */
    HttpTask appLogin2(String account, String password, HttpFormatCallback<TBUser> callback);

    /**
     * 手机验证码发送/邮箱
     * <p>
     * account 验证码接收账号名称
     * type 1.手机登录 2.邮箱登录 3.注册 4.忘记密码 代码verificationCodeType中定义
     */
    HttpTask sendVerificationCode(String account, VerificationCodeType type, HttpFormatCallback<JsonObject> callback);

    /**
     * 手机验证码发送/邮箱
     * <p>
     * account 验证码接收账号名称
     * type 1.手机登录 2.邮箱登录 3.注册 4.忘记密码 代码verificationCodeType中定义
     */
    HttpTask sendVerificationCodeV2(String account, VerificationCodeType type, HttpFormatCallback<JsonObject> callback);

    /**
     * 注册
     *
     * @param account
     * @param code
     * @param password
     * @return
     */
    HttpTask register(String account, String code, String password, HttpFormatCallback<JsonObject> callback);

    /**
     * 验证验证码
     *
     * @param account
     * @param code
     * @param type
     * @return
     */
    HttpTask checkVerificationCode(String account, String code, VerificationCodeType type, HttpFormatCallback<JsonObject> callback);

    /**
     * 绑定手机号或邮箱
     */
    HttpTask bindPhoneOrEmail(String account, String code, String password, HttpFormatCallback<JsonObject> callback);

    /**
     * 清除登录数据
     */
    void clearLoginData();

    /**
     * 修改密码
     */
    HttpTask modifyPassword(String oldPwd, String newPwd, HttpFormatCallback<JsonObject> callback);

    /**
     * 通过验证码修改密码
     */
    HttpTask modifyPwdByCode(String account, String code, String password, HttpFormatCallback<JsonObject> callback);


    /**
     * 获取用户信息
     */
    HttpTask refreshUserInfo(HttpFormatCallback<TBUser> callback);


    /**
     * 更新用户性别
     *
     * @param sex 1男，2女
     * @return
     */
    HttpTask modifySex(int sex, HttpFormatCallback<JsonObject> callback);

    /**
     * 更新用户体重
     */
    HttpTask modifyWeight(float weight, HttpFormatCallback<JsonObject> callback);

    /**
     * 更新用户登录账号
     */
    HttpTask modifyAccount(String account, String code, HttpFormatCallback<JsonObject> callback);

    /**
     * Takes the address already split into province, city and district plus a free-text line, all
     * as strings, and reports a JsonObject.
     */
    HttpTask modifyAddress(
            String province,
            String city,
            String district,
            String address, HttpFormatCallback<JsonObject> callback
    );

    /**
     * 获取地址信息
     */
    HttpTask getAddress(String longitude, String latitude, String type, HttpFormatCallback<String> callback);

    /**
     * Unlike clearLoginData, which returns nothing and takes no callback, this returns an HttpTask
     * and reports its reply to the callback.
     */
    HttpTask userLogout(HttpFormatCallback<JsonObject> callback);

    /**
     * 注销
     *
     * @param callback
     */
    HttpTask delete(HttpFormatCallback<JsonObject> callback);

    /**
     * 是否删除或注销
     *
     * @param callback
     */
    HttpTask isDelete(HttpFormatCallback<JsonObject> callback);

    /**
     * 登录token
     */
    HttpTask appTokenLogin(HttpFormatCallback<TBUser> callback);

    /**
     * Signs in with an account and a code rather than a password and, like appLogin, reports a
     * TBUser. quickLoginCheck below takes only the account.
     */
    HttpTask appQuickLogin(String account, String code, HttpFormatCallback<TBUser> callback);

    /**
     * 快速登录检查
     */
    HttpTask quickLoginCheck(String account, HttpFormatCallback<JsonObject> callback);

    /**
     * 忘记密码 重置密码
     */
    HttpTask forgotPassword(String account, String password, String randomCode, HttpFormatCallback<JsonObject> callback);

    /**
     * 刷新token
     */
    void refreshToken();

    /**
     * 刷新token
     */
    void refreshToken(String refreshToken);

    /**
     * Sends the slide position as a single int. slideGetImg below is the one method here that
     * returns a SlideVerificationCodeEntity.
     */
    HttpTask slideCodeCheck(int startLocation, HttpFormatCallback<JsonObject> callback);

    HttpTask slideGetImg(HttpFormatCallback<SlideVerificationCodeEntity> callback);

    /**
     * 修改高度
     */
    HttpTask modifyHeight(int height, HttpFormatCallback<JsonObject> callback);

    /**
     * 修改生日
     *
     * @param birthDay
     * @param callback
     * @return
     */
    HttpTask modifyBirthDay(String birthDay, HttpFormatCallback<JsonObject> callback);

    /**
     * 获取地址
     */
    HttpTask getRegion(int regionId, HttpFormatCallback<ArrayList<RegionInfo>> callback);

    /**
     * 修改用户昵称
     */
    HttpTask modifyNickname(String nickname, HttpFormatCallback<JsonObject> callback);

    /**
     * 更新用户头像
     *
     * @param path
     * @param callback
     * @return
     */
    HttpTask modifyAvatar(String path, HttpFormatCallback<String> callback);

    /**
     * Answers directly as a boolean, with no HttpTask and no callback.
     */
    boolean hasLogin();

    /**
     * 获取第三方账号信息
     */
    HttpTask thirdPartyAccountInfo(HttpFormatCallback<List<ThirdUserInfo>> httpFormatCallback);


    /**
     * @param channel     第三方平台类型，example:1微信，2微博，3QQ,4支付宝,5云米,6小米,10000虚拟账号
     * @return
     */
    HttpTask unbindThirdPartyAccount(int channel, HttpFormatCallback<JsonObject> client);

    /**
     * @param openId      第三方ID
     * @param channel     第三方平台类型，example:1微信，2微博，3QQ,4支付宝,5云米,6小米,10000虚拟账号
     * @return
     */
    HttpTask unbindThirdPartyAccount2(String openId, int channel, HttpFormatCallback<JsonObject> client);

    /**
     * Returns a String directly, with no HttpTask. refreshToken(String) accepts a String token,
     * while refreshToken() takes none.
     */
    String getRefreshToken();

    /**
     * The URL is supplied by the caller, and the reply arrives as a plain String rather than a
     * parsed entity.
     */
    HttpTask setupNetHelp(String url, HttpFormatCallback<String> httpFormatCallback);

    /**
     * Looks up setup data by model name and an int authType, whereas setupNetInfo_224 below keys
     * the same SetupNetEntity reply on a productId alone.
     */
    HttpTask setupNetInfo(String model, int authType,HttpFormatCallback<SetupNetEntity> callback);

    HttpTask setupNetInfo_224(String productId, HttpFormatCallback<SetupNetEntity> callback);

    /**
     * 绑定手机号
     *
     * @param openId      第三方ID
     * @param channel     第三方平台类型，example:1微信，2微博，3QQ,4支付宝,5云米,6小米,10000虚拟账号
     * @return
     */
    HttpTask thirdPartyBindAndLoginCover220(String phone, String password, String openId, int channel, String nick, String urlToken, String accessToken, String source, HttpFormatCallback<TBUser> json);
    /**
     * 第三方绑定手机密码，绑定后的用户，密码若为空，则获取验证码绑定
     *
     * @param phone    手机号
     * @param password 密码 登录后获取用户信息 若用户密码空或不存在，则使用第三方登录；若用户密码存在，则使用手机号和密码登录；不传密码则只绑定手机号，不验证
     * @param openId   第三方ID
     * @param channel  第三方平台类型，example:1微信，2微博，3QQ
     * @return
     */
    HttpTask thirdPartyBindAndLoginCover(String phone, String password, String openId, int channel, String nick, String urlToken, String accessToken, HttpFormatCallback<TBUser> json);

    /**
     * Accepts both a password and a verificationCode and reports a JsonObject, unlike the
     * bind-and-login methods around it, which report a TBUser.
     */
    HttpTask thirdPartyBindLoginUser(String openId, int channel, String account, String password, String verificationCode, HttpFormatCallback<JsonObject> httpFormatCallback);

    /**
     * 第三方绑定手机密码
     *
     * @param phone    手机号
     * @param password 密码 登录后获取用户信息 若用户密码空或不存在，则使用第三方登录；若用户密码存在，则使用手机号和密码登录；不传密码则只绑定手机号，不验证
     * @param openId   第三方ID
     * @param channel  第三方平台类型，example:1微信，2微博，3QQ
     * @return
     */
    HttpTask thirdPartyBindAndLogin(String phone, String password, String openId, int channel, String nick, String urlToken, String accessToken, HttpFormatCallback<TBUser> json);

    /**
     * Reports an ArrayList rather than a List, and the callback parameter is named client here and
     * in getCountry.
     */
    HttpTask getAdList(HttpFormatCallback<ArrayList<AdEntity>> client);

    /**
     * Sends several profile fields at once inside a ModifyUserInfo and reports a TBUser, while the
     * single-field modify methods report only a JsonObject.
     */
    HttpTask modifyUserInfo(ModifyUserInfo modifyUserInfo, HttpFormatCallback<TBUser> json);

    /**
     * Takes the numeric adCode and reports a String.
     */
    HttpTask getCountry(int adCode, HttpFormatCallback<String> client);

    /**
     * Registers the AccountKickCallback directly and returns no HttpTask.
     */
    void setKickCallback(AccountKickCallback callback);

    /**
     * Takes no arguments and returns nothing. ITSmartDevice declares a release() of the same
     * shape.
     */
    void release();

    /**
     * Takes a TBUser callback but returns void, so it hands back no HttpTask.
     */
    void updateLoginCallback(HttpFormatCallback<TBUser> httpFormatCallback);

    /**
     * Carries the same third-party fields as thirdPartyBindAndLogin except the password, and
     * reports a JsonObject instead of a TBUser.
     */
    HttpTask thirdBindAccountCheck(String openId, String phone, int channel, String nick, String urlToken, String accessToken, HttpFormatCallback<JsonObject> json);

    /**
     * Takes no query arguments, and the callback receives a List of ProtocolDetailEntity.
     */
    HttpTask getProtocolList(HttpFormatCallback<List<ProtocolDetailEntity>> httpFormatCallback);

    /**
     * 获取售后点
     *
     * @param startLocation 经度
     * @param endLocation   纬度
     */
    HttpTask getRepairPointList(String startLocation, String endLocation, String keyword, String position, int page, int pageSize,HttpPageDataCallback<MaintainEntity> httpPageDataCallback);

    /**
     * 获取国家列表
     */
    HttpTask getCountryList(HttpFormatCallback<List<CountryEntity>> httpFormatCallback);

    /**
     * APP扫码登录电视
     */
    HttpTask scanLoginTV(String qrCode, HttpFormatCallback<JsonObject> httpFormatCallback);

    /**
     * 获取域名
     *
     * @param account
     * @param source  来源（1-apple，2-google，3-facebook，4-twitter，5-zhifu, 6-vk，7-weixin）
     */
    HttpTask domainGet(String account, Integer source, HttpFormatCallback<List<DomainEntity>> httpTaskList);

    /**
     * 获取域名 邮箱手机验证码使用
     *
     * @param account
     * @param source  来源（1-apple，2-google，3-facebook，4-twitter，5-zhifu, 6-vk，7-weixin）
     * @param type
     */
    HttpTask domainRegisterGet(String account, Integer source, VerificationCodeType type, HttpFormatCallback<List<DomainEntity>> httpTaskList);

    /**
     * 获取域名 第三方账号登录使用
     *
     * @param account
     * @param source  来源（1-apple，2-google，3-facebook，4-twitter，5-zhifu, 6-vk，7-weixin）
     */
    HttpTask domainThirdBindCheck(String account, Integer source, HttpFormatCallback<List<DomainEntity>> httpFormatCallback);

    /**
     * Keys the lookup on both deviceId and productId, each as a String.
     */
    HttpTask getUserGuideList(String deviceId,String productId, HttpFormatCallback<List<UserGuideData>> httpFormatCallback);

    /**
     * Takes only the callback, which receives a Boolean.
     */
    HttpTask totalPointShow(HttpFormatCallback<Boolean> httpFormatCallback);

    /**
     * Adds a String source to register's account, code and password, whereas the domain methods
     * pass source as an Integer code.
     */
    HttpTask register220(String account, String code, String password, String source, HttpFormatCallback<JsonObject> callback);
}
