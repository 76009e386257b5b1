/*
 * Checks two TLVUtils paths. Parsing must report a constructed element's tag to the callback and
 * then its inner tag, and a 300-byte value under a two-byte tag must come back with its full
 * length. Both parses must return 0.
 */
package com.valsavik.tlvutils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * TLV库: 没有App的业务用到它(只有库自带的tlvtest), 故直接测: 单字节标签的结构元素要解析其内层,
 * 长度超过255字节的值要能原样读回.
 */
public class TLVUtilsTest {

	@Test
	public void constructedElementWithOneByteTagIsParsedInside() {
		// 70(结构, 单字节标签)内含 5A 卡号
		byte[] data = HexStringUtil.hexStringToBytes("700A5A086225880212345678");
		List<String> tags = new ArrayList<>();
		assertEquals(0, TLVUtils.parseTLVString(data, data.length, true, (tag, len, value) -> tags.add(String.format("%X", tag))));
		assertEquals(Arrays.asList("70", "5A"), tags);
	}

	@Test
	public void valueLongerThan255BytesIsReadBack() {
		byte[] value = new byte[300];
		Arrays.fill(value, (byte) 0x11);
		// 300 is over 255, so building this element needs the longer length form.
		byte[] data = TLVUtils.buildTLVString(new ArrayList<>(Arrays.asList(new TLV((short) 0x9F10, value.length, value))));
		List<Integer> lens = new ArrayList<>();
		assertEquals(0, TLVUtils.parseTLVString(data, data.length, false, (tag, len, v) -> lens.add(len)));
		assertEquals(Arrays.asList(300), lens);
	}
}
