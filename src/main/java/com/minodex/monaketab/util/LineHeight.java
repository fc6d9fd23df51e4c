/*
 * Forces a 1.5em line height on the page shown in a WebView by injecting script that sets it with
 * important priority on body and every p, span and div.
 */
package com.minodex.monaketab.util;

import android.webkit.WebView;

public class LineHeight {
	public void lineHeight1(WebView web){
	String script="var d=document.getElementsByTagName('body')[0];d.style.setProperty('line-height','1.5em','important');"+
                   "for( var i=0, ps=document.getElementsByTagName('p'), len=ps.length; i < len; i++){ps[i].style.setProperty('line-height','1.5em','important');}"+
                   "for( var i=0, ps=document.getElementsByTagName('span'), len=ps.length; i < len; i++){ps[i].style.setProperty('line-height','1.5em','important');}" +
                   "for( var i=0, ps=document.getElementsByTagName('div'), len=ps.length; i < len; i++){ps[i].style.setProperty('line-height','1.5em','important');}";
	// The function runs at once, keeping its variables out of page scope; only elements present at
	// that moment are changed.
	web.loadUrl("javascript:(function(){"+script+"})()");
	}
}
