package com.velrivik.tsmart.interfaces;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velrivik.lib.httplib.base.HttpCallback;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.lib.httplib.manager.HttpRequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a page of the cloud's answers, in the envelope of HttpFormatCallback:
 * <pre>{"status": 0, "message": "ok", "data": {"totalPage": 3, "list": [...]}}</pre>
 * Status 0 hands the number of pages and the list, read as a List of T, to onSuccess (an absent
 * list is empty, an absent totalPage 0); failures are those of HttpFormatCallback.
 */
public abstract class HttpPageDataCallback<T> implements HttpCallback {

    public abstract void onSuccess(IHttpBaseTask task, int totalPage, List<T> list);

    @Override
    public void onFormatData(IHttpBaseTask task, String result) {
        JsonObject answer;
        int totalPage = 0;
        List<T> list = new ArrayList<>();
        try {
            answer = JsonParser.parseString(result).getAsJsonObject();
            JsonElement data = answer.get("data");
            if (HttpFormatCallback.status(answer) == 0 && data != null && data.isJsonObject()) {
                JsonElement pages = data.getAsJsonObject().get("totalPage");
                totalPage = pages == null || pages.isJsonNull() ? 0 : pages.getAsInt();
                JsonElement items = data.getAsJsonObject().get("list");
                if (items != null && !items.isJsonNull()) {
                    list = HttpFormatCallback.GSON.fromJson(items, TypeToken.getParameterized(List.class,
                            HttpFormatCallback.typeArgument(getClass(), HttpPageDataCallback.class)).getType());
                }
            }
        } catch (RuntimeException e) {
            onFailure(task, HttpRequestManager.ERROR_EXCEPTION, e.toString());
            return;
        }
        if (HttpFormatCallback.status(answer) == 0) {
            onSuccess(task, totalPage, list);
        } else {
            HttpFormatCallback.onAnswerFailure(this, task, answer);
        }
    }
}
