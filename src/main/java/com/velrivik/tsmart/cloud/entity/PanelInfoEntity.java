package com.velrivik.tsmart.cloud.entity;

/**
 * The cloud's record of the control panel of a product (ITSmartDevice). The app reads none of its fields.
 */
public class PanelInfoEntity {
}
