/*
 * Pages through bottom advertisement banners, showing each ad three times over so the pager has
 * more pages than ads. A page's image comes from a downloaded file matched by the ad's name when
 * one exists, otherwise from a URL built from the app metadata. Tapping a banner with a link opens
 * it in a browser, asking first when the adapter serves a quiz page.
 */
package melvivio.stime.module.event.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import melvivio.stime.module.BaseApp;
import melvivio.stime.module.R;
import melvivio.stime.module.event.object.AD;

public class PlayBottomAdPagerAdapter extends PagerAdapter {

	private Context context;
	private LayoutInflater inflater;

	private ArrayList<AD> data;

	/**
	 * Downloaded banner files keyed by ad name; a missing, non-regular or empty file falls back to
	 * loading from the server.
	 */
	private HashMap<String, File> downloadedBottomAdImgList;
	private boolean isQuizPage;

	private BaseApp app;

	public PlayBottomAdPagerAdapter(Context context, ArrayList<AD> data, HashMap<String, File> list, Boolean isQuiz) {
		this.context = context;

		this.data = data;
		this.downloadedBottomAdImgList = list;
		this.isQuizPage = isQuiz;

		this.app = (BaseApp) context.getApplicationContext();
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Three pages per ad; position modulo the ad count maps back, so with 2 ads there are 6
		// pages and page 4 shows ad 0.
		return data.size() * 3;
	}

	/**
	 * Builds a page, adds it to the pager at child index 0 and returns the view itself as the page
	 * key, which isViewFromObject compares by identity. The modulo below needs at least one ad.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		View v = inflater.inflate(R.layout.bottom_ad_cell, null);

		ImageView itemImage = (ImageView) v.findViewById(R.id.bottomAdImgView);

		int realPosition = position % data.size();
		final AD ad = data.get(realPosition);

		File file = downloadedBottomAdImgList.get(ad.getName());
		if (file != null && file.isFile() && file.length() > 0) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			Glide.with(context).load(bitmap).fitCenter().into(itemImage);
		} else {
			setBottomAdImage(ad, itemImage);
		}

		itemImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String linkUrl = ad.getLink();

				// Banners without a link do nothing on tap.
				if (linkUrl == null || linkUrl.isEmpty()) {
					return;
				}
				if (isQuizPage) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(context.getString(R.string.alert));
					builder.setMessage(context.getString(R.string.move_to_advertisement_confirm));
					builder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (!linkUrl.contains("http://") && !linkUrl.contains("https://")) {
								context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://" + linkUrl)));
							} else {
								context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(linkUrl)));
							}
						}
					});
					builder.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
				} else {
					if (!linkUrl.contains("http://") && !linkUrl.contains("https://")) {
						context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://" + linkUrl)));
					} else {
						context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(linkUrl)));
					}
				}
			}
		});

		((ViewPager) container).addView(v, 0);
		return v;
	}

	private void setBottomAdImage(AD ad, ImageView itemImage) {
		// Without metadata no URL can be built, so the image is left as it was.
		if (app.metaDataExist()) {
			String imgPath = ad.getImage();
			// The URL is the image host, then the ad directory, then the ad's image path, joined
			// with no separator added.
			String imgName = BaseApp.getMetaData().getEventAdvDir() + imgPath;
			String filePathURL = String.format("%s%s", BaseApp.getMetaData().getSubImgHost(),
					imgName);
			Glide.with(context).load(filePathURL).fitCenter().into(itemImage);
		}

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view that instantiateItem returned for this page.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View v, Object object) {
		return v == object;
	}

}
