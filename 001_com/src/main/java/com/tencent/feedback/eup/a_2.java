package com.tencent.feedback.eup;

/**
 * What the app does on a crash: a() saves its state, b() names the process, c() ends it.
 */
public interface a_2 {

    void a();

    String b();

    boolean c();
}
