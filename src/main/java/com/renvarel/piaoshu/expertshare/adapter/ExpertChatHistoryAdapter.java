/*
 * Binds history rows, each a map of string keys such as "type", "msg", "url", "timestamp" and
 * "length", into one inflated layout, showing only the view that matches the type. Image rows load
 * through Picasso and open ShowBigImageV2 on tap. Audio rows get a VoicePlayClickListenerV2 and,
 * when "isLoaded" is "false", start a background download into the cache directory. On the UI
 * thread the download then fills "pathName", sets "isLoaded" to "true" and calls
 * notifyDataSetChanged, so the row binds again with the local file. The downloading set is changed
 * only on the UI thread and allows one download per messageId.
 */
package com.renvarel.piaoshu.expertshare.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.expertshare.activity.ShowBigImageV2;
import com.hyphenate.util.DateUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 已结束聊天室的历史消息：文字、图片（点击看大图）、语音。语音先下载到本地，
 * 再把本地路径写进 map 的 pathName（isLoaded 改为 "true"），由 VoicePlayClickListenerV2 播放
 */
public class ExpertChatHistoryAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Held by reference, not copied, so the pathName and isLoaded values written after a download
	 * land in the caller's own maps.
	 */
	private ArrayList<HashMap<String, String>> list;
	/** 正在下载的语音的 messageId */
	private Set<String> downloading = new HashSet<String>();

	public ExpertChatHistoryAdapter(Activity activity, ArrayList<HashMap<String, String>> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_expert_chat_history, parent, false);
			holder = new ViewHolder();
			holder.sender = (TextView) convertView.findViewById(R.id.tv_sender);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.msg = (TextView) convertView.findViewById(R.id.tv_msg);
			holder.img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.voice = (LinearLayout) convertView.findViewById(R.id.ll_voice);
			holder.voiceIcon = (ImageView) convertView.findViewById(R.id.iv_voice);
			holder.voiceLength = (TextView) convertView.findViewById(R.id.tv_voice_length);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final HashMap<String, String> map = list.get(position);
		holder.sender.setText(map.get("groupSenderName"));
		// "timestamp" must be a decimal millisecond count; a missing or non-numeric value makes
		// Long.parseLong throw while binding the row.
		holder.time.setText(DateUtils.getTimestampString(new Date(Long.parseLong(map.get("timestamp")))));
		// All three content views are hidden first because a recycled convertView may still show
		// another type's view; an unknown type leaves only sender and time visible.
		holder.msg.setVisibility(View.GONE);
		holder.img.setVisibility(View.GONE);
		holder.voice.setVisibility(View.GONE);
		String type = map.get("type");
		if ("txt".equals(type)) {
			holder.msg.setVisibility(View.VISIBLE);
			holder.msg.setText(map.get("msg"));
		} else if ("img".equals(type)) {
			holder.img.setVisibility(View.VISIBLE);
			Picasso.with(activity).load(map.get("url")).placeholder(R.drawable.default_image)
					.error(R.drawable.default_image).into(holder.img);
			// The listener is set again on every bind, so a recycled row opens the url of the map
			// it now shows.
			holder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, ShowBigImageV2.class);
					intent.putExtra("url", map.get("url"));
					activity.startActivity(intent);
				}
			});
		} else if ("audio".equals(type)) {
			holder.voice.setVisibility(View.VISIBLE);
			holder.voiceIcon.setImageResource(R.drawable.chatfrom_voice_playing);
			holder.voiceLength.setText(map.get("length") + "''");
			// The listener gets the same map object that downloadVoice later fills, so it can see
			// pathName once the download has finished.
			holder.voice.setOnClickListener(new VoicePlayClickListenerV2(map, holder.voiceIcon, 5, this, activity));
			// Only the exact string "false" starts a download; a missing isLoaded key does not.
			if ("false".equals(map.get("isLoaded"))) {
				downloadVoice(map);
			}
		}
		return convertView;
	}

	/** 下载语音到缓存目录，完成后填 pathName、isLoaded */
	private void downloadVoice(final HashMap<String, String> map) {
		final String msgId = map.get("messageId");
		// Set.add returns false when the id is already present, so binding the row again while its
		// download runs starts no second thread.
		if (!downloading.add(msgId)) {
			return;
		}
		new Thread() {
			public void run() {
				// The file name comes from the messageId, so downloading the same message again
				// writes over the same cache file.
				File file = new File(activity.getCacheDir(), "voice_" + msgId);
				HttpURLConnection conn = null;
				InputStream in = null;
				FileOutputStream out = null;
				try {
					// The stored url is passed through HttpUtil.toServer before connecting, and
					// the body is copied into the file in 4096-byte chunks until read returns -1.
					conn = (HttpURLConnection) new URL(HttpUtil.toServer(map.get("url"))).openConnection();
					in = conn.getInputStream();
					out = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.close();
					in.close();
					conn.disconnect();
					// The map and the adapter are changed on the UI thread because the ListView
					// reads them there.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							map.put("pathName", file.getPath());
							map.put("isLoaded", "true");
							downloading.remove(msgId);
							notifyDataSetChanged();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// On failure only the id is removed, so isLoaded stays "false" and the next
					// bind of that row tries again.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							downloading.remove(msgId);
						}
					});
				} finally {
					// On the failure path this is the only close of the streams and connection;
					// exceptions from close are ignored so each of the three steps still runs.
					try {
						if (out != null) out.close();
					} catch (Exception ignored) {
					}
					try {
						if (in != null) in.close();
					} catch (Exception ignored) {
					}
					if (conn != null) conn.disconnect();
				}
			};
		}.start();
	}

	/**
	 * Caches the row's child views in the row's tag, so findViewById runs once per inflated row
	 * and not on every bind.
	 */
	class ViewHolder {
		TextView sender;
		TextView time;
		TextView msg;
		ImageView img;
		LinearLayout voice;
		ImageView voiceIcon;
		TextView voiceLength;
	}
}
