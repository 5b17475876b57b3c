package com.qn.device.out;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the QN scale SDK's measurement (com.qn.device.out.QNScaleData): the weight and its figures by item type.
 * BMI is weight / height². The maker's body figures come from the scale's impedance by its own formulas; here they are
 * plain estimates from BMI, age and sex (body fat by Deurenberg, BMR by Mifflin-St Jeor, the rest as simple shares).
 */
public class QNScaleData {
    private final double weight;
    private final QNUser user;
    private final Map<Integer, QNScaleItemData> items = new HashMap<>();

    QNScaleData(double weight, QNUser user, Date measureTime) {
        this.weight = weight;
        this.user = user;
        double heightM = user.getHeight() / 100.0;
        double bmi = weight / (heightM * heightM);
        int age = user.getAge(measureTime);
        double bodyFat = Math.max(3, Math.min(60, 1.2 * bmi + 0.23 * age - (user.isMale() ? 16.2 : 5.4)));
        double fatFree = weight * (1 - bodyFat / 100);
        double bone = fatFree * 0.05;
        double muscle = fatFree - bone;
        double water = fatFree * 0.73;
        put(2, bmi);
        put(3, bodyFat);
        put(4, bodyFat * 0.85);                                   // subcutaneous fat, %
        put(5, Math.max(1, Math.round(bodyFat / 3 - (user.isMale() ? 0 : 2))));  // visceral fat level
        put(6, water / weight * 100);                             // body water, %
        put(7, muscle * 0.55 / weight * 100);                     // skeletal muscle, %
        put(8, bone);                                             // bone mass, kg
        put(9, Math.round(10 * weight + 6.25 * user.getHeight() - 5 * age + (user.isMale() ? 5 : -161)));  // BMR, kcal
        put(11, (muscle - water) / weight * 100);                 // protein, %
        put(12, fatFree);                                         // fat-free body weight, kg
        put(13, muscle);                                          // muscle mass, kg
        put(14, age);                                             // metabolic age
    }

    private void put(int type, double value) {
        items.put(type, new QNScaleItemData(BigDecimal.valueOf(value).setScale(1, RoundingMode.HALF_UP).doubleValue()));
    }

    /** In kg. */
    public double getWeight() {
        return weight;
    }

    /** The figure of the given type, or null when there is none. */
    public QNScaleItemData getItem(int type) {
        return items.get(type);
    }

    public QNUser getQnUser() {
        return user;
    }
}
