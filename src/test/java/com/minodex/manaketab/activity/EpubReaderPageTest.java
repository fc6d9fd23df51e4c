package com.minodex.manaketab.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrito.androidwebviewselection.BTWebView;
import com.minodex.monaketab.R;

/** The jobs of the reader's page scripts; the page's part is played through its JavaScript interfaces. */
public class EpubReaderPageTest extends EpubReaderTestBase {

	/** Calls what a script on the view's page calls: window[name][method](args). */
	static Object page(WebView view, String name, String method, Object... args) throws Exception {
		Object target = shadowOf(view).getJavascriptInterface(name);
		for (Method m : target.getClass().getMethods())
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				Object result = m.invoke(target, args);
				idle();
				return result;
			}
		throw new NoSuchMethodException(method);
	}

	/** A long press, and the selection script reporting the word it selected. */
	void select(String range, String text) throws Exception {
		((BTWebView) reader.wvERRenderView).onLongClick(reader.wvERRenderView);
		String bounds = "{\"left\":10,\"top\":10,\"right\":60,\"bottom\":30}";
		page(reader.wvERRenderView, "TextSelection", "selectionChanged", range, text, bounds, bounds);
	}

	/** Taps an item of the action bar shown over the selection. */
	void action(int title) {
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.tracks);
		for (int i = 0; i < items.getChildCount(); i++)
			if (((TextView) items.getChildAt(i)).getText().equals(reader.getString(title)))
				items.getChildAt(i).performClick();
		idle();
	}

	@Test
	public void selectionHighlightsAndNotesComeBackAndAreRemoved() throws Exception {
		open();
		shown(3);
		counted(3, 2);
		select("6:10", "rest");
		assertShows("android.selection.longTouch()", scripts());
		action(R.string.bthighlight);
		assertShows("setselectionrange(document.body,6,10,'highlight')", scripts());
		select("14:17", "the");
		action(R.string.btnote);
		((EditText) dialog().findViewById(R.id.etNote)).setText("Calm water");
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2, rows("highlight"));

		RecordingWebView.scripts.clear();
		reader.RightToLeft();
		reader.RightToLeft();
		reader.RightToLeft();
		shown(2);
		reader.LeftToRight();
		shown(3);
		assertShows("setselectionrange(document.body,6,10,'highlight')", scripts());
		assertShows("setselectionrange(document.body,14,17,'note')", scripts());
		assertEquals(2, tocList(R.id.lvTOCHighlight).getAdapter().getCount());

		select("14:17", "the");
		action(R.string.btviewnote);
		assertEquals("Calm water", ((EditText) dialog().findViewById(R.id.etNote)).getText().toString());
		select("6:10", "rest");
		action(R.string.btremovehighlight);
		assertShows("setselectionrange(document.body,6,10,'remove')", scripts());
		assertEquals(1, rows("highlight"));
	}

	/** The search view loads each chapter in turn; its script reports the hits at x of each. */
	void searched(int... hitAt) throws Exception {
		for (int x : hitAt) {
			WebView view = EpubReaderActivity.wvERRenderViewSearch;
			shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
			assertShows("searchselectedtext.js", scripts());
			if (x < 0)
				page(view, "interface", "setSearchTxt", "0");
			else {
				page(view, "interface", "setSearchTxt", "Waves");
				page(view, "interface", "logRect", x, 0, 40, 20);
				page(view, "interface", "setxy", x);
			}
			page(view, "interface", "chapterFinished");
		}
	}

	@Test
	public void searchOnASelectionListsHitsAndOpensTheirPage() throws Exception {
		open();
		shown(3);
		counted(3, 2);
		select("0:5", "Waves");
		action(R.string.search);
		searched(-1, reader.wvERRenderView.getWidth() + EpubReaderActivity.columnGap);
		ListView hits = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.searchList);
		assertEquals(1, hits.getAdapter().getCount());
		TextView row = (TextView) hits.getAdapter().getView(0, null, hits).findViewById(R.id.name);
		assertEquals("... Waves ...", row.getText().toString());

		click(hits, 0);
		assertShows("Waves", chapterShown());
		pageFinished();
		assertShows("MyApp_HighlightAllOccurencesOfString(document.body, \"Waves\"", scripts());
		shown(2);
		assertEquals("5 of 5", pageCount());
	}

	@Test
	public void anEmptySearchAndASearchWithoutHitsAreTold() throws Exception {
		open();
		shown(3);
		counted(3, 2);
		shadowOf(reader).setCurrentFocus(reader.wvERRenderView);
		menu(0, -1);
		Dialog search = ShadowDialog.getLatestDialog();
		EditText query = (EditText) search.findViewById(R.id.findTxt);
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("Please enter text", toast());

		query.setText("whales");
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		searched(-1, -1);
		assertEquals(reader.getString(R.string.noresult), toast());
		assertEquals(reader.getString(R.string.noresult), ((TextView) search.findViewById(R.id.noItem)).getText().toString());
	}
}
