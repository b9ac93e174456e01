// Stand-in for the Hyphenate chat SDK 3.x (the SDK and its server can't be had here): a message body.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
