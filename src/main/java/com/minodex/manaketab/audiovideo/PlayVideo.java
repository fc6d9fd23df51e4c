/*
 * Shows a translucent dialog that plays a book's video on a SurfaceView, with play/pause buttons
 * and a percentage seek bar. Pressing Play builds the file path, prepares the MediaPlayer
 * synchronously and starts it one second later. It also starts a background thread that copies the
 * playback position onto the seek bar, while dragging the bar maps the percentage back to
 * milliseconds. If preparation fails, an alert appears whose OK button dismisses the dialog; when
 * playback completes, the player is reset and the Play button is restored. The shared static
 * thread field ties the monitor thread's lifetime to the dialog.
 */
package com.minodex.manaketab.audiovideo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.minodex.manaketab.activity.EpubReaderActivity;
import com.minodex.manaketab.db.DBHelper;
import com.minodex.manaketab.db.LektzDB;
import com.minodex.manaketab.extractor.ContentCreator;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;

import java.io.IOException;

public class PlayVideo extends Dialog implements SurfaceHolder.Callback {
	MediaPlayer mediaPlayer = null;
	SeekBar timelineBar;
	/**
	 * True while paused through the pause button; it decides whether that button resumes or
	 * pauses.
	 */
	boolean pausing = false;
	/**
	 * Set only after a successful prepare; it gates both seeking and the monitor so neither
	 * queries a player that was never prepared.
	 */
	boolean playClick = false;
	/**
	 * Set when setDataSource or prepare throws; it selects the alert branch instead of starting
	 * playback.
	 */
	boolean playFlag=false;
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	Button buttonPlayVideo;
	Button buttonPauseVideo;
	int currentDuration =0,totalDuration;
	runnableTimeline timelineMonitor;
	/**
	 * Each monitor loop runs only while this field points to its own thread; volatile makes a
	 * replacement or a null visible to the running loop.
	 */
	static volatile Thread thread;
	DBHelper dbh;
	RelativeLayout rlay;
	Context ctx;
	SharedPreferences prefs_Common;
	SharedPreferences.Editor edit_Common;
	String file_Id;
	String connectOps=""; 

	
	public PlayVideo(Context mctx,String fileId) {
		super(mctx, android.R.style.Theme_Translucent_NoTitleBar);
		ctx=mctx;
		file_Id=fileId;
		setContentView(R.layout.dialog_video);
		prefs_Common = AELUtil.getSharedPrefrenceInstance(mctx);
		buttonPlayVideo = (Button) findViewById(R.id.playvideoplayer);
		buttonPauseVideo = (Button) findViewById(R.id.pausevideoplayer);

		Button closeBtn=(Button) findViewById(R.id.cancelBtn);
		
		rlay = (RelativeLayout) findViewById(R.id.mainLayout);
		ViewGroup.LayoutParams lp=rlay.getLayoutParams();
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		int heightScr=metrics.heightPixels;
		int widthScr=metrics.widthPixels;
		
		// Both sides are derived from the screen width, giving a square; for a width of 1080 the
		// layout becomes 980 by 980 pixels.
		lp.width=widthScr-100;
		lp.height=widthScr-100;
		rlay.setLayoutParams(lp);
		
		dbh = new DBHelper(ctx, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
		getWindow().setFormat(PixelFormat.UNKNOWN);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Push-buffer surface type, which video output needed on older platform versions and which
		// newer ones ignore.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mediaPlayer = new MediaPlayer();

		timelineBar = (SeekBar) findViewById(R.id.timeline);
		timelineBar
				.setOnSeekBarChangeListener(timelineBarSeekBarChangeListener);

		timelineMonitor = new runnableTimeline();
		buttonPauseVideo.setEnabled(false);
		buttonPlayVideo.setEnabled(true);
		
		buttonPauseVideo.setVisibility(View.INVISIBLE);
		buttonPlayVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonPlayVideo.setEnabled(false);
				buttonPauseVideo.setVisibility(View.VISIBLE);
				buttonPlayVideo.setVisibility(View.INVISIBLE);
				pausing = false;

				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.reset();
					mediaPlayer.release();
				}
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setDisplay(surfaceHolder);

				// With no opsdummypath, the stored opspath is joined to the video path with no
				// separator; otherwise a slash is inserted, so "dir" and "v.mp4" become
				// "dir/v.mp4".
				if(EpubReaderActivity.opsdummypath.length()==0){
					String ops=selectopsPath(ContentCreator.bookname,file_Id);
					connectOps=ops+EpubReaderActivity.getVideoPath();
				}
				else
				{
					connectOps=EpubReaderActivity.opsdummypath+"/"+EpubReaderActivity.getVideoPath();
				}
				try {
					mediaPlayer.setDataSource(connectOps);
					// prepare blocks until the media is ready; reaching playClick = true means
					// both calls succeeded.
					mediaPlayer.prepare();
					playClick = true;
				} catch (IllegalArgumentException e) {
					playFlag=true;
					e.printStackTrace();
				} catch (IllegalStateException e) {
					playFlag=true;
					e.printStackTrace();
				} catch (IOException e) {
					playFlag=true;
					e.printStackTrace();
				}

				if(!playFlag)
				{
				Handler h = new Handler();
				// Starting is deferred by 1000 ms and skipped if the dialog has closed in the
				// meantime.
				h.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!isShowing())
							return;
						mediaPlayer.start();

						// Assigning the new thread to the shared field makes any earlier monitor
						// loop exit at its next check.
						thread = new Thread(timelineMonitor);
						thread.start();
						buttonPlayVideo.setEnabled(false);
						buttonPauseVideo.setEnabled(true);

					}

				}, 1000);
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setTitle("Alert");
					builder.setMessage(
							"This file format doesn't support by this player")
							.setCancelable(false).setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// dismiss leads to onStop, which releases the player
											// and ends the monitor.
											dismiss();
											playClick = false;
											playFlag=false;
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				}

			}
		});

		buttonPauseVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// One button both pauses and resumes; its label shows the action the next press
				// will take.
				if (pausing) {
					pausing = false;

					mediaPlayer.start();
					buttonPauseVideo.setText("Pause");

				} else {
					pausing = true;
					mediaPlayer.pause();
					buttonPlayVideo.setEnabled(true);
					buttonPauseVideo.setText("Play");

				}

			}
		});

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {

				{
					playClick = false;
					playFlag = false;
					// reset returns the player to its idle state so the next Play can set a data
					// source again.
					mediaPlayer.reset();
					buttonPlayVideo.setEnabled(true);
					buttonPauseVideo.setEnabled(false);
					buttonPauseVideo.setVisibility(View.INVISIBLE);
					buttonPlayVideo.setVisibility(View.VISIBLE);

				}

			}
		});
		
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	/**
	 * Returns the opspath of the last matching row, or null when there is none or the query fails;
	 * both the cursor and the database are closed afterwards.
	 */
	public String selectopsPath(String bookname, String mBookID) {
		String selectedOps = null;
		int i = 0;

		SQLiteDatabase db = dbh.getReadableDatabase();
		try {
			Cursor c = db
					.rawQuery(
							"select opspath from videopathopsdetails where book_id=?",
							new String[] { mBookID });

			if (c.getCount() > 0) {
				c.moveToFirst();

				do {
					selectedOps = c.getString(0);

					i++;
				} while (c.moveToNext());

			}

			c.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return selectedOps;
	}
	
	SeekBar.OnSeekBarChangeListener timelineBarSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			if (fromUser && mediaPlayer != null && playClick) {
				totalDuration = mediaPlayer
						.getDuration();
				// Converts the bar percentage to milliseconds: a 200000 ms video at progress 25
				// seeks to 50000 ms.
				currentDuration = (totalDuration * progress) / 100;
				mediaPlayer.seekTo(currentDuration);

			}

		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
	@Override
	protected void onStop() {
		super.onStop();
		// ends the timeline monitor and frees the player when the dialog closes
		thread = null;
		mediaPlayer.release();
	}

	private class runnableTimeline implements Runnable {
		public void run() {
			// runs until the dialog closes or a later play starts another monitor
			while (thread == Thread.currentThread()) {
				if (mediaPlayer != null) {
					if (playClick) {
						try {
							int timelineLength = mediaPlayer
									.getDuration();
							int timelinePos = mediaPlayer
									.getCurrentPosition();
							// Integer percentage of elapsed time; 30000 of 120000 ms gives 25, and
							// a non-positive duration gives 0 so there is no division by zero.
							int timelineLengthDisplay = timelineLength > 0 ? timelinePos * 100
									/ timelineLength : 0;
							timelineBar.setProgress(timelineLengthDisplay);
						} catch (IllegalStateException e) {
							// the player was reset or released meanwhile
						}
					}
				}

				else {
					timelineBar.setProgress(0);
				}
			}
		}
	}
}
