package com.netease.leihuo.tracker.constants;

/**
 * The currency of a payment, reported by name.
 */
public enum CurrencyUnit {
    CNY,
    USD,
    EUR,
    JPY,
    KRW,
    TWD,
    HKD
}
