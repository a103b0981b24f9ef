/*
 * Shows one image or video URI in a zoomable full-window view. createIntent stores the URI in an
 * extra, and onCreate reads it back and loads it with Glide. For a video URI, a play button hands
 * the URI to an external player, and a missing URI closes the screen at once.
 */
package com.zhihu.matisse.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import util.ImmersiveWindowHelper;

import com.baidu.homework.activity.base.ZybBaseActivity;

public class PicturePreviewActivity extends ZybBaseActivity {
	/**
	 * The extra key "INPUT_URI" must match the key read in onCreate.
	 */
	public static Intent createIntent(Context context, Uri uri) {
		Intent intent = new Intent(context, PicturePreviewActivity.class);
		intent.putExtra("INPUT_URI", uri);
		return intent;
	}

	/**
	 * Checks the URI against each video MIME type through the content resolver. It returns true on
	 * the first match, and false for null or when nothing matches.
	 */
	public final boolean isVideoUri(Uri u) {
		if(u == null) {
			return false;
		}
		for(MimeType mimeType : MimeType.ofVideo()) {
			if(mimeType.checkType(getContentResolver(), u)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(1024, 1024);
		super.onCreate(savedInstanceState);

		setContentView(createContentView(R.layout.activity_matisse_single_media_preview));

		Uri inputUri = getIntent().getParcelableExtra("INPUT_URI");
		// Without a URI there is nothing to show, so the activity finishes before any view is
		// bound.
		if(inputUri == null) {
			finish();
			return;
		}

		ImageViewTouch imageView = findViewById(R.id.image_view);

		imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
		View videoPlayButton = findViewById(R.id.video_play_button);
		if(isVideoUri(inputUri)) {
			videoPlayButton.setVisibility(View.VISIBLE);
			// The listener captures inputUri, which works because it is effectively final.
			videoPlayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openVideo(inputUri);
				}
			});
		} else {
			videoPlayButton.setVisibility(View.GONE);
		}
		// The URI is loaded into the zoomable view for videos as well as images, so the play
		// button sits over the loaded picture.
		Glide.with(this).load(inputUri).into(imageView);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImmersiveWindowHelper.setImmersive(getWindow());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void openVideo(Uri u) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(u, "video/*");
		try {
			startActivity(intent);
		} catch(ActivityNotFoundException e) {
			Toast.makeText(this, R.string.error_no_video_activity, Toast.LENGTH_SHORT).show();
		}
	}
}
