/*
 * Lists the app's drawable resource IDs in a list view, each with a text form, its index and its
 * image. getAllResourceIDs reads the IDs by reflection over the drawable R class. onCreateView
 * then tries to resolve each ID as a string, drops the IDs that fail, and binds the rest through a
 * SimpleAdapter keyed by "line1", "line2" and "img".
 */
package com.meldelix.zooville.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.meldelix.zooville.ui.ZDialogFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.andengine.R;

public class ResourceExplorerDialog extends ZDialogFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{				
		View view = inflater.inflate(R.layout.resource_explorer, container, false);
						
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		// getAllResourceIDs throws IllegalArgumentException if any field cannot be read as an int,
		// and that exception is not caught here, so it propagates out of onCreateView.
		int[] drawables = getAllResourceIDs(com.meldelix.dreamzoo.R.drawable.class);
		for(int i = 0, max = drawables.length; i < max; ++i)
		{			
			Map<String, Object> row = new HashMap<String, Object>();
			
			try
			{
				int drawableID = drawables[i];	
				Log.i("RESOURCEXPLORER", "resource id: " + drawableID);
				// IDs that do not resolve to a string throw NotFoundException and are left out,
				// but "line2" keeps the original index i. If entry 3 fails, the rows read 0, 1, 2,
				// 4.
				String resourceString = this.getResources().getString(drawableID);
				Log.i("RESOURCEXPLORER", "resource name: " + resourceString);
				row.put("line1", resourceString);
				row.put("line2", i);
				row.put("img", drawables[i]);
				data.add(row);
			}
			catch (Resources.NotFoundException e)
			{
				//some resources wont load into a string, we can ignore these
				
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}			
		}
		
		// The key and view arrays pair by position: "line1" to text1, "line2" to text2, "img" to
		// img. SimpleAdapter binds an Integer value on an ImageView as an image resource ID.
		SimpleAdapter adapter = new SimpleAdapter(
									this.getActivity(),
									data,
									R.layout.resource_explorer_row,
									new String[] { "line1", "line2", "img" },
									new int[] { R.id.text1, R.id.text2, R.id.img });		
		 
		ListView listView = (ListView)view.findViewById(R.id.resource_list);
		listView.setAdapter(adapter);		
		adapter.notifyDataSetChanged();
		
		return view;
	}
	
	private int[] getAllResourceIDs(Class<?> resourceClass) throws IllegalArgumentException
	{
		Field[] drawableFields = resourceClass.getFields();
		int[] resourceIDs = new int[drawableFields.length];
	
		try
		{
			for(int i = 0; i < drawableFields.length; i++)
			{
				// getInt(null) reads a static field. A field that is not a static int makes the
				// catch turn every failure into one IllegalArgumentException with no message, so
				// no IDs are returned at all.
				resourceIDs[i] = drawableFields[i].getInt(null);
			}
	
			return resourceIDs;
		}
		catch(Exception e)
		{
			throw new IllegalArgumentException();
		}
	}
}
