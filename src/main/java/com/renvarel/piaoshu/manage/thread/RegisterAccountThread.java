/*
 * A thread that keeps a context and a handler, but its run method is empty, so starting it does
 * nothing.
 */
package com.renvarel.piaoshu.manage.thread;

import android.content.Context;
import android.os.Handler;

public class RegisterAccountThread extends Thread{
	
	private Handler handler;
	private Context context;
	
	
	public RegisterAccountThread(Context context, Handler handler){
		this.handler=handler;
		this.context=context;
	}
	
	@Override
	public void run() {
		
	}

}
