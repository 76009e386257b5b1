/*
 * Converts between java.util.Properties and text. prop2str builds a GBK-declared XML properties
 * document by hand. str2prop and stream2prop parse such XML back with Properties.loadFromXML.
 * prop2map copies entries into a HashMap and single-quotes most values. No state is shared; each
 * method works only on its arguments.
 */
package com.miradex.mpos.comm.posp.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PropertiesUtil{
	
	public static String prop2str(Properties prop) throws Exception{
		if(prop == null) throw new Exception("Properties为空,无法转成字符串格式");
		
		Set<?> set = prop.keySet();
		Iterator<?> it = set.iterator();
		StringBuffer sb = new StringBuffer();
		// The header names GBK, the same charset str2prop uses to turn the text back into bytes
		// before parsing.
		sb.append("<?xml version=\"1.0\" encoding=\"GBK\" standalone=\"no\"?>\r\n");
		sb.append("<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\r\n");
		sb.append("<properties>\r\n");
		while(it.hasNext()){
			String key = (String)it.next();
			String value = prop.getProperty(key);
			// 转义属性值与CDATA结束符,防止破坏XML结构
			String safeKey = key.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
			// Example: "a]]>b" becomes "a]]]]><![CDATA[>b", which is two CDATA sections that a
			// parser joins back into "a]]>b".
			String safeValue = value == null ? null : value.replace("]]>", "]]]]><![CDATA[>");
			sb.append("\t<entry key=\"" + safeKey + "\"><![CDATA[" + safeValue + "]]></entry>\r\n");
		}
		sb.append("</properties>");
		return sb.toString();
	}

	public static Map<String, String> prop2map(Properties prop) throws Exception{
		if(prop == null) throw new Exception("Properties为空,无法转成字符串格式");
		
		Set<?> set = prop.keySet();
		Iterator<?> it = set.iterator();

		Map<String, String> map = new HashMap<String, String>();
		while(it.hasNext()){
			String key = (String)it.next();
			String value = prop.getProperty(key);
			// A value stays unquoted only when it both starts with "{" or ends with "}" and starts
			// with "[" or ends with "]". For example, "{x]" is kept as is, while "{x}" and "[1]"
			// become "'{x}'" and "'[1]'".
			if((value.startsWith("{") || value.endsWith("}")) && (value.startsWith("[") || value.endsWith("]"))){
				map.put(key, value);
			}else{
				map.put(key,  "'" + value + "'");
			}
		}

		return map;

	}

	public static Properties str2prop(String message) throws Exception{
		ByteArrayInputStream bais = null;
		try{
			// GBK matches the encoding prop2str declares, so text it produced parses back to the
			// same characters.
			byte[] src = message.getBytes("GBK");
			bais = new ByteArrayInputStream(src);
			Properties prop = new Properties();
			prop.loadFromXML(bais);
			return prop;
		}finally{
			// The finally block closes the stream whether parsing succeeds or throws.
			if(bais != null) bais.close();
		}
	}
	
	public static Properties stream2prop(InputStream is) throws Exception {
		Properties prop = new Properties();
		prop.loadFromXML(is);
		return prop;
	}

	
}
