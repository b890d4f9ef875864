package com.ixvaza.testsupport;

import com.ixvaza.backend.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Base of the tests that run against the payment backend stand-in, started before the App initialises the SDK. */
public abstract class BackendTest {
    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Page.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }
}
