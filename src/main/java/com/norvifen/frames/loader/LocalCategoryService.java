/*
 * Builds Category objects from local sources: bundled JSON asset lists for the featured sets, and
 * LocalKimi records for the user's own kimis. getInstance always returns the single instance
 * created with the first context it was given.
 */
package com.norvifen.frames.loader;

import android.content.Context;

import com.norvifen.frames.utils.Log;
import com.norvifen.frames.vo.Category;
import com.norvifen.frames.vo.Kimi;
import com.norvifen.frames.vo.LocalKimi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalCategoryService {

	private static final String TAG = "LocalCategoryService";
	
	private static final String BLANK_TEMPLATES_JSON = "built_in_blank_templates.json";
	private static final String PANELS_TEMPLATE_JSON = "built_in_panel_templates.json";
	private static final String STAFF_PICKS_JSON = "staff_picks.json";
	
	
	private static LocalCategoryService mInstance = null;
	
	private Context mContext;
	
	private LocalCategoryService(Context context) {
		mContext = context;
	}
	
	public static LocalCategoryService getInstance(Context context) {
		if (mInstance == null)
			mInstance = new LocalCategoryService(context);
		return mInstance;
	}
	
	public enum FeaturedType {
		picks,
		blanks,
		panels,
		new_kimis;
	}

	public Category getFeatured(FeaturedType type) {
		Category category = new Category();
		BufferedReader reader = null;
		try {
			String fileName;
			// picks and every other type, including new_kimis, read the staff picks file. Only
			// blanks and panels select their own template files.
			if(FeaturedType.picks.equals(type)) {
				fileName = STAFF_PICKS_JSON;
			} else if(FeaturedType.blanks.equals(type)) {
				fileName = BLANK_TEMPLATES_JSON;
			} else if(FeaturedType.panels.equals(type)) {
				fileName = PANELS_TEMPLATE_JSON;
			} else {
				fileName = STAFF_PICKS_JSON;
			}
			
			InputStream inputStream = mContext.getAssets().open(fileName);
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			reader = new BufferedReader(inputStreamReader);
			StringBuffer stringBuffer = new StringBuffer();
			String line;
			while ((line = reader.readLine()) != null) {
				stringBuffer.append(line);
			}
			JSONArray jsonArray = new JSONArray(stringBuffer.toString());
			List<Kimi> kimis = new ArrayList<Kimi>(jsonArray.length());
			// The list is attached before the entries are parsed, so a JSON error partway through
			// returns a category holding the kimis read so far. A failure before this point
			// returns a category with no list set.
			category.setKimis(kimis);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String title = jsonObject.getString("title");
				// Each array element must have "title" and "msid" strings, and msid becomes the
				// kimi id.
				String id = jsonObject.getString("msid");
				Kimi kimi = new Kimi();
				kimi.setKimiName(title);
				kimi.setKimiId(id);
				kimis.add(kimi);
			}
		} catch (IOException e) {
			Log.e(TAG, "error loading staff picks", e);
		} catch (JSONException e) {
			Log.e(TAG, "error loading staff picks", e);
		} finally {
			try {
				if (reader != null) reader.close();
			} catch (IOException e) {
			}
		}
		return category;
	}
	
	public Category getMyKimis()
	{
		Category category = new Category();
		
		// Delegates entirely to LocalKimi.findAll, and no assets are read here.
		List<Kimi> kimis = LocalKimi.findAll(mContext);
		category.setKimis(kimis);
		
		return category;
	}
	
}
