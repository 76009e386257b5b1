/*
 * Stand-in for the backend's "modBasicInfo" servlet: change of the merchant's real-name information.
 */
package posp.server;

import java.util.Properties;

class ModBasicInfoServlet implements PospServer.Servlet {

	private final PospState state;

	ModBasicInfoServlet(PospState state) {
		this.state = state;
	}

	@Override
	public Properties service(Properties request) {
		return PospState.reply("12", "暂不支持" + "");
	}
}
