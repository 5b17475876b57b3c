/*
 * A plain pair of integers named time and value.
 */
package com.velrivik.base.bean;

public class WordTimerBean {
    public int time;
    public int value;

    public WordTimerBean() {
    }

    public WordTimerBean(int time, int value) {
        this.time = time;
        this.value = value;
    }
}
