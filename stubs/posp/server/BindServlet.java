/*
 * Stand-in for the backend's "bind" servlet: binds a terminal of the stock to the merchant.
 */
package posp.server;

import java.util.Properties;

class BindServlet implements PospServer.Servlet {

	private final PospState state;

	BindServlet(PospState state) {
		this.state = state;
	}

	@Override
	public Properties service(Properties request) {
		return PospState.reply("12", "暂不支持" + "");
	}
}
