package com.velrivik.tsmart.cloud.entity;

/**
 * What a verification code is for. The numbers are those the app's code request sends
 * (HttpManage.getCode): 0 sign-up, 1 change password, 2 forgotten password.
 */
public class VerificationCodeType {
    private final int type;

    private VerificationCodeType(int type) {
        this.type = type;
    }

    public static VerificationCodeType createRegisterType() {
        return new VerificationCodeType(0);
    }

    public static VerificationCodeType createModifyPasswordType() {
        return new VerificationCodeType(1);
    }

    public static VerificationCodeType createForgetPasswordType() {
        return new VerificationCodeType(2);
    }

    public int getType() {
        return type;
    }
}
