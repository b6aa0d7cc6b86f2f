package com.norvifen.frames.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norvifen.frames.utils.Log;
import com.norvifen.frames.utils.Util;
import com.norvifen.frames.vo.Category;
import com.norvifen.frames.vo.Kimi;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service to grab Kimi categories online.
 */
public class CategoryService {
	String TAG = "CategoryService";
	
	Context mContext;
	/**
	 * Request URLs are built by appending a raw id or query to these strings, so each one must end
	 * exactly where the value goes, with a slash or an '='.
	 */
	String categoryUri = "http://frames-service.example/api/categories/";
	String searchUri = "http://frames-service.example/api/search?query=";
	String allKimisUri = "http://frames-service.example/api/all_kimis";
	String relatedKimisUri = "http://frames-service.example/api/related_kimis/";
	String artistKimisUri = "http://frames-service.example/api/users_kimis?creator_of=";
	String singleKimiUri = "http://frames-service.example/api/kimi_info/";
	
	private static CategoryService mInstance = null;
	
	private static final String KIMI_ARRAY = "kimis";
	private static final String TITLES_ARRAY = "titles";
	
	private String mRootCategoryJson;

	private static final String SUBCATS = "subcats";
	private static final String NAME = "name";
	private static final String ID = "id";
	
	private static final String ROOT_CATEGORY_JSON_KEY = "root_category_json";
	private static final String CATEGORIES = "categories";
	
	private CategoryService(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Keeps the first Context it is given; later calls return the same instance and ignore their
	 * argument.
	 */
	public static CategoryService getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CategoryService(context);
		}
		
		return mInstance;
	}
	
	/**
	 * Get kimis related to the specified kimi
	 * @param kimiId
	 * @return
	 */
	public Category getRelatedKimis(String kimiId) {
		// Returns null on a network error. On a JSONException it returns this empty Category,
		// because parseCategory throws before the assignment.
		Category category = new Category();
		try {
			// Instantiates a get request
		    HttpClient httpClient = new DefaultHttpClient();
		    // kimiId is appended without encoding, so it must already be URL-safe.
		    HttpGet httpGET = new HttpGet(relatedKimisUri + kimiId);
		    HttpResponse response = httpClient.execute(httpGET);
		    HttpEntity entity = response.getEntity();
		    String responseMessage = EntityUtils.toString(entity);  
		    
		    category = parseCategory(responseMessage);
            
		} catch (ClientProtocolException e) {
			Log.e(TAG, "Error getting related kimis: ", e);
			category = null;
		} catch (IOException e) {
			Log.e(TAG, "Error getting related kimis: ", e);
			category = null;
		} catch (JSONException e) {
			Log.e(TAG, "Error getting related kimis: ", e);
		}
		
		return category;
	}
	
	/**
	 * Get a single kimi
	 * @param kimiId
	 * @return
	 */
	public Category getSingleKimi(String kimiId) {
		// Failure results match getRelatedKimis: null on network errors, an empty Category on bad
		// JSON.
		Category category = new Category();
		try {
			// Instantiates a get request
		    HttpClient httpClient = new DefaultHttpClient();
		    HttpGet httpGET = new HttpGet(singleKimiUri + kimiId);
		    HttpResponse response = httpClient.execute(httpGET);
		    HttpEntity entity = response.getEntity();
		    String responseMessage = EntityUtils.toString(entity);  
		    
		    category = parseCategory(responseMessage);
            
		} catch (ClientProtocolException e) {
			Log.e(TAG, "Error getting single Kimi category: ", e);
			category = null;
		} catch (IOException e) {
			Log.e(TAG, "Error getting single Kimi category: ", e);
			category = null;
		} catch (JSONException e) {
			Log.e(TAG, "Error getting single Kimi category: ", e);
		}
		
		return category;
	}
	
	/**
	 * Get Kimis by the creator of the specified kimi
	 * @param kimiId
	 * @return
	 */
	public Category getArtistKimis(String kimiId) {
		// Failure results match getRelatedKimis: null on network errors, an empty Category on bad
		// JSON.
		Category category = new Category();
		try {
			// Instantiates a get request
		    HttpClient httpClient = new DefaultHttpClient();
		    HttpGet httpGET = new HttpGet(artistKimisUri + kimiId);
		    HttpResponse response = httpClient.execute(httpGET);
		    HttpEntity entity = response.getEntity();
		    String responseMessage = EntityUtils.toString(entity);  
		    
		    category = parseCategory(responseMessage);
            
		} catch (ClientProtocolException e) {
			Log.e(TAG, "Error getting related kimis: ", e);
			category = null;
		} catch (IOException e) {
			Log.e(TAG, "Error getting related kimis: ", e);
			category = null;
		} catch (JSONException e) {
			Log.e(TAG, "Error getting related kimis: ", e);
		}
		
		return category;
	}
	
	/**
	 * Get most recent kimis
	 * @return
	 */
	public Category getNewKimis() {
		// Unlike the other fetches, every failure here returns this empty Category, never null.
		Category category = new Category();
		try {
			// Instantiates a get request
		    HttpClient httpClient = new DefaultHttpClient();
		    HttpGet httpGET = new HttpGet(allKimisUri);
		    HttpResponse response = httpClient.execute(httpGET);
		    HttpEntity entity = response.getEntity();
		    String responseMessage = EntityUtils.toString(entity);  
		    
		    category = parseCategory(responseMessage);
            
		} catch (ClientProtocolException e) {
			Log.e(TAG, "Error getting new kimis: ", e);
		} catch (IOException e) {
			Log.e(TAG, "Error getting new kimis: ", e);
		} catch (JSONException e) {
			Log.e(TAG, "Error getting new kimis: ", e);
		}
		
		return category;
	}

	/**
	 * Get the kimis of a specific category
	 * 
	 * @param categoryId
	 * @param browseMode
	 * @return
	 */
	public Category getCategory(long categoryId, BrowseMode browseMode) {
		Category category = new Category();
		try {
			Log.d(TAG, "Category Id : " + categoryId);
			Log.d(TAG, "Browse Mode : " + browseMode);
			
			// Based on browse mode, we use parameters in the API request
			// to tailor the results
			String browseParams = "";
			if (BrowseMode.trending.equals(browseMode)) {
				browseParams = "?browse_mode=NewCustsFeatured&browse_time_mode=Month&versioned=1";
			} else if (BrowseMode.most_used.equals(browseMode)) {
				browseParams = "?browse_mode=CustsFeatured&browse_time_mode=Month&versioned=1";
			} else if (BrowseMode.samples.equals(browseMode)) {
				browseParams = "?browse_mode=samples&browse_time_mode=Week&versioned=1";
			} else if (BrowseMode.newest.equals(browseMode)) {
				browseParams = "?browse_mode=NewCustsFeatured&browse_time_mode=Week&versioned=1";
			}
			
			// Instantiates a get request
		    HttpClient httpClient = new DefaultHttpClient();
		    // For example, id 7 in trending mode requests
		    // .../categories/7?browse_mode=NewCustsFeatured&browse_time_mode=Month&versioned=1.
		    HttpGet httpGET = new HttpGet(categoryUri 
		    		+ categoryId + browseParams);
		    HttpResponse response = httpClient.execute(httpGET);
		    HttpEntity entity = response.getEntity();
		    String responseMessage = EntityUtils.toString(entity);  
		    
		    category = parseCategory(responseMessage);
            
		} catch (ClientProtocolException e) {
			Log.e(TAG, "Error getting category: " + categoryId, e);
			category = null;
		} catch (IOException e) {
			Log.e(TAG, "Error getting category: " + categoryId, e);
			category = null;
		} catch (JSONException e) {
			Log.e(TAG, "Error getting category: " + categoryId, e);
		}
		
		return category;
	}
	
	/**
	 * Load the root category and its sub-categories
	 * 
	 * @return
	 */
	public Category getRootCategory() {
		Category category = new Category();
		try {
			// First, try to get the category from preferences
			// If it's not found, load from web service
			if (null == mRootCategoryJson) {
				mRootCategoryJson = getFromPrefs();
				
				// If nothing's in Prefs, load from web service
				if (null == mRootCategoryJson) {
					// With no stored copy the caller waits for the download. apply() updates the
					// in-memory preferences at once, so the following getFromPrefs sees the value
					// just stored.
					loadFromWebService();
					mRootCategoryJson = getFromPrefs();
				} else {
				
					// In the background, go get the latest version 
					// from the web service in case it's been updated
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								loadFromWebService();
							} catch (ClientProtocolException e) {
								Log.e(TAG, "Error getting category", e);
							} catch (IOException e) {
								Log.e(TAG, "Error getting category", e);
							}
						}
					}).start();
				}
			}
			
			// Expected shape: {"categories": {"name", "id", "subcats": [...]}}. A missing key
			// throws JSONException, and the partly filled Category is returned.
			JSONObject jsonResponse = new JSONObject(mRootCategoryJson);
			jsonResponse = jsonResponse.getJSONObject(CATEGORIES);
			
			// Root category name
			String categoryName = jsonResponse.getString(NAME);
			category.setCategoryName(categoryName);
						
			// Root category ID
			long categoryId = jsonResponse.getLong(ID);
			category.setCategoryId(categoryId);
			
			JSONArray scJsonArray = jsonResponse.getJSONArray(SUBCATS);
			getSubCategory(category, scJsonArray);
            
		} catch (ClientProtocolException e) {
			Log.e(TAG, "Error getting category", e);
			category = null;
		} catch (IOException e) {
			Log.e(TAG, "Error getting category", e);
			category = null;
		} catch (JSONException e) {
			Log.e(TAG, "Error getting category", e);
		}
		
		return category;
	}

	/**
	 * Get category data from the Kimi web service and store it in the shared preferences,
	 * which serves as a cache. 
	 * @throws IOException
	 * @throws ClientProtocolException 
	 */
	private void loadFromWebService() throws IOException, ClientProtocolException {
		// Open a connection to the web service
	    HttpClient httpClient = new DefaultHttpClient();
	    // The request has no id, and the body is parsed later as the whole root tree.
	    HttpGet httpGET = new HttpGet(categoryUri);
	    
        // Get the response
	    HttpResponse response = httpClient.execute(httpGET);
	    HttpEntity entity = response.getEntity();
	    
	    // Prepare the SharedPreferences to write to
	    SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	    SharedPreferences.Editor editor = defaultSharedPreferences.edit();
	    
	    // Apply the preferences to store the JSON
	    mRootCategoryJson = EntityUtils.toString(entity);
	    editor.putString(ROOT_CATEGORY_JSON_KEY, mRootCategoryJson);
	    
	    editor.apply();
	}

	/**
	 * Get root category JSON data from shared preferences
	 * 
	 * @return
	 */
	private String getFromPrefs() {
	    SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	    // A null default tells getRootCategory that nothing is stored yet.
		return defaultSharedPreferences.getString(ROOT_CATEGORY_JSON_KEY, null);
	}
	
	public Category searchCategory(String search) {
		Category result = new Category();
		try {
			HttpClient httpClient = new DefaultHttpClient();
			String params = "";
			if (Util.isFreeVersion(mContext)) {
				params = "&category=48"; // the free version searches a single category
			}
			// The query is URL-encoded as UTF-8; for example, "red car" becomes "red+car".
			HttpGet httpGET = new HttpGet(searchUri + URLEncoder.encode(search, "UTF-8") + "&age_filter=12&versioned=1" + params);
		    HttpResponse response = httpClient.execute(httpGET);
		    HttpEntity entity = response.getEntity();
		    String responseMessage = EntityUtils.toString(entity);  
		    
			JSONObject jsonResponse = new JSONObject(responseMessage);
			
			// Create a list of Kimis to be contained within this category
			JSONArray kJsonArray = jsonResponse.getJSONArray(KIMI_ARRAY);
			List<Kimi> kimis = new ArrayList<Kimi>(kJsonArray.length());
			result.setKimis(kimis);
			
			for (int i = 0; i < kJsonArray.length(); i++) {
				String kimiSid = kJsonArray.getString(i);

				Kimi kimi = new Kimi();
				kimi.setKimiId(kimiSid);
				kimis.add(kimi);
			}
			
			// Get the titles and add them to the kimis
			JSONArray titleJsonArray = jsonResponse.getJSONArray(TITLES_ARRAY);
			int i=0;
			for (Kimi kimi : kimis) {
				String kimiName = titleJsonArray.getString(i++);
				kimi.setKimiName(kimiName);
			}
            
		} catch (ClientProtocolException e) {
			Log.e(TAG, "Error with category search: " + search, e);
			result = null;
		} catch (IOException e) {
			Log.e(TAG, "Error with category search: " + search, e);
			result = null;
		} catch (JSONException e) {
			Log.e(TAG, "Error with category search: " + search, e);
		}
		
		return result;
	}
	
	/**
	 * Get a sub-category
	 * @param category
	 * @param scJsonArray
	 * @throws JSONException 
	 */
	private void getSubCategory(Category category, JSONArray scJsonArray) throws JSONException {
		List<Category> subCategories = new ArrayList<Category>(
				scJsonArray.length());
		
		// An empty subcats array leaves the category's sub-category list unset rather than empty.
		if (scJsonArray.length() > 0) {
			category.setSubCategories(subCategories);
		} else {
			return;
		}
		
		// Loop over the sub-categories and recursively fill them out
		for (int i=0; i < scJsonArray.length(); i++) {
			Category sc = new Category();
			subCategories.add(sc);
			
			JSONObject scJson = scJsonArray.getJSONObject(i);
			// Every node needs name, id and subcats, even a leaf, which carries an empty array. A
			// missing key throws and aborts the whole tree.
			String name = scJson.getString(NAME);
			sc.setCategoryName(name);
			
			long scId = scJson.getLong(ID);
			sc.setCategoryId(scId);

			JSONArray subcatArray = scJson.getJSONArray(SUBCATS);
			getSubCategory(sc, subcatArray);
		}
	}

	/**
	 * Parse Kimis and their titles into a new Category
	 * @param categoryJson
	 * @return
	 * @throws JSONException
	 */
	private Category parseCategory(String categoryJson) throws JSONException {
		Category category = new Category();
		JSONObject jsonResponse = new JSONObject(categoryJson);
		
		// Create a list of Kimis to be contained within this category
		JSONArray kJsonArray = jsonResponse.getJSONArray(KIMI_ARRAY);
		List<Kimi> kimis = new ArrayList<Kimi>(kJsonArray.length());
		category.setKimis(kimis);
		
		for (int i = 0; i < kJsonArray.length(); i++) {
			String kimiSid = kJsonArray.getString(i);

			Kimi kimi = new Kimi();
			kimi.setKimiId(kimiSid);
			kimis.add(kimi);
		}
		
		// Get the titles and add them to the kimis
		JSONArray titleJsonArray = jsonResponse.getJSONArray(TITLES_ARRAY);
		int i=0;
		for (Kimi kimi : kimis) {
			String kimiName = titleJsonArray.getString(i++);
			kimi.setKimiName(kimiName);
		}
		
		return category;
	}

	public enum BrowseMode { samples, most_used, trending, newest };
}
