/*
 * Stand-in for the backend's "transDetail" servlet: one card transaction by reference number.
 */
package posp.server;

import java.util.Properties;

class TransDetailServlet implements PospServer.Servlet {

	private final PospState state;

	TransDetailServlet(PospState state) {
		this.state = state;
	}

	@Override
	public Properties service(Properties request) {
		return PospState.reply("12", "暂不支持" + "");
	}
}
