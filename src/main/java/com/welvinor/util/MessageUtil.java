/*
 * Builds and sends text commands over an Apache MINA session. sendMessage writes the command
 * number, the JSON text and a trailing "()" as UTF bytes in one buffer; sendMessage2 writes
 * command plus JSON as a String; getAllByte frames a Message as length, command and content bytes.
 */
package com.welvinor.util;

import com.misavio.mina.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;

public class MessageUtil {
	/**
	 * 发送消息到服务器
	 * 
	 * @param session
	 * @param command
	 * @param json
	 */
	public static void sendMessage(IoSession session, int command,String json) {
		// A null or disconnected session drops the message without notice.
		if (session != null && session.isConnected()) {
			// For command 5 and json {"a":1} the text sent is 5{"a":1}().
			String ss=command+json+"()";
			byte[] contentBytes = ByteUtils.utf2Bytes(ss);
			IoBuffer buf = IoBuffer.allocate(1024).setAutoExpand(true);
			buf.put(contentBytes);
			// flip sets the limit to the bytes written and the position to 0, so write sends
			// exactly the content.
			buf.flip();

			session.write(buf);
		}
	}
	public static void sendMessage2(IoSession session, int command,String json) {
		if (session != null && session.isConnected()) {
			byte[] commandBytes = ByteUtils.int2Bytes(command);
			byte[] contentBytes = ByteUtils.utf2Bytes(json);
			IoBuffer buf = IoBuffer.allocate(1024).setAutoExpand(true);
			buf.put(ByteUtils.int2Bytes(commandBytes.length + contentBytes.length));
			buf.put(commandBytes);
			buf.put(contentBytes);
			buf.flip();
			
			String ss=command+json;
			session.write(ss);
		}
	}

	/**
	 * 拼接数据
	 * 
	 * @param msg
	 * @return
	 */
	public static byte[] getAllByte(Message msg) {
		byte[] commandBytes = ByteUtils.int2Bytes(msg.getCommand());
		byte[] contentsBytes = ByteUtils.utf2Bytes(msg.getContent());
		// The length prefix counts command and content bytes only, not its own bytes.
		byte[] lengthBytes = ByteUtils.int2Bytes(commandBytes.length + contentsBytes.length);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(lengthBytes, 0, lengthBytes.length);
		baos.write(commandBytes, 0, commandBytes.length);
		baos.write(contentsBytes, 0, contentsBytes.length);
		return baos.toByteArray();
	}

	/**
	 * Close stream
	 * 
	 * @param input
	 * @param out
	 */
	public static void closeStream(InputStream input, OutputStream out) {
		try {
			if (input != null) {
				input.close();
			}

			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
