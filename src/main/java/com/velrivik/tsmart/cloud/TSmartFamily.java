package com.velrivik.tsmart.cloud;

import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.cloud.entity.FamilyEntity;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;

import java.util.HashMap;
import java.util.List;

/**
 * Family half of the cloud API, under the user URL.
 */
public class TSmartFamily extends BaseApi {

    /**
     * The signed-in user's families; the app works in the first.
     */
    public HttpTask getFamilyList(HttpFormatCallback<List<FamilyEntity>> callback) {
        return doJsonPostWithObject(TSmartEnvironment.getUserURL() + "/family/list", new HashMap<>(0), callback);
    }
}
