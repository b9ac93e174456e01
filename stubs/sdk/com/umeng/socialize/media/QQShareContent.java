// Stand-in for the UMeng social share SDK 4.x (share service, not available here): share content for one platform.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
