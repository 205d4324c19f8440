package com.bytedance.sdk.openadsdk.core.config;

/** A link rule of the SDK settings: the action and name of a target app, its package and how often it is checked. */
public class ReportTarget {

    public String action;
    public String name;
    public String packageName;
    public int intervalMs;
}
