/*
 * Holds one day's body-composition values for the trend, every one kept as text rather than as a
 * number. Getters read all fields, while setters cover only the nine values from weight to
 * metabolivAge.
 */
package com.velrivik.base.net.entity;

/**
 * The last measurement of a day in the scale's trend (HttpManage.queryHistoryTrend); "-1" marks a day without one.
 */
public class ScaleHistoryTrendEntity {
    /**
     * No setter, so the day keeps the value it was built with.
     */
    private String date;
    /**
     * Text, not a number: a caller needing arithmetic has to parse it, and a value never set stays
     * null.
     */
    private String weight;
    private String bodyFat;
    private String bmi;
    private String visceralFat;
    private String bodyWater;
    private String muscleMass;
    private String boneMass;
    private String bmr;
    private String metabolivAge;
    private String protein;
    private String skeletalMuscle;
    private String subcutaneousFat;
    private String fatFreeBodyWeight;

    public String getDate() {
        return date;
    }

    public String getWeight() {
        return weight;
    }

    /**
     * Only weight through metabolivAge can be replaced after construction; date, protein,
     * skeletalMuscle, subcutaneousFat and fatFreeBodyWeight keep their built values.
     */
    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getBodyFat() {
        return bodyFat;
    }

    public void setBodyFat(String bodyFat) {
        this.bodyFat = bodyFat;
    }

    public String getBmi() {
        return bmi;
    }

    public void setBmi(String bmi) {
        this.bmi = bmi;
    }

    public String getVisceralFat() {
        return visceralFat;
    }

    public void setVisceralFat(String visceralFat) {
        this.visceralFat = visceralFat;
    }

    public String getBodyWater() {
        return bodyWater;
    }

    public void setBodyWater(String bodyWater) {
        this.bodyWater = bodyWater;
    }

    public String getMuscleMass() {
        return muscleMass;
    }

    public void setMuscleMass(String muscleMass) {
        this.muscleMass = muscleMass;
    }

    public String getBoneMass() {
        return boneMass;
    }

    public void setBoneMass(String boneMass) {
        this.boneMass = boneMass;
    }

    public String getBmr() {
        return bmr;
    }

    public void setBmr(String bmr) {
        this.bmr = bmr;
    }

    public String getMetabolivAge() {
        return metabolivAge;
    }

    public void setMetabolivAge(String metabolivAge) {
        this.metabolivAge = metabolivAge;
    }

    public String getProtein() {
        return protein;
    }

    public String getSkeletalMuscle() {
        return skeletalMuscle;
    }

    public String getSubcutaneousFat() {
        return subcutaneousFat;
    }

    public String getFatFreeBodyWeight() {
        return fatFreeBodyWeight;
    }
}
