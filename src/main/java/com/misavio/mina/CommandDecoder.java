/*
 * Decodes frames made of a 4-byte length header, a 4-byte command and a UTF body, where the length
 * counts the command plus the body. CumulativeProtocolDecoder calls doDecode repeatedly on
 * accumulated bytes. Each call either emits one Message and returns true, or restores the position
 * and returns false to wait for more data.
 */
package com.misavio.mina;

import com.welvinor.util.ByteUtils;

import java.io.UnsupportedEncodingException;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * CommandDecoder 继承CumulativeProtocolDecoder
 * 
 */
public final class CommandDecoder extends CumulativeProtocolDecoder {

	/**
	 * 业务逻辑数据解析
	 */
	public boolean doDecode(IoSession session, IoBuffer buf,
			ProtocolDecoderOutput out) throws Exception {
		System.out.println("decode!");
		int start = buf.position();
		int maxLength = buf.remaining();	//余量
		int pIndex = 4;	//包头
		int cmdLength = 4;	//指令
		System.out.println("ml:" + maxLength);
		if (pIndex <= maxLength) {
			byte[] header = new byte[pIndex];
			buf.get(header);
			for (int i = 0; i < 4; i++) {
				System.out.println("h:" + header[i]);
			}
			int length = ByteUtils.bytes2Int(header);
			System.out.println("length:" + length);
			if (length < 0) {
				throw new ProtocolDecoderException("Invalid length: " + length);
			}
			// The frame must hold the declared length, and at least the 4 command bytes. For
			// example, length 10 with 14 bytes remaining gives 10 <= 10, so the command and a
			// 6-byte body are read.
			if(Math.max(length, cmdLength) <= maxLength - pIndex) {
				byte[] commadBytes = new byte[cmdLength];
				buf.get(commadBytes);
				int command = ByteUtils.bytes2Int(commadBytes);
				System.out.println("command:" + command);
				// A length of 4 or less leaves no body, so the content stays an empty string.
				int lengthContent = length - cmdLength;
				System.out.println("cl:" + lengthContent);
				String content = "";
				if(lengthContent > 0) {
					byte[] contentBytes = new byte[lengthContent];
					buf.get(contentBytes);
					content = ByteUtils.bytes2UTFString(contentBytes);
				}
				System.out.println(length + "command:" + command + "content:" + content);
				Message msg = new Message();
				msg.setLength(length);
				msg.setCommand(command);
				msg.setContent(content);
				out.write(msg);
				return true;
			}
		}
		// 数据不完整，回到本条消息的起点等待更多数据
		buf.position(start);
		return false;
	}

	/**
	 * Reads limit() bytes from the buffer, advancing its position, and logs each byte. Returns
	 * them decoded as UTF-8.
	 */
	public static String ioBufferToString(IoBuffer iobuffer) {
		byte[] b = new byte[iobuffer.limit()];
		iobuffer.get(b);
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			stringBuffer.append(b[i]);
			System.out.println(b[i] + "----------" + i);
		}
		String r = "11";
		try {
			r = new String(b, "UTF-8");
			System.out.println("b:" + r);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return r;
	}
}
