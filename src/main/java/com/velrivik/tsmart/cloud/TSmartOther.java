package com.velrivik.tsmart.cloud;

import com.google.gson.JsonObject;
import com.velrivik.lib.httplib.http.impl.HttpTask;
import com.velrivik.tsmart.interfaces.HttpBaseParam;
import com.velrivik.tsmart.interfaces.HttpFormatCallback;
import com.velrivik.tsmart.interfaces.TSmartEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rest of the cloud API, under the user URL: repair tickets.
 */
public class TSmartOther extends BaseApi {

    /**
     * Files a repair ticket as a multipart form, the pictures as parts named "files".
     */
    public HttpTask repairBillCreate(String userName, String phone, String address, String model, String deviceId,
                                     String description, String title, List<File> files,
                                     HttpFormatCallback<JsonObject> callback) {
        Map<String, Object> param = new HashMap<>(0);
        param.put("userName", userName);
        param.put("phone", phone);
        param.put("address", address);
        param.put("model", model);
        param.put(HttpBaseParam.PARAM_DEVICE_ID, deviceId);
        param.put("description", description);
        param.put("title", title);
        param.put("files", files);
        return doMultipartPostWithObject(TSmartEnvironment.getUserURL() + "/repairBill/create", param, callback);
    }
}
