// Stand-in for the Gotye IM SDK: a chat message, made by the factories (or by GotyeAPI for voice).
package com.gotye.api;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

public class GotyeMessage {
	private static final AtomicLong IDS = new AtomicLong();
	private final long id = IDS.incrementAndGet();
	private final long date = System.currentTimeMillis() / 1000;
	private final GotyeMessageType type;
	private final GotyeUser sender;
	private final GotyeChatTarget receiver;
	private String text;
	private byte[] userData;
	private byte[] extraData;
	private int status;
	private GotyeMedia media;

	GotyeMessage(GotyeMessageType type, GotyeUser sender, GotyeChatTarget receiver) {
		this.type = type;
		this.sender = sender;
		this.receiver = receiver;
	}

	public static GotyeMessage createTextMessage(GotyeUser sender, GotyeChatTarget receiver, String text) {
		GotyeMessage m = new GotyeMessage(GotyeMessageType.GotyeMessageTypeText, sender, receiver);
		m.text = text;
		return m;
	}

	public static GotyeMessage createImageMessage(GotyeUser sender, GotyeChatTarget receiver, String imagePath) {
		GotyeMessage m = new GotyeMessage(GotyeMessageType.GotyeMessageTypeImage, sender, receiver);
		m.media = new GotyeMedia(imagePath);
		return m;
	}

	public GotyeMedia getMedia() {
		return media;
	}

	public static GotyeMessage createUserDataMessage(GotyeUser sender, GotyeChatTarget receiver, byte[] data, int len) {
		GotyeMessage m = new GotyeMessage(GotyeMessageType.GotyeMessageTypeUserData, sender, receiver);
		m.userData = Arrays.copyOf(data, len);
		return m;
	}

	public long getId() {
		return id;
	}

	/** Creation time in seconds. */
	public long getDate() {
		return date;
	}

	public GotyeMessageType getType() {
		return type;
	}

	public GotyeUser getSender() {
		return sender;
	}

	public GotyeChatTarget getReceiver() {
		return receiver;
	}

	/** 0 = a user, 1 = a room, 2 = a group. */
	public int getReceiverType() {
		return receiver instanceof GotyeGroup ? 2 : receiver instanceof GotyeRoom ? 1 : 0;
	}

	public String getText() {
		return text;
	}

	public byte[] getUserData() {
		return userData;
	}

	public void putExtraData(byte[] data) {
		extraData = data;
	}

	public byte[] getExtraData() {
		return extraData;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
