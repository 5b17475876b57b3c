package com.qn.device.out;

import java.util.Calendar;
import java.util.Date;

/** Stand-in for the QN scale SDK's user profile (com.qn.device.out.QNUser), built by QNBleApi.buildUser. */
public class QNUser {
    private final int height;
    private final boolean male;
    private final Date birthday;

    QNUser(int height, boolean male, Date birthday) {
        this.height = height;
        this.male = male;
        this.birthday = birthday;
    }

    /** In cm. */
    public int getHeight() {
        return height;
    }

    boolean isMale() {
        return male;
    }

    /** Whole years from the birthday to the given day. */
    int getAge(Date day) {
        Calendar now = Calendar.getInstance();
        now.setTime(day);
        Calendar born = Calendar.getInstance();
        born.setTime(birthday);
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        born.set(Calendar.YEAR, now.get(Calendar.YEAR));
        return born.after(now) ? age - 1 : age;
    }
}
