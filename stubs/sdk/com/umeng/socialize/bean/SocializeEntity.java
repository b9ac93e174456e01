// Stand-in for the UMeng social share SDK 4.x (share service, not available here): the shared item, named by its descriptor.
package com.umeng.socialize.bean;

public class SocializeEntity {
	private final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}

	@Override
	public String toString() {
		return "SocializeEntity[" + descriptor + "]";
	}
}
