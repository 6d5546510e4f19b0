package com.misavio.mina;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Queue;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.core.session.IoSessionConfig;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.junit.Before;
import org.junit.Test;

/**
 * Frames of the game socket: 4-byte big-endian length (command + body bytes), 4-byte command, UTF-8 body.
 */
public class CommandCodecTest {

	private CommandProtocolCodecFactory factory;
	private ProtocolCodecSession session;
	private ProtocolDecoder decoder;

	@Before
	public void setUp() throws Exception {
		factory = new CommandProtocolCodecFactory();
		session = new ProtocolCodecSession();
		// like a TCP session: data may arrive in fragments
		session.setTransportMetadata(new DefaultTransportMetadata("nio", "socket", false, true,
				InetSocketAddress.class, IoSessionConfig.class, Object.class));
		decoder = factory.getDecoder(session);
	}

	/**
	 * Takes only the first buffer the encoder queued, so one message must come out as one buffer.
	 */
	private byte[] encode(int command, String content) throws Exception {
		Message msg = new Message();
		msg.setCommand(command);
		msg.setContent(content);
		factory.getEncoder(session).encode(session, msg, session.getEncoderOutput());
		IoBuffer buf = (IoBuffer) session.getEncoderOutputQueue().poll();
		byte[] b = new byte[buf.remaining()];
		buf.get(b);
		return b;
	}

	/**
	 * Feeds the parts in order to the same decoder, which must keep a partial frame between calls;
	 * the output queue keeps filling across calls in one test.
	 */
	private Queue<Object> decode(byte[]... parts) throws Exception {
		for (byte[] part : parts) {
			decoder.decode(session, IoBuffer.wrap(part), session.getDecoderOutput());
		}
		return session.getDecoderOutputQueue();
	}

	private static void assertMessage(Object o, int command, String content) {
		Message m = (Message) o;
		assertEquals(command, m.getCommand());
		assertEquals(content, m.getContent());
	}

	@Test
	public void wholeFrame() throws Exception {
		// The body is 9 ASCII bytes, two 3-byte UTF-8 characters and 2 more ASCII bytes, so 17
		// bytes; 1001 is 0x03E9, hence 3 and 0xE9.
		byte[] frame = encode(1001, "{\"name\":\"小明\"}");
		// length counts bytes, not chars: 4 + 17 = 21
		assertArrayEquals(new byte[] { 0, 0, 0, 21, 0, 0, 3, (byte) 0xE9 },
				java.util.Arrays.copyOf(frame, 8));
		Queue<Object> out = decode(frame);
		assertEquals(1, out.size());
		assertMessage(out.poll(), 1001, "{\"name\":\"小明\"}");
	}

	@Test
	public void frameSplitAcrossTwoBuffers() throws Exception {
		byte[] frame = encode(7, "hello");
		// The cut at 6 falls inside the command field, so the decoder gets neither a whole header
		// nor a message yet.
		byte[] a = java.util.Arrays.copyOfRange(frame, 0, 6);
		byte[] b = java.util.Arrays.copyOfRange(frame, 6, frame.length);
		assertTrue(decode(a).isEmpty());
		Queue<Object> out = decode(b);
		assertEquals(1, out.size());
		assertMessage(out.poll(), 7, "hello");
	}

	@Test
	public void severalFramesInOneBuffer() throws Exception {
		// An empty body gives length 4 and no body bytes; it must still decode to "", not be
		// skipped.
		byte[] f1 = encode(1, "a"), f2 = encode(2, ""), f3 = encode(3, "ccc");
		IoBuffer all = IoBuffer.allocate(f1.length + f2.length + f3.length);
		all.put(f1).put(f2).put(f3).flip();
		byte[] bytes = new byte[all.remaining()];
		all.get(bytes);
		Queue<Object> out = decode(bytes);
		assertEquals(3, out.size());
		assertMessage(out.poll(), 1, "a");
		assertMessage(out.poll(), 2, "");
		assertMessage(out.poll(), 3, "ccc");
	}

	@Test
	public void silentServerIsHungUpAfterTheIdleTimeout() throws Exception {
		// Port 0 takes any free port; the client only ever reaches it over loopback.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Set before connect() and cleared in finally, so other tests in this JVM do not
			// inherit them.
			System.setProperty("game.host", "127.0.0.1");
			System.setProperty("game.port", String.valueOf(server.getLocalPort()));
			// accept() fails the test after 10 s if the client never connects.
			server.setSoTimeout(10000);
			new AndroidClient().connect();
			try (Socket peer = server.accept()) {
				// the logon, then about 15 s of silence: the client closes its end
				peer.setSoTimeout(25000);
				InputStream in = peer.getInputStream();
				// Drains the logon and whatever follows; it ends only when the client has closed
				// its end.
				while (in.read() != -1) {
				}
			}
		} finally {
			System.clearProperty("game.host");
			System.clearProperty("game.port");
		}
	}
}
