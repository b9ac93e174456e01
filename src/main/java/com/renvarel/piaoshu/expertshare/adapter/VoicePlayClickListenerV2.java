/*
 * Plays a chat row's voice message when its icon is clicked and animates the icon while audio
 * runs. onClick reads the file location from the row map and either toggles or switches playback,
 * playVoice routes audio and starts the player and animation, and stopPlayVoice, reached from a
 * click or from completion, restores the icon, audio mode and list. The static isPlaying and
 * currentPlayListener are shared by every instance, so one listener can stop another's playback,
 * and the activity's playMsgId names the message last started.
 */
package com.renvarel.piaoshu.expertshare.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.expertshare.activity.ExpertShareChatHistroyAcivity;

import java.util.HashMap;

public class VoicePlayClickListenerV2 implements View.OnClickListener{
	private String url;
	ImageView voiceIconView;
	private AnimationDrawable voiceAnimation = null;
	MediaPlayer mediaPlayer = null;
	private int type; // 5 = received message

	
	/**
	 * Shared across all instances: set in playVoice once start is called, cleared in
	 * stopPlayVoice.
	 */
	public static boolean isPlaying = false;
	public static VoicePlayClickListenerV2 currentPlayListener = null;

	private String msgId;
	private BaseAdapter adapter;
	Activity activity;

	private HashMap<String, String> map;

	public VoicePlayClickListenerV2(HashMap<String, String> map, ImageView v, int type,
			BaseAdapter adapter,Activity activity) {
		this.voiceIconView = v;
		this.type = type;
		this.adapter = adapter;
		this.activity = activity;
		this.map = map;
		this.msgId = map.get("messageId");
	}

	/**
	 * Puts back the still icon for the message direction and returns the audio mode to normal,
	 * undoing the in-call mode playVoice may set.
	 */
	public void stopPlayVoice() {
		voiceAnimation.stop();
		if (5==type) {
			voiceIconView.setImageResource(R.drawable.chatfrom_voice_playing);
		} else {
			voiceIconView.setImageResource(R.drawable.chatto_voice_playing);
		}
		((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
		// stop play voice
		if(mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		isPlaying = false;
		adapter.notifyDataSetChanged();
	}

	public void playVoice(String url) {
		((ExpertShareChatHistroyAcivity)activity).playMsgId =this.msgId;
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		mediaPlayer = new MediaPlayer();
		// With the speaker setting on, audio uses normal mode and the ring stream through the
		// speakerphone; with it off, audio uses in-call mode and the voice-call stream through the
		// earpiece.
		if (HXSDKHelper.getInstance().getModel().getSettingMsgSpeaker()) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
		} else {
			audioManager.setSpeakerphoneOn(false);// 关闭扬声器
			// 把声音设定成Earpiece（听筒）出来，设定为正在通话中
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
		}
		try {
			if (url.equals("")) {
				String pathName = map.get("pathName");
			} else { // 网络文件
				mediaPlayer.setDataSource(url);
				mediaPlayer.prepare();
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// The player is released and nulled before stopPlayVoice runs, so
						// stopPlayVoice skips its own stop and release.
						mediaPlayer.release();
						mediaPlayer = null;
						stopPlayVoice(); // stop animation
					}

				});
				isPlaying = true;
				currentPlayListener = VoicePlayClickListenerV2.this;
				mediaPlayer.start();
				showAnimation();
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						Log.e("L","What:"+what+"\nextra:"+extra);
					    // Returning false makes MediaPlayer call the completion listener after an
					    // error, so the icon and audio mode still get reset.
					    return false;
					}
					
				});
			}

		} catch (Exception e) {
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	// show the voice playing animation
	private void showAnimation() {
		// play voice, and start animation
		if (5==type) {
			voiceIconView.setImageResource(R.anim.voice_from_icon);
		} else {
			voiceIconView.setImageResource(R.anim.voice_to_icon);
		}
		voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
		voiceAnimation.start();
	}

	@Override
	public void onClick(View v) {
		url = map.get("pathName");
		if (isPlaying) {
			// A click on the row already playing only stops it; a click on any other row stops the
			// current one and plays this one.
			if (((ExpertShareChatHistroyAcivity)activity).playMsgId!=null&&((ExpertShareChatHistroyAcivity)activity).playMsgId.equals(msgId)) {
				currentPlayListener.stopPlayVoice();
				return;
			}
			currentPlayListener.stopPlayVoice(); // 停止现在的语音播放
			playVoice(url);
			return;
		}
		playVoice(url);
	}
}
