package com.umeng.download.pro;

import java.util.List;

/** Hears the list a permission check ends with. */
public interface ListResultCallback {

    void markNonEmpty(List<String> list);

    boolean isNonEmpty();
}
