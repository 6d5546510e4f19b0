// Stand-in for Umeng share: the share board's platforms and their order.
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {
	private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();

	public void setPlatforms(SHARE_MEDIA... media) {
		platforms.clear();
		platforms.addAll(Arrays.asList(media));
	}

	public void setPlatformOrder(SHARE_MEDIA... media) {
		List<SHARE_MEDIA> ordered = new ArrayList<SHARE_MEDIA>();
		for (SHARE_MEDIA m : media) {
			if (platforms.contains(m)) {
				ordered.add(m);
			}
		}
		platforms.removeAll(ordered);
		ordered.addAll(platforms);
		platforms.clear();
		platforms.addAll(ordered);
	}

	public List<SHARE_MEDIA> getPlatforms() {
		return platforms;
	}
}
