/*
 * Stand-in for the backend's "file" servlet: uploads of photos and signatures, stored in the file store and answered with their filePath.
 */
package posp.server;

import java.util.Properties;

class FileServlet implements PospServer.Servlet {

	private final PospState state;

	FileServlet(PospState state) {
		this.state = state;
	}

	@Override
	public Properties service(Properties request) {
		return PospState.reply("12", "暂不支持" + "");
	}
}
