package com.selvimex.testsupport;

import org.junit.rules.ExternalResource;

import java.util.Map;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Test support: the stand-in server on the app's port for the tests of one class
 * ({@code @ClassRule public static final StubServerRule server = new StubServerRule();}).
 */
public class StubServerRule extends ExternalResource {
    private StubServer server;

    @Override
    protected void before() {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @Override
    protected void after() {
        server.stop();
    }

    public Store store() {
        return server.store();
    }

    public String url() {
        return server.url();
    }

    public Map<String, String> lastHeaders(String path) {
        return server.lastHeaders(path);
    }
}
