/*
 * Exercises source nodes of one Renterio-backed workspace "w" through the host's node API and its
 * aspects: creation, content status, ids, copy and move, history, trash, published versions,
 * fields, rights and update cycles. The assertions read content status as −1 for absent, 1 for a
 * file and 2 for a folder. setUp builds a fresh fixture and workspace for each test, and nodes are
 * resolved by URI from the content root. Several checks reach into the Renterio model through
 * scNode to confirm what the connector stored.
 */
package eu.velvevo.renterio.connector.src;

import static eu.velvevo.renterio.connector.ConnectorFixture.aspect;
import static eu.velvevo.renterio.connector.ConnectorFixture.field;
import static eu.velvevo.renterio.connector.ConnectorFixture.id;
import static eu.velvevo.renterio.connector.ConnectorFixture.read;
import static eu.velvevo.renterio.connector.ConnectorFixture.write;
import static org.junit.jupiter.api.Assertions.*;

import com.velvevo.m.bdp.item.IHAttr;
import com.velvevo.m.bdp.item.IHItem;
import com.velvevo.m.bdp.item.ItemDataKeys;
import com.velvevo.src.ISrcNode;
import com.velvevo.src.NotAllowedException;
import com.velvevo.src.feature.copymove.ICopyMoveAspect;
import com.velvevo.src.feature.fields.IFieldsUpdaterAspect;
import com.velvevo.src.feature.fields.SrcFeatureFields;
import com.velvevo.src.feature.history.IHistoryNodeAspect;
import com.velvevo.src.feature.history.IRestoreNodeAspect;
import com.velvevo.src.feature.history.ITrashedNodesAspect;
import com.velvevo.src.feature.history.SrcFeatureHistory;
import com.velvevo.src.feature.ids.IFindNodeByIdAspect;
import com.velvevo.src.feature.ids.IFindUriByIdAspect;
import com.velvevo.src.feature.ids.IIdAspect;
import com.velvevo.src.feature.rights.IAccessRightsAspect;
import com.velvevo.src.feature.streams.IWriteFromInputAspect;
import com.velvevo.src.feature.versions.INetVersionNodeAspect;
import com.velvevo.src.feature.versions.SrcFeatureVersions;

import eu.velvevo.renterio.connector.ConnectorFixture;
import eu.velvevo.renterio.connector.CoreSessionRenterio;
import eu.velvevo.renterio.connector.wsp.RenterioWspDefinition;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.renterio.ecm.core.api.security.SecurityConstants;
import org.renterio.scenari.model.ScenariItem;

class RenterioSrcNodeTest {

  ConnectorFixture fFx;
  RenterioWspDefinition fWsp;
  ISrcNode fRoot;

  @BeforeEach
  void setUp() throws Exception {
    fFx = new ConnectorFixture();
    fWsp = fFx.createWsp("w");
    fRoot = fWsp.getSrcRootContent();
  }

  /**
   * findNodeByUri returns a node even for a path with no content; getContentStatus then tells
   * whether it exists.
   */
  ISrcNode node(String pUri) throws Exception {
    return fRoot.findNodeByUri(pUri);
  }

  /**
   * Gives "" for the workspace root and null for an id that is not known.
   */
  String uriOf(String pSrcId) throws Exception {
    return aspect(fRoot, IFindUriByIdAspect.TYPE).findUriById(pSrcId);
  }

  /**
   * A bit mask in which 511 (0x1FF) means all nine bits are set.
   */
  int rights(ISrcNode pNode) throws Exception {
    return aspect(pNode, IAccessRightsAspect.TYPE).getRights();
  }

  /** An item of another workspace, as this one sees it. */
  ISrcNode extItem(String pUri) throws Exception {
    // Creates workspace "w2" on each call, and createWsp refuses a code already taken, so a test
    // can call extItem only once.
    ISrcNode vItem = write(fFx.createWsp("w2").getSrcRootContent().findNodeByUri(pUri), "b");
    // Going from the id back to a URI inside "w" turns the foreign item into its "/~ext/" view.
    return node(uriOf(id(vItem)));
  }

  @Test
  void foldersAndFiles() throws Exception {
    ISrcNode vFolder = node("/f");
    assertTrue(vFolder.createAsFolder());
    // Creating a node that already exists returns false.
    assertFalse(vFolder.createAsFolder());
    assertEquals(2, vFolder.getContentStatus());
    ISrcNode vFile = node("/f/a.xml");
    assertTrue(vFile.createAsFile());
    assertFalse(vFile.createAsFile());
    assertEquals(1, vFile.getContentStatus());
    assertEquals(0, vFile.getContentSize());
    aspect(vFile, IWriteFromInputAspect.TYPE).writeFrom(new ByteArrayInputStream("hello".getBytes()));
    assertEquals("hello", read(vFile));
    assertEquals(5, vFile.getContentSize());
    write(vFile, "<a/>");
    assertEquals("<a/>", read(node("/f/a.xml")));
    assertTrue(vFile.getLastModif() > 0);
    // For a file both timestamps agree; an empty folder reports −1 at the next step.
    assertEquals(vFile.getLastModif(), vFile.getLastModifWithChildren());
    assertEquals(-1, vFolder.getLastModifWithChildren());
    // An item name such as "d.xml" created as a folder becomes a container that holds resources
    // like r.png.
    ISrcNode vFolderItem = node("/f/d.xml");
    assertTrue(vFolderItem.createAsFolder());
    assertEquals(2, vFolderItem.getContentStatus());
    write(node("/f/d.xml/r.png"), "png");
    assertTrue(node("/f/d.xml/s").createAsFolder());
    assertEquals("png", read(node("/f/d.xml/r.png")));
    assertEquals(List.of("r.png", "s"), vFolderItem.listChildrenNames(null, 0));
    assertEquals("/f/d.xml/r.png", vFolderItem.listChildrenNodes(null).get(0).getSrcUri());
    // Intermediate folders are created on the way, so "sub" reads as a folder (status 2) at the
    // next check.
    ISrcNode vSubFile = node("/f/d.xml/sub/b.png");
    assertTrue(vSubFile.createAsFile());
    assertEquals(1, vSubFile.getContentStatus());
    assertEquals(2, node("/f/d.xml/sub").getContentStatus());
    assertEquals("b", read(write(vSubFile, "b")));
    assertTrue(node("/f/d.xml/d1/d2/c.png").createAsFile());
    assertEquals(1, node("/f/d.xml/d1/d2/c.png").getContentStatus());
    assertTrue(node("/f/d.xml/e1/e2").createAsFolder());
    assertEquals(2, node("/f/d.xml/e1/e2").getContentStatus());
    assertEquals(List.of("a.xml", "d.xml"), vFolder.listChildrenNames(null, 0));
    // A plain file item cannot take children, so creating under "/f/a.xml" fails.
    assertFalse(node("/f/a.xml/x.png").createAsFile());
    assertEquals(-1, node("/f/none.xml").getContentStatus());
    assertTrue(node("/x/y/z.xml").createAsFile());
    assertEquals(2, node("/x/y").getContentStatus());
    // The option value 1 to listChildrenNames is refused with an exception.
    assertThrows(Exception.class, () -> vFolder.listChildrenNames(null, 1));
  }

  @Test
  void remove() throws Exception {
    ISrcNode vItem = write(node("/a.xml"), "a");
    ISrcNode vRes = write(node("/d.xml/r.png"), "r");
    node("/s").createAsFolder();
    // Removing an item sends it to the trash, where the root sees exactly one trashed node.
    assertTrue(vItem.removeSrc());
    assertEquals(-1, vItem.getContentStatus());
    assertEquals(1, aspect(fRoot, ITrashedNodesAspect.TYPE).getTrashedNodes().size());
    assertTrue(vRes.removeSrc());
    assertEquals(-1, vRes.getContentStatus());
    // Removing a resource leaves the item that holds it in place.
    assertEquals(2, node("/d.xml").getContentStatus());
    // A second removal of the same node returns false instead of throwing.
    assertFalse(vRes.removeSrc());
    assertTrue(node("/s").removeSrc());
    assertEquals(-1, node("/s").getContentStatus());
    // The workspace root itself can never be removed.
    assertThrows(Exception.class, () -> fRoot.removeSrc());
    assertFalse(node("/none.xml").removeSrc());
  }

  @Test
  void ids() throws Exception {
    String vId = id(write(node("/a.xml"), "a"));
    // An item id is "id:" followed by the Renterio node id.
    assertEquals("id:" + fFx.scNode("/w/a.xml").getId(), vId);
    assertEquals("/a.xml", uriOf(vId));
    assertEquals("/a.xml", aspect(fRoot, IFindNodeByIdAspect.TYPE).findNodeById(vId).getSrcUri());
    node("/s").createAsFolder();
    assertEquals("/s", uriOf(id(node("/s"))));
    assertEquals("id:" + fFx.scNode("/w").getId(), id(fRoot));
    assertEquals("", uriOf(id(fRoot)));
    assertNull(uriOf("id:none"));
    assertNull(aspect(fRoot, IFindNodeByIdAspect.TYPE).findNodeById("id:none"));
    ISrcNode vExt = extItem("/b.xml");
    // A foreign item's URI is "/~ext/", its Renterio id, then its own name.
    assertEquals("/~ext/" + fFx.scNode("/w2/b.xml").getId() + "/b.xml", vExt.getSrcUri());
    assertEquals("b", read(vExt));
    assertEquals("id:" + fFx.scNode("/w2/b.xml").getId(), id(vExt));
  }

  @Test
  void resourceAndReservedIdsRoundTrip() throws Exception {
    ISrcNode vRes = write(node("/d.xml/r/x.png"), "r");
    String vResId = id(vRes);
    // A resource id is the owning item's id followed by the resource's path inside that item.
    assertEquals("id:" + fFx.scNode("/w/d.xml").getId() + "/r/x.png", vResId);
    assertEquals("/d.xml/r/x.png", uriOf(vResId));
    assertNull(id(node("/n.xml")));
    // getSrcId(true) reserves an id for a node that does not exist yet, and creating the node
    // keeps that same id.
    String vReserved = aspect(node("/n.xml"), IIdAspect.TYPE).getSrcId(true);
    node("/n.xml").createAsFile();
    assertEquals(vReserved, id(node("/n.xml")));
  }

  @Test
  void copyAndMove() throws Exception {
    ISrcNode vA = write(node("/a.xml"), "<a/>");
    ISrcNode vB = node("/b.xml");
    vB.createAsFile();
    aspect(vB, ICopyMoveAspect.TYPE).copyFrom(vA);
    assertEquals("<a/>", read(vB));
    ISrcNode vC = node("/s/c.xml");
    // Copying onto a node whose folder "/s" does not exist creates both the folder and the file.
    aspect(vC, ICopyMoveAspect.TYPE).copyFrom(vA);
    assertEquals("<a/>", read(vC));
    String vAId = fFx.scNode("/w/a.xml").getId();
    ISrcNode vM = node("/s/m.xml");
    aspect(vM, ICopyMoveAspect.TYPE).moveFrom(vA);
    assertEquals(-1, vA.getContentStatus());
    assertEquals("<a/>", read(vM));
    // Moving keeps the Renterio id, so the node is relocated rather than copied.
    assertEquals(vAId, fFx.scNode("/w/s/m.xml").getId());
    // The source lives under the generation root; after the move it is gone from there.
    ISrcNode vGen = write(fWsp.getSrcRootGen().findNodeChild("g.xml"), "gen");
    aspect(node("/g.xml"), ICopyMoveAspect.TYPE).moveFrom(vGen);
    assertEquals("gen", read(node("/g.xml")));
    assertEquals(-1, vGen.getContentStatus());
    // Moving onto a folder, or onto the root, throws.
    assertThrows(Exception.class, () -> aspect(node("/s"), ICopyMoveAspect.TYPE).moveFrom(vB));
    assertThrows(Exception.class, () -> aspect(fRoot, ICopyMoveAspect.TYPE).moveFrom(vB));
  }

  @Test
  void history() throws Exception {
    ISrcNode vA = write(node("/a.xml"), "v1");
    write(vA, "v2");
    IHistoryNodeAspect vHistory = aspect(vA, IHistoryNodeAspect.TYPE);
    List<ISrcNode> vEntries = vHistory.getHistoryNodes();
    // Two writes give three entries, and the first write's content sits at index 1.
    assertEquals(3, vEntries.size());
    assertEquals("v1", read(vEntries.get(1)));
    ISrcNode vEntry = vHistory.getHistoryNode(id(vEntries.get(1)));
    assertEquals(vEntries.get(1).getSrcUri(), vEntry.getSrcUri());
    // History entries live under "/~history/" and report their live URI through the fields aspect.
    assertTrue(vEntry.getSrcUri().startsWith("/~history/"));
    assertEquals("/a.xml", field(vEntry, SrcFeatureHistory.DATAKEY_LIVEURI));
    // A folder has no history at all: the result is null, not an empty list.
    assertNull(aspect(node("/s"), IHistoryNodeAspect.TYPE).getHistoryNodes());
  }

  @Test
  void trash() throws Exception {
    write(node("/a.xml"), "<a/>").removeSrc();
    ITrashedNodesAspect vTrash = aspect(fRoot, ITrashedNodesAspect.TYPE);
    ISrcNode vTrashed = vTrash.getTrashedNode(vTrash.getTrashedNodes().get(0).getSrcUri());
    assertEquals(RenterioTrashedSrcNode.class, vTrashed.getClass());
    assertEquals("<a/>", read(vTrashed));
    assertEquals(1, vTrashed.getContentStatus());
    // A trashed node is read-only (rights 1), so writing to it and removing it both raise
    // NotAllowedException.
    assertEquals(1, rights(vTrashed));
    assertThrows(NotAllowedException.class, () -> write(vTrashed, "x"));
    assertThrows(NotAllowedException.class, vTrashed::removeSrc);
    // A trashed node carries no id.
    assertNull(id(vTrashed));
    assertEquals("/a.xml", field(vTrashed, SrcFeatureHistory.DATAKEY_LIVEURI));
    // Restoring with null returns the item to its original URI and empties the trash.
    ISrcNode vBack = aspect(vTrashed, IRestoreNodeAspect.TYPE).restoreNode(null);
    assertEquals("/a.xml", vBack.getSrcUri());
    assertEquals("<a/>", read(vBack));
    assertTrue(vTrash.getTrashedNodes().isEmpty());
    // Restored already: nothing left in the trash to restore.
    assertNull(aspect(vTrashed, IRestoreNodeAspect.TYPE).restoreNode(null));
  }

  @Test
  void publishedVersions() throws Exception {
    INetVersionNodeAspect vBVersions = aspect(write(node("/b.xml"), "<b/>"), INetVersionNodeAspect.TYPE);
    vBVersions.createNetVersion("pub b", null);
    String vRef = id(node("/b.xml"));
    // Item a refers to b by b's live id.
    INetVersionNodeAspect vAVersions = aspect(write(node("/a.xml"), "<a sc:refUri=\"" + vRef + "\"/>"), INetVersionNodeAspect.TYPE);
    vAVersions.createNetVersion("pub a", null);
    ISrcNode vVersion = vAVersions.getNetVersionNodes().get(0);
    assertTrue(vVersion instanceof RenterioVersionSrcItem);
    // In the published copy, the reference to b is rewritten to the id of b's published version.
    String vPublished = "<a sc:refUri=\"" + id(vBVersions.getNetVersionNodes().get(0)) + "\"/>";
    assertEquals(vPublished, read(vVersion));
    // The reported size is that of the rewritten text, not of the stored text.
    assertEquals(vPublished.length(), vVersion.getContentSize());
    // The version's links dropped on the Renterio side: it reads as stored, not from the old cache.
    ScenariItem vScVersion = (ScenariItem) ((RenterioSrcNode) vVersion).getScenariNode();
    vScVersion.setLinks(null);
    // Bumping the timestamp marks the version as changed; with its links set to null it reads back
    // with b's live id.
    vScVersion.setTimestamp(vScVersion.getTimestamp() + 1);
    assertEquals("<a sc:refUri=\"" + vRef + "\"/>", read(vVersion));
    // Version labels count from "1", and a second publication of the same item gets "2".
    assertEquals("1", field(vVersion, SrcFeatureVersions.DATAKEY_VERSLABEL));
    assertEquals("pub a", field(vVersion, SrcFeatureVersions.DATAKEY_VERSCOMMENT));
    assertTrue((Long) field(vVersion, SrcFeatureVersions.DATAKEY_VERSDATE) > 0);
    vAVersions.createNetVersion("again", null);
    assertEquals("2", field(vAVersions.getNetVersionNodes().get(1), SrcFeatureVersions.DATAKEY_VERSLABEL));
    // A version without links reads as stored.
    assertEquals("<b/>", read(vBVersions.getNetVersionNodes().get(0)));
  }

  @Test
  void fields() throws Exception {
    ISrcNode vA = write(node("/a.xml"), "a");
    // The modification user is the user of the bound session.
    assertEquals("admin", field(vA, SrcFeatureFields.DATAKEY_MODIFICATIONUSER));
    assertEquals("/a.xml", field(aspect(vA, IHistoryNodeAspect.TYPE).getHistoryNodes().get(0), SrcFeatureHistory.DATAKEY_LIVEURI));
    // A live item fills no live URI; only its history entries do.
    assertNull(field(vA, SrcFeatureHistory.DATAKEY_LIVEURI));
    assertNull(field(vA, ItemDataKeys.DATAKEY_ITFULLURIINOWNERWSP));
    // A foreign item reports its Renterio path in its owner workspace, while an item of this
    // workspace reports null.
    assertEquals("/w2/s/b.xml", field(extItem("/s/b.xml"), ItemDataKeys.DATAKEY_ITFULLURIINOWNERWSP));
    aspect(vA, INetVersionNodeAspect.TYPE).createNetVersion("pub", null);
    ISrcNode vVersion = aspect(vA, INetVersionNodeAspect.TYPE).getNetVersionNodes().get(0);
    // A published version reports the Renterio path of the item it was taken from.
    assertEquals("/w/a.xml", field(vVersion, ItemDataKeys.DATAKEY_ITFULLURIINOWNERWSP));
  }

  @Test
  void rightsBitByBit() throws Exception {
    ISrcNode vA = write(node("/f/a.xml"), "a");
    assertEquals(511, rights(vA));
    aspect(vA, INetVersionNodeAspect.TYPE).createNetVersion("pub", null);
    // Published versions and foreign items are read-only, with rights 1.
    assertEquals(1, rights(aspect(vA, INetVersionNodeAspect.TYPE).getNetVersionNodes().get(0)));
    assertEquals(1, rights(extItem("/b.xml")));
    // Binding a session for a user who holds no grants drops the rights to 0.
    CoreSessionRenterio.setSession(fFx.fStore.openSession("bob"));
    assertEquals(0, rights(vA));
    // The grants accumulate: READ gives 1, READ_CHILDREN adds 2 (3), WRITE_PROPERTIES adds 4 (7),
    // REMOVE on the item adds nothing, REMOVE_CHILDREN on the folder adds 8, 16 and 256 (0x11F),
    // and ADD_CHILDREN on the folder adds 32, 64 and 128 (511).
    int[] vExpected = { 1, 3, 7, 7, 0x11F, 511 };
    String[][] vGrants = { { "/w/f/a.xml", SecurityConstants.READ }, { "/w/f/a.xml", SecurityConstants.READ_CHILDREN },
        { "/w/f/a.xml", SecurityConstants.WRITE_PROPERTIES }, { "/w/f/a.xml", SecurityConstants.REMOVE },
        { "/w/f", SecurityConstants.REMOVE_CHILDREN }, { "/w/f", SecurityConstants.ADD_CHILDREN } };
    for(int i = 0; i < vGrants.length; i++) {
      fFx.fStore.grant(vGrants[i][0], "bob", vGrants[i][1]);
      // The permission name is passed as the failure message, so a mismatch names the grant that
      // caused it.
      assertEquals(vExpected[i], rights(vA), vGrants[i][1]);
    }
  }

  @Test
  void updateFieldsCycle() throws Exception {
    String vRef = id(write(node("/b.xml"), "b"));
    ISrcNode vA = node("/a.xml");
    IFieldsUpdaterAspect vUpdater = aspect(vA, IFieldsUpdaterAspect.TYPE);
    vUpdater.startUpdateFields();
    write(vA, "<a sc:refUri=\"" + vRef + "\"/><x sc:refUri=\"/b.xml\"/>");
    vUpdater.updateField(ItemDataKeys.DATAKEY_ITEMOBJECT, fFx.fRepos.getWsp("w", true).hGetItem("/a.xml", null));
    ScenariItem vScItem = (ScenariItem) fFx.scNode("/w/a.xml");
    // Inside an update cycle nothing reaches the history until endUpdateFields, which adds exactly
    // one entry.
    assertTrue(vScItem.getHistory().isEmpty());
    vUpdater.endUpdateFields();
    assertEquals(1, vScItem.getHistory().size());
    // Of the two refUri attributes only one link is kept, and its target id is the local ref
    // without its three-character "id:" prefix.
    assertEquals(1, vScItem.getLinks().size());
    assertEquals(vRef, vScItem.getLinks().get(0).getLocalRef());
    assertEquals(vRef.substring(3), vScItem.getLinks().get(0).getTargetId());
    // The Renterio title is taken from the item's file name.
    assertEquals("a.xml", vScItem.getDocumentModel().getPropertyValue("dc:title"));
    // A host's Ref type that is not the interned literal is a reference all the same.
    IHAttr vAttr = new IHAttr() {
      public String hGetTypeAttr() {
        return new String("Ref");
      }

      public String getRefUri() {
        return vRef;
      }
    };
    // Clearing the links first shows that the link checked at the end is rebuilt from the custom
    // item alone, because the written content "<a/>" holds no reference.
    vScItem.setLinks(null);
    vUpdater.startUpdateFields();
    write(vA, "<a/>");
    vUpdater.updateField(ItemDataKeys.DATAKEY_ITEMOBJECT, new IHItem() {
      public int hCountAttrs() {
        return 1;
      }

      public Iterator<IHAttr> hGetAttrs() {
        return List.of(vAttr).iterator();
      }
    });
    vUpdater.endUpdateFields();
    assertEquals(vRef, vScItem.getLinks().get(0).getLocalRef());
  }

  @Test
  void buildSrcUriForLiveDocInsideAndOutsideTheWsp() {
    // The arguments are the workspace path, the document path, the document id and an optional
    // resource path; inside the workspace, the workspace prefix is stripped and the resource
    // appended.
    assertEquals("/a/b.xml", RenterioSrcNode.buildSrcUriForLiveDoc("/w", "/w/a/b.xml", "id1", null));
    assertEquals("/a/b.xml/r.png", RenterioSrcNode.buildSrcUriForLiveDoc("/w", "/w/a/b.xml", "id1", "/r.png"));
    assertEquals("", RenterioSrcNode.buildSrcUriForLiveDoc("/w", "/w", "id1", null));
    // "/wx" starts with the characters "/w" but is a different space, so it gets the "/~ext/" form
    // built from the id and the last name.
    assertEquals("/~ext/id1/b.xml", RenterioSrcNode.buildSrcUriForLiveDoc("/w", "/wx/a/b.xml", "id1", null));
    assertEquals("/~ext/id1/b.xml/r.png", RenterioSrcNode.buildSrcUriForLiveDoc("/w", "/v/b.xml", "id1", "/r.png"));
  }

  @Test
  void createRenterioSrcNodeChoosesClassByUri() throws Exception {
    // Under "/~versions/", items and their resources get the version class; a non-item path such
    // as "/s" stays a plain node.
    assertEquals(RenterioVersionSrcItem.class, RenterioSrcNode.createRenterioSrcNode(fWsp, "/~versions/id1/a.xml").getClass());
    assertEquals(RenterioVersionSrcItem.class, RenterioSrcNode.createRenterioSrcNode(fWsp, "/~versions/id1/a.xml/r.png").getClass());
    assertEquals(RenterioSrcNode.class, RenterioSrcNode.createRenterioSrcNode(fWsp, "/~versions/id1/s").getClass());
    // The "/~history~trash/" prefix selects the trashed class, while plain "/~history/" paths stay
    // ordinary nodes.
    assertEquals(RenterioTrashedSrcNode.class, RenterioSrcNode.createRenterioSrcNode(fWsp, "/~history~trash/id1/s").getClass());
    assertEquals(RenterioSrcNode.class, RenterioSrcNode.createRenterioSrcNode(fWsp, "/~history/id1/a.xml").getClass());
  }
}
