package com.lorrerio.app.model;

/**
 * One quote from the rate service: a currency code and its rate per US dollar, kept as the text
 * the service sent.
 */
public class CurrencyRate {
    private String code;
    private String rate;

    public CurrencyRate(String code, String rate) {
        this.code = code;
        this.rate = rate;
    }

    public String getCode() { return code; }
    public String getRate() { return rate; }
}
