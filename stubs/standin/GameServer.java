/*
 * Stand-in for the game's socket server (AndroidClient connects to port 9501 of a fixed address): a mina-core
 * acceptor on 127.0.0.1 on a free port; start() sets game.host and game.port, which AndroidClient reads.
 * It reads the raw bytes the client sends, text frames "<command><json>()" (MessageUtil), and records each
 * as a Received (command, content) that tests can read. The client reads no answer (every reply is dropped
 * by StateContext), so it answers nothing; after a USER_LOGON (2023, the refusal of a game invitation) it has
 * nothing more to do with that client and closes the session, which ends the client's waiting thread.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class GameServer {
	public static final int USER_LOGON = 2023;
	private static GameServer instance;

	private final NioSocketAcceptor acceptor = new NioSocketAcceptor();
	private final List<Received> received = new ArrayList<Received>();

	/** One message from a client: its command number and its JSON text. */
	public static class Received {
		public final int command;
		public final String content;

		Received(int command, String content) {
			this.command = command;
			this.content = content;
		}

		@Override
		public String toString() {
			return command + content;
		}
	}

	private GameServer() throws IOException {
		acceptor.setReuseAddress(true);
		acceptor.setHandler(new IoHandlerAdapter() {
			@Override
			public void messageReceived(IoSession session, Object message) {
				IoBuffer in = (IoBuffer) message;
				ByteArrayOutputStream buf = (ByteArrayOutputStream) session.getAttribute("buf");
				if (buf == null) {
					session.setAttribute("buf", buf = new ByteArrayOutputStream());
				}
				byte[] b = new byte[in.remaining()];
				in.get(b);
				buf.write(b, 0, b.length);
				// frames end with "()"
				byte[] all = buf.toByteArray();
				int start = 0;
				for (int end = 0; end + 1 < all.length; end++) {
					if (all[end] == '(' && all[end + 1] == ')') {
						String frame = new String(all, start, end - start, StandardCharsets.UTF_8);
						start = ++end + 1;
						int i = 0;
						while (i < frame.length() && Character.isDigit(frame.charAt(i))) {
							i++;
						}
						Received r = new Received(i == 0 || i > 9 ? -1 : Integer.parseInt(frame.substring(0, i)), frame.substring(i));
						synchronized (received) {
							received.add(r);
						}
						if (r.command == USER_LOGON) {
							session.closeOnFlush();
						}
					}
				}
				buf.reset();
				buf.write(all, start, all.length - start);
			}
		});
		acceptor.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
	}

	/** Starts the server once (later calls return it) and points AndroidClient at it. */
	public static synchronized GameServer start() throws IOException {
		if (instance == null) {
			instance = new GameServer();
		}
		System.setProperty("game.host", "127.0.0.1");
		System.setProperty("game.port", String.valueOf(instance.port()));
		return instance;
	}

	public static synchronized void stop() {
		if (instance != null) {
			instance.acceptor.dispose();
			instance = null;
		}
	}

	public int port() {
		return acceptor.getLocalAddress().getPort();
	}

	/** The messages received so far, oldest first. */
	public List<Received> received() {
		synchronized (received) {
			return new ArrayList<Received>(received);
		}
	}
}
