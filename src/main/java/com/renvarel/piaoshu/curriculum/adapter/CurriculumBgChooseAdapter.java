/*
 * Shows a grid of background thumbnails, lets the user download the full-size image for a row, and
 * lets them pick a downloaded one as the timetable background. Each row is a string map: bg_small
 * and bg_big hold image addresses, and isLoaded and isChoose hold "true" or "false". getView
 * re-checks the cache directory and resets any row whose full image is gone. loadBigBg downloads
 * through the shared ImageLoader and marks the row loaded. Downloads and picks both save the whole
 * list through CurriculumChooseBgActivity.saveBgUriListToLocate, and a pick also writes the choice
 * to the curriculum SharedPreferences.
 */
package com.renvarel.piaoshu.curriculum.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.util.SDCardUtils;
import com.renvarel.piaoshu.common.util.ScreenUtils;
import com.renvarel.piaoshu.curriculum.activity.CurriculumChooseBgActivity;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CurriculumBgChooseAdapter extends BaseAdapter
{
	/**
	 * The caller's rows, changed in place. Every map needs non-null isLoaded and isChoose values,
	 * because getView calls equals on them.
	 */
	private ArrayList<HashMap<String, String>> list;

	private Context mContext;

	private DisplayImageOptions options;

	private ArrayList<HashMap<String, String>> lastList;

	/**
	 * Preview view outside the grid; its bitmap is cleared when a background is picked.
	 */
	private ImageView imageView;

	public CurriculumBgChooseAdapter(ArrayList<HashMap<String, String>> list, ImageView imageView, Context context)
	{
		this.mContext = context;
		this.list = list;
		this.imageView = imageView;
		this.options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Child views of one row, stored as the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder
	{
		ImageView bgIv;
		ImageView choosedIv;
		ImageView downloadIv;
		ProgressBar progressBar;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		int screenWidth = ScreenUtils.getScreenWidth(mContext);

		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.curriculum_choose_bg_item, null);
			// Inflating with a null parent drops the layout's root size, so the row height is set
			// here: a 1080-pixel screen gives (1080-50)/3 = 343 pixels.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, (screenWidth-50)/3);
			convertView.setLayoutParams(params);

			holder = new ViewHolder();
			holder.bgIv = (ImageView) convertView.findViewById(R.id.item_iv);
			holder.downloadIv = (ImageView) convertView.findViewById(R.id.item_download_btn);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.load_bg_progress);
			holder.choosedIv = (ImageView) convertView.findViewById(R.id.bg_choosed);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		final String imageUrl = list.get(position).get("bg_small");

		ImageLoader.getInstance().displayImage(imageUrl, holder.bgIv, options);

		// holder is reassigned above, so the anonymous listeners below cannot capture it; they
		// capture this final copy instead.
		final ViewHolder viewHolder = holder;

		if(list.get(position).get("isLoaded").equals("false"))
		{
			holder.downloadIv.setVisibility(View.VISIBLE);
			holder.downloadIv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					loadBigBg(viewHolder, position);
				}
			});
		}
		else
		{
			// A row marked loaded counts only while its full image file still exists in the image
			// cache path, under the name made by hashing the bg_big address.
			File f = new File(SDCardUtils.getImageCachePath(mContext), 
					new HashCodeFileNameGenerator().generate(list.get(position).get("bg_big")));
			if(f.exists())
			{
				holder.downloadIv.setVisibility(View.GONE);
			}
			else
			{
				// The file is gone, so the row drops back to not loaded and not chosen. This
				// changes the shared list, which is saved only on a later pick or download.
				list.get(position).put("isLoaded", "false");
				list.get(position).put("isChoose", "false");
				holder.downloadIv.setVisibility(View.VISIBLE);
				holder.downloadIv.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						loadBigBg(viewHolder, position);
					}
				});
			}
		}

		// Recycled rows keep the old mark, so the visibility is set in both branches, as the
		// download icon's is above.
		if(list.get(position).get("isChoose").equals("true"))
		{
			holder.choosedIv.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.choosedIv.setVisibility(View.GONE);
		}

		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Tapping a loaded row picks it; tapping any other row starts its download.
				if(list.get(position).get("isLoaded").equals("true"))
				{
					// The preference stores the hashed file name rather than the address, with
					// bgFromLocation set to false.
					String bgBigUri = new HashCodeFileNameGenerator().generate(list.get(position).get("bg_big"));
					SharedPreferences sp = mContext.getSharedPreferences("curriculum", 0);
					sp.edit()
					.putString("bg", bgBigUri)
					.putBoolean("bgFromLocation", false)
					.apply();

					viewHolder.choosedIv.setVisibility(View.VISIBLE);
					// Leaves exactly one row chosen, so old marks are cleared before the list is
					// saved and redrawn.
					for(int i=0; i<list.size(); i++)
					{
						if(i == position)
						{
							list.get(i).put("isChoose", "true");
						}
						else
						{
							list.get(i).put("isChoose", "false");
						}
					}
					imageView.setImageBitmap(null);

					CurriculumChooseBgActivity curriculumChooseBgActivity = new CurriculumChooseBgActivity();
					curriculumChooseBgActivity.saveBgUriListToLocate(list, mContext );

					notifyDataSetChanged();
				}
				else
				{
					loadBigBg(viewHolder, position);
				}						
			}
		});

		return convertView;
	}

	/**
	 * Hides the download button and loads the full image into the row's thumbnail view, showing
	 * the progress bar while the image loads. position is the row that was tapped.
	 */
	private void loadBigBg(final ViewHolder holder, final int position)
	{
		holder.downloadIv.setVisibility(View.GONE);
		ImageLoader.getInstance().displayImage(list.get(position).get("bg_big"), holder.bgIv, options, 
				new ImageLoadingListener()
		{
			@Override
			public void onLoadingStarted(String arg0, View arg1)
			{
				holder.progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2)
			{
				holder.progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2)
			{
				holder.progressBar.setVisibility(View.GONE);
				list.get(position).put("isLoaded", "true");

				CurriculumChooseBgActivity curriculumChooseBgActivity = new CurriculumChooseBgActivity();
				curriculumChooseBgActivity.saveBgUriListToLocate(list, mContext );
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1)
			{
				holder.progressBar.setVisibility(View.GONE);
			}
		}, new ImageLoadingProgressListener()
		{
			@Override
			public void onProgressUpdate(String arg0, View arg1, final int current, int total)
			{
				// The first progress report sets the bar's maximum to the total, so later values
				// fill the bar in proportion.
				if(current==0)
				{
					holder.progressBar.setMax(total);
				}
				new Thread()
				{
					public void run(){
						holder.progressBar.setProgress(current);
					};
				}.start();

				// When current reaches total, the row is marked loaded and saved.
				// onLoadingComplete does the same, so a finished download saves the list twice.
				if(current == total)
				{
					list.get(position).put("isLoaded", "true");
					holder.progressBar.setVisibility(View.GONE);

					CurriculumChooseBgActivity curriculumChooseBgActivity = new CurriculumChooseBgActivity();
					curriculumChooseBgActivity.saveBgUriListToLocate(list, mContext );
				}
			}
		});
	}

	private void chooseBigPig(final String imageUrl)
	{
	}
}
