package com.velrivik.base;

import androidx.annotation.StringRes;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Base of every screen's ViewModel. BaseActivity and BaseFragment observe these three LiveData:
 * a toast text, a toast string resource, and whether the loading dialog shows. Values are posted,
 * so a BLE or HTTP thread may call the show methods too.
 */
public class BaseViewModel extends ViewModel {
    private final MutableLiveData<String> toastShow = new MutableLiveData<>();
    private final MutableLiveData<Integer> toastShowRes = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loadingShow = new MutableLiveData<>();

    public MutableLiveData<String> getToastShow() {
        return toastShow;
    }

    public MutableLiveData<Integer> getToastShowRes() {
        return toastShowRes;
    }

    public MutableLiveData<Boolean> getLoadingShow() {
        return loadingShow;
    }

    public void showToast(String msg) {
        toastShow.postValue(msg);
    }

    public void showToast(@StringRes int msgRes) {
        toastShowRes.postValue(msgRes);
    }

    public void showLoading(boolean show) {
        loadingShow.postValue(show);
    }
}
