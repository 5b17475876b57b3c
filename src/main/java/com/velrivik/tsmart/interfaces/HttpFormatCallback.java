package com.velrivik.tsmart.interfaces;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrivik.lib.httplib.base.HttpCallback;
import com.velrivik.lib.httplib.http.IHttpBaseTask;
import com.velrivik.lib.httplib.manager.HttpRequestManager;
import com.velrivik.tsmart.utils.GsonUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the cloud's answer envelope
 * <pre>{"status": 0, "message": "ok", "data": ...}</pre>
 * Status 0 hands data, read as T (the type argument the subclass gives, e.g.
 * {@code new HttpFormatCallback<List<TBDevice>>() {...}}), to onSuccess; absent or null data gives
 * null. Any other status goes to onFailure with the message; an answer that is not such an
 * envelope, or whose data is not a T, goes there with 264. Codes 200302 (signed in elsewhere) and
 * 200303 (session expired) also sign the user out (ICloudUserManager.accountKick).
 */
public abstract class HttpFormatCallback<T> implements HttpCallback {
    static final Gson GSON = GsonUtils.builder();

    public abstract void onSuccess(IHttpBaseTask task, T result);

    @Override
    public void onFormatData(IHttpBaseTask task, String result) {
        JsonObject answer;
        T data;
        try {
            answer = JsonParser.parseString(result).getAsJsonObject();
            data = status(answer) != 0 ? null
                    : GSON.<T>fromJson(answer.get("data"), typeArgument(getClass(), HttpFormatCallback.class));
        } catch (RuntimeException e) {
            onFailure(task, HttpRequestManager.ERROR_EXCEPTION, e.toString());
            return;
        }
        if (status(answer) == 0) {
            onSuccess(task, data);
        } else {
            onAnswerFailure(this, task, answer);
        }
    }

    static int status(JsonObject answer) {
        JsonElement status = answer.get("status");
        return status == null || status.isJsonNull() ? -1 : status.getAsInt();
    }

    /**
     * onFailure with the answer's status and message, then the sign-out of a kick code.
     */
    static void onAnswerFailure(HttpCallback callback, IHttpBaseTask task, JsonObject answer) {
        JsonElement message = answer.get("message");
        String text = message == null || message.isJsonNull() ? "" : message.getAsString();
        int status = status(answer);
        callback.onFailure(task, status, text);
        if (status == 200302 || status == 200303) {
            TSmartApi.TSmartUser().accountKick(status, text);
        }
    }

    /**
     * The type that the class of an instance gives the type parameter of generic, its abstract
     * superclass, following the type variables of the classes in between.
     */
    static Type typeArgument(Class<?> type, Class<?> generic) {
        Map<TypeVariable<?>, Type> arguments = new HashMap<>();
        for (Class<?> c = type; c != generic; c = c.getSuperclass()) {
            Type superclass = c.getGenericSuperclass();
            if (superclass instanceof ParameterizedType) {
                Type[] actual = ((ParameterizedType) superclass).getActualTypeArguments();
                TypeVariable<?>[] parameters = c.getSuperclass().getTypeParameters();
                for (int i = 0; i < actual.length; i++) {
                    Type argument = arguments.get(actual[i]);
                    arguments.put(parameters[i], argument != null ? argument : actual[i]);
                }
            }
        }
        Type argument = arguments.get(generic.getTypeParameters()[0]);
        return argument instanceof Class || argument instanceof ParameterizedType ? argument : JsonElement.class;
    }
}
