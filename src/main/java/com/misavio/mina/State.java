/*
 * Abstract handler taking a session, an int and message content.
 */
package com.misavio.mina;

import org.apache.mina.core.session.IoSession;

/**
 * 所有状态的抽象基类
 */
public abstract class State {

	public abstract void handle(IoSession session, int from, String content);
}
