/*
 * Stand-in for the backend's "update" servlet: answers the APP version it offers (message, "N.x")
 * and the stored package file (filePath) for the requesting branch.
 */
package posp.server;

import java.util.Properties;

class UpdateServlet implements PospServer.Servlet {

	/** 文件库中的升级包 **/
	private static final String PACKAGE = "app/mpos.apk";

	private final PospState state;

	UpdateServlet(PospState state) {
		this.state = state;
	}

	@Override
	public Properties service(Properties request) {
		String branchno = request.getProperty("branchno");
		if (!state.branch.getString("branchno").equals(branchno)) {
			return PospState.reply("03", "机构号[" + branchno + "]不存在");
		}
		Properties reply = PospState.reply("00", state.version());
		reply.put("filePath", PACKAGE);
		return reply;
	}
}
