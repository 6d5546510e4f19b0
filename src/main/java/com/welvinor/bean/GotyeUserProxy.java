/*
 * Wraps a chat user with a grouping initial for a sectioned friend list; two wrappers are equal
 * when their wrapped users' names match.
 */
package com.welvinor.bean;

import com.gotye.api.GotyeUser;

// 用于好友分组显示listview
public class GotyeUserProxy {
	public GotyeUser gotyeUser;

	/**
	 * User姓名的首字母，用于分组排序:一般为大写中文名字的拼音首字母或英文首字母大写
	 */
	public String firstChar;

	public GotyeUserProxy(GotyeUser gotyeUser) {
		this.gotyeUser = gotyeUser;
	}

	@Override
	public boolean equals(Object o) {
		boolean r = false;
		if (o == null) {
			r = false;
		} else {
			GotyeUser dt = ((GotyeUserProxy) o).gotyeUser;
			r = dt.getName().equals(gotyeUser.getName());
		}

		return r;
	}
}
