// Stand-in for the Gotye IM SDK: something one can chat with (a user, group or room), known by name.
package com.gotye.api;

import java.io.Serializable;

public class GotyeChatTarget implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
