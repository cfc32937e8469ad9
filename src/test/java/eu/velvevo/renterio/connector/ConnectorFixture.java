/*
 * Reproduces the example's setup for tests and supplies small helpers over source nodes. Field
 * initializers run in order before the constructor body, so the store is registered and the
 * session bound before loadProvider reads the configuration. Every new instance calls
 * startRenterio again, which registers a fresh store and rebinds the current thread's session. The
 * static helpers wrap aspect lookup, UTF-8 reads and writes, ids and field collection. captureOut
 * redirects System.out for the length of a single step.
 */
package eu.velvevo.renterio.connector;

import com.velvevo.src.ISrcNode;
import com.velvevo.src.aspect.ISrcAspectDef;
import com.velvevo.src.feature.fields.FieldsCollector;
import com.velvevo.src.feature.fields.IFieldsProviderAspect;
import com.velvevo.src.feature.ids.IIdAspect;

import eu.velvevo.renterio.connector.wsp.RenterioWspDefinition;
import eu.velvevo.renterio.connector.wsp.RenterioWspProvider;
import eu.velvevo.renterio.example.RenterioExample;
import eu.velvevo.wsp.repos.Repository;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.renterio.ecm.core.api.CoreSession;
import org.renterio.runtime.api.Framework;
import org.renterio.scenari.memory.MemoryStorageService;
import org.renterio.scenari.model.ScenariNode;
import org.renterio.scenari.service.ScenariStorageService;

/** Joins the connector as the example does: Renterio, a bound session, the shipped configuration, the repository. */
public class ConnectorFixture {

  /**
   * Unlike Runnable, a Step may throw checked exceptions, so test lambdas can pass straight to
   * captureOut.
   */
  public interface Step {
    void run() throws Exception;
  }

  public final CoreSession fSession = RenterioExample.startRenterio("admin");
  /**
   * The cast holds because fSession's initializer, which runs first, has just registered a
   * MemoryStorageService.
   */
  public final MemoryStorageService fStore = (MemoryStorageService) Framework.getService(ScenariStorageService.class);
  public final RenterioWspProvider fProvider;
  public final Repository fRepos;

  public ConnectorFixture() throws Exception {
    fProvider = RenterioExample.loadProvider();
    fRepos = new Repository(fProvider);
  }

  public RenterioWspDefinition createWsp(String pCode) throws Exception {
    // Uses pCode as both code and title; the null argument means no metadata stream is supplied.
    return (RenterioWspDefinition) fProvider.createWsp(Map.<String, Object>of("code", pCode, "title", pCode), null);
  }

  public ScenariNode scNode(String pPath) throws Exception {
    // pPath is a Renterio path that includes the workspace name, such as "/w/a.xml", not a source
    // URI inside a workspace.
    return fStore.getNodeByPath(fSession, pPath);
  }

  @SuppressWarnings("unchecked")
  public static <T> T aspect(ISrcNode pNode, ISrcAspectDef<T> pDefinition) throws Exception {
    return (T) pNode.getAspect(pDefinition);
  }

  public static ISrcNode write(ISrcNode pNode, String pContent) throws Exception {
    // Returns pNode afterwards, so calls chain as write(node("/a.xml"), "a").
    try(OutputStream vOut = pNode.newOutputStream(false)) {
      vOut.write(pContent.getBytes(StandardCharsets.UTF_8));
    }
    return pNode;
  }

  public static String read(ISrcNode pNode) throws Exception {
    try(InputStream vIn = pNode.newInputStream(false)) {
      // A node that has no content yields a null stream, and read then returns null instead of an
      // empty string.
      return vIn == null ? null : new String(vIn.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  public static String id(ISrcNode pNode) throws Exception {
    // With false no id is reserved, so a node that does not exist yet gets null.
    return aspect(pNode, IIdAspect.TYPE).getSrcId(false);
  }

  /** The value the node fills for that key, as the host collects it. */
  public static Object field(ISrcNode pNode, String pKey) throws Exception {
    // The collector asks for this single key; getData returns null when the node fills nothing for
    // it.
    FieldsCollector vCollector = new FieldsCollector(pKey);
    aspect(pNode, IFieldsProviderAspect.TYPE).fillFields(vCollector);
    return vCollector.getData(pKey);
  }

  /** What the step prints on System.out, where the host stand-ins report. */
  public static String captureOut(Step pStep) throws Exception {
    // The original stream is put back in the finally block even if the step throws; captured text
    // is returned only when the step succeeds.
    PrintStream vOut = System.out;
    ByteArrayOutputStream vCaptured = new ByteArrayOutputStream();
    // Autoflush makes each println reach the buffer without an explicit flush.
    System.setOut(new PrintStream(vCaptured, true, StandardCharsets.UTF_8));
    try {
      pStep.run();
    } finally {
      System.setOut(vOut);
    }
    return vCaptured.toString(StandardCharsets.UTF_8);
  }
}
