/*
 * Stand-in for the backend's "open" servlet: a merchant's registration.
 */
package posp.server;

import java.util.Properties;

class OpenServlet implements PospServer.Servlet {

	private final PospState state;

	OpenServlet(PospState state) {
		this.state = state;
	}

	@Override
	public Properties service(Properties request) {
		return PospState.reply("12", "暂不支持" + "");
	}
}
