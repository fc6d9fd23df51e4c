package com.minodex.manaketab.extractor;

import android.content.Context;

import com.minodex.manaketab.audiovideo.GetEpubAudioPathDetails;
import com.minodex.manaketab.audiovideo.GetEpubImagePathDetails;
import com.minodex.manaketab.audiovideo.GetEpubVideoOPSPathDetails;
import com.minodex.manaketab.audiovideo.GetEpubVideoPathDetails;
import com.minodex.manaketab.db.ReaderDB;
import com.minodex.monaketab.util.ReadFile;
import com.minodex.monaketab.util.WriteFile;

import java.io.File;
import java.io.FileInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Walks the extracted epub and checks every xhtml file for video, image or audio tags.
 * Each tag found is replaced by a clickable image plus a script that reports the
 * chapter, book, item number and image source back to the app.
 */
public class CheckingAudioVideoImage 
{	
	/** Context of this object. */
	Context mContext;	
	String PAGE_HTML,PAGE_HTML_AUDIO,PAGE_HTML_IMAGE;	
	GetEpubVideoPathDetails videoPathDetails;
	GetEpubImagePathDetails imagePathDetails;
	GetEpubAudioPathDetails audioPathDetails;
	GetEpubVideoOPSPathDetails videoOPSPathDetails;
	boolean pathFindingFlag = false;
	public static String dummyVideoOPSPath;
	boolean videoFlag = false;
	boolean audioFlag = false;
	boolean imgFlag=false;
	String tempImg="",posterImage="";
	String  bookName,bookId;
	String posterImagValue="";
	int videoNumber=0,imageNumber=0,audioNumber;
	public CheckingAudioVideoImage(Context context,String bookname,String bookid) 
	{
		this.mContext = context;
		this.bookName=bookname;
		this.bookId=bookid;
	}
	/**
	 * Replaces the img tags of every xhtml file below the given directory with clickable images
	 * @param extractedFile directory to scan recursively
	 */
	public void checkingImageInDirectory(File extractedFile) 
	{
		try 
		{
			if (extractedFile.isFile())
				return;
			if (extractedFile.isDirectory()) 
			{  
				File[] listOfFiles = extractedFile.listFiles();
				if (listOfFiles != null) 
				{
					for (int i = 0; i < listOfFiles.length; i++) 
					{
						// Recursing before the extension test means a subdirectory's pages are
						// processed before the entries after it. The recursive call on a plain
						// file returns at once.
						checkingImageInDirectory(listOfFiles[i]);
						// checking xhtml file 
						if (extractedFile.listFiles()[i].getAbsolutePath().endsWith(".xhtml")
								|| extractedFile.listFiles()[i].getAbsolutePath().endsWith(".html")
								|| extractedFile.listFiles()[i].getAbsolutePath().endsWith(".htm")) 
						{
							imagePathDetails=new GetEpubImagePathDetails(mContext, extractedFile.listFiles()[i].toString(),extractedFile.getAbsolutePath().toString(), bookId,bookName,this.imageNumber,extractedFile.listFiles()[i].getAbsolutePath().toString());

							ReadFile readContent = new ReadFile();
							String inBuf = readContent.getFileContent(new FileInputStream(extractedFile.listFiles()[i].toString()));
							// line breaks are masked so that a tag spanning several lines still matches
							Pattern pImage = Pattern.compile("<img[^>]*/>|<img.*?</img>");
							Pattern pHtml = Pattern.compile("</html>");
							// The marker is turned back into line breaks before writing, so any
							// text "lineespacee" already in the page comes back as a line break
							// too.
							String inBuf1 =inBuf.replaceAll(System.getProperty("line.separator"), "lineespacee");
							java.util.regex.Matcher mImage = pImage.matcher(inBuf1);
							java.util.regex.Matcher mHtml = pHtml.matcher(inBuf1);
							StringBuffer sb = new StringBuffer(4096);
							// Flag and counter are reset per page, so numbering restarts at 1 and
							// the aelimage ids and initImage names are unique only within one
							// page.
							this.imgFlag=false;
							this.imageNumber=0;
							// replace each image with a clickable image and its script
							while (mImage.find()) 
							{
								this.imageNumber++;
								this.imgFlag=true;
								ReaderDB rd2=new ReaderDB();								
								// The stored path is looked up by book id, page path and this
								// running number, so numbering must match the order the images
								// appear in the page.
								String ImagePath=rd2.selectImgPath(mContext, bookId, this.imageNumber, extractedFile.listFiles()[i].getAbsolutePath().toString());
								// append Javascript 
								mImage.appendReplacement(sb,"<a href='javascript:return initImage"+this.imageNumber+"();'> <img bookname='"+ bookName + "' id='aelimage"+this.imageNumber+"' "
													      + "src='" +ImagePath+ "' chapname='" +extractedFile.listFiles()[i].getAbsolutePath().toString()+ "'  "
													      + "imagenum='" +this.imageNumber+ "' onclick='javascript:return initImage"+this.imageNumber+"();'/></a>");
								// The script is emitted right after its anchor; its function name
								// initImageN must match the href and onclick above.
								getHtmlForImage(this.imageNumber);
								sb.append(PAGE_HTML_IMAGE);
							}
							// write the changed xhtml page back
							if (mHtml.find() && this.imgFlag) 
							{
								mImage.appendTail(sb);
								inBuf = sb.toString();
								WriteFile outBuf = new WriteFile();
								String inBuf2=inBuf.replaceAll("lineespacee", System.getProperty("line.separator"));
								outBuf.WriteFileContent(extractedFile.listFiles()[i].toString(),inBuf2.trim());
							}
						}
					}
				}
			}
		}
		catch (Exception e) 
		{
			// An exception stops the remaining entries of this directory only; a parent level
			// keeps going because each recursive call catches its own.
			System.out.println(e);
		}
	}
	/**
	 * Replaces the video tags of every xhtml file below the given directory with clickable poster images
	 * @param extractedFile directory to scan recursively
	 */
	public void checkingVideoInDirectory(File extractedFile) 
	{
		try 
		{
			if (extractedFile.isFile())
				return;
			if (extractedFile.isDirectory()) 
			{
				File[] listOfFiles = extractedFile.listFiles();
				if (listOfFiles != null) 
				{
					for (int i = 0; i < listOfFiles.length; i++) 
					{
						checkingVideoInDirectory(listOfFiles[i]);
						// checking xhtml file
						if (!this.pathFindingFlag) 
						{
							if (extractedFile.listFiles()[i].getAbsolutePath().endsWith(".xhtml")
									|| extractedFile.listFiles()[i].getAbsolutePath().endsWith(".html") 
									|| extractedFile.listFiles()[i].getAbsolutePath().endsWith(".htm")) 
							{
								this.pathFindingFlag = true;
								// directory of the first xhtml file found, including the trailing slash
								dummyVideoOPSPath=extractedFile.listFiles()[i].getAbsolutePath().toString().substring(0,extractedFile.listFiles()[i].getAbsolutePath().toString().lastIndexOf("/")+1);
								videoOPSPathDetails = new GetEpubVideoOPSPathDetails(mContext,bookId, bookName,dummyVideoOPSPath);
							}
						}						
						this.videoFlag = false;
						// checking xhtml file name 
						if (extractedFile.listFiles()[i].getAbsolutePath().endsWith(".xhtml")
								|| extractedFile.listFiles()[i].getAbsolutePath().endsWith(".html") 
								|| extractedFile.listFiles()[i].getAbsolutePath().endsWith(".htm")) 
						{
							ReadFile readContent = new ReadFile();
							String inBuf = readContent.getFileContent(new FileInputStream(extractedFile.listFiles()[i].toString()));
							// line breaks are masked so that a tag spanning several lines still matches
							Pattern p = Pattern.compile("<video.*?</video>|<video.*? [^/]+/>");
							Pattern pHtml = Pattern.compile("</html>");
							String inBuf1 =inBuf.replaceAll(System.getProperty("line.separator"), "lineespacee");
							java.util.regex.Matcher m = p.matcher(inBuf1);
							java.util.regex.Matcher mHtml = pHtml.matcher(inBuf1);
							StringBuffer sb = new StringBuffer();							
							videoPathDetails= new GetEpubVideoPathDetails(mContext,extractedFile.listFiles()[i].toString(),extractedFile.getAbsolutePath().toString(), bookId,bookName,this.videoNumber+1,extractedFile.listFiles()[i].getAbsolutePath().toString());
							ReaderDB rd1=new ReaderDB();
							String posterImage=rd1.selectVideo(mContext,bookName,extractedFile.listFiles()[i].getAbsolutePath().toString());
							// An empty poster from the database falls back to the bundled video
							// icon. The same poster is used for every video on the page.
							if(!(posterImage.length()==0))
							{
								posterImagValue=posterImage;
							}  
							else
							{
						
								posterImagValue="file:///android_asset/videoicon.png";
							}
							// replace each video with a clickable poster image and its script
							this.videoNumber=0;
							while (m.find()) 
							{
								this.videoNumber++;
								this.videoFlag = true;
								// append Javascript 
								m.appendReplacement(sb,"<div style='text-align:center'>\n" +"<a href='javascript:return init"+this.videoNumber+"();'>\n<img id='aelvideo"+this.videoNumber+"' src='"+posterImagValue+"' bookname='"+bookName+"' chapname='"+extractedFile.listFiles()[i].getAbsolutePath().toString()+"'"+
													   " videonum='"+this.videoNumber+"' onclick='javascript:return init"+this.videoNumber+"();'/></a>\n</div>\n<div> <p style='color:green; align=center;' >Click on the image to play the video</p></div>");
								// Video scripts use the plain init prefix, while images and audio
								// use initImage and initAudio, so the three passes do not define
								// the same function name in one page.
								getHtml(this.videoNumber);
								sb.append(PAGE_HTML);
							}
							// write the changed xhtml page back
							if (mHtml.find() && this.videoFlag) 
							{
								m.appendTail(sb);
								inBuf = sb.toString();
								WriteFile outBuf = new WriteFile();
								String inBuf2=inBuf.replaceAll("lineespacee", System.getProperty("line.separator"));
								outBuf.WriteFileContent(extractedFile.listFiles()[i].toString(),inBuf2.trim());
							}
						}
					}
				}
			}
		} catch (Exception e) 
		{
			System.out.println(e);
		}

	}
	/**
	 * Replaces the audio tags of every xhtml file below the given directory with clickable player images
	 * @param extractedFile directory to scan recursively
	 */
	public void checkingAudioInDirectory(File extractedFile) 
	{
		try 
		{
			if (extractedFile.isFile())
				return;
			if (extractedFile.isDirectory()) 
			{
				File[] listOfFiles = extractedFile.listFiles();
				if (listOfFiles != null) 
				{
					for (int i = 0; i < listOfFiles.length; i++) 
					{
						checkingAudioInDirectory(listOfFiles[i]);
						// checking xhtml file
						if (extractedFile.listFiles()[i].getAbsolutePath().endsWith(".xhtml")
								|| extractedFile.listFiles()[i].getAbsolutePath().endsWith(".html")
								|| extractedFile.listFiles()[i].getAbsolutePath().endsWith(".htm")) 
						{
								audioPathDetails = new GetEpubAudioPathDetails(mContext, extractedFile.listFiles()[i].toString(),extractedFile.getAbsolutePath().toString(), bookId,bookName,this.audioNumber,extractedFile.listFiles()[i].getAbsolutePath().toString());
								ReadFile readContent = new ReadFile();
								String inBuf = readContent.getFileContent(new FileInputStream(extractedFile.listFiles()[i].toString()));
								// line breaks are masked so that a tag spanning several lines still matches
								Pattern pAudio = Pattern.compile("<audio.*?</audio>|<audio.*? [^/]+/>");
								Pattern pHtml = Pattern.compile("</html>");
								String inBuf1 =inBuf.replaceAll(System.getProperty("line.separator"), "lineespacee");
								java.util.regex.Matcher mAudio = pAudio.matcher(inBuf1);
								java.util.regex.Matcher mHtml = pHtml.matcher(inBuf1);
								StringBuffer sb = new StringBuffer(4096);
								this.audioFlag=false;
								this.audioNumber=0;
								// replace each audio with a clickable player image and its script
								while (mAudio.find()) 
								{	
									this.audioNumber++;
									this.audioFlag=true;
									// append Javascript 
									mAudio.appendReplacement(sb,"<div> <a href='javascript:return initAudio"+this.audioNumber+"();'> <img bookname='"+ bookName + "' id='aelaudio"+this.audioNumber+"' "
													  			+ "src='file:///android_asset/music_player.png' chapname='" +extractedFile.listFiles()[i].getAbsolutePath().toString()+ "'  "
													  			+ "videonum='" +this.audioNumber+ "' onclick='javascript:return initAudio"+this.audioNumber+"();'/></a></div>");									
									getHtmlForAudio(this.audioNumber);
									sb.append(PAGE_HTML_AUDIO);
								}
								// write the changed xhtml page back
								if (mHtml.find() && this.audioFlag) 
								{
									mAudio.appendTail(sb);
									inBuf = sb.toString();
									WriteFile outBuf = new WriteFile();
									String inBuf2=inBuf.replaceAll("lineespacee", System.getProperty("line.separator"));
									outBuf.WriteFileContent(extractedFile.listFiles()[i].toString(),inBuf2.trim());
								}
						}
					}
				}
			}

		} 
		catch (Exception e) 
		{
			System.out.println(e);
		}
	} 
	/**
	 * This method is used to add Html content to aelvideo,to handle video content
	 * @param videoNum number of the video in the chapter
	 */
	public void getHtml(int videoNum) 
	{
			// Overwrites the shared field on every call, so the caller has to append it before the
			// next number is generated.
			PAGE_HTML= "\n"
					+"<script type='text/javascript'>\n"
					+" function init"+videoNum+"()"
					+"{\n"
					+" var imgPath=document.getElementById('aelvideo"+videoNum+"');\n"
					+" var chapName=imgPath.getAttribute('chapname');\n"
					+" var bookName=imgPath.getAttribute('bookname');\n"
					+" var videoNum=imgPath.getAttribute('videonum');\n"
					+" var imgVal=imgPath.getAttribute('src');\n"
					+" AndroidFunction.showToast(chapName+'/////'+bookName+'/////'+videoNum+'/////'+imgVal);\n"
					+"}\n"
					+"</script>";	
	}
	/**
	 * This method is used to add Html content to AELimage,to handle AEL image content
	 * @param imageNum number of the image in the chapter
	 */
	public void getHtmlForImage(int imageNum) 
	{
		// The script reads chapname, bookname, imagenum and src from the img tag with id
		// aelimageN, so those attribute names must match the replacement tag.
		this.PAGE_HTML_IMAGE= "\n"
			
			+"<script type='text/javascript'> \n"
			+ " function initImage"+imageNum+"(){ \n"
			+" var imgPath=document.getElementById('aelimage"+imageNum+"');"
			+" var chapName=imgPath.getAttribute('chapname');"
			+" var bookName=imgPath.getAttribute('bookname');" 
			+" var ImageNum=imgPath.getAttribute('imagenum');"
			+" var imgVal=imgPath.getAttribute('src');"
			+" AndroidFunction.showToastImage(chapName+'/////'+bookName+'/////'+ImageNum+'/////'+imgVal); \n"
			+" } \n"
			+"</script> \n";
	}
	/**
	 * This method is used to add Html content to aelaudio, to handle audio content
	 * @param audioNum number of the audio in the chapter
	 */
	public void getHtmlForAudio(int audioNum) 
	{
		// The number is read from the videonum attribute, matching the audio img tag.
		this.PAGE_HTML_AUDIO= "\n"
	
			+"<script type='text/javascript'> \n"
			+ " function initAudio"+audioNum+"(){ \n"
			+" var imgPath=document.getElementById('aelaudio"+audioNum+"');"
			+" var chapName=imgPath.getAttribute('chapname');"
			+" var bookName=imgPath.getAttribute('bookname');" 
			+" var videoNum=imgPath.getAttribute('videonum');"
			+" var imgVal=imgPath.getAttribute('src');"
			+" AndroidFunction.showToastAudio(chapName+'/////'+bookName+'/////'+videoNum+'/////'+imgVal); \n"
			+" } \n"
			+"</script> \n";
	}
}
