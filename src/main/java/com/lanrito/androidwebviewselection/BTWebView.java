/*
 * Lets the user select text in a web page through JavaScript, drag selection handles, and pick
 * highlight, note, share or search from a quick-action menu, with highlights stored through
 * ReaderDB. A long click runs the page script's longTouch. The script reports back through the
 * TextSelectionJavascriptInterface callbacks (the tsji methods) with the range, text and bounds.
 * handleSelection turns those bounds into pixels and shows the drag layer through Handlers.
 * tsjiSelectionChanged looks up overlapping stored highlights to choose the menu, and a menu click
 * either acts at once or asks the script for the merged text, which returns through
 * tsjisetChangedText. Selection fields, the highlight lists, startCT/endCT, time and actionIdCT
 * are shared across these calls, and endSelectionMode clears the selection.
 */
package com.lanrito.androidwebviewselection;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.minodex.manaketab.activity.EpubReaderActivity;
import com.minodex.manaketab.bean.HighLightBean;
import com.minodex.manaketab.db.ReaderDB;
import com.minodex.manaketab.search.TextHighlightActivity;
import com.minodex.monaketab.R;
import com.minodex.monaketab.util.AELUtil;
import com.blahti.drag.DragController;
import com.blahti.drag.DragLayer;
import com.blahti.drag.DragListener;
import com.blahti.drag.DragSource;
import com.blahti.drag.MyAbsoluteLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own JavaScript callback listener, touch and long-click listener, menu dismiss
 * listener and drag listener, so all selection state lives in this one view.
 */
public class BTWebView extends WebView implements
		TextSelectionJavascriptInterfaceListener, View.OnTouchListener,
		View.OnLongClickListener, PopupWindow.OnDismissListener, DragListener {

	private static final String TAG = "BTWebView";

	private Object searchString;
	/**
	 * Maximum number of characters of the selected text passed to a search. Longer text is
	 * lower-cased and cut to this length.
	 */
	private int searchTextLength = 15;
	String data = "";
	protected Context mContext;

	/**
	 * Pixel rectangle of the current selection, set by handleSelection. null means no active
	 * selection, and the start and draw handlers check it before doing anything.
	 */
	protected Rect mSelectionBounds = null;

	protected Region mLastSelectedRegion = null;
	/**
	 * Selection range exactly as the script sends it, "start:end" (for example "375:462"), parsed
	 * with split(":") when a menu item is clicked.
	 */
	protected String mSelectedRange = "";
	protected String mSelectedText = "";

	/**
	 * Id of the last clicked menu item: 1 highlight or remove, 2 note or view note, 3 share, 4
	 * search. tsjisetChangedText reads it later to decide what to do with the text the script
	 * returns.
	 */
	protected int actionIdCT;


	/**
	 * Both are set by tsjiSelectionChanged. removeHigh is true when stored highlights lie within
	 * the selection. viewNote takes the type of the last such highlight and picks the remove-note
	 * menu over the remove-highlight one.
	 */
	protected boolean removeHigh = false;
	protected boolean viewNote = false;
	/**
	 * Set by a long click so that the ACTION_UP ending that same gesture is consumed rather than
	 * ending selection mode. onTouch clears it again.
	 */
	private boolean mScrolling;

	/**
	 * Highlights touched by the current selection: either those lying within it, or the union of
	 * the start, end and over-overlap lists. The lists are rebuilt on every selection change and
	 * are never left null there.
	 */
	protected ArrayList<HighLightBean> HighdbValue = null;
	protected ArrayList<HighLightBean> HighdbValueBoth = null;
	protected ArrayList<HighLightBean> HighdbValueStart = null;
	protected ArrayList<HighLightBean> HighdbValueEnd = null;
	/**
	 * Parsed selection range. In the update path it may be widened to cover an overlapping stored
	 * highlight before it is painted and saved.
	 */
	protected int startCT;
	protected int endCT;
	/**
	 * True when the selection partly overlaps stored highlights. Highlight and note then go
	 * through the script's getchangedtext round trip instead of being saved directly.
	 */
	protected boolean updateHigh;
	/**
	 * Timestamp formatted as yyyy-MM-dd HH:mm:ss when a non-remove menu item is clicked, and
	 * stored with the highlight or note.
	 */
	protected String time = "";

	protected TextSelectionJavascriptInterface mTextSelectionJSInterface = null;
	protected boolean mInSelectionMode = false;
	protected boolean mDragging = false;
	protected boolean mContextMenuVisible = false;
	/**
	 * Pixel width of the page content, reported by the script through tsjiSetContentWidth. It is
	 * used as the width of the drag layer.
	 */
	protected int mContentWidth = 0;
	protected float mCurrentScale = 1.0f;

	/**
	 * These values are stored as the handle views' tags and compared with
	 * mLastTouchedSelectionHandle. -1 means no handle has been touched.
	 */
	protected final int SELECTION_START_HANDLE = 0;
	protected final int SELECTION_END_HANDLE = 1;
	protected int mLastTouchedSelectionHandle = -1;

	protected DragLayer mSelectionDragLayer = null;
	protected ImageView mStartSelectionHandle = null;
	protected ImageView mEndSelectionHandle = null;
	protected DragController mDragController = null;
	protected QuickAction mContextMenu = null;
	private float mScrollDiffY = 0;
	private float mLastTouchY = 0;
	private float mScrollDiffX = 0;
	private float mLastTouchX = 0;

	/**
	 * Cleared on each selection change and only logged afterwards.
	 */
	protected boolean updateHighenum;

	/**
	 * Shared preferences that hold "chapter_index" and "bookid" for database lookups, plus the
	 * note fields read by the note dialog.
	 */
	SharedPreferences preferences;

	/**
	 * setup runs before preferences is assigned, so nothing reached from setup may read
	 * preferences.
	 */
	public BTWebView(Context context) {
		super(context);
		mContext = context;
		setup(context);
		preferences = AELUtil.getSharedPrefrenceInstance(mContext);
	}

	public BTWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setup(context);
		preferences = AELUtil.getSharedPrefrenceInstance(mContext);
	}

	public BTWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setup(context);
		preferences = AELUtil.getSharedPrefrenceInstance(mContext);
	}

	/**
	 * OnTouchListener.onTouch 터치 좌표를 자바스크립트 선택 처리에 전달한다.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false for ACTION_DOWN so the WebView still receives the press and can detect a
		// long click. Returns true for MOVE so the WebView's own touch handling does not see the
		// moves.
		boolean result = false;

		// PIX to DIP, divided by the scale
		float x = getDensityIndependentValue(event.getX(), mContext)
				/ getDensityIndependentValue(getScale(), mContext);
		// Example: at densityDpi 480 the ratio is 3, so event y 300 becomes 100. With getScale()
		// 1.5 the divisor is 1.5/3 = 0.5, giving 200 as sent to the script.
		float y = getDensityIndependentValue(event.getY(), mContext)
				/ getDensityIndependentValue(getScale(), mContext);

		// A press tells the script where a possible selection starts and remembers that point.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Log.i(TAG, "startTouch(%f, %f) " + x + "-" + y);
			String runJS = "javascript:android.selection.startTouch(" + x
					+ ", " + y + ");";
			Log.i(TAG, "startTouch(%f, %f) " + runJS);

			mLastTouchX = x;
			mLastTouchY = y;

			Log.i(TAG, "scale " + this.getScale());
			this.loadUrl(runJS);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// An ordinary tap ends any selection, clearing it in the script and removing the
			// handles. An up event that ends a long-click gesture is consumed instead, so the new
			// selection survives.
			if (!mScrolling) {
				mScrolling = false;
				endSelectionMode();
			} else {
				mScrollDiffX = 0;
				mScrollDiffY = 0;
				mScrolling = false;
				result = true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			result = true;
		}

		return result;
	}

	/**
	 * OnLongClickListener.onLongClick 아주 긴 시간 누름시 기정의 재정의
	 */
	public boolean onLongClick(View v) {

		// Only starts a selection when the handles are not already shown. The long click is always
		// consumed, so the WebView's own long-press handling does not run.
		if (!isInSelectionMode()) {
			System.out.println("Long Clicked - Before JS");
			
			// Static flag read by the reader activity. endSelectionModeHandler sets it back to
			// false.
			EpubReaderActivity.noPageMove = true;
			// QuickAction Menu 가 Show 되지 않은 상태에서 선택가능상태로 설정 (텍스트 상태 설정함수 )
			this.loadUrl("javascript:android.selection.longTouch();");
			// Marks this gesture so that the coming ACTION_UP in onTouch keeps the selection.
			mScrolling = true;
			System.out.println("Long Clicked - After JS");
		}
		return true;
	}

	/**
	 * onTouch, onLongClick 리스너 및 창내용 초기설정
	 * 
	 * @param context
	 */
	protected void setup(Context context) {
		// The script features must be enabled before the page can call back through the interface.
		// The drag layer is built once here and reused for every selection.
		this.setOnLongClickListener(this);
		this.setOnTouchListener(this);
		getSettings().setJavaScriptEnabled(true); // Java Script 지원
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // 창열기 지원
		getSettings().setPluginState(WebSettings.PluginState.ON); // 플러그인 지원
		setWebViewClient(new WebViewClient() {
			@Override
			public void onScaleChanged(WebView view, float oldScale,
					float newScale) {
				super.onScaleChanged(view, oldScale, newScale);

				// Keeps the latest zoom level from the WebViewClient callback.
				mCurrentScale = newScale;
			}
		});

		// 자바와 자바스크립트의 상호작용을 지원
		mTextSelectionJSInterface = new TextSelectionJavascriptInterface(
				context, this);
		// Exposes the interface to page script under the name it reports itself. Its calls arrive
		// in the tsji methods below.
		this.addJavascriptInterface(mTextSelectionJSInterface,
				mTextSelectionJSInterface.getInterfaceName());

		// 선택 레이어 생성
		createSelectionLayer(context);

		// 마지막 선택 영역을 빈 영역으로 초기화한다.
		Region r = new Region();
		r.setEmpty();
		mLastSelectedRegion = r;
	}

	/**
	 * 선택 레이어를 생성한다.
	 * <p>
	 * 	인자로 주어진 컨텍스트에 SELECTION_DRAG_LAYER 리소스를 인플레이션 하고
	 * 	mSelectionDragLayer를 인플레이션한 view로 설정한다.
	 * 	
	 * 	mDragController를 새로 생성하여 가진다.
	 * 	mDragController에 mSelectionDragLayer를 드랍대상으로 추가한다.
	 * 	R.id.startHandle의 view태그를 0으로 설정
	 * 	R.id.endHandle의 view태그를 1로 설정
	 * 	R.id.startHandle, R.id.endHandle에 대해서 드래그를 시작하는 onTouchListener를 설정
	 * </p>
	 * @param context 컨텍스트
	 */
	protected void createSelectionLayer(Context context) {
		// APP INFLATER 가져오고, context를 설정한다.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// mSelectionDragLayer 초기화 
		mSelectionDragLayer = (DragLayer) inflater.inflate(
				R.layout.selection_drag_layer, null);

		// This view is the drag listener, so onDragEnd runs when a handle is dropped. The layer
		// itself is the only drop target.
		mDragController = new DragController(context);

		mDragController.setDragListener(this); // this 컨텍스트의 drag리스너를 추가한다.
		mDragController.addDropTarget(mSelectionDragLayer);
		mSelectionDragLayer.setDragController(mDragController);

		// Start handle.
		mStartSelectionHandle = (ImageView) mSelectionDragLayer
				.findViewById(R.id.startHandle);
		// The tag tells the shared touch listener which handle was pressed.
		mStartSelectionHandle.setTag(new Integer(SELECTION_START_HANDLE));

		// End handle.
		mEndSelectionHandle = (ImageView) mSelectionDragLayer
				.findViewById(R.id.endHandle);
		mEndSelectionHandle.setTag(new Integer(SELECTION_END_HANDLE));

		// Only a press starts a drag. Recording the handle's tag lets onDragEnd send the right
		// position to the script.
		View.OnTouchListener handleTouchListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					Log.i("EpubReaderActivity.noPageMove",
							EpubReaderActivity.noPageMove + "");

					boolean handled = startDrag(v);
					mLastTouchedSelectionHandle = (Integer) v.getTag();

					return handled;
				}

				return false;
			}
		};

		mStartSelectionHandle.setOnTouchListener(handleTouchListener);
		mEndSelectionHandle.setOnTouchListener(handleTouchListener);
	}

	/**
	 * Created on the thread that builds the view. Interface calls from page script arrive on a
	 * background thread, so start, end and draw work is posted through these Handlers to run here.
	 */
	private Handler startSelectionModeHandler = new Handler() // run on UI
																// thread.
	{
		@Override
		public void handleMessage(Message msg) {
			if (mSelectionBounds != null) {
				// Attaching the layer is what makes isInSelectionMode return true.
				addView(mSelectionDragLayer);

				// 선택부위 그리기
				drawSelectionHandles();

				// 선택 레이어의 크기를 컨텐츠 크기에 맞춘다.
				int newHeight = (int) Math.ceil(getDensityDependentValue(
						getContentHeight(), mContext));
				// Example: content height 2000 at densityDpi 320 gives 2000 × 2 = 4000 px, so the
				// handles can be placed anywhere on the page.
				ViewGroup.LayoutParams params = mSelectionDragLayer
						.getLayoutParams();
				params.height = newHeight;
				params.width = mContentWidth;
				mSelectionDragLayer.setLayoutParams(params);
			}
		}
	};

	private Handler endSelectionModeHandler = new Handler() // run on UI
																// thread.
	{
		public void handleMessage(Message msg) {
			// Dismiss errors are swallowed so that ending the selection always continues to the
			// steps below.
			if (getParent() != null && mContextMenu != null
					&& mContextMenuVisible) {
				try {
					mContextMenu.dismiss();
				} catch (Exception e) {

				}
			}

			// 선택면적 재설정
			mSelectionBounds = null;

			mLastTouchedSelectionHandle = -1;

			// 선택종료
			loadUrl("javascript: android.selection.clearSelection();");
			Log.i("endSelectionModeHandler", "he he he");
			EpubReaderActivity.noPageMove = false;

			// Detaching the layer makes isInSelectionMode false, so the next long click can start
			// a new selection.
			removeView(mSelectionDragLayer);
		}
	};

	private Handler drawSelectionHandlesHandler = new Handler() // run on UI
																	// thread.
	{
		public void handleMessage(Message msg) {
			// The selection may have ended since this was queued.
			if (mSelectionBounds == null)
				return;

			// Update the handle positions.
			MyAbsoluteLayout.LayoutParams mLayoutParams = null;

			/**
			 * start이미지의 LayoutParams에 대해서 x, y위치 재 설정
			 */
			mLayoutParams = (MyAbsoluteLayout.LayoutParams) mStartSelectionHandle
					.getLayoutParams();

			int diffWidth = 0;
			// A nonzero left edge that lies left of nowatpagewidth − btWidth is moved to exactly
			// that value. Example: width 1000, btWidth 200, left 300 gives diff 500, so left
			// becomes 800. mSelectionBounds itself is changed.
			if (mSelectionBounds.left != 0
					&& mSelectionBounds.left < EpubReaderActivity.nowatpagewidth
							- EpubReaderActivity.btWidth) {
				diffWidth = EpubReaderActivity.nowatpagewidth
						- EpubReaderActivity.btWidth
						- mSelectionBounds.left;
			}
			mSelectionBounds.left = mSelectionBounds.left + diffWidth;

			// Puts the start handle's bottom-right corner at the selection's top-left corner, then
			// clamps it so it never goes past the layer's left or top edge.
			mLayoutParams.x = mSelectionBounds.left
					- mStartSelectionHandle.getDrawable()
							.getIntrinsicWidth();
			mLayoutParams.y = mSelectionBounds.top
					- mStartSelectionHandle.getDrawable()
							.getIntrinsicHeight();
			Log.i("mStartSelectionHandle 1", "EpubReaderActivity.nowatpagewidth"
					+ EpubReaderActivity.nowatpagewidth
					+ "mSelectionBounds.left" + mSelectionBounds.left
					+ "mSelectionBounds.top" + mSelectionBounds.top);

			mLayoutParams.x = mLayoutParams.x < 0 ? 0 : mLayoutParams.x;
			mLayoutParams.y = mLayoutParams.y < 0 ? 0 : mLayoutParams.y;

			Log.i("mStartSelectionHandle 2", "startParams.x"
					+ mLayoutParams.x + "startParams.y" + mLayoutParams.y);
			mStartSelectionHandle.setLayoutParams(mLayoutParams);

			/**
			 * end이미지의 LayoutParams에 대해서 x, y위치를 재 설정 
			 */
			mLayoutParams = (MyAbsoluteLayout.LayoutParams) 
					mEndSelectionHandle.getLayoutParams();

			diffWidth = 0;
			// The right edge is capped at nowatpagewidth. Example: right 1100 with width 1000
			// becomes 1000. The end handle's top-left corner then sits at the selection's
			// bottom-right corner.
			if (mSelectionBounds.right > EpubReaderActivity.nowatpagewidth) {
				diffWidth = mSelectionBounds.right
						- EpubReaderActivity.nowatpagewidth;
			}
			mSelectionBounds.right = mSelectionBounds.right - diffWidth;
			mLayoutParams.x = mSelectionBounds.right;
			mLayoutParams.y = mSelectionBounds.bottom;

			Log.i("mEndSelectionHandle 1", " mSelectionBounds.right"
					+ mSelectionBounds.right + " mSelectionBounds.bottom"
					+ mSelectionBounds.bottom);

			mLayoutParams.x = mLayoutParams.x < 0 ? 0 : mLayoutParams.x;
			mLayoutParams.y = mLayoutParams.y < 0 ? 0 : mLayoutParams.y;

			Log.i("mEndSelectionHandle 2", "endParams.x" + mLayoutParams.x
					+ "endParams.y" + mLayoutParams.y);

			mEndSelectionHandle.setLayoutParams(mLayoutParams);
		}
	};

	/**
	 * These only post empty messages, so they can be called from the script's thread. The work
	 * runs later on the Handler's thread.
	 */
	public void startSelectionMode() {
		startSelectionModeHandler.sendEmptyMessage(0);
	}

	public void endSelectionMode() {
		endSelectionModeHandler.sendEmptyMessage(0);
	}

	private void drawSelectionHandles() {
		drawSelectionHandlesHandler.sendEmptyMessage(0);
	}

	/**
	 * Selection mode is the drag layer being attached to this view.
	 */
	public boolean isInSelectionMode() {
		return mSelectionDragLayer.getParent() != null;
	}

	public boolean isDragging() {
		return mDragging;
	}

	/**
	 * Always returns true, so the handle's touch listener consumes the press. DragController moves
	 * the handle view within the selection layer.
	 */
	private boolean startDrag(View v) {
		mDragging = true;

		mDragController.startDrag(v, mSelectionDragLayer, v,
				DragController.DRAG_ACTION_MOVE);

		return true;
	}

	public void onDragStart(DragSource source, Object info, int dragAction) {
	}

	// Called when our drag is released
	public void onDragEnd() {
		// Update Selection using new handle positions.
		MyAbsoluteLayout.LayoutParams startParams = (MyAbsoluteLayout.LayoutParams) mStartSelectionHandle
				.getLayoutParams();
		MyAbsoluteLayout.LayoutParams endParams = (MyAbsoluteLayout.LayoutParams) mEndSelectionHandle
				.getLayoutParams();

		float scale = getDensityIndependentValue(getScale(), mContext);

		float startX = startParams.x - this.getScrollX();
		float startY = startParams.y - this.getScrollY();

		float endX = endParams.x - this.getScrollX();
		float endY = endParams.y - this.getScrollY();

		// PIX to DIP, divided by the scale
		startX = getDensityIndependentValue(startX, mContext) / scale;
		startY = getDensityIndependentValue(startY, mContext) / scale;

		endX = getDensityIndependentValue(endX, mContext) / scale;
		endY = getDensityIndependentValue(endY, mContext) / scale;

		if (mLastTouchedSelectionHandle == SELECTION_START_HANDLE) {
			// Positions at or below zero are not sent, so that handle's position is not reported
			// to the script.
			if (startX > 0 && startY > 0) {
				String runJS = "javascript: android.selection.setStartPos("
						+ startX + ", " + startY + ");";
				this.loadUrl(runJS);
			}
		}

		if (mLastTouchedSelectionHandle == SELECTION_END_HANDLE) {
			if (endX > 0 && endY > 0) {
				String runJS = "javascript: android.selection.setEndPos("
						+ endX + ", " + endY + ");";
				this.loadUrl(runJS);
			}
		}

		mDragging = false;
	}

	/**
	 * Shows nothing if a menu is already up or the rectangle has no width. The items depend on the
	 * last selection change: remove note (1) and view note (2); or remove highlight (1); or
	 * highlight (1) and note (2). Share (3) and search (4) are always added.
	 */
	protected void showContextMenu(final Rect displayRect) {
		if (!mContextMenuVisible && displayRect.right > displayRect.left) {
			mContextMenu = new QuickAction(getContext(), 0);
			mContextMenu.setOnDismissListener(this);
			
			ActionItem next = new ActionItem();

			if (removeHigh) {
				if (viewNote) {
					next.setTitle(getResources().getString(
							R.string.btremovenote));
					next.setActionId(1);
					mContextMenu.addActionItem(next);

					ActionItem prev = new ActionItem();
					prev.setTitle(getResources()
							.getString(R.string.btviewnote));
					prev.setActionId(2);
					mContextMenu.addActionItem(prev);

				} else {
					
					next.setTitle(getResources().getString(
							R.string.btremovehighlight));
					next.setActionId(1);
					mContextMenu.addActionItem(next);
				}
			} else {
				
				next.setTitle(getResources().getString(R.string.bthighlight));
				next.setActionId(1);

				ActionItem prev = new ActionItem();
				prev.setTitle(getResources().getString(R.string.btnote));
				prev.setActionId(2);
				mContextMenu.addActionItem(next);
				mContextMenu.addActionItem(prev);
			}
			ActionItem nextshare = new ActionItem();
			nextshare.setTitle(getResources().getString(R.string.share));
			nextshare.setActionId(3);

			ActionItem nextsearch = new ActionItem();
			nextsearch.setTitle(getResources().getString(R.string.search));
			nextsearch.setActionId(4);
			mContextMenu.addActionItem(nextshare);
			mContextMenu.addActionItem(nextsearch);
			
			mContextMenu
					.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

						@Override
						public void onItemClick(QuickAction source, int pos,
								int actionId) {

							// Kept in a field because tsjisetChangedText, which handles the
							// highlight and note actions in the update path, reads it later.
							actionIdCT = actionId;
							
							Log.i("actionId", actionIdCT + "" + actionId);

							mContextMenu.getActionItem(pos).getTitle();
							ReaderDB rdb = new ReaderDB();
							if (removeHigh) {

								if (actionId == 4) {
									
									String searchtext = "";

									// Example: "The quick brown fox" becomes "the quick brown".
									// Text of 15 characters or fewer is passed unchanged and is
									// not lower-cased.
									if (mSelectedText.length() > searchTextLength)
										searchtext = mSelectedText
												.toLowerCase().substring(0,
														searchTextLength);
									else
										searchtext = mSelectedText;
									new TextHighlightActivity(mContext,
											EpubReaderActivity.wvERRenderViewSearch,
											searchtext);

								} else if (actionId == 3) {
									
									((EpubReaderActivity) mContext)
											.showShareDialog(mSelectedText);

								} else if (actionId == 1) {
									// Deletes every highlight the selection lies within and
									// repaints each stored range with the removal style.
									// REMOVENIGHT is used when the THEMES preference is 2.
									for (int i = 0; i < HighdbValue.size(); i++) {
										HighLightBean beandel = HighdbValue
												.get(i);
										rdb.deleteHighlight(mContext,
												beandel.getHigh_id());
										Log.i("setselectionrange",
												beandel.getStartpos() + ","
														+ beandel.getEndpos());
										String style = "";
										if (AELUtil.getPreference(mContext, "THEMES", 0) == 2 ) {
											style = HighLightBean.HighLightType.REMOVENIGHT
													.getValue();
									} else {
										style = HighLightBean.HighLightType.REMOVE.getValue();
									}
										loadUrl("javascript:(function(){setselectionrange(document.body,"
												+ beandel.getStartpos()
												+ ","
												+ beandel.getEndpos()
												+ ",'"
												+ style
												+ "');})()");

									}
								

								} else if (actionId == 2) {

									// Only the first matching highlight's text, note, id and range
									// are handed to the note dialog through preferences.
									HighLightBean selectedhl = HighdbValue
											.get(0);
									SharedPreferences.Editor edit_Common = preferences.edit();
									edit_Common.putString(
											"selectedaddnotedetails",
											selectedhl.getSelectedtext());
									edit_Common.putString("addnotedetails",
											selectedhl.getNotetext());
									edit_Common.putInt("high_id",
											selectedhl.getHigh_id());
									edit_Common.putInt("addnotestartpos",
											selectedhl.getStartpos());
									edit_Common.putInt("addnoteendpos",
											selectedhl.getEndpos());
									edit_Common.commit();
									((EpubReaderActivity) mContext)
											.showNoteDialog();

								}

							} else {
								Log.i("updateHighenum", updateHighenum+"");
								Date date = new Date();

								time = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss").format(date
										.getTime());
								// Example: "375:462" gives startCT 375 and endCT 462.
								String[] range = mSelectedRange.split(":"); // Start:END --
																			// 375:462
								startCT = Integer.parseInt(range[0]);
								endCT = Integer.parseInt(range[1]);

								if (actionId == 4) {
									String searchtext = "";

									if (mSelectedText.length() > searchTextLength)
										searchtext = mSelectedText
												.toLowerCase().substring(0,
														searchTextLength);
									else
										searchtext = mSelectedText;
									new TextHighlightActivity(mContext,
											EpubReaderActivity.wvERRenderViewSearch,
											searchtext);

								} else if (actionId == 3) {
									((EpubReaderActivity) mContext)
											.showShareDialog(mSelectedText);
								} else if (updateHigh) {
									// The range is widened only when exactly one stored highlight
									// overlaps at each side. Example: selection 375:462 with a
									// start overlap ending at 500 and an end overlap starting at
									// 300 becomes 300:500. The saving for this path is done in
									// tsjisetChangedText.
									if (HighdbValueStart.size() == 1) {

										HighLightBean beanstart = HighdbValueStart
												.get(0);

										if (endCT < beanstart.getEndpos()) {
											endCT = beanstart.getEndpos();
											Log.i("End changed", "" + endCT);

											Log.i("changeed text", mSelectedText);
											

										}

									}

									if (HighdbValueEnd.size() == 1) {

										HighLightBean beanEnd = HighdbValueEnd
												.get(0);

										if (startCT > beanEnd.getStartpos()) {
											startCT = beanEnd.getStartpos();
											Log.i("Start changed", "" + startCT);

											Log.i("changeed text", mSelectedText);

										}
									}

									loadUrl("javascript:(function(){getchangedtext(document.body,"
											+ startCT
											+ ","
											+ endCT
											+ ",'"
											+ HighLightBean.HighLightType.HIGHLIGHT
													.getValue()
											+ "');})()");

								} else {

									// Highlight and note are saved only when a chapter index has
									// been stored.
									int chapter_id = preferences.getInt(
											"chapter_index", -1);
									if (chapter_id > -1) {
										Log.i("high time", time);

										if (actionId == 1) {
											int id = rdb.getHighlightMaxId(mContext);
											String style = "";
											if (AELUtil.getPreference(mContext, "THEMES", 0) == 2 ) {
												style = HighLightBean.HighLightType.HIGHLIGHTNIGHT
														.getValue();
										} else {
											style = HighLightBean.HighLightType.HIGHLIGHT.getValue();
										}
											loadUrl("javascript:(function(){setselectionrange(document.body,"
													+ startCT
													+ ","
													+ endCT
													+ ",'"
													+ style
													+ "');})()");

											// The record id is "Android" followed by the current
											// maximum highlight id. The stored type is HIGHLIGHT
											// even when the night style was painted.
											rdb.insertHighlight(
													mContext,
													startCT,
													endCT,
													mSelectedText,
													preferences.getString(
															"bookid", ""),
													preferences.getInt(
															"chapter_index",
															-1),
													time,
													HighLightBean.HighLightType.HIGHLIGHT
															.getValue(), "",
													"Android" + id);

										} else if (actionId == 2) {

											SharedPreferences.Editor edit_Common = preferences
													.edit();
											edit_Common.putString(
													"selectedaddnotedetails",
													mSelectedText);
											edit_Common.putString(
													"addnotetimestamp",
													time);
											edit_Common.putInt("addnotestartpos",
													startCT);
											edit_Common.putInt("addnoteendpos",
													endCT);
											edit_Common.commit();
											// Passes the current highlight list to the activity's
											// static field before the note dialog opens.
											EpubReaderActivity.dbHLValue = HighdbValue;
											((EpubReaderActivity) mContext)
													.showNoteDialog();
										}

									}

								}

							}

							// Every menu choice ends the selection, clearing it in the script and
							// removing the handles.
							mContextMenuVisible = false;
							endSelectionMode();
						}

					});

			// Set before show so that a selection change arriving meanwhile does not open a second
			// menu.
			mContextMenuVisible = true;
			mContextMenu.show(this, displayRect);

		}

	}
	

	@Override
	public void onDismiss() {
		// Lets the next selection change open a fresh menu.
		mContextMenuVisible = false;
	}

	@Override
	public void tsjiJSError(String errorMessage) {
		Log.e(TAG, "JSError: " + errorMessage);
	}

	@Override
	public void tsjiStartSelectionMode() {
		// Script callbacks go through the Handler-posting methods, so the view changes run on the
		// Handler's thread.
		this.startSelectionMode();
	}

	@Override
	public void tsjiEndSelectionMode() {
		this.endSelectionMode();
	}

	@Override
	public void tsjiSelectionChanged(String range, String text,
			String handleBounds, String menuBounds) {

		// Runs first so that bounds, range and text are updated before the highlight lookup and
		// before the menu.
		this.handleSelection(range, text, handleBounds);

		updateHighenum = false;
		updateHigh = false;

		// Fresh empty lists on each change keep later size() calls and loops from meeting null or
		// stale data.
		HighdbValue = new ArrayList<HighLightBean>();
		HighdbValueStart = new ArrayList<HighLightBean>();
		HighdbValueEnd = new ArrayList<HighLightBean>();
		HighdbValueBoth = new ArrayList<HighLightBean>();
		
		removeHigh = false;
		viewNote = false;

		String[] rangevalue = range.split(":"); // Start:END -- 375:462

		int chapter_id = preferences.getInt("chapter_index", -1);
		if (chapter_id > -1) {
			ReaderDB rdb = new ReaderDB();

			HighdbValue = rdb.getHighlightForPosWithIn(mContext, preferences
					.getString("bookid", ""), preferences.getInt(
					"chapter_index", -1), Integer.parseInt(rangevalue[0]),
					Integer.parseInt(rangevalue[1]));

			// The selection lies within stored highlights, so the menu offers removal. viewNote
			// ends up reflecting only the last highlight in the list.
			if (HighdbValue.size() > 0) {
				removeHigh = true;

				if (HighdbValue.size() > 0)
					for (int i = 0; i < HighdbValue.size(); i++) {
						HighLightBean bean = HighdbValue.get(i);

						if (bean.getType() == HighLightBean.HighLightType.NOTE)
							viewNote = true;
						else
							viewNote = false;
					}

			} else {
				// No highlight lies within the selection, so partial overlaps are gathered. Any
				// overlap of any kind sets updateHigh and is appended to HighdbValue.
				HighdbValueEnd = rdb.checkHighlightGreaterPosEnd(mContext,
						preferences.getString("bookid", ""), preferences
								.getInt("chapter_index", -1), Integer
								.parseInt(rangevalue[0]), Integer
								.parseInt(rangevalue[1]));
				HighdbValueStart = rdb.checkHighlightGreaterPosStart(
						mContext, preferences.getString("bookid", ""),
						preferences.getInt("chapter_index", -1), Integer
								.parseInt(rangevalue[0]), Integer
								.parseInt(rangevalue[1]));
				HighdbValueBoth = rdb.getHighlightForPosOver(mContext,
						preferences.getString("bookid", ""), preferences
								.getInt("chapter_index", -1), Integer
								.parseInt(rangevalue[0]), Integer
								.parseInt(rangevalue[1]));

				Log.i("three test", "end=" + HighdbValueEnd.size()+ " start="
						+ HighdbValueStart.size() + " both="
						+ HighdbValueBoth.size());

				if (HighdbValueStart.size() > 0) {
					updateHigh = true;
					HighdbValue.addAll(HighdbValueStart);

				}

				if (HighdbValueEnd.size() > 0) {
					updateHigh = true;
					HighdbValue.addAll(HighdbValueEnd);

				}

				// Highlights from getHighlightForPosOver are appended and set updateHigh whatever
				// the start and end lists hold.
				if (HighdbValueBoth.size() > 0) {

					if (HighdbValueStart.size() > 0
							&& HighdbValueEnd.size() == 0) {
						updateHigh = true;
						HighdbValue.addAll(HighdbValueBoth);

					} else if (HighdbValueEnd.size() > 0
							&& HighdbValueStart.size() == 0) {
						updateHigh = true;
						HighdbValue.addAll(HighdbValueBoth);

					} else {
						updateHigh = true;
						HighdbValue.addAll(HighdbValueBoth);

					}

				}
				if (HighdbValue != null)
					Log.i("HighdbValue size", HighdbValue.size() + "");

				removeHigh = false;
			}
		}

		// No menu is shown if the menu bounds could not be parsed.
		Rect rect = this.getContextMenuBounds(menuBounds);

		if (rect != null)
			this.showContextMenu(rect);

	}

	@Override
	public void tsjiSetContentWidth(float contentWidth) {
		// Example: 360 at densityDpi 480 gives 360 × 3 = 1080 px.
		mContentWidth = (int) getDensityDependentValue(contentWidth, mContext);
	}

	/**
	 * Converts the handle bounds from the script into view pixels: value × (densityDpi/160) ×
	 * (getScale() ÷ (densityDpi/160)). Example: left 100 at 320 dpi with scale 1.5 gives 100 × 2 ×
	 * 0.75 = 150. On bad JSON it only prints the error, leaving the selection fields and mode
	 * unchanged.
	 */
	protected void handleSelection(String range, String text,
			String handleBounds) {
		JSONObject handleBoundsObject;
		try {
			handleBoundsObject = new JSONObject(handleBounds);

			float scale = getDensityIndependentValue(getScale(), mContext);

			Rect rect = new Rect();
			rect.left = (int) (getDensityDependentValue(
					handleBoundsObject.getInt("left"), this.getContext()) * scale);
			rect.top = (int) (getDensityDependentValue(
					handleBoundsObject.getInt("top"), this.getContext()) * scale);
			rect.right = (int) (getDensityDependentValue(
					handleBoundsObject.getInt("right"), this.getContext()) * scale);
			rect.bottom = (int) (getDensityDependentValue(
					handleBoundsObject.getInt("bottom"), this.getContext()) * scale);

			mSelectionBounds = rect;
			mSelectedRange = range;
			mSelectedText = text;

			// Attaches the handles on the first change. Later changes only move them.
			if (!isInSelectionMode())
				this.startSelectionMode();

			drawSelectionHandles();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same conversion as handleSelection, except top is reduced by 25 and bottom increased by 25
	 * before scaling. Returns null on bad JSON, so no menu is shown.
	 */
	protected Rect getContextMenuBounds(String menuBounds) {
		Rect result = null;
		JSONObject handleBoundsObject;
		try {
			handleBoundsObject = new JSONObject(menuBounds);

			float scale = getDensityIndependentValue(getScale(), mContext);

			result = new Rect();
			result.left = (int) (getDensityDependentValue(
					handleBoundsObject.getInt("left"), this.getContext()) * scale);
			result.top = (int) (getDensityDependentValue(
					handleBoundsObject.getInt("top") - 25, this.getContext()) * scale);
			result.right = (int) (getDensityDependentValue(
					handleBoundsObject.getInt("right"), this.getContext()) * scale);
			result.bottom = (int) (getDensityDependentValue(
					handleBoundsObject.getInt("bottom") + 25, this.getContext()) * scale);

		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	public float getDensityDependentValue(float val, Context ctx) {
		Display display = ((WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		// Android's baseline density is 160 dpi, so 480 dpi gives 3 and a value of 10 becomes 30
		// px.
		float scale = metrics.densityDpi / 160f;
		return val * scale;
	}

	public float getDensityIndependentValue(float val, Context ctx) {
		Display display = ((WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		// Inverse of getDensityDependentValue: at 480 dpi, 30 px becomes 10.
		float scale = metrics.densityDpi / 160f;
		return val / scale;
	}

	@Override
	public void tsjisetChangedText(String changedtext) {

		// The merged text replaces the selection text and is what gets stored or shown in the note
		// dialog.
		mSelectedText = changedtext;
		Log.i("changed tect from js", mSelectedText);

		ReaderDB rdb = new ReaderDB();
		int chapter_id = preferences.getInt("chapter_index", -1);
		if (chapter_id > -1) {
			

			String previousnote = "";
			// Collects the note text of every overlapped NOTE highlight, each followed by a
			// newline, so merging keeps existing notes.
			if (updateHigh) {
				
				for (int i = 0; i < HighdbValue.size(); i++) {
					HighLightBean beandel = HighdbValue.get(i);
					if (beandel.getType() == HighLightBean.HighLightType.NOTE)
						previousnote = previousnote + beandel.getNotetext()
								+ "\n";

					Log.i("BTWebView", "Hit beandel.getHigh_id()"+ beandel.getHigh_id());
				}
			}

			if (actionIdCT == 1) {

				int id = rdb.getHighlightMaxId(mContext);
				String style="";
				String stylerm="";
				if (AELUtil.getPreference(mContext, "THEMES", 0) == 2 ) {
					style = HighLightBean.HighLightType.HIGHLIGHTNIGHT
							.getValue();
					stylerm=HighLightBean.HighLightType.REMOVENIGHT
							.getValue();
			} else {
				style = HighLightBean.HighLightType.HIGHLIGHT.getValue();
				stylerm =HighLightBean.HighLightType.REMOVE.getValue();
			}
				// Every overlapped highlight is deleted and unpainted before the merged range
				// startCT..endCT is painted and stored as one record.
				for (int i = 0; i < HighdbValue.size(); i++) {
					HighLightBean beandel = HighdbValue.get(i);
					rdb.deleteHighlight(mContext, beandel.getHigh_id());
					loadUrl("javascript:(function(){setselectionrange(document.body,"
							+ beandel.getStartpos()
							+ ","
							+ beandel.getEndpos()
							+ ",'"
							+ stylerm
							+ "');})()");

				}
				loadUrl("javascript:(function(){setselectionrange(document.body,"
						+ startCT
						+ ","
						+ endCT
						+ ",'"
						+ style
						+ "');})()");

				
				
				// Stored as NOTE when any overlapped note text was found, otherwise as HIGHLIGHT.
				if (previousnote.equals("")) {
					rdb.insertHighlight(mContext, startCT, endCT,
							mSelectedText, preferences.getString("bookid", ""),
							preferences.getInt("chapter_index", -1), time,
							HighLightBean.HighLightType.HIGHLIGHT.getValue(),
							previousnote, "Android" + id);
				} else {

					rdb.insertHighlight(mContext, startCT, endCT,
							mSelectedText, preferences.getString("bookid", ""),
							preferences.getInt("chapter_index", -1), time,
							HighLightBean.HighLightType.NOTE.getValue(), previousnote, "Android"+id);
				}

			} else if (actionIdCT == 2) {

				// Hands the merged text, the collected notes, the timestamp and the widened range
				// to the note dialog through preferences.
				SharedPreferences.Editor edit_Common = preferences.edit();
				edit_Common.putString("selectedaddnotedetails", mSelectedText);
				edit_Common.putString("addnotedetails", previousnote);
				edit_Common.putString("addnotetimestamp", time);
				edit_Common.putInt("addnotestartpos", startCT);
				edit_Common.putInt("addnoteendpos", endCT);
				edit_Common.commit();
				EpubReaderActivity.dbHLValue = HighdbValue;
				((EpubReaderActivity) mContext).showNoteDialog();
				Log.i("BTWebView", "Hit Button 2"+ previousnote);

			}

		}
	}

}
