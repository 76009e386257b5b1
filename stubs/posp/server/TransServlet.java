/*
 * Stand-in for the backend's card transaction servlets ("consum", "cardQuery"; the servlet name is the transType).
 */
package posp.server;

import java.util.Properties;

class TransServlet implements PospServer.Servlet {

	private final PospState state;

	private final String name;

	TransServlet(PospState state, String name) {
		this.state = state;
		this.name = name;
	}

	@Override
	public Properties service(Properties request) {
		return PospState.reply("12", "暂不支持" + "[" + name + "]");
	}
}
