/*
 * Lists the maps described in a bundled JSON resource and opens the tab screen for the one tapped.
 * onCreateView reads the raw resource, parses each entry of maps.map into a MapEntry, and binds
 * the names to an ArrayAdapter. onActivityCreated then inserts a non-selectable banner as the list
 * header. A tap turns the entry's id string into an int array and passes it, with the title and
 * type, to MultiLevelMapTabActivity.
 */
package com.bridania.master.map.multilevel;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseListFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiLevelMapSelectorFragment extends BaseListFragment{

	private ArrayList<MapEntry> mapEntries = new ArrayList<MapEntry>();
	private View bannerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(AppResources.LayoutIds.list_content, container, false);

		InputStream is = getResources().openRawResource(AppResources.RawRes.map_titles); // reading the JSON file from raw folder
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int i;

		// Copies the resource one byte at a time until read returns -1; an IOException keeps
		// whatever was read up to that point.
		try {
			i = is.read();
			while (i != -1) {
				baos.write(i);
				i = is.read();
			}
			is.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		String story = baos.toString();

		try {
			story.toString();

			// The expected shape is an object "maps" holding an array "map" of objects with string
			// fields name, type and ids. A parse error ends the loop, but entries added before it
			// remain, so the list can be partial or empty.
			JSONObject root = new JSONObject(baos.toString());
			JSONArray mapJsonArray = (root.getJSONObject("maps")).getJSONArray("map");
			for (int counter = 0; counter < mapJsonArray.length(); counter++ )
			{
				final String name = mapJsonArray.getJSONObject(counter).getString("name");
				final String type = mapJsonArray.getJSONObject(counter).getString("type");
				final String ids = mapJsonArray.getJSONObject(counter).getString("ids");

				mapEntries.add(new MapEntry(name, type, ids));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String[] mapNames = getMapNames();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(), AppResources.LayoutIds.multilevel_map_list, mapNames);
		setListAdapter(adapter);


		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// On older platform versions, ListView headers must be added before an adapter is
		// attached. So the adapter set in onCreateView is detached, the banner is added, and the
		// adapter is reattached.
		ListAdapter previousAdapter = null;
		if (listAdapter != null) {
			previousAdapter = listAdapter;
			setListAdapter(null);
		}

		bannerView = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutIds.map_selector_banner, null);
		getListView().addHeaderView(bannerView, null, false);

		if (previousAdapter != null)
			setListAdapter(previousAdapter);
	}

	@Override
	public final void onListItemClick (ListView l, View v, int position, long id) {
		// Uses the item id rather than position because position counts the header row, while the
		// wrapped ArrayAdapter reports each row's own index as its id.
		int indexId = (int) id;
		String title = mapEntries.get(indexId).name;
		String ids = mapEntries.get(indexId).ids;
		String type = mapEntries.get(indexId).type;

		//split string into list
		List<String> myList = Arrays.asList(ids.replaceAll("[^-?0-9]+", " ").trim().split(" "));

		// The line above turns every run of characters other than digits, '-' and '?' into a
		// space. For example, "[3, 7, 12]" becomes "3 7 12" after trim and yields the array {3, 7,
		// 12}.
		int[] mapIds = new int[myList.size()];
		for (int i = 0; i < myList.size(); i++) {
			mapIds[i] = Integer.valueOf(myList.get(i));
		}

		Intent intent = new Intent(v.getContext(), MultiLevelMapTabActivity.class);
		intent.putExtra("MAP_TITLE", title);
		intent.putExtra("MAP_TYPE", type);
		intent.putExtra("MAP_IDS", mapIds);
		startActivity(intent);
	}

	/**
	 * Holds one parsed JSON entry; ids keeps the raw string until a tap parses it.
	 */
	public final class MapEntry {
		public String name;
		public String type;
		public String ids;

		public MapEntry(String name, String type, String ids) {
			this.name = name;
			this.type = type;
			this.ids = ids;
		}
	}

	/**
	 * Names are kept in mapEntries order, so adapter row i maps back to entry i.
	 */
	private String[] getMapNames() {
		String[] mapNames = new String[mapEntries.size()];

		for (int i = 0; i < mapEntries.size(); i++) {
			mapNames[i] = mapEntries.get(i).name;
		}

		return mapNames;
	}
}
