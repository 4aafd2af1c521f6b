/*
 * Holds one answer choice of a quiz. It is built by splitting a dot-separated string into an id,
 * text passed through Define.gtDec, and an optional image name. It travels between Android
 * components as a Parcelable whose fields ride inside one Bundle.
 */
package melvivio.stime.module.event.object;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import melvivio.stime.module.util.Define;

public class Example implements Serializable, Parcelable
{
	private static final long serialVersionUID = 3467427543832612425L;

	public static final Creator CREATOR = new Creator()
	{
		public Example createFromParcel(Parcel in)
		{
			return new Example(in);
		}

		public Example[] newArray(int size)
		{
			return new Example[size];
		}
	};

	private String id;
	private String text;
	private String img;

	public Example(String msg)
	{
		// For "1.abc.pic.jpg" the parts are id "1", text from "abc" and image "pic.jpg"; with only
		// three parts the image stays null.
		String[] example = msg.split("[.]");

		id = example[0];

		if(example.length > 1)
			text = Define.gtDec(example[1]);

		if(example.length > 3)
			img = example[2] + "." + example[3];
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public String getID()
	{
		return id;
	}

	public String getText()
	{
		return text;
	}

	public String getImg()
	{
		return img;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		Bundle bundle = new Bundle();

		bundle.putString("id", id);
		bundle.putString("text", text);
		bundle.putString("img", img);

		dest.writeBundle(bundle);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Reads the same keys writeToParcel stores; a key absent from the Bundle leaves its field
	 * null.
	 */
	public Example(Parcel source)
	{
		Bundle bundle = source.readBundle();

		id = bundle.getString("id");
		text = bundle.getString("text");
		img = bundle.getString("img");
	}
}
