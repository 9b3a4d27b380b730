/*
 * Fetches bingo card sets from a locale-dependent URL with Volley and keeps them in static fields
 * that the getters read. One GET response is expected to hold an "official" object and a "random"
 * object, each with a "cards" string array and a "centerCard" string. The two objects are parsed
 * in separate try blocks, so a failure in one still lets the other be stored. Until a response is
 * parsed, the list getters return null and the center-card getters return null.
 */
package com.bridania.master.photobingo;

import android.content.Context;
import android.util.Log;

import com.bridania.master.settings.AppSettings;
import com.bridania.master.util.LocaleUtils;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the cards from the server and keeps them in memory
 * 
 */
public class PhotoBingoCards {
	
	private static final String TAG = PhotoBingoCards.class.getSimpleName();
	
	private static final String cardsUrl = LocaleUtils.getBingoCardsUrl();
	private static List<String> officialCards;
	private static String officialCenterCard;
	
	private static List<String> randomCards;
	private static String randomCenterCard;
	
	/**
	 * A new request queue is made on every call, and each parsed response overwrites the stored
	 * values again.
	 */
	public static final void loadCards(Context context){	
		RequestQueue queue = Volley.newRequestQueue(context);
		
		JsonObjectRequest request = new JsonObjectRequest(Method.GET, cardsUrl, null, new Listener<JSONObject>() {

				@Override
				public final void onResponse(JSONObject response) {
					try {
						// The list is built locally and assigned only after the whole array is
						// read, so a parse error midway keeps the earlier list. If "centerCard" is
						// missing, the new list is still stored and the center card keeps its
						// earlier value.
						List<String> cards = new ArrayList<String>();
						JSONObject official = response.getJSONObject("official");
						JSONArray cardArray = official.getJSONArray("cards");
						for(int i = 0; i < cardArray.length(); i++){
							cards.add(cardArray.getString(i));
						}
						officialCards = cards;	
						officialCenterCard = official.getString("centerCard");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						List<String> cards = new ArrayList<String>();
						JSONObject official = response.getJSONObject("random");
						JSONArray cardArray = official.getJSONArray("cards");
						for(int i = 0; i < cardArray.length(); i++){
							cards.add(cardArray.getString(i));
						}
						randomCards = cards;	
						randomCenterCard = official.getString("centerCard");
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
		}, new ErrorListener() {
			
			@Override
			public final void onErrorResponse(VolleyError error) {
				
				// On error the failure is only logged, and the stored cards stay as they were.
				Log.e(TAG, "VolleyError: " + error.getMessage());
			}
		});
		
		queue.add(request);
	}
	
	/**
	 * limit must be non-null once more than eight cards exist, because it is unboxed there. With
	 * limit set, 24 cards become the first 9 after shuffling. The stored list itself is left
	 * whole for every later call.
	 */
	public static List<String> getOfficialCards(Boolean limit){
		if(officialCards != null){
			//Check setting for randomizing card squares
			if(AppSettings.getConfig().shouldShuffleBingoCards()) {
				// The shuffle is done in place on the stored list before the cut. With the setting
				// on, the nine cards returned are a random pick, and with it off they are the
				// first nine in server order.
				Collections.shuffle(officialCards);
			}
			
			if(officialCards.size() > 8 && limit){
				// The nine cards are copied into a new list, so the caller can change it without
				// touching the stored list.
				return new ArrayList<String>(officialCards.subList(0, 9));
			}
		} else {
			return null;
		}
		return officialCards;
	}
	
	public static String getOfficialCenterCard(){
		return officialCenterCard;
	}
	
	public static List<String> getRandomCards(Boolean limit){
		if(randomCards != null){
			// Unlike the official set, this list is shuffled in place on every call, whatever the
			// settings say.
			Collections.shuffle(randomCards);
			if(randomCards.size() > 8 && limit){
				// This returns a view of the stored list's first nine entries rather than a copy.
				List<String> output = randomCards.subList(0, 9);
				return output;
			}
		} else {
			return null;
		}
		return randomCards;
	}
	
	public static String getRandomCenterCard(){
		return randomCenterCard;
	}
}
