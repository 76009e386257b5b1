/*
 * Stand-in for the backend's card validation servlets ("cardValid", "handValid") and the card risk queries (param 3204, 3206).
 */
package posp.server;

import java.util.Properties;

class CardValidServlet implements PospServer.Servlet {

	private final PospState state;

	private final String name;

	CardValidServlet(PospState state, String name) {
		this.state = state;
		this.name = name;
	}

	@Override
	public Properties service(Properties request) {
		return PospState.reply("12", "暂不支持" + "[" + name + "]");
	}
}
