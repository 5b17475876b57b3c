package com.velrivik.tsmart.cloud.entity;

/**
 * The cloud's record of an action of a mesh scene (ITSmartSceneLinkage.addScene). The app reads none of its fields.
 */
public class SceneActionRec {
}
