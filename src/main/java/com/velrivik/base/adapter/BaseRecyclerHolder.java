package com.velrivik.base.adapter;

import android.view.View;

import com.velrivik.base.BaseRvHolder;

/**
 * Holder of BaseRecyclerAdapter; the same view lookup as BaseRvHolder.
 */
public class BaseRecyclerHolder extends BaseRvHolder {
    public BaseRecyclerHolder(View itemView) {
        super(itemView);
    }
}
