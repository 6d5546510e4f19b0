// Stand-in for the Gotye IM SDK: the common type of all Gotye listeners (what GotyeAPI.addListener takes).
package com.gotye.api.listener;

public interface GotyeListener {
}
