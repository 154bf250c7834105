/*
 * Groups the AdvertType handlers that act on a tapped Adsense. Each one reads either the target
 * URL or the object id and starts a matching activity: an in-app web view, an external viewer,
 * book details or video details. It does nothing when the value it needs is null. The practice,
 * live, subject-detail, course, expounding and exam handlers have empty bodies and take no action.
 * The handlers are inner classes, not static ones, so they are created through an AdvertManage
 * instance.
 */
package cn.jalnotia.costoon.adverttask.Entry;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.jalnotia.bean.Adsense;
import cn.jalnotia.common.WebViewActivity;
import cn.jalnotia.costoon.adverttask.interfaces.AdvertType;
import cn.jalnotia.costoon.book.BookDetailsActivity;
import cn.jalnotia.costoon.video.VideoDetailsActivity;

public class AdvertManage {

	class AdvertPractice implements AdvertType {

		@Override
		public void getAdvertByType(Context context, Adsense adsense) {

		}
	}

	class AdvertLive implements AdvertType {
		@Override
		public void getAdvertByType(Context context, Adsense adsense) {
		}

	}

	/**
	 * 公告详情广告类型
	 */
	class AdverSubjectDetail implements AdvertType {

		@Override
		public void getAdvertByType(Context context, Adsense adsense) {
		}
	}

	/**
	 * 课程类型
	 */
	class AdvertCourseType implements AdvertType {

		@Override
		public void getAdvertByType(Context context, Adsense adsense) {
		}
	}

	class AdvertExpounding implements AdvertType {

		@Override
		public void getAdvertByType(Context context, Adsense adsense) {
		}
	}

	/**
	 * url 应用内跳转
	 */
	class AdvertURLIdentity implements AdvertType {

		@Override
		public void getAdvertByType(Context context, Adsense advert) {
			// The identity extra set to true is the only difference from AdvertURLNoJump, which
			// opens the same web view without it.
			if (advert.getTargetUrl() != null) {
				Intent it = new Intent(context, WebViewActivity.class);
				it.putExtra("WebView", advert.getTargetUrl());
				it.putExtra("identity", true);
				context.startActivity(it);
			}
		}
	}

	/**
	 * url 应用外跳转
	 */
	class AdvertURLJump implements AdvertType {

		@Override
		public void getAdvertByType(Context context, Adsense advert) {
			if (advert.getTargetUrl() != null) {
				// ACTION_VIEW lets the system pick the handling app; startActivity throws
				// ActivityNotFoundException when none can open the URI.
				Uri uri = Uri.parse(advert.getTargetUrl());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(it);
			}
		}
	}

	/**
	 * url 应用内跳转
	 */
	class AdvertURLNoJump implements AdvertType {

		@Override
		public void getAdvertByType(Context context, Adsense advert) {

			if (advert.getTargetUrl() != null) {
				Intent it = new Intent(context, WebViewActivity.class);
				it.putExtra("WebView", advert.getTargetUrl());
				context.startActivity(it);
			}
		}
	}

	/**
	 * 实战问答
	 */
	class AdvertExam implements AdvertType {

		@Override
		public void getAdvertByType(Context context, Adsense adsense) {

		}
	}

	/**
	 * 图书
	 */
	public class AdvertBook implements AdvertType {

		@Override
		public void getAdvertByType(Context context, Adsense advert) {
			// The id is checked against null, so it is a boxed value that putInt unboxes.
			if (advert.getObjId() != null) {
				Intent it = new Intent(context, BookDetailsActivity.class);
				Bundle bundle = new Bundle();
				// The book id is passed under the key "BookID".
				bundle.putInt("BookID", advert.getObjId());
				it.putExtras(bundle);
				context.startActivity(it);
			}
		}
	}

	/**
	 * 微视频
	 */
	public class AdvertVideo implements AdvertType {

		@Override
		public void getAdvertByType(Context context, Adsense advert) {
			if (advert.getObjId() != null) {
				Intent it = new Intent(context, VideoDetailsActivity.class);
				Bundle bundle = new Bundle();
				// The video id is passed under the key "MultiVideoID".
				bundle.putInt("MultiVideoID", advert.getObjId());
				it.putExtras(bundle);
				context.startActivity(it);
			}
		}
	}


}
