// Stand-in for the UMeng social share SDK 4.x (share service, not available here): something that can be shared.
package com.umeng.socialize.media;

public interface UMediaObject {
}
