/*
 * Binds a list of LibraryBean rows to library item views, each showing cover, title, author, type
 * and a download marker, and gives each row tap and long-press handlers. A long press on a
 * downloaded or sideloaded book asks before deleting it: its preference, extracted files, reader
 * records and last-read row are cleared, then MainActivity refreshes the list. A tap either starts
 * a download sync, when the row shows a download label and button, or opens the book, sending PDFs
 * to MuPDFActivity and other types to ExtractePubAsyncTask. The inner SyncAsynTask asks
 * LektzService whether the book may be downloaded, and on status "1" hands over to
 * MainActivity.startDownloadProcess. Download state is shared through static Common fields
 * (DownloadIdList, downloading, progressing and the counters), and the context is cast to
 * MainActivity throughout.
 */
package com.minodex.manaketab.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minodex.manaketab.activity.MainActivity;
import com.minodex.manaketab.asyntask.ExtractePubAsyncTask;
import com.minodex.manaketab.bean.LibraryBean;
import com.minodex.manaketab.db.DBHelper;
import com.minodex.manaketab.db.LektzDB;
import com.minodex.manaketab.db.ReaderDB;
import com.minodex.manaketab.external.NetworkStatus;
import com.minodex.manaketab.net.LektzService;
import com.minodex.manaketab.sideload.MuPDFActivity;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;
import com.minodex.monaketab.util.ImageLoader;
import com.minodex.monaketab.util.StoreDownloadInfo;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class LibraryListAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<Object> arrayList = new ArrayList<Object>();
	/**
	 * Rewritten by every getView call and every tap, so it holds whichever row touched it last;
	 * handlers that need their own row read arrayList at their position instead.
	 */
	LibraryBean bean;
	/**
	 * Sent with every download sync. It starts at 0 and becomes 1 once the retry constructor runs,
	 * and it stays 1 for every later task from this adapter.
	 */
	int syncId = 0;
	DBHelper db;
	ImageLoader imageLoader;

	/**
	 * Keeps the caller's list itself, not a copy, so removals made by the delete handler also
	 * change the caller's list.
	 */
	public LibraryListAdapter(Context context, ArrayList<Object> list) {

		this.arrayList = list;
		this.mContext = context;
		imageLoader = new ImageLoader(mContext);
		db = new DBHelper(mContext, LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
	}

	@Override
	public int getCount() {

		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {

		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Every row reports the same id, 0.
		return 0;
	}

	/**
	 * Inflates a fresh row on each call and never reuses convertView, so the listeners below
	 * capture this row's own views and final position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater vi = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = vi.inflate(R.layout.view_library_list_item, null,false);

		bean = (LibraryBean) arrayList.get(position);

		final RelativeLayout lay = (RelativeLayout) view.findViewById(R.id.rel);
		final TextView fileName = (TextView) view
				.findViewById(R.id.txtViewTitle);
		final ImageView thumbnail_Image = (ImageView) view
				.findViewById(R.id.imgViewLogo);
		final TextView bookAuthor = (TextView) view
				.findViewById(R.id.txtViewAuthor);
		final TextView bookType = (TextView) view
				.findViewById(R.id.txtViewBookType);
		final Button download = (Button) view.findViewById(R.id.download);
		final TextView downloadstatus = (TextView) view
				.findViewById(R.id.statustext);

		fileName.setText(bean.getBookName());
		
		String ImagePath = bean.getThumbnailUrl();

		// Book ids containing "sideload" mark local files. Their cover is decoded from a file path
		// at half size (inSampleSize 2 turns an 800x1200 image into 400x600) and falls back to
		// no_book on an empty path or a failed decode; other books load their cover by URL through
		// ImageLoader.
		if (bean.getBookid().contains("sideload")) // for sideload
			{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2; 
			if (ImagePath.length() != 0) {
				Bitmap myBitmap = BitmapFactory.decodeFile(ImagePath, options);

				if (myBitmap != null) {
					thumbnail_Image.setImageBitmap(myBitmap);
				} else {
					thumbnail_Image.setImageResource(R.drawable.no_book);
				}
			} else {
				thumbnail_Image.setImageResource(R.drawable.no_book);
			}
		} else {
			imageLoader.DisplayImage(ImagePath, thumbnail_Image);
		}

		bookAuthor.setText(bean.getAuthor());
		bookType.setText(bean.getFileType());

		StoreDownloadInfo info = new StoreDownloadInfo();

		// A downloaded book hides its button. Otherwise sideloaded rows hide both the button and
		// the label, and store rows show the Download label and button.
		if (info.checkBookDownloaded(mContext, "" + bean.getBookid())) {
			downloadstatus.setText("");
			download.setVisibility(View.INVISIBLE);
		} else {

			downloadstatus.setText(mContext.getResources().getString(
					R.string.download));
			if (bean.getBookid().contains("sideload")) {
				download.setVisibility(View.INVISIBLE);
				downloadstatus.setVisibility(View.INVISIBLE);
			} else {
				download.setVisibility(View.VISIBLE);
				downloadstatus.setVisibility(View.VISIBLE);
			}
		}

		boolean downloading = false;
		// An id already in Common.DownloadIdList was queued by a tap, so the row shows the
		// downloading text and icon; the toggle turns false into true.
		if (Common.DownloadIdList.contains(bean.getBookid())) {
			downloading = downloading ? false : true;
		}
		if (downloading) {
			downloadstatus.setText(mContext.getResources().getString(
					R.string.downloading));
			download.setBackgroundResource(R.drawable.downloading_icon);
		}

		// A hidden button always clears and hides the status text, and the click handler treats
		// that empty text as the mark of an openable book.
		if (download.getVisibility() == View.INVISIBLE) {
			downloadstatus.setText(null);
			downloadstatus.setVisibility(View.INVISIBLE);
		}

		// Only downloaded or sideloaded books get the delete dialog. The listener returns false
		// either way, so the long press is never reported as consumed.
		lay.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				InputMethodManager inputManager = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);

				inputManager.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				StoreDownloadInfo info = new StoreDownloadInfo();

				// Read again from arrayList, because the adapter field bean may point to another
				// row by the time the press happens.
				final LibraryBean bean = (LibraryBean) arrayList.get(position);
				if (info.checkBookDownloaded(mContext, bean.getBookid())
						|| bean.getBookid().contains("sideload")) {

					try {
					
						String file2Delete = ((LibraryBean) (arrayList
								.get(position))).getBookName();
												
						AlertDialog.Builder alert = new AlertDialog.Builder(
								mContext);
						alert.setTitle(
								mContext.getResources().getString(
										R.string.deleteBook))
								.setMessage(
										mContext.getResources().getString(
												R.string.doDelete)
												+ " '"
												+ file2Delete
												+ "'?")
								.setPositiveButton(
										mContext.getResources().getString(
												R.string.yes),
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												try {

													// Clearing the preference keyed by the book id comes
													// first and runs for both kinds of book.
													AELUtil.setPreference(
															mContext,
															bean.getBookid(),
															"");
													// Sideloaded books keep their extracted content
													// unless the extracted path names a PDF. Their
													// reader records are then dropped and the row is
													// removed from the list at once, and the new count
													// is passed to setNoBookViewVisibility.
													if (bean.getBookid()
															.contains(
																	"sideload")) { 
														ReaderDB rd = new ReaderDB();
														String ext_path = rd
																.getExtractedPath(
																		mContext,
																		bean.getBookid());
														File extractedFile = new File(
																ext_path);
														if (!ext_path.toLowerCase()
																.contains(".pdf")) {
															AELUtil.deleteAll(extractedFile);
														}
														rd.DeleteTotalPageCount(
																mContext,
																bean.getBookid());
														rd.DeleteDB(mContext,
																bean.getBookid());
														rd.DeleteBook(
																mContext,
																bean.getBookid(),
																bean.getBookName());
	
														arrayList
																.remove(position);
	
														((MainActivity) mContext)
																.setNoBookViewVisibility(arrayList
																		.size());
														notifyDataSetChanged();
													} else {
														// Store books lose their extracted folder, stored
														// download info and reader records, but their row
														// stays in the list; updateLibraryList below
														// rebuilds it.
														ReaderDB rd = new ReaderDB();
														String ext_path = rd
																.getExtractedPath(
																		mContext,
																		bean.getBookid());
														File extractedFile = new File(
																ext_path);
														AELUtil.deleteAll(extractedFile);

														StoreDownloadInfo.deleteDownloadInfo(
																""+ bean.getBookid(),
																mContext);
														rd.DeleteTotalPageCount(
																mContext,
																bean.getBookid());
														rd.DeleteDB(mContext,
																bean.getBookid());
														rd.DeleteBook(
																mContext,
																bean.getBookid(),
																bean.getBookName());
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
												Toast.makeText(
														mContext,
														mContext.getResources()
																.getString(
																		R.string.bookDelete),
														Toast.LENGTH_SHORT)
														.show();
												notifyDataSetChanged();
												((MainActivity) mContext)
														.updateLibraryList();

												// Removes the book's entry from lastredbookDetails
												// by file_id, through a new helper, after the list
												// has been refreshed.
												DBHelper dbh = new DBHelper(
														mContext,
														LektzDB.DB_NAME, null, LektzDB.DB_VERSION);
												SQLiteDatabase db = dbh
														.getWritableDatabase();
												db.delete(
														"lastredbookDetails",
														"file_id=?",
														new String[] { bean
																.getBookid() });

											}
										})
								.setNegativeButton(
										mContext.getResources().getString(
												R.string.no), null).show();
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
				return false;
			}

		});

		lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// While Common.cur_down is set, a row that still shows a download label and button
				// refuses the tap with a toast.
				if (Common.cur_down) {
					if (!downloadstatus.getText().toString().equals("")
							&& download.getVisibility() != View.INVISIBLE) {
						Toast.makeText(mContext,
								"Please Wait... Download in progress...", 1000)
								.show();
						return;
					}
				}

				bean = (LibraryBean) arrayList.get(position);
				String filepath = bean.getPath();

				File file = new File(filepath);

				// A visible label and button mean the book is not downloaded. With a network, the
				// id goes into DownloadIdList before the sync starts, so redraws show it as
				// downloading; an id already queued makes the tap do nothing.
				if (!downloadstatus.getText().toString().equals("")
						&& (download.getVisibility() != View.INVISIBLE)) {
					NetworkStatus net = new NetworkStatus(mContext);
					if (net.getstatus()) {
						if (!Common.DownloadIdList.contains(bean.getBookid())) {

							Common.DownloadIdList.add(bean.getBookid());

							new SyncAsynTask(mContext, bean,downloadstatus, download)
									.execute();
						}
					} else {
						new AlertDialog.Builder(mContext)
								.setMessage(R.string.unabletoconnect)
								.setNeutralButton("ok", null).show();
					}
				} else {
					// Any openable book is first recorded as recently read, and its title is
					// committed under "booktitle".
					Common.storeRecentlyReadBook(mContext, bean.getBookName(),
							bean.getFileType());
					
					AELUtil.getSharedPrefrenceInstance(mContext).edit().putString("booktitle", bean.getBookName()).commit();
					
					// For sideloaded books, bookType is set before opening. A PDF opens from its
					// stored path, an epub is extracted, and any other type does nothing.
					if (bean.getBookid().contains("sideload")) {
						AELUtil.setPreference(mContext,"bookType", "sideload");
						Log.i("Ruk", "nnn" + bean.getBookid());
						if (bean.getFileType().equalsIgnoreCase("pdf")) {
							Log.i("Ruk", "getFileType:" + bean.getFileType());
							if (file.exists()) {

								Intent intent;
								Uri uri = Uri.parse(filepath);
								intent = new Intent(mContext, MuPDFActivity.class);
								intent.setAction(android.content.Intent.ACTION_VIEW);
								intent.putExtra("bookid", bean.getBookid());
								intent.putExtra("bookname", bean.getBookName());
								intent.setData(uri);
								mContext.startActivity(intent);

							} else {
								new AlertDialog.Builder(mContext)
										.setMessage(
												mContext.getResources()
														.getString(
																R.string.filenotfound))
										.setPositiveButton(
												mContext.getResources()
														.getString(R.string.ok),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
													}
												}).show();
							}

						} else if (bean.getFileType().equalsIgnoreCase("epub")) {
							new ExtractePubAsyncTask(mContext, bean).execute();
						}

					} else {

						if (bean.getFileType().equalsIgnoreCase("pdf")) {
							Log.i("DRMORNOT", "XXX::"+bean.getFileName());
							Log.i("DRMORNOT", "ZZZ::"+bean.getDrm());
							if(bean.getDrm().equalsIgnoreCase("0"))
							{
								File pdf_file = new File(AELUtil.getStoragePathWithinApp(mContext)+ Common.standardNodrmPath + bean.getFileName());
								System.out.println("path==>" + pdf_file.toString());
								if (pdf_file.exists()) {
									System.out.println("path==> ");
									Uri uri = Uri.parse("file://" + pdf_file.toString());
									Intent intent;
									intent = new Intent(mContext, MuPDFActivity.class);

									intent.setAction(android.content.Intent.ACTION_VIEW);
									intent.putExtra("bookid", bean.getBookid());
									intent.putExtra("bookname", bean.getBookName());
									intent.setData(uri);
									mContext.startActivity(intent);

								} else {
									System.out.println("path==> else");
									new AlertDialog.Builder(mContext)
											.setMessage(mContext.getResources()
													.getString(R.string.filenotfound))
											.setPositiveButton(
													mContext.getResources()
															.getString(R.string.ok),
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													}).show();
								}								
							}else{
							new ExtractePubAsyncTask(mContext, bean).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
						}else{							
							Log.i("Ruk", "Else" + bean.getBookid() + "FileType::" + bean.getFileType());
							// Non-PDF store books are extracted on the serial executor, and
							// bookType is set to "cloud" only after the task has started.
							new ExtractePubAsyncTask(mContext, bean).execute();
							AELUtil.setPreference(mContext,"bookType", "cloud");
						}
					}
				}
			}
		});
		return view;
	}

	/**
	 * Sends one download-permission request off the main thread while a progress dialog shows,
	 * then acts on the server's status on the main thread.
	 */
	@SuppressWarnings("deprecation")
	class SyncAsynTask extends AsyncTask<Void, Void, Void> {
		Context mContext;
		/**
		 * Raw body returned by DownloadSyncProcess; it is read only in onPostExecute.
		 */
		String response;
		int booksize;
		ProgressDialog pd;
		LibraryBean libraryBean;
		/**
		 * Null after the three-arg constructor until the retry copies the row's views in.
		 */
		TextView downloadingStatusView;
		Button downloadButtonView;

		/**
		 * This constructor stores SyncID in the adapter-wide syncId, so every later task from this
		 * adapter sends the same value until it is set again. It is used only by the retry in
		 * showAlert_twoBtn, which hands it the row's status views.
		 */
		public SyncAsynTask(Context ctx, LibraryBean bean,int SyncID) {

			this.mContext = ctx;
			this.libraryBean = bean;
			LibraryListAdapter.this.syncId = SyncID;
			pd = new ProgressDialog(mContext);

		}

		/**
		 * Used by row taps. Unlike the retry constructor, it sets the loading message and leaves
		 * syncId unchanged.
		 */
		public SyncAsynTask(Context ctx, LibraryBean bean,
				TextView downloadingStatus, Button downloadButton) {

			this.libraryBean = bean;
			this.mContext = ctx;
			this.downloadingStatusView = downloadingStatus;
			this.downloadButtonView = downloadButton;
			pd = new ProgressDialog(mContext);
			pd.setMessage(mContext.getResources().getString(R.string.loading));
		}

		@Override
		protected void onPreExecute() {

			// Runs on the main thread before doInBackground, so the dialog is up while the request
			// runs.
			pd.show();

		}

		/**
		 * Sends the book id, the stored UserId (0 if none is stored), the MAC address,
		 * manufacturer and model joined with no separator, and the adapter-wide syncId. Only the
		 * response field is written here; all UI work waits for onPostExecute.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			Log.i("Sync", "zzz:" + bean.getDrm());

			String macId = AELUtil.getMacAddress(mContext);

			String deviceName = "" + Build.MANUFACTURER + Build.MODEL;
			SharedPreferences preferences =AELUtil.getSharedPrefrenceInstance(mContext);
			
			LektzService lektzService = new LektzService(mContext);
			response = lektzService.DownloadSyncProcess(
					libraryBean.getBookid(), preferences.getInt(
							"UserId", 0), macId, deviceName, syncId);

			Log.i("Response ", "Response  " + response);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			try {
				// The answer is nested: "output" is a JSON string whose "Result" is another JSON
				// string holding "status" and, usually, "booksize". For example, status "1" with
				// booksize 5 leads to the download branch.
				JSONObject obj = new JSONObject(response);
				String output = obj.getString("output");
				String Result = new JSONObject(output).getString("Result");
				JSONObject objectResult = new JSONObject(Result);
				String success = objectResult.getString("status");
			
				// Statuses 2 and 3 carry no size, so booksize is forced to 1 to reach their alerts
				// below. For other statuses a missing booksize throws, which lands in the catch.
				if (success.equalsIgnoreCase("2")
						|| success.equalsIgnoreCase("3")) {
					booksize = 1;
				} else {
					booksize = objectResult.getInt("booksize");
				}
				Log.i("aelbook", "xx" + booksize);
				// A size of 0 or less goes to the corrupt dialog, whatever the status.
				if (booksize > 0) {
					// Status 1 adds the book to arrayListDownloadedBooks once, bumps
					// downloadCount, marks the row as downloading and swaps MainActivity's count
					// views for its progress views. With DownloadComplete 1 and three queued
					// books, the label reads "Downloading 1 of 3 books" in the localized strings.
					if ("1".equalsIgnoreCase(success)) {
						Log.i("AelTest", "true");
						if (!Common.arrayListDownloadedBooks.contains(libraryBean)) {
							Common.arrayListDownloadedBooks.add(libraryBean);

						}

						Common.downloadCount++;

						downloadingStatusView.setText(mContext.getResources().getString(R.string.downloading));
						downloadButtonView.setBackgroundResource(R.drawable.downloading_icon);

						((MainActivity) mContext).getShowingBooksCount().setVisibility(View.INVISIBLE);
						((MainActivity) mContext).getInfo().setVisibility(View.INVISIBLE);
						((MainActivity) mContext).getSyncInfo().setVisibility(View.INVISIBLE);
						((MainActivity) mContext).getPbDownload().setVisibility(View.VISIBLE);
						((MainActivity) mContext).getDownloadCount().setVisibility(View.VISIBLE);
						((MainActivity) mContext).getDownloadPercent().setVisibility(View.VISIBLE);

						((MainActivity) mContext).getDownloadCount().setText(mContext.getResources().getString(R.string.downloading)
								+ " "
								+ Common.DownloadComplete
								+ " "
								+ mContext.getResources().getString(R.string.of)
								+ " "
								+ Common.arrayListDownloadedBooks.size()
								+ " "
								+ mContext.getResources().getString(R.string.books));

						// Only when downloading is false does the task set it. Only when
						// progressing is also false does it bump DownloadComplete, set progressing
						// and call startDownloadProcess. Otherwise the book is only added to
						// arrayListDownloadedBooks.
						if (Common.downloading == false) {
							Common.downloading = Common.downloading ? false
									: true;
							if (Common.progressing == false) {
								Common.DownloadComplete++;

								Common.progressing = Common.progressing ? false
										: true;
								Log.i("Start", "XX:" + bean.getDrm());
								((MainActivity) mContext).startDownloadProcess(
										mContext, LibraryListAdapter.this,
										booksize, libraryBean.getBookid());
							}
						}

						if (pd.isShowing()) {
							pd.dismiss();
						}
					} else if ("2".equalsIgnoreCase(success)) {

						if (pd.isShowing()) {
							pd.dismiss();
						}

						// Statuses 2, 3, 0 and any other value each take the id out of
						// DownloadIdList, so the row can be tapped again, and then show their own
						// alert; status 0 offers a retry.
						Common.DownloadIdList.remove(libraryBean.getBookid());
						AELUtil.showAlert(mContext, mContext.getResources()
								.getString(R.string.limit_exceed));

					} else if ("3".equalsIgnoreCase(success)) {

						if (pd.isShowing()) {
							pd.dismiss();
						}
						Common.DownloadIdList.remove(libraryBean.getBookid());
						AELUtil.showAlert(mContext, mContext.getResources()
								.getString(R.string.device_bolocked));

					} else if ("0".equalsIgnoreCase(success)) {

						if (pd.isShowing()) {
							pd.dismiss();
						}
						Common.DownloadIdList.remove(libraryBean.getBookid());
						showAlert_twoBtn(mContext,
								mContext.getResources().getString(R.string.status_zero));

					} else {

						if (pd.isShowing()) {
							pd.dismiss();
						}
						Common.DownloadIdList.remove(libraryBean.getBookid());
						AELUtil.showAlert(mContext, mContext.getResources()
								.getString(R.string.corrupt));
					}
				} else {
					// The OK button resets the row's label and icon, removes the id and redraws
					// the list, while the progress dialog is dismissed straight after this dialog
					// appears.
					new AlertDialog.Builder(mContext)
							.setMessage(R.string.corrupt)
							.setPositiveButton(
									mContext.getResources().getString(
											R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) 
										{
											if (pd.isShowing()) {
												pd.dismiss();
											}
											downloadingStatusView.setText(mContext.getResources().getString(
															R.string.download));
											downloadButtonView.setBackgroundResource(R.drawable.download_icon);
											Common.DownloadIdList.remove(libraryBean.getBookid());
											notifyDataSetChanged();
										}
									}).show();
					notifyDataSetChanged();
				}
				// The dialog is dismissed on every parsed path. If parsing throws (no answer or a
				// malformed one), the id leaves the queue and a server error is shown instead.
				pd.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				pd.dismiss();
				Common.DownloadIdList.remove(libraryBean.getBookid());
				AELUtil.showAlert(mContext, mContext.getResources().getString(R.string.servererror));
			}

		}

		/**
		 * This dialog cannot be cancelled by the back button. "Yes" queues the id again and starts
		 * a new sync with SyncID 1 for the same book; "no" does nothing, and the id has already
		 * been removed from the queue.
		 */
		public void showAlert_twoBtn(Context context, String msg) {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

			alertDialogBuilder.setMessage(msg).setCancelable(false)
					.setPositiveButton(context.getResources().getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									Common.DownloadIdList.add(libraryBean.getBookid());
									SyncAsynTask retry = new SyncAsynTask(mContext, libraryBean, 1);
									// The row's views are copied in because the three-arg
									// constructor leaves them null, and a status-1 answer writes
									// to them.
									retry.downloadingStatusView = downloadingStatusView;
									retry.downloadButtonView = downloadButtonView;
									retry.execute();

								}
							})
					.setNegativeButton(context.getResources().getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									
								}
							});

			AlertDialog alert = alertDialogBuilder.create();

			alert.show();

		}
	}
}
