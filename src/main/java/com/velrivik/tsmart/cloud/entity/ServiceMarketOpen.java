package com.velrivik.tsmart.cloud.entity;

import java.io.Serializable;

/**
 * The cloud's record of a service opened for a device (TBDevice). The app reads none of its fields.
 */
public class ServiceMarketOpen implements Serializable {
}
