// Stand-in for the host's workspace (the host can't be had here): items read from their XML, references renamed.
package eu.velvevo.wsp.repos;

import com.velvevo.m.bdp.item.IHAttr;
import com.velvevo.m.bdp.item.IHItem;
import com.velvevo.m.bdp.item.IHWorkspace;
import com.velvevo.m.bdp.module.rename.IHRenamingPlan;
import com.velvevo.src.ISrcNode;

import eu.velvevo.fw.stream.bytes.IBlob;
import eu.velvevo.fw.stream.bytes.IByteStream;
import eu.velvevo.wsp.provider.IWspDefinition;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Each sc:refUri="..." attribute of an item's XML is a reference, of type "Ref". */
public class RepositoryWsp implements IHWorkspace {

  protected static final Pattern sRefUri = Pattern.compile("sc:refUri=\"([^\"]*)\"");

  protected IWspDefinition fWspDef;

  public RepositoryWsp(IWspDefinition pWspDef) {
    fWspDef = pWspDef;
  }

  @Override
  public IHItem hGetItem(String pUri, String pVersion) throws Exception {
    String vContent = readContent(fWspDef.getSrcRootContent().findNodeByUri(pUri));
    if(vContent == null) return null;
    List<IHAttr> vAttrs = new ArrayList<>();
    Matcher vMatcher = sRefUri.matcher(vContent);
    while(vMatcher.find()) {
      String vRefUri = vMatcher.group(1);
      vAttrs.add(new IHAttr() {
        public String hGetTypeAttr() {
          return "Ref";
        }

        public String getRefUri() {
          return vRefUri;
        }
      });
    }
    return new IHItem() {
      public int hCountAttrs() {
        return vAttrs.size();
      }

      public Iterator<IHAttr> hGetAttrs() {
        return vAttrs.iterator();
      }
    };
  }

  @Override
  public void refreshUri(String pUri) {
    System.out.println("refreshUri " + fWspDef.getWspCode() + " " + pUri);
  }

  /** The node's content with each refUri in the plan replaced by its new one. */
  @Override
  public IByteStream applyRenamingPlanOnStream(IHRenamingPlan pPlan, ISrcNode pNode) throws Exception {
    String vContent = readContent(pNode);
    if(vContent == null) return null;
    Matcher vMatcher = sRefUri.matcher(vContent);
    StringBuilder vResult = new StringBuilder();
    while(vMatcher.find()) {
      String vRefUri = vMatcher.group(1);
      String vNewRefUri = pPlan.isInPlan(vRefUri) ? pPlan.getNewRefUri(vRefUri) : vRefUri;
      vMatcher.appendReplacement(vResult, Matcher.quoteReplacement("sc:refUri=\"" + vNewRefUri + "\""));
    }
    vMatcher.appendTail(vResult);
    byte[] vBytes = vResult.toString().getBytes(StandardCharsets.UTF_8);
    return () -> new IBlob() {
      public int getLength() {
        return vBytes.length;
      }

      public InputStream getInputStream(boolean pEnsureBuffered) {
        return new ByteArrayInputStream(vBytes);
      }
    };
  }

  protected String readContent(ISrcNode pNode) throws Exception {
    try(InputStream vIn = pNode.newInputStream(false)) {
      return vIn == null ? null : new String(vIn.readAllBytes(), StandardCharsets.UTF_8);
    }
  }
}
