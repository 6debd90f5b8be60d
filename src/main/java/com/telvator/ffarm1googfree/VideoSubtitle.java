/*
 * One timed subtitle line, carried to VideoPlayer as a Parcelable inside an intent list, with
 * start and end times in seconds.
 */
package com.telvator.ffarm1googfree;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoSubtitle implements Parcelable 
{
	public String	mText	= "";
	public float	mStartTime	= 0.0f;
	public float	mEndTime	= 0.0f;
	
	public VideoSubtitle(String newText, float startTime, float endTime)
	{
		mText = newText;
		mStartTime = startTime;
		mEndTime = endTime;
	}
	
	public int describeContents() 
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeString(mText);
		dest.writeFloat(mStartTime);
		dest.writeFloat(mEndTime);
	}
	
	  /**
	   * Reads fields in the same order writeToParcel writes them; changing one order without the
	   * other corrupts every field.
	   */
	  public VideoSubtitle(Parcel in) 
	  {
	    mText = in.readString();
	    mStartTime = in.readFloat();
	    mEndTime = in.readFloat();
	  }
	  
	  public static final Parcelable.Creator<VideoSubtitle> CREATOR = new Parcelable.Creator<VideoSubtitle>() 
	  {
		  public VideoSubtitle createFromParcel(Parcel in) 
		  {
			  return new VideoSubtitle(in); 
		  }

		  public VideoSubtitle[] newArray(int size) 
		  {
			  return new VideoSubtitle[size];
    	}
    };
}
