package com.umeng.umzid.pro;

import java.util.Map;

/**
 * The config that UmzidConfigHolder reads from its JSON: two switches, a set of names, a name mapping, eight
 * numbers and a text.
 */
public class UmzidConfig {
    public boolean a;
    public boolean b;
    public Map<String, Integer> c;
    public Map<String, String> d;
    public int e;
    public int f;
    public int g;
    public int h;
    public int i;
    public int j;
    public int k;
    public int l;
    public String m;
}
