/*
 * Orders grouped users by firstChar: equal initials compare equal, "@" sorts before every other
 * initial, "#" after every other, and the rest in String order.
 */
package com.welvinor.util;

import com.welvinor.bean.GotyeUserProxy;

import java.util.Comparator;

public class PinyinComparator implements Comparator<GotyeUserProxy> {

	@Override
	public int compare(GotyeUserProxy o1, GotyeUserProxy o2) {

		if (o1.firstChar.equals(o2.firstChar)) {
			return 0;
		} else if (o1.firstChar.equals("@") || o2.firstChar.equals("#")) {
			return -1;
		} else if (o1.firstChar.equals("#") || o2.firstChar.equals("@")) {
			return 1;
		} else {
			return o1.firstChar.compareTo(o2.firstChar);
		}
	}

}
