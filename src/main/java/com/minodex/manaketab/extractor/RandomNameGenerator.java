/*
 * Builds folder paths inside app storage named by the current time in milliseconds, so two calls
 * in the same millisecond give the same path.
 */
package com.minodex.manaketab.extractor;

import android.content.Context;

import com.minodex.monaketab.util.AELUtil;
import com.minodex.monaketab.util.Common;

import java.util.Date;
import java.util.Random;

public class RandomNameGenerator {
	
	String bookname;
	Context mContext;
	public RandomNameGenerator(Context context,String ebook){
		mContext = context;
		bookname = ebook;
		
	}
	

	public String randomfilename(){

		return AELUtil.getStoragePathWithinApp(mContext)+Common.standardPath+timestamp();
	}
	
	public String randomfilenameNoDrm(){

		return AELUtil.getStoragePathWithinApp(mContext)+Common.standardNodrmPath+timestamp();
	}

	/**
	 * nextInt(1000) gives 0 to 999, and the same number is used three times, e.g. 7 gives
	 * "ds7xf7ug7".
	 */
	public String randomname(){
        Random rand = new Random(); 
        String s =  rand.nextInt(1000) + "";
        
		return "ds" +s+ "xf" +s+ "ug" +s;
	}
	
	
	public String timestamp(){
		return    new Date().getTime()+"";
	}

}
