/*
 * Serves a versioned item's content with its internal links rewritten to point at the link
 * targets' source ids. When the stored item has links, the workspace streams the content through a
 * VersionPlan built from those links. The result is kept as a blob behind a weak reference and
 * rebuilt when the item's timestamp changes or the blob has been collected. If there is no
 * rewritten content, size and stream fall back to the parent class's raw content.
 */
package eu.velvevo.renterio.connector.src;

import com.velvevo.m.bdp.item.IHWorkspace;
import com.velvevo.m.bdp.module.rename.HRenamingPlan;
import com.velvevo.m.bdp.module.rename.IHRenamingPlan;
import com.velvevo.src.feature.ids.SrcFeatureIds;

import eu.velvevo.fw.stream.bytes.IBlob;
import eu.velvevo.fw.stream.bytes.IByteStream;
import eu.velvevo.renterio.connector.wsp.RenterioWspDefinition;
import eu.velvevo.renterio.connector.wsp.RenterioWspProvider;

import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;

import org.renterio.scenari.model.ScenariItem;
import org.renterio.scenari.model.ScenariLink;

public class RenterioVersionSrcItem extends RenterioSrcNode {

  /**
   * Maps each link's local reference to a source id built from the link's target id. The scan is
   * linear, and the first link with an equal local ref wins.
   */
  public static class VersionPlan extends HRenamingPlan {
    protected List<ScenariLink> fLinks;

    public VersionPlan(List<ScenariLink> pLinks) {
      fLinks = pLinks;
    }

    @Override
    public String getNewRefUri(String pOldRefUri) {
      for(ScenariLink vLink : fLinks) {
        if(vLink.getLocalRef().equals(pOldRefUri)) return SrcFeatureIds.buildSrcIdFromIdValue(vLink.getTargetId());
      }
      // References that match no link are kept unchanged.
      return pOldRefUri;
    }

    @Override
    public boolean isInPlan(String pRefUri) {
      for(ScenariLink vLink : fLinks) {
        if(vLink.getLocalRef().equals(pRefUri)) return true;
      }
      return false;
    }

  }

  /**
   * The weak reference lets the garbage collector drop the blob, so a later call may rebuild it
   * even when the timestamp has not moved.
   */
  protected Reference<IBlob> fCacheContent = null;
  /**
   * Holds the item timestamp the cache was built for; -1 means no valid cache and -2 means a
   * rebuild is in progress.
   */
  protected long fCacheLastTimestamp = -1;

  public RenterioVersionSrcItem(RenterioWspDefinition pWspDef, String pUri) {
    super(pWspDef, pUri);
  }

  @Override
  public int getContentSize() throws Exception {
    IBlob vContent = getCachedContent();
    // With a cached blob the reported size is the rewritten length, which can differ from the
    // stored size.
    return vContent == null ? super.getContentSize() : vContent.getLength();
  }

  @Override
  public InputStream newInputStream(boolean pEnsureBuffered) throws Exception {
    IBlob vContent = getCachedContent();
    return vContent == null ? super.newInputStream(pEnsureBuffered) : vContent.getInputStream(false);
  }

  /**
   * Synchronized so that a single thread at a time rebuilds the cache. Java monitors are
   * reentrant, so a call back into this method from the same thread during a rebuild gets past the
   * lock and hits the -2 check instead.
   */
  protected synchronized IBlob getCachedContent() throws Exception {
    // get() returns null once the blob has been collected, which forces a rebuild below.
    IBlob vCacheContent = fCacheContent == null ? null : fCacheContent.get();
    ScenariItem vScItem = (ScenariItem) getScenariNode();
    if(vScItem == null) {
      // Il n'y a pas de fichier
      fCacheContent = null;
      return null;
    }
    long vTimestamp = vScItem.getTimestamp();
    // Rebuild when the blob is gone, no valid timestamp is recorded, or the item has changed since
    // the cache was made. For example, a cache made at timestamp 100 is rebuilt once the item
    // reports 101.
    if(vCacheContent == null || fCacheLastTimestamp < 0 || vTimestamp != fCacheLastTimestamp) {
      // A rebuild is already under way on this thread, so return null and let the caller use the
      // parent's raw content.
      if(fCacheLastTimestamp == -2) {
        return null;
      }
      RenterioWspProvider vWspProvider = fWspDef.getRenterioWspProvider();
      IHWorkspace vWsp = vWspProvider.getRepository().getWsp(fWspDef.getWspCode(), true);
      List<ScenariLink> vLinks = vScItem.getLinks();
      try {
        // Mark the rebuild as in progress before calling into the workspace, which receives this
        // node and may read it.
        fCacheLastTimestamp = -2;
        vCacheContent = null;
        // With no links there is nothing to rewrite, so no blob is kept and callers read the raw
        // content.
        if(vLinks.size() > 0) {
          IHRenamingPlan vPlan = new VersionPlan(vLinks);
          IByteStream vByteStream = vWsp.applyRenamingPlanOnStream(vPlan, this);
          if(vByteStream != null) {
            vCacheContent = vByteStream.transformAsBlob();
            fCacheContent = new WeakReference<IBlob>(vCacheContent);
          } else {
            fCacheContent = null;
          }
        } else {
          fCacheContent = null;
        }
        // Recorded only on success, so the cache is tied to the timestamp read before the rebuild.
        fCacheLastTimestamp = vTimestamp;
      } catch (Exception e) {
        // On failure, reset to "no valid cache" so that the next call tries again rather than
        // staying stuck at -2.
        fCacheLastTimestamp = -1;
        throw e;
      }
    }
    return vCacheContent;
  }


}
