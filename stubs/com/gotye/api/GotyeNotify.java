// Stand-in for the Gotye IM SDK: a system notification (only named in listener signatures).
package com.gotye.api;

public class GotyeNotify {
}
