// Stand-in for the Gotye IM SDK: voice effect for recording (only the plain voice).
package com.gotye.api;

public enum WhineMode {
	DEFAULT
}
