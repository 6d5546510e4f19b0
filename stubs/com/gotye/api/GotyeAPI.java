// Stand-in for the Gotye IM SDK: the chat cloud can't be had, so this keeps the IM state in the
// process: the logged-in user, messages per conversation, unread counts and friends. Every
// callback runs on the main thread. receive(...) plays the partner's side: it delivers a message
// as the chat cloud would. Voice needs a microphone, so a talk gives an audio message without sound.
// A sent picture is kept as the cloud keeps an upload: a copy per message in the SDK's file folder.
package com.gotye.api;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.gotye.api.listener.ChatListener;
import com.gotye.api.listener.GotyeListener;
import com.gotye.api.listener.LoginListener;
import com.gotye.api.listener.NotifyListener;
import com.gotye.api.listener.PlayListener;
import com.gotye.api.listener.UserListener;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public final class GotyeAPI {
	private static final GotyeAPI INSTANCE = new GotyeAPI();
	private static final int PAGE = 10; // messages per getLocalMessages page
	private static final long MIN_TALK_MS = 1000; // shorter recordings give no voice message

	private final CopyOnWriteArrayList<GotyeListener> listeners = new CopyOnWriteArrayList<GotyeListener>();
	private final Map<String, List<GotyeMessage>> sessions = new HashMap<String, List<GotyeMessage>>();
	private final Map<String, Integer> unread = new HashMap<String, Integer>();
	private final Map<String, GotyeUser> friends = new LinkedHashMap<String, GotyeUser>();
	private String owner; // the account whose local data the maps hold
	private GotyeUser current;
	private String activeSession;
	private GotyeChatTarget talkTarget;
	private long talkStart;
	private String paged; // the conversation getLocalMessages pages through
	private int oldest = -1; // index of the oldest message it has handed out, -1 for none yet

	private interface Call<L> {
		void on(L listener);
	}

	private GotyeAPI() {
	}

	public static GotyeAPI getInstance() {
		return INSTANCE;
	}

	public void addListener(GotyeListener listener) {
		if (listener != null) {
			listeners.addIfAbsent(listener);
		}
	}

	public void removeListener(GotyeListener listener) {
		listeners.remove(listener);
	}

	public void login(String name) {
		final GotyeUser user = new GotyeUser(name);
		synchronized (this) {
			if (!name.equals(owner)) {
				sessions.clear();
				unread.clear();
				friends.clear();
				owner = name;
			}
			current = user;
		}
		each(LoginListener.class, l -> l.onLogin(0, user));
	}

	public void logout() {
		synchronized (this) {
			current = null;
			activeSession = null;
			talkTarget = null;
		}
		each(LoginListener.class, l -> l.onLogout(0));
	}

	/** 0 = offline, 1 = logged in. */
	public synchronized int getOnLineState() {
		return current == null ? 0 : 1;
	}

	public synchronized GotyeUser getCurrentLoginUser() {
		return current;
	}

	public void sendMessage(final GotyeMessage message) {
		final int code;
		synchronized (this) {
			code = current == null ? 1 : 0;
			if (code == 0) {
				conversation(peer(message, false)).add(message);
			}
		}
		if (code == 0) {
			upload(message); // file I/O, kept out of the lock
		}
		each(GotyeListener.class, l -> {
			if (l instanceof ChatListener) {
				((ChatListener) l).onSendMessage(code, message);
			} else if (l instanceof NotifyListener) {
				((NotifyListener) l).onSendMessage(code, message);
			}
		});
	}

	/** Delivers an incoming message as the chat cloud would (the partner's side). */
	public void receive(final GotyeMessage message) {
		final boolean unRead;
		synchronized (this) {
			String key = peer(message, true);
			conversation(key).add(message);
			unRead = !key.equals(activeSession);
			if (unRead) {
				Integer n = unread.get(key);
				unread.put(key, n == null ? 1 : n + 1);
			}
		}
		each(ChatListener.class, l -> l.onReceiveMessage(0, message));
		each(NotifyListener.class, l -> l.onReceiveMessage(0, message, unRead));
	}

	/**
	 * The messages loaded so far, oldest first: the newest page after activeSession, one more older
	 * page with each further call; null when nothing older is left (or without a target).
	 */
	public synchronized List<GotyeMessage> getLocalMessages(GotyeChatTarget target, boolean more) {
		if (target == null) {
			return null;
		}
		List<GotyeMessage> list = conversation(target.getName());
		if (!target.getName().equals(paged) || oldest < 0) {
			paged = target.getName();
			oldest = list.size();
		} else if (oldest == 0) {
			return null;
		}
		oldest = Math.max(0, oldest - PAGE);
		return new ArrayList<GotyeMessage>(list.subList(oldest, list.size()));
	}

	/** Messages are held in memory, so there is nothing to fetch. */
	public void downloadMessage(final GotyeMessage message) {
		each(ChatListener.class, l -> l.onDownloadMessage(0, message));
	}

	public void decodeMessage(final GotyeMessage message) {
		each(ChatListener.class, l -> l.onDecodeMessage(0, message));
	}

	public void report(int type, String content, final GotyeMessage message) {
		each(ChatListener.class, l -> l.onReport(0, message));
	}

	public synchronized void activeSession(GotyeChatTarget target) {
		if (target != null) {
			activeSession = target.getName();
			unread.remove(activeSession);
			paged = activeSession;
			oldest = -1;
		}
	}

	public synchronized void deactiveSession(GotyeChatTarget target) {
		if (target == null || target.getName() == null || target.getName().equals(activeSession)) {
			activeSession = null;
		}
	}

	public synchronized int getTotalUnreadMsgCount() {
		int total = 0;
		for (int n : unread.values()) {
			total += n;
		}
		return total;
	}

	/** No system notifications reach this in-process IM. */
	public int getUnreadNotifyCount() {
		return 0;
	}

	// Notification settings keep the SDK defaults: notify new messages, no muted groups.
	public boolean isNewMsgNotify() {
		return true;
	}

	public boolean isNotReceiveGroupMsg() {
		return false;
	}

	public boolean isGroupDontdisturb(long groupId) {
		return false;
	}

	public void requestAddFriend(final GotyeUser user) {
		synchronized (this) {
			friends.put(user.getName(), user);
		}
		each(GotyeListener.class, l -> {
			if (l instanceof UserListener) {
				((UserListener) l).onAddFriend(0, user);
			} else if (l instanceof NotifyListener) {
				((NotifyListener) l).onAddFriend(0, user);
			}
		});
	}

	public synchronized List<GotyeUser> getLocalFriendList() {
		return new ArrayList<GotyeUser>(friends.values());
	}

	/** Starts a (non-realtime) voice message to target; there is no microphone, so it stays silent. */
	public void startTalk(final GotyeChatTarget target, WhineMode mode, int maxDurationMs) {
		final int code;
		synchronized (this) {
			talkTarget = current == null ? null : target;
			talkStart = SystemClock.uptimeMillis();
			code = talkTarget == null ? 1 : 0;
		}
		each(ChatListener.class, l -> l.onStartTalk(code, false, targetType(target), target));
	}

	/** Ends the talk: under a second of recording gives code 1 and no message. */
	public void stopTalk() {
		final GotyeMessage message;
		synchronized (this) {
			if (talkTarget == null) {
				return;
			}
			boolean tooShort = SystemClock.uptimeMillis() - talkStart < MIN_TALK_MS;
			message = tooShort ? null : new GotyeMessage(GotyeMessageType.GotyeMessageTypeAudio, current, talkTarget);
			talkTarget = null;
		}
		each(ChatListener.class, l -> l.onStopTalk(message == null ? 1 : 0, message, false));
	}

	/** Plays a voice message: there is no speaker here, so it starts and ends at once. */
	public void playMessage(final GotyeMessage message) {
		each(PlayListener.class, l -> l.onPlayStart(0, message));
		each(PlayListener.class, l -> l.onPlayStop(0));
	}

	public void stopPlay() {
		each(PlayListener.class, l -> l.onPlayStop(0));
	}

	/** Keeps a copy of a picture message's file, so the message shows what was sent even if the app's file changes. */
	private static void upload(GotyeMessage message) {
		if (message.getMedia() == null || message.getMedia().getPath() == null) {
			return;
		}
		File kept = new File(PathUtil.getAppFIlePath(), "image_" + message.getId() + ".jpg");
		try {
			Files.copy(new File(message.getMedia().getPath()).toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
			message.getMedia().setPath(kept.getPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private List<GotyeMessage> conversation(String key) {
		List<GotyeMessage> list = sessions.get(key);
		if (list == null) {
			list = new ArrayList<GotyeMessage>();
			sessions.put(key, list);
		}
		return list;
	}

	/** The conversation a message belongs to: the group or room, else the user at the other end. */
	private static String peer(GotyeMessage message, boolean incoming) {
		return incoming && message.getReceiver() instanceof GotyeUser ? message.getSender().getName()
				: message.getReceiver().getName();
	}

	private static int targetType(GotyeChatTarget target) {
		return target instanceof GotyeGroup ? 2 : target instanceof GotyeRoom ? 1 : 0;
	}

	private <L> void each(final Class<L> type, final Call<L> call) {
		new Handler(Looper.getMainLooper()).post(() -> {
			for (GotyeListener l : listeners) {
				if (type.isInstance(l)) {
					call.on(type.cast(l));
				}
			}
		});
	}
}
