package com.umeng.download.pro;

/**
 * Told when the task store starts (a) and finishes (b) restoring its records.
 */
public interface ua {
    void a();

    void b();
}
