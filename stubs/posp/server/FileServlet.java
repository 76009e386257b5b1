/*
 * Stand-in for the backend's "file" servlet: uploads of photos and signatures, stored in the file store and answered with their filePath.
 * The whole file comes in one request: content in hex, checkValue the XOR of its bytes (2 hex characters).
 */
package posp.server;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

class FileServlet implements PospServer.Servlet {

	/** 签名(1001交易签名, 1030协议签名), 身份证(1010-1012), 银行卡(1020-1021), 其它照片(1040-1042) **/
	private static final List<String> FILE_TYPES = Arrays.asList("1001", "1010", "1011", "1012", "1020", "1021", "1030", "1040",
			"1041", "1042");

	private final PospState state;

	FileServlet(PospState state) {
		this.state = state;
	}

	@Override
	public Properties service(Properties request) throws Exception {
		String fileType = request.getProperty("fileType");
		if (!FILE_TYPES.contains(fileType)) {
			return PospState.reply("12", "不支持的文件类型[" + fileType + "]");
		}
		String suffix = request.getProperty("suffix", "");
		if (!suffix.matches("[a-z]{1,5}")) {
			return PospState.reply("30", "文件后缀[" + suffix + "]有误");
		}
		String content = request.getProperty("content", "");
		if (!content.matches("([0-9a-fA-F]{2})+")) {
			return PospState.reply("30", "文件内容有误");
		}
		byte[] bytes = new byte[content.length() / 2];
		byte check = 0;
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(content.substring(i * 2, i * 2 + 2), 16);
			check ^= bytes[i];
		}
		String length = Integer.toString(bytes.length);
		if (!"0".equals(request.getProperty("startIndex")) || !length.equals(request.getProperty("endIndex"))
				|| !length.equals(request.getProperty("totalLength"))) {
			return PospState.reply("30", "文件长度有误");
		}
		if (!String.format("%02x", check).equalsIgnoreCase(request.getProperty("checkValue"))) {
			return PospState.reply("31", "文件校验值有误");
		}
		String path = "upload/" + fileType + "/" + UUID.randomUUID() + "." + suffix;
		File file = state.file(path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		if ("1001".equals(fileType)) {
			TransDetailServlet.sign(state, request.getProperty("remark"), path);
		}
		Properties reply = PospState.reply("00", "上传成功");
		reply.put("filePath", path);
		return reply;
	}
}
