/*
 * Static HTTP helpers. They build a query string from a map, take a file name from a URL, close
 * several streams quietly, and check whether a network is connected. They also keep one shared
 * host list, read by the hostname verifier that setSSLContext installs on an OkHttp builder. The
 * verifier reads the live copy-on-write list on every handshake, so hosts added or removed later
 * change the outcome of later connections. Hosts must be registered before a handshake, or
 * verification returns false.
 */
package com.velrivik.lib.httplib.httputils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class HttpUtils {

    /**
     * Shared by all callers and the installed verifiers; the copy-on-write list lets a handshake
     * iterate it while another thread adds or removes entries.
     */
    private static List<String> mVerifyHosts = new CopyOnWriteArrayList<>();

    public static String getGetUrlParams(Map<String, String> params){
        // Pairs are joined in the map's iteration order, each with a leading '&'; {a=1,b=2} builds
        // "&a=1&b=2", trimmed to "a=1&b=2". A null or empty map yields "".
        String gets = "";
        if(params != null){
            for (String key : params.keySet()) {
                gets += "&" + key + "=" + params.get(key);
            }
        }
        if(!TextUtils.isEmpty(gets)){
            gets = gets.substring(1);
        }
        return gets;
    }

    public static String getNameFromUrl(String url) {
        String fileName = url;
        if(!TextUtils.isEmpty(url)){
            fileName = url.substring(url.lastIndexOf("/") + 1);
        }else{
            // A null or empty URL falls back to the current time in milliseconds as the name.
            fileName = "" + System.currentTimeMillis();
        }
        return fileName;
    }

    public static void close(Closeable... closeAbles){
        // Null entries are skipped, and an IOException from one stream is printed so the rest are
        // still closed; other exceptions propagate.
        for (Closeable closeAble : closeAbles) {
            if (closeAble != null) {
                try{
                    closeAble.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }
    }

    public static void addVerifyHosts(String host){
        // Null, empty and duplicate hosts are ignored, so each host appears at most once.
        if(mVerifyHosts.contains(host) || TextUtils.isEmpty(host)){
            return;
        }
        mVerifyHosts.add(host);
    }

    public static void removeVerifyHosts(String host){
        if(!mVerifyHosts.contains(host) || TextUtils.isEmpty(host)){
            return;
        }
        mVerifyHosts.remove(host);
    }

    public static void resetVerifyHosts(){
        mVerifyHosts.clear();
    }

    public static void setSSLContext(OkHttpClient.Builder builder, SSLContext sslContext){
        // Obtained before either branch; if the platform has no X509 trust manager, the
        // IllegalStateException escapes this method uncaught.
        X509TrustManager x509Manager = getX509TrustManager();
        if(sslContext == null){
            try{
                // With no context supplied, a TLS context is built on the platform trust manager.
                // Any exception here is printed and swallowed, so the builder may keep its earlier
                // socket factory or verifier.
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{ x509Manager }, new SecureRandom());
                builder.sslSocketFactory(sslContext.getSocketFactory(), x509Manager);
                // only hosts registered through addVerifyHosts pass
                builder.hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        for (String verifyHost : mVerifyHosts) {
                            // Matching is by substring: a hostname that contains any registered
                            // entry goes to the platform default verifier, and every other
                            // hostname is rejected.
                            if(s.contains(verifyHost)){
                                return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                            }
                        }
                        return false;
                    }
                });
            }catch(Exception e){
                e.printStackTrace();
            }
        }else{
            // A supplied context is used as is, paired with the platform trust manager, and gets
            // the same list-based verifier.
            builder.sslSocketFactory(sslContext.getSocketFactory(), x509Manager);
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    for (String verifyHost : mVerifyHosts) {
                        if(s.contains(verifyHost)){
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                        }
                    }
                    return false;
                }
            });
        }
    }

    // platform default trust manager
    private static X509TrustManager getX509TrustManager(){
        try{
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default CA store; the first
            // X509TrustManager it yields is returned.
            factory.init((KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if(trustManager instanceof X509TrustManager){
                    return (X509TrustManager) trustManager;
                }
            }
        }catch(GeneralSecurityException e){
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    public static boolean isNetworkAvailable(Context context){
        // Returns false for a null context, a missing connectivity service or no active network;
        // otherwise reports whether the active network is connected.
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    return networkInfo.isConnected();
                }
            }
        }
        return false;
    }

}
