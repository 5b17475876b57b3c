/*
 * Static checks for login and registration input, each returning true or false with no side
 * effects. Most methods return false for null or empty input through TextUtils.isEmpty before
 * matching, while isPassword and isUserName match the input directly.
 */
package com.velrivik.base.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserVerifyUtil {

    public static boolean isPasswordConsistent(String pw1, String pw2) {
        // Two empty passwords give false even though they are equal, because pw1 must be
        // non-empty.
        if (!TextUtils.isEmpty(pw1) && pw1.equals(pw2)) {
            return true;
        } else
            return false;
    }

    public static boolean isPassword(String password) {
        // matches() requires the whole string to fit: "abc12345" passes, while "abc 1234" and the
        // 7-character "abc1234" fail.
        String regExp = "[0-9a-zA-Z]{8,20}";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(password);
        return m.matches();
    }

    public static boolean isUserName(String userName) {
        //创建RE表达式
        String regExp = "^[a-zA-Z0-9\\u4e00-\\u9fa5]+$";
        // 模式匹配器
        return userName.matches(regExp);
    }

    public static boolean isMobileNumber(String userNumber) {
        if (!TextUtils.isEmpty(userNumber)) {
            // Only checks for exactly 11 digits. isMobileNumber2 adds a prefix rule, so
            // "13812345678" passes both checks, while "12812345678" passes only this one.
            String strPattern = "^\\d{11}$";
            return Pattern.matches(strPattern, userNumber);
        } else {
            return false;
        }

    }

    public static boolean isMobileNumber2(String userNumber) {
        if (!TextUtils.isEmpty(userNumber)) {
            String strPattern = "^1[3456789][0-9]{9}$";
            return Pattern.matches(strPattern, userNumber);
        } else {
            return false;
        }

    }

    public static boolean checkTelephone(String telephone){
        // Accepts a 3-digit area code with 8 digits, or a 4-digit code with 7 or 8 digits, plus an
        // optional extension of 1 to 4 digits, as in "010-12345678" or "0755-1234567-12".
        String regex = "^(0\\d{2}-\\d{8}(-\\d{1,4})?)|(0\\d{3}-\\d{7,8}(-\\d{1,4})?)$";
        Pattern p = Pattern.compile(regex);
        if(!TextUtils.isEmpty(telephone)){
            Matcher m = p.matcher(telephone);
            return m.matches();
        }else{
            return false;
        }
    }

    public static boolean isEmail(String email) {
        String strPattern = "^[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
        Pattern p = Pattern.compile(strPattern);
        if (!TextUtils.isEmpty(email)) {
            Matcher m = p.matcher(email);
            return m.matches();
        } else {
            return false;
        }
    }
}
