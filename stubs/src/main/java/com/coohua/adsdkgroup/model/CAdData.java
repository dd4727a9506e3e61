package com.coohua.adsdkgroup.model;

/**
 * Stand-in for the Coohua ad aggregation SDK's loaded-ad model (com.coohua.adsdkgroup.model.CAdData):
 * one ad that has loaded, with the platform's own ad object inside. No ad network is reached here.
 */
public class CAdData<T> {

    private final T ad;
    private final String title;
    private final int ecpm;

    public CAdData(T ad, String title, int ecpm) {
        this.ad = ad;
        this.title = title;
        this.ecpm = ecpm;
    }

    public T getAd() {
        return ad;
    }

    public String getTitle() {
        return title;
    }

    public int getEcpm() {
        return ecpm;
    }
}
