/*
 * Checks the provider as loaded from the shipped configuration: its settings, workspace creation
 * and lookup in name and id code modes, workspace metadata, access control and the generation
 * folder on disk. It also checks how changes made directly on the Renterio side reach the host,
 * either as listener events or as "refreshUri" lines printed on System.out. fListener records each
 * event as its type and workspace code in fEvents, and tests register it where they need events.
 */
package eu.velvevo.renterio.connector.wsp;

import static eu.velvevo.renterio.connector.ConnectorFixture.captureOut;
import static eu.velvevo.renterio.connector.ConnectorFixture.write;
import static org.junit.jupiter.api.Assertions.*;

import com.velvevo.m.co.user.IUser;
import com.velvevo.s.fw.util.xml.HPoolXmlReader;
import com.velvevo.src.ISrcNode;
import com.velvevo.src.fs.FsSrcNode;

import eu.velvevo.fw.util.xml.FragmentSaxHandlerBase;
import eu.velvevo.renterio.connector.ConnectorFixture;
import eu.velvevo.renterio.connector.CoreSessionRenterio;
import eu.velvevo.wsp.provider.IWspDefListener;
import eu.velvevo.wsp.provider.IWspDefinition;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecurityPermission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.renterio.ecm.core.api.CoreSession;
import org.renterio.ecm.core.api.impl.blob.StringBlob;
import org.renterio.ecm.core.api.security.SecurityConstants;
import org.renterio.scenari.model.ScenariItem;
import org.renterio.scenari.model.ScenariNode;
import org.renterio.scenari.model.ScenariSpace;
import org.renterio.scenari.model.ScenariWorkspace;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

class RenterioWspProviderTest {

  ConnectorFixture fFx;
  RenterioWspProvider fProv;
  List<String> fEvents = new ArrayList<>();
  IWspDefListener fListener = pEvent -> fEvents.add(pEvent.getType() + " " + pEvent.getWspDefinition().getWspCode());

  @BeforeEach
  void setUp() throws Exception {
    fFx = new ConnectorFixture();
    fProv = fFx.fProvider;
  }

  static String metaRoot(IWspDefinition pWspDef) throws Exception {
    // A one-element array lets the anonymous handler hand its result back out.
    String[] vRoot = new String[1];
    pWspDef.readWspMeta(new FragmentSaxHandlerBase() {
      @Override
      protected boolean xStartElement(String pUri, String pLocalName, String pQName, Attributes pAttributes) {
        // Only the root element is recorded, so the result is the local name of the metadata's
        // root.
        if(isRootElt()) vRoot[0] = pLocalName;
        return true;
      }
    });
    return vRoot[0];
  }

  @Test
  void loadProvider() throws Exception {
    assertEquals(RenterioWspProvider.WspCodeMode.name, fProv.fWspCodeMode);
    // Generated output goes to target/generations under the working directory.
    assertEquals(new File(System.getProperty("user.dir"), "target/generations"), ((FsSrcNode) fProv.getRootWspGenerations()).getFile());
    assertEquals("demo", fProv.fFixedWspMetaKey);
    assertNotNull(fProv.fFixedWspResMgr.searchLocalRes("demo", null, null));
    assertEquals("Renterio", fProv.getWspProviderProperties().getElementsByTagName("property").item(0).getTextContent());
    assertEquals("default", fFx.createWsp("w").getWspProperties().getElementsByTagName("property").item(0).getTextContent());
    // Registered for callbacks: a workspace saved on the Renterio side is heard.
    fProv.addWspDefListener(fListener, 1);
    // Saving a workspace created directly in the store raises propertiesUpdated for it.
    fFx.fStore.createWorkspace(fFx.fSession, "ext").save();
    assertEquals(List.of("propertiesUpdated ext"), fEvents);
    // An unknown code mode is refused.
    XMLReader vReader = HPoolXmlReader.hGet().hGetXmlReader(true, false);
    new RenterioWspProviderLoader().initSaxHandlerForRoot(vReader);
    // A wspCodeMode value outside the enum makes parsing fail with a SAXException.
    assertThrows(SAXException.class, () -> vReader.parse(new InputSource(new StringReader("<p wspCodeMode='bogus'/>"))));
  }

  @Test
  void createWspFromParams() throws Exception {
    Map<String, Object> vParams = new HashMap<>(Map.of("title", "Mon atelier 2"));
    RenterioWspDefinition vWspDef = (RenterioWspDefinition) fProv.createWsp(vParams, new ByteArrayInputStream("<meta/>".getBytes()));
    // The code comes from the title through filterTitleForName, with each space becoming "-".
    assertEquals("Mon-atelier-2", vWspDef.getWspCode());
    assertEquals("Mon atelier 2", vWspDef.getWspTitle());
    assertEquals("<meta/>", ((ScenariWorkspace) fFx.scNode("/Mon-atelier-2")).readWspMeta());
    vParams.put("code", "w");
    vParams.put("parentPath", "/Mon-atelier-2");
    // parentPath places the new workspace below an existing one.
    assertEquals("/Mon-atelier-2/w", ((RenterioWspDefinition) fProv.createWsp(vParams, null)).getRenterioPath());
    // Reusing a code under the same parent is refused with a message that names the code, and no
    // alternative such as "w-1" is created.
    Exception vTaken = assertThrows(Exception.class, () -> fProv.createWsp(vParams, null));
    assertTrue(vTaken.getMessage().contains("'w'"));
    assertNull(fFx.scNode("/Mon-atelier-2/w-1"));
  }

  @Test
  void filterTitleForNameKeepsLettersDigitsDashUnderscore() {
    assertEquals("a_b-C9", fProv.filterTitleForName("a_b-C9"));
    // Only ASCII letters, digits, "-" and "_" are kept: in "l'été/2.x" the apostrophe, both "é",
    // "/" and "." each become "-", giving "l--t--2-x".
    assertEquals("l--t--2-x", fProv.filterTitleForName("l'été/2.x"));
  }

  @Test
  void findWorkspaces() throws Exception {
    fFx.createWsp("w");
    fFx.createWsp("v");
    List<String> vCodes = new ArrayList<>();
    for(IWspDefinition vWspDef : fProv) vCodes.add(vWspDef.getWspCode());
    // Iteration follows creation order.
    assertEquals(List.of("w", "v"), vCodes);
    assertEquals("/w", ((RenterioWspDefinition) fProv.getWspDefinition("w")).getRenterioPath());
    assertNull(fProv.getWspDefinition("none"));
    ScenariWorkspace vScWsp = (ScenariWorkspace) fFx.scNode("/w");
    assertEquals("w", fProv.getWspCodeFromScWorkspace(vScWsp));
    // In id mode a workspace's code is its Renterio id, so the name "w" no longer resolves.
    fProv.setWspCodeMode(RenterioWspProvider.WspCodeMode.id);
    assertEquals(vScWsp.getId(), fProv.getWspCodeFromScWorkspace(vScWsp));
    assertEquals(vScWsp.getId(), fProv.getWspDefinition(vScWsp.getId()).getWspCode());
    assertNull(fProv.getWspDefinition("w"));
  }

  @Test
  void wspMeta() throws Exception {
    RenterioWspDefinition vWspDef = fFx.createWsp("w");
    // A workspace with no metadata of its own reads the fixed metadata, whose root is "wspType".
    assertEquals("wspType", metaRoot(vWspDef));
    vWspDef.writeWspMeta(new ByteArrayInputStream("<meta title='t'/>".getBytes()));
    assertEquals("meta", metaRoot(vWspDef));
    RenterioWspDefinition vOther = fFx.createWsp("v");
    fProv.setFixedWspMetaKey("none");
    // Once the fixed key names nothing, reading a workspace that has no metadata of its own fails
    // with a message naming that key.
    assertTrue(assertThrows(Exception.class, () -> metaRoot(vOther)).getMessage().contains("none"));
  }

  @Test
  void controlAccess() throws Exception {
    RenterioWspDefinition vWspDef = fFx.createWsp("w");
    IUser vAdmin = () -> "admin";
    IUser vBob = () -> "bob";
    assertTrue(vWspDef.controlAccess(vAdmin, IWspDefinition.PERM_ADMIN_PARAMS));
    CoreSessionRenterio.setSession(fFx.fStore.openSession("bob"));
    fFx.fStore.grant("/w", "bob", SecurityConstants.READ);
    // READ alone denies both PERM_UPDATE_WSP_TYPE and PERM_ADMIN_PARAMS, while an unrelated
    // permission is allowed.
    assertFalse(vWspDef.controlAccess(vBob, IWspDefinition.PERM_UPDATE_WSP_TYPE));
    assertFalse(vWspDef.controlAccess(vBob, IWspDefinition.PERM_ADMIN_PARAMS));
    assertTrue(vWspDef.controlAccess(vBob, new SecurityPermission("other")));
    // Only the session's own user is checked.
    assertTrue(vWspDef.controlAccess(vAdmin, IWspDefinition.PERM_ADMIN_PARAMS));
    fFx.fStore.grant("/w", "bob", SecurityConstants.WRITE_PROPERTIES);
    // WRITE_PROPERTIES on the workspace is enough for PERM_UPDATE_WSP_TYPE.
    assertTrue(vWspDef.controlAccess(vBob, IWspDefinition.PERM_UPDATE_WSP_TYPE));
  }

  @Test
  void generationRoot() throws Exception {
    RenterioWspDefinition vWspDef = fFx.createWsp("w");
    ISrcNode vGen = vWspDef.getSrcRootGen();
    assertEquals("", vGen.getSrcUri());
    write(vGen.findNodeChild("out.txt"), "gen");
    // Files written through the generation root land under target/generations/ followed by the
    // workspace code.
    assertEquals("gen", Files.readString(Path.of(System.getProperty("user.dir"), "target/generations/w/out.txt")));
    // The generation root is built once and the same instance is returned after that.
    assertSame(vGen, vWspDef.getSrcRootGen());
  }

  @Test
  void renterioSideChangesReachTheHost() throws Exception {
    RenterioWspDefinition vWsp = fFx.createWsp("w");
    fFx.createWsp("w2");
    // Both host workspaces are obtained before any change, so the refreshes that follow have
    // somewhere to go.
    fFx.fRepos.getWsp("w", true);
    fFx.fRepos.getWsp("w2", true);
    write(vWsp.getSrcRootContent().findNodeByUri("/a.xml"), "<a/>");
    vWsp.getSrcRootContent().findNodeByUri("/f").createAsFolder();
    ScenariItem vItem = (ScenariItem) fFx.scNode("/w/a.xml");
    vItem.setResource("", new StringBlob("<a sc:refUri=\"id:x1\"/>"));
    // Saving changed content prints one refresh and turns the refUri attribute into a link.
    assertEquals("refreshUri w /a.xml\n", captureOut(vItem::save));
    assertEquals("id:x1", vItem.getLinks().get(0).getLocalRef());
    assertEquals("x1", vItem.getLinks().get(0).getTargetId());
    String vMoved = captureOut(() -> fFx.fStore.move(fFx.fSession, vItem, (ScenariSpace) fFx.scNode("/w/f"), "c.xml"));
    // A move inside the workspace refreshes both the old and the new URI.
    assertEquals("refreshUri w /a.xml\nrefreshUri w /f/c.xml\n", vMoved);
    vMoved = captureOut(() -> fFx.fStore.move(fFx.fSession, vItem, (ScenariSpace) fFx.scNode("/w2"), "d.xml"));
    // Moving to "w2" refreshes the old URI in "w", the item's "/~ext/" view in "w", and its new
    // URI in "w2".
    assertEquals("refreshUri w /f/c.xml\nrefreshUri w /~ext/" + vItem.getId() + "/d.xml\nrefreshUri w2 /d.xml\n", vMoved);
    assertEquals("refreshUri w2 /d.xml\n", captureOut(vItem::remove));
    ScenariNode vFolder = fFx.scNode("/w/f");
    assertEquals("refreshUri w /f\n", captureOut(vFolder::save));
  }

  @Test
  void workspaceEvents() throws Exception {
    fFx.createWsp("w");
    fProv.addWspDefListener(fListener, 5);
    ScenariSpace vRoot = (ScenariSpace) fFx.scNode("/");
    // In name mode, renaming a workspace by moving it appears as the old code deleted and the new
    // code created.
    ScenariNode vScWsp = fFx.fStore.move(fFx.fSession, fFx.scNode("/w"), vRoot, "w3");
    vScWsp.save();
    assertEquals(List.of("deleted w", "new w3", "propertiesUpdated w3"), fEvents);
    fEvents.clear();
    fProv.setWspCodeMode(RenterioWspProvider.WspCodeMode.id);
    // In id mode the code does not change, so the rename gives only propertiesUpdated and the
    // removal gives deleted.
    fFx.fStore.move(fFx.fSession, vScWsp, vRoot, "w4");
    vScWsp.remove();
    assertEquals(List.of("propertiesUpdated " + vScWsp.getId(), "deleted " + vScWsp.getId()), fEvents);
    // removeWspDefListener returns how many registrations it removed: 1 the first time, 0 the
    // second.
    assertEquals(1, fProv.removeWspDefListener(fListener, 5));
    assertEquals(0, fProv.removeWspDefListener(fListener, 5));
    fFx.createWsp("v");
    // Once the listener is removed, creating "v" records no new event.
    assertEquals(2, fEvents.size());
  }

  @Test
  void nxSessionFindsWorkingNodesByUriInItsWspAndById() throws Exception {
    RenterioWspDefinition vWsp = fFx.createWsp("w");
    RenterioWspDefinition vOther = fFx.createWsp("v");
    write(vWsp.getSrcRootContent().findNodeByUri("/a.xml"), "a");
    ScenariItem vScItem = (ScenariItem) fFx.scNode("/w/a.xml");
    NxSession vSession = new NxSession();
    // Working nodes are looked up by workspace and URI, so the same URI in "v" finds nothing.
    NxSession.WorkingNode vWorkingNode = vSession.createWorkingNode(vWsp, "/a.xml");
    assertSame(vWorkingNode, vSession.getWorkingNodeBySrcUri(vWsp, "/a.xml"));
    assertNull(vSession.getWorkingNodeBySrcUri(vOther, "/a.xml"));
    // Lookup by Renterio id works only after setScenariNode has attached the Renterio node.
    assertNull(vSession.getWorkingNodeByNxId(vScItem.getId()));
    vWorkingNode.setScenariNode(vScItem);
    assertSame(vWorkingNode, vSession.getWorkingNodeByNxId(vScItem.getId()));
    int vSaves = vScItem.getHistory().size();
    // Ending the cycle saves the node, adding one history entry, and drops it from the session's
    // URI lookup.
    vWorkingNode.endUpdateCycle();
    assertEquals(vSaves + 1, vScItem.getHistory().size());
    assertNull(vSession.getWorkingNodeBySrcUri(vWsp, "/a.xml"));
  }
}
