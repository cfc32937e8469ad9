// Stand-in for the Renterio document server (Renterio can't be had here): a small working replacement, in memory.
package org.renterio.scenari.memory;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.renterio.scenari.model.ScenariWorkspace;

/** A space whose title is its dc:title, with a meta text. */
public class MemWorkspace extends MemSpace implements ScenariWorkspace {

  protected String fWspMeta;

  public MemWorkspace(MemoryStorageService pStore, MemSpace pParent, String pName, String pId) {
    super(pStore, pParent, pName, pId);
  }

  @Override
  protected MemNode copyOfKind(MemSpace pParent, String pName, String pId) {
    MemWorkspace vCopy = new MemWorkspace(fStore, pParent, pName, pId);
    vCopy.fProps = fProps;
    vCopy.fWspMeta = fWspMeta;
    return vCopy;
  }

  @Override
  public String getTitle() {
    return (String) getPropertyValue("dc:title");
  }

  @Override
  public void setTitle(String pTitle) {
    setPropertyValue("dc:title", pTitle);
  }

  @Override
  public String readWspMeta() {
    return fWspMeta;
  }

  @Override
  public void writeWspMeta(InputStream pWspMeta) throws Exception {
    fWspMeta = pWspMeta == null ? null : new String(pWspMeta.readAllBytes(), StandardCharsets.UTF_8);
  }
}
