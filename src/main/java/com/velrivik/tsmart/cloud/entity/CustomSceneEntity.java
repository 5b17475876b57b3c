package com.velrivik.tsmart.cloud.entity;

/**
 * The cloud's record of a recommended scene (ITSmartSceneLinkage.recommendSceneList). The app reads none of its fields.
 */
public class CustomSceneEntity {
}
