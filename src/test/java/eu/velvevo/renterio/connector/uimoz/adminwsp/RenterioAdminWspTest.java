/*
 * Serves the example's admin servlet on a free port for each test, against a fresh fixture, and
 * checks the plain-text answers to tmpAction queries. setUp passes the fixture's session, so the
 * request threads use it, and tearDown stops the server. getWithoutRepository starts a second
 * server whose repository handler returns null, so requests on it fail.
 */
package eu.velvevo.renterio.connector.uimoz.adminwsp;

import static org.junit.jupiter.api.Assertions.*;

import eu.velvevo.renterio.connector.ConnectorFixture;
import eu.velvevo.renterio.example.RenterioExample;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The admin dialog over HTTP, served by the example on a free port. */
class RenterioAdminWspTest {

  ConnectorFixture fFx;
  Server fServer;

  @BeforeEach
  void setUp() throws Exception {
    fFx = new ConnectorFixture();
    // Port 0 lets a free port be chosen, so tests never clash on a fixed one.
    fServer = RenterioExample.serveAdmin(fFx.fRepos, fFx.fSession, 0);
  }

  @AfterEach
  void tearDown() throws Exception {
    fServer.stop();
  }

  static HttpResponse<String> get(Server pServer, String pQuery) throws Exception {
    // The query is resolved against the server's actual URI, which carries the chosen port.
    HttpRequest vRequest = HttpRequest.newBuilder(pServer.getURI().resolve("/?" + pQuery)).build();
    return HttpClient.newHttpClient().send(vRequest, HttpResponse.BodyHandlers.ofString());
  }

  @Test
  void createWsp() throws Exception {
    HttpResponse<String> vResp = get(fServer, "tmpAction=createWsp&wspCd=demo");
    assertEquals(200, vResp.statusCode());
    assertEquals("demo", vResp.body());
    assertNotNull(fFx.fProvider.getWspDefinition("demo"));
    // Without wspCd the created workspace gets the code "default".
    assertEquals("default", get(fServer, "tmpAction=createWsp").body());
    assertEquals(500, getWithoutRepository("tmpAction=createWsp&wspCd=x").statusCode());
  }

  /** A failure answers 500: here the univers holds no repository. */
  HttpResponse<String> getWithoutRepository(String pQuery) throws Exception {
    Server vBroken = RenterioExample.serveAdmin(() -> null, fFx.fSession, 0);
    try {
      return get(vBroken, pQuery);
    } finally {
      // The broken server is stopped in finally, so its port is freed even when the request fails.
      vBroken.stop();
    }
  }

  @Test
  void listWsp() throws Exception {
    fFx.createWsp("w");
    fFx.createWsp("v");
    HttpResponse<String> vResp = get(fServer, "tmpAction=listWsp");
    assertEquals(200, vResp.statusCode());
    // Workspace codes come back one per line, each followed by a newline, in creation order.
    assertEquals("w\nv\n", vResp.body());
    assertEquals(500, getWithoutRepository("tmpAction=listWsp").statusCode());
  }
}
