package com.umeng.umzid.pro;

/** The settings that mb.a(Context, km) starts with. */
public class km {
}
