package com.velrivik.tsmart.cloud.entity;

/**
 * The cloud's record of a slide verification picture (ITSmartUser.slideGetImg). The app reads none of its fields.
 */
public class SlideVerificationCodeEntity {
}
