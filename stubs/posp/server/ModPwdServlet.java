/*
 * Stand-in for the backend's "modPwd" servlet: password change (type 1) and reset (type 2).
 */
package posp.server;

import java.util.Properties;

class ModPwdServlet implements PospServer.Servlet {

	private final PospState state;

	ModPwdServlet(PospState state) {
		this.state = state;
	}

	@Override
	public Properties service(Properties request) {
		return PospState.reply("12", "暂不支持" + "");
	}
}
