/*
 * Checks that sendPasswordResetConfirmation reports failure and returns the server's text when the
 * reply is not a temporary password. An HttpServer on a free loopback port answers every request
 * under /clients/ with status 200 and one fixed message. Phase1Fixture.pointAt directs the client
 * at that port for the whole class.
 */
package com.caldadex.ts.credit.client.autodeploy.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A server reply that is not a temporary password, from a server of the test's own.
 */
public class AutoDeployLoginHelperTest {

	private static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/clients/", ex -> {
			byte[] body = "Reset failed: token expired".getBytes(StandardCharsets.UTF_8);
			// Status 200 means the failure has to come from the content of the body, not from the
			// HTTP status.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			// Closing the exchange ends the response.
			ex.close();
		});
		server.start();
		Phase1Fixture.pointAt(server.getAddress().getPort());
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Test
	public void resetReplyOtherThanTemporaryPasswordIsAnError() throws Exception {
		AutoDeployLoginHelper.PasswordResetResult result = new AutoDeployLoginHelper().sendPasswordResetConfirmation("0123456789abcdef0123");
		assertFalse(result.isSuccess());
		assertEquals("Reset failed: token expired", result.getError());
	}
}
