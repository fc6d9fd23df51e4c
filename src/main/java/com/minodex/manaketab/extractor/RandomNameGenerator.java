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

		String ran;
		ran = AELUtil.getStoragePathWithinApp(mContext)+Common.standardPath+timestamp();
		return ran;
	}
	
	public String randomfilenameNoDrm(){

		String ran;
		ran = AELUtil.getStoragePathWithinApp(mContext)+Common.standardNodrmPath+timestamp();
		return ran;
	}

	public String randomname(){
        Random rand = new Random(); 
        String s =  rand.nextInt(1000) + "";
    	String u = "ds" +s+ "xf" +s+ "ug" +s;
        
		return u;
	}
	
	
	public String timestamp(){
		return    new Date().getTime()+"";
	}

}
