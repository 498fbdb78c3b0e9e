/*
 * Holds one bank item's id, name, price, description and image URL. createFromJson reads them from
 * JSON, and toJsonObject writes them back under the same keys.
 */
package com.ralnevan.android.bank;

import com.ralnevan.android.utils.MLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item of the app's bank: id, name, price in coins, description and image URL.
 */
public class ItemData {
	private static final String TAG = "ItemData";
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_PRICE = "price";
	private static final String KEY_DESCRIPTION = "description";
	private static final String KEY_IMAGE_URL = "imageUrl";
	private String mId;
	private String mName;
	private int mPrice;
	private String mDescription;
	private String mImageUrl;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public int getPrice() {
		return mPrice;
	}

	public void setPrice(int price) {
		mPrice = price;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}

	public static ItemData createFromJson(JSONObject jsonObject) {
		ItemData item = new ItemData();
		// Missing keys give empty strings, not null, and a missing price gives 0.
		item.setId(jsonObject.optString(KEY_ID));
		item.setName(jsonObject.optString(KEY_NAME));
		// optInt also takes a numeric string, so "120" gives 120; anything else gives 0.
		item.setPrice(jsonObject.optInt(KEY_PRICE));
		item.setDescription(jsonObject.optString(KEY_DESCRIPTION));
		item.setImageUrl(jsonObject.optString(KEY_IMAGE_URL));
		return item;
	}

	/**
	 * Unset fields (null strings, price 0) are left out, so an item with only an id sends only
	 * its id.
	 */
	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
			json.put(KEY_ID, mId);
			json.put(KEY_NAME, mName);
			// A price of 0 is omitted, and null strings drop out because put removes a key given
			// null. Empty strings from createFromJson are still written: {"id":"a1"} read in comes
			// back as id "a1" with empty name, description and imageUrl and no price.
			if (mPrice != 0) {
				json.put(KEY_PRICE, mPrice);
			}
			json.put(KEY_DESCRIPTION, mDescription);
			json.put(KEY_IMAGE_URL, mImageUrl);
		} catch (JSONException e) {
			MLog.e(TAG, e.toString());
		}
		return json;
	}
}
