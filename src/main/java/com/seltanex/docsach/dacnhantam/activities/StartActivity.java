/*
 * Start screen of the book reader. On first launch it runs ExtractDataTask, which decrypts the
 * bundled index and chapter assets into the app repository behind a progress overlay and then sets
 * the install flag. On later launches it skips the task and shows the read area at once. Until the
 * install flag is set, the start button does nothing. The start button and the last-read row open
 * their screens with request code 1000, and onActivityResult uses that code to reveal the
 * last-read row. The activity also wires rate, share and feedback intents and stops or resumes an
 * ad banner with its lifecycle.
 */
package com.seltanex.docsach.dacnhantam.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltanex.docsach.dacnhantam.MyApplication;
import com.seltanex.docsach.dacnhantam.R;
import com.seltanex.docsach.dacnhantam.core.AdsManager;
import com.seltanex.docsach.dacnhantam.core.AppStore;
import com.seltanex.docsach.dacnhantam.core.DataCipher;
import com.seltanex.docsach.dacnhantam.model.DataEntry;

public class StartActivity extends AppCompatActivity {

	private LinearLayout btnStart;
	private LinearLayout llLastRead;
	private TextView tvMoreDetail;
	private ImageView  imgRate;
	private ImageView  imgShare;
	private ImageView  imgFeedback;

	private AdsManager myAdsBanner;

	private RelativeLayout llExactData;
	private LinearLayout   llReadBook;
	private TextView       tvProgress;
	private ProgressBar    progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies before the window and views are
		// built.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		setContentView(R.layout.activity_start);

		llExactData = (RelativeLayout) findViewById(R.id.ll_exact_data);
		llReadBook = (LinearLayout) findViewById(R.id.ll_read_book);
		tvProgress = (TextView) findViewById(R.id.textView1);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		btnStart = (LinearLayout) findViewById(R.id.btn_start);
		llLastRead = (LinearLayout) findViewById(R.id.ll_last_read);
		tvMoreDetail = (TextView) findViewById(R.id.tv_more_detail);
		imgRate = (ImageView) findViewById(R.id.img_rate);
		imgShare = (ImageView) findViewById(R.id.img_share);
		imgFeedback = (ImageView) findViewById(R.id.img_feedback);

		// Event handlers
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while extraction runs or after it failed, because the install
				// flag is only set once a whole import has completed.
				if (!AppStore.isInstalled(StartActivity.this)) {
					return;
				}
				Intent intent = new Intent(StartActivity.this, MainActivity.class);
				StartActivity.this.startActivityForResult(intent, 1000);
			}
		});

		if (AppStore.getPageLength(this) != 0) {
			llLastRead.setVisibility(View.VISIBLE);
			tvMoreDetail.setVisibility(View.VISIBLE);
		} else {
			llLastRead.setVisibility(View.GONE);
			tvMoreDetail.setVisibility(View.GONE);
		}

		llLastRead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StartActivity.this, ScreenSlidePagerActivity.class);
				StartActivity.this.startActivityForResult(intent, 1000);
			}
		});

		//listener rate
		imgRate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
			}
		});
		//listener share
		imgShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share to....");
				sendIntent.putExtra(Intent.EXTRA_TEXT,
						"https://play.google.com/store/apps/details?id=" + getPackageName());
				StartActivity.this.startActivity(Intent.createChooser(sendIntent,
						getResources().getString(R.string.book_title)));

			}
		});
		//send feedback
		imgFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SENDTO,
						Uri.fromParts("mailto", "feedback@team.example", null));
				intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " - Your opinion");
				StartActivity.this.startActivity(Intent.createChooser(intent, "Send feedback..."));
			}
		});

		// Extract data to database
		if (AppStore.isInstalled(this)) {
			// Extraction already completed on an earlier launch, so the task is skipped and the
			// read area is shown directly; otherwise the task shows the overlay and reveals the
			// read area itself only when it succeeds.
			AppStore.getChapters();
			llReadBook.setVisibility(View.VISIBLE);
		} else {
			new ExtractDataTask().execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from screens started with request code 1000 are handled. The row is
		// revealed when a last-read page or a positive scroll position was saved, and it is never
		// hidden here, so a row already shown stays visible.
		if (requestCode == 1000) {
			if (AppStore.getLastReadingPage(this) != 0 || AppStore.getScrollPosition(this) > 0) {
				llLastRead.setVisibility(View.VISIBLE);
				tvMoreDetail.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (myAdsBanner != null) {
			myAdsBanner.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The banner is built on the first resume and reused afterwards: onPause stops it, and
		// each later resume calls resume() on the same instance instead of creating another.
		if (myAdsBanner == null) {
			myAdsBanner = new AdsManager(this, R.id.llMyAds, R.id.imgMyAds, R.id.tvMyAdsName, R.id.tvMyAdsDescription, R.id.imgDownloadAds);
		} else {
			myAdsBanner.resume();
		}
	}

	/**
	 * Runs the asset import off the UI thread. onPreExecute, onProgressUpdate and onPostExecute
	 * run on the UI thread and drive the overlay views; a false result wipes the repository and
	 * closes the activity.
	 */
	private class ExtractDataTask extends AsyncTask<Void, Integer, Boolean> {
		private int progressCount;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// The cipher is prepared before any encrypted asset is read, and the finally block
				// resets it on both success and failure.
				DataCipher.init(StartActivity.this);

				// Read items
				String data = AppStore.readEncryptedAsset(StartActivity.this, "index.txt");

				String[] items = data.split(System.getProperty("line.separator"));

				// Clearing first means a retry after a failed import starts from an empty
				// repository instead of adding to earlier rows.
				MyApplication.getRepository().clearAll();

				for (String lineRaw : items) {

					// Skip
					if (lineRaw.trim().length() == 0) {
						continue;
					}

					// Not a chapter
					if (lineRaw.contains("xxx") == false) {

						// Insert data to db
						MyApplication.getRepository().insertCategory(new DataEntry(lineRaw, 0));

					} else {

						// Get title and filename
						String[] arr = lineRaw.split("xxx");
						// Example: the line "Part One xxx CH01.TXT" gives title "Part One" and
						// asset name "ch01.txt". A line with nothing after the marker splits into
						// one element, so arr[1] throws and the whole import returns false.
						String title = arr[0].trim();
						String filename = arr[1].trim().toLowerCase();

						// Read chapter content
						String chapterContent = AppStore.readEncryptedAsset(StartActivity.this, filename);

						// Insert chapter
						long chapterAutoId = MyApplication.getRepository().insertDetail(title, chapterContent);

						// Insert chapter into data
						MyApplication.getRepository().insertCategory(new DataEntry(title, 1, chapterAutoId));

						// Publish progress
						publishProgress(++progressCount);
					}
				}
				// Reached only after every line was imported; any exception skips it, so the next
				// launch extracts again.
				AppStore.setInstalled(StartActivity.this, true);
				return true;

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DataCipher.reset();
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				AppStore.getChapters();
				llExactData.setVisibility(View.GONE);
				llReadBook.setVisibility(View.VISIBLE);

			} else {
				Toast.makeText(StartActivity.this, getResources().getString(R.string.decode_fail), Toast.LENGTH_LONG).show();
				MyApplication.getRepository().clearAll();
				StartActivity.this.finish();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The counter starts at 0 and is incremented once per chapter line in doInBackground.
			// The bar maximum is fixed at 29, and the secondary bar runs 5 ahead of the primary.
			progressCount = 0;

			llExactData.setVisibility(View.VISIBLE);
			// Progress bar
			progressBar.setMax(29);
			progressBar.setProgress(progressCount);
			progressBar.setSecondaryProgress(progressCount + 5);
			// Progress text
			tvProgress.setText(progressCount + " %");
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			// Progress bar
			progressBar.setProgress(values[0]);
			// Example: a published count of 10 sets the bar to 10, the secondary bar to 15, and
			// the text to (int)(1000 / 29.0) = 34 %; a count of 29 shows 100 %.
			progressBar.setSecondaryProgress(values[0] + 5);
			// Progress text
			tvProgress.setText((int) (values[0] * 100.0 / 29.0) + " %");
		}
	}
}
