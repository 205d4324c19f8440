package com.umeng.download.pro;

/**
 * The bandwidth class of the current network, from the poorest up; UNKNOWN until a rate is measured.
 */
public enum NetworkQuality {
    POOR, MODERATE, GOOD, EXCELLENT, UNKNOWN
}
