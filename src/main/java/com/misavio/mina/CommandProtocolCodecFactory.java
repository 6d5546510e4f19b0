package com.misavio.mina;

import com.welvinor.util.MessageUtil;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * 帧格式：4 字节长度（指令+内容的字节数）+ 4 字节指令 + UTF-8 内容，整数为大端。
 * 解码用 CommandDecoder；编码把 Message 按同样格式写出（已编码的 IoBuffer 由过滤器直接发出）。
 */
public class CommandProtocolCodecFactory implements ProtocolCodecFactory {

	private final ProtocolEncoder encoder = new ProtocolEncoderAdapter() {
		@Override
		public void encode(IoSession session, Object message, ProtocolEncoderOutput out)
				throws Exception {
			byte[] frame = MessageUtil.getAllByte((Message) message);
			IoBuffer buf = IoBuffer.allocate(frame.length);
			buf.put(frame);
			buf.flip();
			out.write(buf);
		}
	};

	private final ProtocolDecoder decoder = new CommandDecoder();

	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return encoder;
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return decoder;
	}
}
