// Stand-in for the Hyphenate chat SDK 3.x (the SDK and its server can't be had here): init options (none is needed in-process).
package com.hyphenate.chat;

public class EMOptions {
}
