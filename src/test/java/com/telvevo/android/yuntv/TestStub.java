package com.telvevo.android.yuntv;

import java.io.IOException;

import stubs.PlusServiceStub;

/** One stub server per test JVM on a free port; the app reaches it through the JVM proxy settings. */
public class TestStub {
    private static PlusServiceStub stub;

    public static synchronized PlusServiceStub get() {
        if (stub == null) {
            try {
                stub = PlusServiceStub.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.port()));
        return stub;
    }
}
