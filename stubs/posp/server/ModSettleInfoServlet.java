/*
 * Stand-in for the backend's "modSettleInfo" servlet: change of the merchant's settlement card.
 */
package posp.server;

import java.util.Properties;

class ModSettleInfoServlet implements PospServer.Servlet {

	private final PospState state;

	ModSettleInfoServlet(PospState state) {
		this.state = state;
	}

	@Override
	public Properties service(Properties request) {
		return PospState.reply("12", "暂不支持" + "");
	}
}
