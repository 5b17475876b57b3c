package com.velrivik.tsmart.cloud.entity;

import java.io.Serializable;

/**
 * The cloud's record of the gateway of a device (TBDevice). The app reads none of its fields.
 */
public class TBGateway implements Serializable {
}
