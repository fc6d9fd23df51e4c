/*
 * Restyles the page in a WebView by building JavaScript and running it through javascript: URLs
 * wrapped in a function that is called at once, so its variables stay local. The static methods
 * set styles directly on page elements. The Scorm methods put a caller-supplied script first and
 * then call functions that script must define. SearchFunction only returns its script, and
 * changeIcon swaps the bookmark drawable.
 */
package com.minodex.monaketab.util;

import android.content.Context;
import android.webkit.WebView;
import android.widget.Button;

import org.json.JSONObject;

import com.minodex.monaketab.R;

public class Theme {
	
	/**
	 * Colours go into the script inside single quotes, so they must be CSS colour strings with no
	 * quote characters, such as "#000000". The body gets both colours, while p, span and div
	 * elements get only the text colour. Each value is set as important so it overrides the page's
	 * own rules.
	 */
	public static void ThemeApply(WebView web, String fcolor, String bcolor)
    {
        
        String script =
                "document.getElementsByTagName('body')[0].style.setProperty('color', '" + fcolor + "', 'important');" +
                "document.getElementsByTagName('body')[0].style.setProperty('background-color', '" + bcolor + "', 'important');" +
                "for( var i=0, ps=document.getElementsByTagName('p'), len=ps.length; i < len; i++)" +
                "{ps[i].style.setProperty('color', '" + fcolor + "', 'important');}" +
                "for( var i=0, ps=document.getElementsByTagName('p'), len=ps.length; i < len; i++)" +
                "{ps[i].style.setProperty('color', '" + fcolor + "', 'important');}" +
                "for( var i=0, ps=document.getElementsByTagName('span'), len=ps.length; i < len; i++)" +
                "{ps[i].style.setProperty('color', '" + fcolor + "', 'important');}" +
                "for( var i=0, ps=document.getElementsByTagName('div'), len=ps.length; i < len; i++)" +
                "{ps[i].style.setProperty('color', '" + fcolor + "', 'important');}";

        web.loadUrl("javascript:(function(){" + script + "})()");
    }
	
	/**
	 * val becomes a pixel size: for example, 18 sets font-size 18px on the body and on every p
	 * element present when the script runs.
	 */
	public static void setFontSize(WebView web, int val)
    {
        
        String script =
                "document.getElementsByTagName('body')[0].style.setProperty('font-size', '" + val + "px', 'important');" +
                "for( var i=0, ps=document.getElementsByTagName('p'), len=ps.length; i < len; i++)" +
                "{ps[i].style.setProperty('font-size', '" + val + "px', 'important');}";

        web.loadUrl("javascript:(function(){" + script + "})()");
    }

	/**
	 * num picks the bookmark button's drawable: 0 gives bookmarked and 1 gives dkbookmark whatever
	 * the button's tag, and any other value leaves it as it is. Only bookmark is changed.
	 */
	public void changeIcon(int num, Button settings, Button addnote, Button fontsettings, Button appearance, Button share, Button toc, Button goTo, Button bookmark)
	{
		switch(num)
		{
			case 0:
			if("0".equals(bookmark.getTag()))
			{
				bookmark.setBackgroundResource(R.drawable.bookmarked);
			}
			
			else
			{
				bookmark.setBackgroundResource(R.drawable.bookmarked);
			}
			
			break;	
		case 1:
			
			if("0".equals(bookmark.getTag()))
			{
				bookmark.setBackgroundResource(R.drawable.dkbookmark);
			}
			
			else
			{
				bookmark.setBackgroundResource(R.drawable.dkbookmark);
			}
			
			break;
		case 2:	
			
			break;
		
		}
	}
	
	/**
	 * The supplied script comes first, so initDocTags and updatePreference are defined in the same
	 * call. Background is applied before text colour, and context is not used.
	 */
	public void ThemeApplyForScorm(Context context,WebView scorm_renderingView,String FontColor,String BackColor,String SCORM_COMMUNICATION_FUNCTION_JAVASCRIPTS)
	{
		scorm_renderingView.loadUrl("javascript:(function(){" 
				+ SCORM_COMMUNICATION_FUNCTION_JAVASCRIPTS
				+ "initDocTags();"
				+ "updatePreference('background-color','"
				+ BackColor
				+ "');updatePreference('color','"
				+ FontColor + "');"
				+ "})()");
	}
	
	/**
	 * Follows the same pattern, passing newfontname as the font-family value.
	 */
	public void FontThemeApplyForScorm(Context context,WebView scorm_renderingView,String newfontname,String SCORM_COMMUNICATION_FUNCTION_JAVASCRIPTS)
	{
	
		scorm_renderingView.loadUrl("javascript:(function(){"
				+ SCORM_COMMUNICATION_FUNCTION_JAVASCRIPTS
				+ "initDocTags();"
				+ "updatePreference('font-family','"
				+ newfontname + "');"
				+ "})()");

	}
	
	/**
	 * Nothing runs here, so the caller must load the returned script. JSONObject.quote turns the
	 * search text into a double-quoted, escaped literal, so quotes in it cannot end the argument
	 * early.
	 */
	public String SearchFunction(Context context, WebView scorm_renderingView, String constant, String SCORM_COMMUNICATION_FUNCTION_JAVASCRIPTS)
	{
		return SCORM_COMMUNICATION_FUNCTION_JAVASCRIPTS
				+ "MyApp_HighlightAllOccurencesOfString(" + JSONObject.quote(constant)
				+ ");";
		
	}
	
	/**
	 * newsize is passed to updateFontSize as a bare number, with no unit added here.
	 */
	public void FontSizeApplyForScorm(Context context,WebView scorm_renderingView,int newsize, String SCORM_COMMUNICATION_FUNCTION_JAVASCRIPTS)
	{
		
		scorm_renderingView.loadUrl("javascript:(function(){" 
					+ SCORM_COMMUNICATION_FUNCTION_JAVASCRIPTS 
					+ "initDocTags();" 
					+ "updateFontSize(" + newsize + ");"
					+ "})()");
	}
}
