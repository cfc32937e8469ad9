/*
 * Starts an in-memory Renterio storage, builds the workspace provider from an XML configuration on
 * the classpath, and puts the admin dialog behind an embedded Jetty server. startRenterio must run
 * first: it registers the storage with Framework and binds the session on the calling thread only.
 * serveAdmin therefore binds the same session again on every request thread, because
 * CoreSessionRenterio keeps one session per thread. main runs the three steps in that order and
 * then blocks until the server stops.
 */
package eu.velvevo.renterio.example;

import com.velvevo.m.co.service.libre.HSDialogLibre;
import com.velvevo.s.fw.util.xml.HPoolXmlReader;

import eu.velvevo.renterio.connector.CoreSessionRenterio;
import eu.velvevo.renterio.connector.uimoz.adminwsp.RenterioAdminWsp;
import eu.velvevo.renterio.connector.wsp.RenterioWspProvider;
import eu.velvevo.renterio.connector.wsp.RenterioWspProviderLoader;
import eu.velvevo.wsp.repos.IRepositoryHandler;
import eu.velvevo.wsp.repos.Repository;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.core.api.security.SecurityConstants;
import org.renterio.runtime.api.Framework;
import org.renterio.scenari.memory.MemoryStorageService;
import org.renterio.scenari.service.ScenariStorageService;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Plays the host's part: registers the Renterio replacement, loads the provider from its
 * configuration and serves the admin dialog over HTTP on localhost.
 */
public class RenterioExample {

  /**
   * Classpath resource path; the leading slash makes getResourceAsStream resolve it from the
   * classpath root rather than from this class's package.
   */
  public static final String CONFIG = "/renterio-wspprovider.xml";

  /** Registers the Renterio replacement and binds a session of pUser, granted Everything on the root. */
  public static CoreSession startRenterio(String pUser) {
    MemoryStorageService vStore = new MemoryStorageService();
    // Once registered, Framework.getService(ScenariStorageService.class) returns this store;
    // ConnectorFixture casts that result back to MemoryStorageService.
    Framework.registerService(ScenariStorageService.class, vStore);
    CoreSession vSession = vStore.openSession(pUser);
    // A single grant on the root covers every workspace created below it: the tests read rights
    // 511 on "/w/f/a.xml" for this user with no other grant.
    vStore.grant("/", pUser, SecurityConstants.EVERYTHING);
    // Binds the session on the calling thread only; any other thread gets null from
    // CoreSessionRenterio.getSession until it binds one itself.
    CoreSessionRenterio.setSession(vSession);
    return vSession;
  }

  /** Loads the provider from the shipped configuration. */
  public static RenterioWspProvider loadProvider() throws Exception {
    // The reader is borrowed from a pool, and the finally block hands it back even when parsing
    // throws.
    XMLReader vReader = HPoolXmlReader.hGet().hGetXmlReader(true, false);
    try(InputStream vConfig = RenterioExample.class.getResourceAsStream(CONFIG)) {
      RenterioWspProviderLoader vLoader = new RenterioWspProviderLoader();
      // The loader's handler must be installed on the reader before parse, and getLoadedObject is
      // read only after parsing has finished.
      vLoader.initSaxHandlerForRoot(vReader);
      vReader.parse(new InputSource(vConfig));
      return (RenterioWspProvider) vLoader.getLoadedObject();
    } finally {
      HPoolXmlReader.hGet().hFreeXmlReader(vReader);
    }
  }

  /** Serves RenterioAdminWsp on localhost:pPort (0: a free port), pSession bound on each thread. */
  public static Server serveAdmin(IRepositoryHandler pRepos, CoreSession pSession, int pPort) throws Exception {
    // The dialog looks up the repository handler in this univers under the name "repos".
    HSDialogLibre.Univers vUnivers = new HSDialogLibre.Univers();
    vUnivers.hPutService("repos", pRepos);
    HSDialogLibre vDialog = new HSDialogLibre(vUnivers);
    // One dialog and one admin instance are shared by every request the servlet serves.
    RenterioAdminWsp vAdminWsp = new RenterioAdminWsp();
    ServletContextHandler vContext = new ServletContextHandler();
    vContext.addServlet(new ServletHolder(new HttpServlet() {
      @Override
      protected void service(HttpServletRequest pReq, HttpServletResponse pResp) throws IOException {
        // Jetty runs each request on a pool thread, so the session is bound again here; without
        // it, connector code on that thread would find no session.
        CoreSessionRenterio.setSession(pSession);
        try {
          vAdminWsp.xSendDialogResult(vDialog, pReq, pResp);
        } catch(Exception e) {
          // Any failure is rethrown as an IOException so the servlet container turns it into an
          // error response; the admin tests expect status 500.
          throw new IOException(e);
        }
      }
    }), "/*");
    // Listens on the loopback interface only; with port 0 a free port is chosen, and getURI
    // reports the one actually used.
    Server vServer = new Server(new InetSocketAddress("localhost", pPort));
    vServer.setHandler(vContext);
    vServer.start();
    return vServer;
  }

  public static void main(String[] pArgs) throws Exception {
    CoreSession vSession = startRenterio("admin");
    Repository vRepos = new Repository(loadProvider());
    // The port comes from the system property renterio.port and falls back to 8080.
    Server vServer = serveAdmin(vRepos, vSession, Integer.getInteger("renterio.port", 8080));
    System.out.println("Admin dialog: " + vServer.getURI());
    // Keeps main alive until the server is stopped.
    vServer.join();
  }
}
