package com.velrivik.tsmart.interfaces;

import java.util.List;

/**
 * A Bluetooth SIG mesh manager, handed to TSmartDevice by setSigMesh. The app hands none.
 */
public interface ISigMeshManager {
    List<INodeInfo> getNodeInfo();

    void autoConnect(List<ITBDevice> devices, boolean clear);
}
