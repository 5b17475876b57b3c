package com.velrivik.tsmart.cloud.entity;

/**
 * The cloud's record of a Bluetooth mesh (ITSmartMesh.meshCreateOrGet). The app reads none of its fields.
 */
public class MeshEntity {
}
