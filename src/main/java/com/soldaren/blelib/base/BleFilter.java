package com.soldaren.blelib.base;

import java.util.List;
import java.util.UUID;

/**
 * Scan filter: BleScanner reports an advertisement only when every check passes. Without one it
 * reports them all.
 */
public interface BleFilter {
    boolean isContainName(String name);

    boolean isContainUuid(List<UUID> uuids);

    boolean startWith(String name);

    boolean endWith(String name);
}
