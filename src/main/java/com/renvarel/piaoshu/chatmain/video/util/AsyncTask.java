package com.renvarel.piaoshu.chatmain.video.util;

/**
 * 与系统AsyncTask相同的异步任务
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
