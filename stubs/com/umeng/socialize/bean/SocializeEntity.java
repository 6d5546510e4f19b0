// Stand-in for Umeng share: the share service's entity, handed to SnsPostListener.onComplete.
package com.umeng.socialize.bean;

public class SocializeEntity {
	public final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}
}
