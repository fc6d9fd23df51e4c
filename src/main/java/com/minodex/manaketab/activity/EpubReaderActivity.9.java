package com.minodex.manaketab.activity;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minodex.manaketab.adapter.AddNoteAdapterEpub;
import com.minodex.manaketab.audiovideo.GetEpubAudioPathDetailsLogin;
import com.minodex.manaketab.audiovideo.GetEpubVideoPathDetailsLogin;
import com.minodex.manaketab.bean.NotesBean;
import com.minodex.manaketab.external.DecryptionProcess;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.Common;
import com.minodex.monaketab.util.ReadFile;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class EpubReaderActivity extends Activity {
	private SharedPreferences preferences;
	public static String IMAGE_RESIZE="";
	public static String[] links;
	public static int currentPageIndex = 1;
	public static ArrayList<HashMap<String, Integer>> ChapterPageCount = new ArrayList<HashMap<String, Integer>>();
	private String bookname;
	private String book_fileid;
	private int in;
	private int in1;
	public static String opsdummypath = "";
	GetEpubAudioPathDetailsLogin audioPathDetails;
	GetEpubVideoPathDetailsLogin videoPathDetails;
	public WebView wvERRenderView;
	public WebView wvERRenderViewBackground;
	public int bookmarkIndex = -1;
	SeekBar bookSeekBar;
	public String chapterpath = "";
	public boolean isDifferentChapter;
	public int beanChatperIndex;
	public int beanTotalPageCount;
	public int beanPageNumber;
	int timeDelay = 1000;
	public int pageCount;
	public int index = 0;
	public int backgroundIndex = 0;
	public int totalBookPageCount = 0;
	int currentBookPage = 1;
	ProgressBar totalBookProgress;
	private TextView tvERPageCount;
	private boolean backProcessRunning = false;
	private boolean stopBackprocess;

	/**
	 * Opens the chosen note. A note in the current chapter only pages within the loaded view. A
	 * note in another chapter stores its position in preferences and reloads the render view.
	 */
	class NoteListClickListener implements AdapterView.OnItemClickListener {
		private AddNoteAdapterEpub adapter;
		AlertDialog alert;

		public NoteListClickListener(AddNoteAdapterEpub adapter,
				AlertDialog alert) {
			this.adapter = adapter;
			this.alert = alert;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			NotesBean p = (NotesBean) adapter.getItem(position);
			isDifferentChapter = false;
			if (index == p.getChapterindex()) {
				// Scales the note's saved page to the chapter's current page count, since the
				// layout may paginate differently now. For example, page 5 of 10 with pageCount 20
				// gives page 10.
				currentPageIndex = (int) Math.ceil((p.getPagenumber()*pageCount)/p.getTotalpage());
				SharedPreferences.Editor edit_Common = preferences.edit();
				edit_Common.putString("addnotedetails", p.getNoted_text())
						.commit();
				edit_Common.putString("selectedaddnotedetails",
						p.getNoted_text()).commit();
				edit_Common.putInt("addnote_id", p.getAddnote_id()).commit();
				edit_Common.putInt("addnotepage", currentPageIndex).commit();
				edit_Common.putBoolean("NoteClick", true).commit();
				alert.dismiss();
				goToPage(currentPageIndex);
			} else {
				// Keeps the chapter being left before index is overwritten with the note's
				// chapter.
				bookmarkIndex = index;
				SharedPreferences.Editor edit_Common = preferences.edit();
				// index must change before initializeRenderWebView, which renders links[index].
				index = p.getChapterindex();
				edit_Common.putInt("notespagenumber", p.getPagenumber())
						.commit();
				edit_Common.putInt("notestotalpage", p.getTotalpage()).commit();
				edit_Common.putBoolean("loadautolastpage", false).commit();
				edit_Common.putInt("addnote_id", p.getAddnote_id()).commit();
				edit_Common.putString("addnotedetails", p.getNoted_text())
						.commit();
				edit_Common.putString("selectedaddnotedetails",
						p.getNoted_text()).commit();
				edit_Common.putInt("addnotepage", currentPageIndex).commit();
				edit_Common.putBoolean("NoteClick", true).commit();
				edit_Common.putBoolean("bookmarkClick", false).commit();
				// These bean fields hold the target position so the new chapter can page to the
				// note once it has loaded.
				isDifferentChapter = true;
				beanChatperIndex = p.getChapterindex();
				beanTotalPageCount = p.getTotalpage();
				beanPageNumber = p.getPagenumber();
				alert.dismiss();
				initializeRenderWebView();
			}
		}
	}

	/**
	 * Decrypts the chapter at links[index] off the UI thread, then renders it. Any failure leaves
	 * temp null, and onPostExecute then shows the file-not-found dialog.
	 */
	public class RenderAsyncTask extends AsyncTask<Void, Void, Void> {
		String temp;
		File f;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				File file = new File(links[index].replace("\\", "/"));
				long fileSize = file.length();
				// 524288 bytes is 512 KiB, the size above which timeDelay is set.
				if (fileSize > 524288) {
					timeDelay = 1000;
				}
				// The decoded path is the one actually opened. Its parent folder becomes the base
				// for relative resources.
				f = new File(decodeURL(links[index]).replace("\\",
						"/"));
				chapterpath = f.getParent();
				FileInputStream fis = new FileInputStream(f);
				DecryptionProcess decryptionprocess = new DecryptionProcess();
				temp = decryptionprocess.DecryptionProcessEpub(
						EpubReaderActivity.this, fis,
						preferences.getString("aelid", "") + "IceCreaM");
				// Clears media details left from the previous chapter before this chapter's audio
				// and video paths are collected.
				delete("imagecontentdetails");
				delete("audiocontentdetails");
				delete("videocontentdetails");
				delete("videopathopsdetails");
				in = 0;
				in1 = 0;
				opsdummypath = f.getParent();
				if (Common.containAudio) {
					audioPathDetails = new GetEpubAudioPathDetailsLogin(
							getApplicationContext(), temp,
							f.getParent(), book_fileid, bookname,
							in1 + 1,
							links[index].replace("\\", "/").toString());
					temp = audioTagConversion(
							temp.toString(),
							links[index].replace("\\", "/").toString(),
							f.getParent());
				}
				if (Common.containVideo) {
					videoPathDetails = new GetEpubVideoPathDetailsLogin(
							getApplicationContext(), temp,
							f.getParent(), book_fileid, bookname,
							in + 1,
							links[index].replace("\\", "/").toString());
					temp = videoTagConversion(
							temp.toString(),
							links[index].replace("\\", "/").toString(),
							f.getParent());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (temp != null) {
				// An empty script element is placed right after the opening head tag in the
				// chapter markup.
				temp = temp.replace("<head>", "<head><script></script>");
				// The trailing slash makes relative image, style and media links resolve inside
				// the chapter's folder.
				wvERRenderView.loadDataWithBaseURL(
						"file://" + f.getParent() + "/",
						(IMAGE_RESIZE + temp), "text/html", "UTF-8", null);
				// Pagination of the whole book starts at most once, and only when no chapter page
				// counts have been collected yet.
				if (backProcessRunning == false) {
					if (ChapterPageCount.size() == 0) {
						stopBackprocess = false;
						backProcessRunning = true;
						backgroundIndex = 0;
						pageCount = 0;
						totalBookProgress.setVisibility(View.VISIBLE);
						bookSeekBar.setVisibility(View.INVISIBLE);
						// Progress is measured in chapters, one step per entry in links.
						totalBookProgress.setMax(links.length);
						tvERPageCount.setVisibility(View.INVISIBLE);
						File chapterFile = new File(urldecodertext(links[backgroundIndex]
								.replace("\\", "/")));
						String temp = new ReadFile()
								.getFileSideContent(links[backgroundIndex]
										.replace("\\", "/"));
						// In-page anchors get the chapter's file name. The base URL is the folder,
						// so a bare "#id" would not point at this file.
						temp = temp.replace("href=\"#",
								"href=\"" + chapterFile.getName() + "#");
						wvERRenderViewBackground.loadDataWithBaseURL("file://"
								+ chapterFile.getParent() + "/", IMAGE_RESIZE
								+ temp, "text/html", "UTF-8", null);
						// Points at the next chapter for the following background load.
						backgroundIndex++;
					} else {
						// Counts already exist, so any background pass is told to stop. The page
						// counter and seek bar only appear if the progress bar is already hidden.
						stopBackprocess = true;
						if (totalBookProgress.getVisibility() == View.INVISIBLE) {
							tvERPageCount.setVisibility(View.VISIBLE);
							tvERPageCount.setText(currentBookPage + " "+ getResources().getString(R.string.of)+" "
									+ totalBookPageCount);
							bookSeekBar.setVisibility(View.VISIBLE);
						}
					}
				}
			} else {
				AlertDialog.Builder ad = new AlertDialog.Builder(
						EpubReaderActivity.this);
				ad.setCancelable(true);
				ad.setMessage(getResources().getString(R.string.filenotfound));
				ad.setPositiveButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
								finish();
							}
						});
				AlertDialog alert = ad.create();
				alert.show();
			}
		}
	}
}
