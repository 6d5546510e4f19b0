// Stand-in for the Gotye IM SDK: the chat cloud can't be had, so this keeps the IM state in the
// process: the logged-in user, messages per conversation, unread counts and friends. Every
// callback runs on the main thread. receive(...) plays the partner's side: it delivers a message
// as the chat cloud would. Voice needs a microphone, so a talk gives an audio message without sound.
package com.gotye.api;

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

public final class GotyeAPI {
	private static final GotyeAPI INSTANCE = new GotyeAPI();

	private final CopyOnWriteArrayList<GotyeListener> listeners = new CopyOnWriteArrayList<GotyeListener>();
	private final Map<String, List<GotyeMessage>> sessions = new HashMap<String, List<GotyeMessage>>();
	private final Map<String, Integer> unread = new HashMap<String, Integer>();
	private final Map<String, GotyeUser> friends = new LinkedHashMap<String, GotyeUser>();
	private String owner; // the account whose local data the maps hold
	private GotyeUser current;
	private String activeSession;
	private GotyeChatTarget talkTarget;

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

	/** The whole conversation is kept locally, so each call returns all of it (null without a target). */
	public synchronized List<GotyeMessage> getLocalMessages(GotyeChatTarget target, boolean more) {
		if (target == null) {
			return null;
		}
		List<GotyeMessage> list = sessions.get(target.getName());
		return list == null ? new ArrayList<GotyeMessage>() : new ArrayList<GotyeMessage>(list);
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
			code = talkTarget == null ? 1 : 0;
		}
		each(ChatListener.class, l -> l.onStartTalk(code, false, targetType(target), target));
	}

	public void stopTalk() {
		final GotyeMessage message;
		synchronized (this) {
			if (talkTarget == null) {
				return;
			}
			message = new GotyeMessage(GotyeMessageType.GotyeMessageTypeAudio, current, talkTarget);
			talkTarget = null;
		}
		each(ChatListener.class, l -> l.onStopTalk(0, message, false));
	}

	/** Plays a voice message: there is no speaker here, so it starts and ends at once. */
	public void playMessage(final GotyeMessage message) {
		each(PlayListener.class, l -> l.onPlayStart(0, message));
		each(PlayListener.class, l -> l.onPlayStop(0));
	}

	public void stopPlay() {
		each(PlayListener.class, l -> l.onPlayStop(0));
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
