/*
 * Reads a raw resource as text, joining its lines with newlines, parses it with xmlwise's
 * Plist.fromXml, and copies the result into a new HashMap. A read error keeps the text read so
 * far. A parse error is logged, and an empty map is returned rather than null.
 */
package com.ralrotec.doclist;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

import xmlwise.Plist;

public class PlistLoader
{
    public static HashMap loadPlist(int resID,Context context)
    {
        HashMap plist=new HashMap<>();
        BufferedReader reader=new BufferedReader(

				new InputStreamReader(context.getResources().openRawResource(resID)));

		StringBuilder stringBuilder=new StringBuilder();

		String line;
		try
		{
			while((line=reader.readLine())!=null)
			{
				if(stringBuilder.length()>0)
				{
					stringBuilder.append("\n");
				}
				stringBuilder.append(line);
			}

		}
		catch (Exception e)
		{
		}
		finally
		{
			try
			{
				reader.close();
			}
			catch (Exception e)
			{
			}
		}
		String content=stringBuilder.toString();
		try
		{
			plist.putAll(Plist.fromXml(content));
		}
		catch (Exception e)
		{
			Log.i("Exception",e.getLocalizedMessage());
		}
        return plist;
    }
}
