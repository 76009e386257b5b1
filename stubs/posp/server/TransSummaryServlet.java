/*
 * Stand-in for the backend's "transSummary" servlet: the merchant's transaction list by day and type, a page at a time.
 */
package posp.server;

import java.util.Properties;

class TransSummaryServlet implements PospServer.Servlet {

	private final PospState state;

	TransSummaryServlet(PospState state) {
		this.state = state;
	}

	@Override
	public Properties service(Properties request) {
		return PospState.reply("12", "暂不支持" + "");
	}
}
