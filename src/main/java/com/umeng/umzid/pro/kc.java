package com.umeng.umzid.pro;

/** A part that mb hands out. */
public class kc {
}
