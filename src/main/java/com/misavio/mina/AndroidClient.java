/*
 * Connects to the game server over a MINA NIO socket on a background thread, sends a logon message
 * carrying the stored session id, then blocks until the session closes. connect() must run first:
 * it builds the connector, installs the handler, idle settings and codec, then calls send(). Each
 * decoded Message is dispatched by command through StateContext. The counters and flags below are
 * shared between the connect thread and the handler callbacks, and are reset on every received
 * message.
 */
package com.misavio.mina;

import com.welvinor.util.MessageUtil;
import com.welvinor.util.QD_User_Data;

import java.net.InetSocketAddress;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端
 * 
 */
public class AndroidClient {
	public IoConnector connector;
	public IoSession session = null;
	public int buflength = 0;
	/**
	 * Static, so one count is shared by every client instance.
	 */
	public static int hearttimes = 0;
	public int reindex = 0; 
	public int lastcommand;
	public int retimes = 3;
	/**
	 * True between sessionOpened and sessionClosed.
	 */
	public boolean iscontent = false;
	/**
	 * Counts consecutive idle events; any received message resets it to zero.
	 */
	public int timeouttimes = 0;
	
	/**
	 * Host comes from the game.host system property with a fixed fallback; the port on the connect
	 * line likewise comes from game.port, defaulting to 9501.
	 */
	private String host = System.getProperty("game.host", "203.0.113.10");
	ConnectFuture futrue;
	
	public void send() {
		try {
			futrue = connector.connect(new InetSocketAddress(host, Integer.getInteger("game.port", 9501)));
			futrue.awaitUninterruptibly();
			// If the connect failed, getSession throws, and the catch below only logs it.
			session = futrue.getSession();
			RefuseGame();
			// Holds the connect thread here for the life of the connection.
			session.getCloseFuture().awaitUninterruptibly();
		} catch (Exception e) {
			System.out.println("client connent flase::" + e);
		}

	}

	public void SendMessage(Message msg) {
		try {
			if (connector.isActive()) {

			}
			MessageUtil.sendMessage(session, msg.getCommand(), msg.getContent());
			reindex = 0;
			System.out.println("com:" + msg.getCommand() + "con:"
					+ msg.getContent());
		} catch (Exception e) {
			System.out.println("client connent flase2" + e);
		}
	}

	/**
	 * 拒绝游戏
	 */
	public void RefuseGame() {
		System.out.println("refuse!");
		Message msg = new Message();
		// The body is JSON of the form {"sessionid": ...}, taken from the shared user data
		// singleton.
		msg.setCommand(DZCommand.USER_LOGON);
		JSONObject jjson = new JSONObject();
		try {
			jjson.put("sessionid", QD_User_Data.getInstance().session_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		msg.setContent(jjson.toString());
		SendMessage(msg);
	}

	public void reSend() {
		
	}
	
	public void connect() {
		new Thread() {

			public void run() {
				// The connector is created on this thread, so send() and SendMessage depend on
				// this setup having run.
				connector = new NioSocketConnector();
				connector.setHandler(new IoHandlerAdapter() {
					@Override
					public void exceptionCaught(IoSession arg0, Throwable arg1)
							throws Exception {
						arg1.printStackTrace();
						System.out.println("duanxian:" + arg1.getMessage());
					}

					@Override
					public void sessionOpened(IoSession session) throws Exception {
						System.out.println("session open!!!!");
						iscontent = true;
					}

					@Override
					public void messageReceived(IoSession session, Object message)
							throws Exception {
						timeouttimes = 0;
						hearttimes = 0;
						buflength = 0;
						Message msg = (Message) message;
						sessionClosed(session);
						int command = msg.getCommand();
						// A body equal to "false" in any case is dropped; any other body is handed
						// to a StateContext built for its command.
						if(!"false".equalsIgnoreCase(msg.getContent())) {
							StateContext context = new StateContext(command);
							context.handle(session, msg.getContent());
						}
					}

					@Override
					public void messageSent(IoSession session, Object message)
							throws Exception {
						System.out.println("send succse!" + message);
					}

					@Override
					public void sessionClosed(IoSession arg0) throws Exception {
						super.sessionClosed(arg0);
						iscontent = false;
						System.out.println("session closed!");
						futrue = null;
					}

					@Override
					public void sessionIdle(IoSession session, IdleStatus status)
							throws Exception {
						System.out.println("session idle!");
						// With 3 s idle events, the fifth straight idle event (about 15 s quiet)
						// runs sessionClosed, closes the session and resets the count.
						if (timeouttimes < 4) {
							timeouttimes ++;
						} else {
							timeouttimes = 0;
							sessionClosed(session);
							session.closeNow();
						}
					}
				});
				// With 3-second idle events, the idle handler closes the session after about 15
				// seconds without traffic.
				connector.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, 3);// 读写都空闲3秒时触发空闲事件
				connector.getSessionConfig().setMaxReadBufferSize(2048);
				connector.getSessionConfig().setReadBufferSize(2048);
				// The codec filter turns raw bytes into the Message objects that messageReceived
				// casts.
				connector.getFilterChain().addLast(
						"codec", 
						new ProtocolCodecFilter(new CommandProtocolCodecFactory())
				);
				System.out.println("id:" + host);
				send();
			}
		}.start();
	}
}
