package com.zg.cq.lfkq.justin_chiangfoxmail.easephone.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import webstub.WebStub;

/** Points the JVM's HTTP proxy at the stand-in web services. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubbedTest {
    protected WebStub stub;

    @Before
    public void startStub() throws IOException {
        stub = new WebStub(0);
        proxy(stub.server);
        TianqiActivity.newCode = "";
    }

    @After
    public void stopStub() {
        stub.server.stop(0);
    }

    protected static void proxy(HttpServer server) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    }

    /** A server that answers everything with an HTML page. */
    protected static HttpServer htmlServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 13);
            exchange.getResponseBody().write("<html></html>".getBytes());
            exchange.close();
        });
        server.start();
        return server;
    }

    /** xUtils drops a tap within 300 ms of the one before. */
    protected static void tap(View view) throws InterruptedException {
        Thread.sleep(310);
        view.performClick();
    }

    /** Runs the main looper, where xUtils posts its answers, until done holds. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
