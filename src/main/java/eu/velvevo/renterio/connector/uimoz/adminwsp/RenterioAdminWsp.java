/*
 * Answers an admin dialog request by dispatching on the "tmpAction" parameter: "createWsp" makes a
 * workspace and writes back its code, while "listWsp" writes every workspace code, one per line.
 * Both branches reach the workspace provider through the dialog's "repos" service and answer in
 * UTF-8 plain text. Any other action value leaves the response untouched.
 */
package eu.velvevo.renterio.connector.uimoz.adminwsp;

import com.velvevo.m.co.dialog.IHDialog;
import com.velvevo.m.co.service.libre.HSDialogLibre;

import eu.velvevo.fw.log.LogMgr;
import eu.velvevo.renterio.connector.wsp.RenterioWspProvider;
import eu.velvevo.uimoz.SenderHttpResponseBase;
import eu.velvevo.wsp.provider.IWspDefinition;
import eu.velvevo.wsp.repos.IRepository;
import eu.velvevo.wsp.repos.IRepositoryHandler;

import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RenterioAdminWsp extends SenderHttpResponseBase  {

	public void xSendDialogResult(IHDialog pDialog, HttpServletRequest pReq, HttpServletResponse pResp) throws Exception {
		HSDialogLibre vDialog = (HSDialogLibre)pDialog;
		String vCdAction = pReq.getParameter("tmpAction");
		if("createWsp".equals(vCdAction)){
			this.hSetContentType(pResp, "text/plain; charset=UTF-8");
			Writer vWriter = this.hGetWriterUTF8(pResp);
			try {
				String vWspCode = pReq.getParameter("wspCd");
				// With no "wspCd" parameter the workspace is created under the code "default".
				if(vWspCode == null) vWspCode = "default";
				IRepository vRepos = ((IRepositoryHandler)vDialog.hGetUnivers().hGetService("repos")).getRepository();
				RenterioWspProvider vWspProv = (RenterioWspProvider)vRepos.getWspProvider();
				IWspDefinition vNewWspDef = vWspProv.createWsp(vWspCode);
				LogMgr.publishTrace("Workspace created : "+vNewWspDef.getWspCode());
				// Only the code the provider returned is written, since it may differ from the
				// requested one.
				vWriter.write(vNewWspDef.getWspCode());
			}catch(Exception e){
				// Errors are logged and reported only as status 500, with no message in the body.
				pResp.setStatus(500);
				LogMgr.publishException(e);
			}finally{
				// The writer is closed on both success and failure, ending the response.
				vWriter.close();
			}			
		}else if("listWsp".equals(vCdAction)){
			this.hSetContentType(pResp, "text/plain; charset=UTF-8");
			Writer vWriter = this.hGetWriterUTF8(pResp);
			try {
				IRepository vRepos = ((IRepositoryHandler)vDialog.hGetUnivers().hGetService("repos")).getRepository();
				RenterioWspProvider vWspProv = (RenterioWspProvider)vRepos.getWspProvider();
				// The provider is iterable, yielding one definition per workspace.
				for (IWspDefinition vWspDef : vWspProv) {
					vWriter.write(vWspDef.getWspCode());
					vWriter.write("\n");
				}
			}catch(Exception e){
				// A failure partway through leaves the codes already written in the body.
				pResp.setStatus(500);
				LogMgr.publishException(e);
			}finally{
				vWriter.close();
			}		
		}

	}

}
