/*
 * Holds one assistant reply: a numeric type decides which payload field is filled, beside a
 * display text, a creation time and, for JSON-built replies, the source object's text. The JSON
 * constructor switches on the type to parse weather, stock, link, song, news, candidate, track or
 * song-entry data. Two list constructors build restaurant and place replies with a numbered
 * summary text. The nested converters turn each payload into one stored string and back. List
 * entries are joined with ▍ and each entry is rebuilt from its kept JSON, except places and
 * restaurants, whose entries are fields split on U+2583.
 */
package com.pelledor.geshang.model;

import java.util.ArrayList;
import java.util.List;

import com.pelledor.geshang.net.AppLog;
import com.pelledor.geshang.net.TextUtils2;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reply {
	/**
	 * Set when the object is created, in epoch milliseconds; setTimestamp replaces it.
	 */
	private long timestamp = System.currentTimeMillis();

	/**
	 * Selects the filled payload: 2 image, 11 weather, 12 songs, 13 news, 14 stock, 15
	 * restaurants, 16 navigation, 18 candidates, 19 tracks, 22 places, 23 song entries, and -2 for
	 * an empty reply.
	 */
	private int type;

	// text
	private String text;

	// image_url
	private String imageUrl;

	// weather
	private Weather weather;

	//stock
	private Stock stock;

	// news_list
	private List<News> news;

	// restaurant_list
	private List<RestaurantItem> restaurants;

	// place_list
	private List<NearByItem> places;
	/**
	 * Filled by the place-list constructor with its keyword, or by setCategory.
	 */
	private String category;

	// call list
	private List<CallItem> candidates;

	// song_list
	private List<Song> songs;

	// song_list
	private List<SongItem> songEntries;

	// navigation
	private WebLink navigation;

	private List<Track> tracks;

	/**
	 * Text of the JSON object given to the JSON constructor; it is null for replies built any
	 * other way unless setJson is called.
	 */
	private String json;

	public List<Track> getTracks() {
		return tracks;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setStock(Stock stock) {
		this.stock = stock;
	}

	public void setNavigation(WebLink navigation) {
		this.navigation = navigation;
	}

	public void setWeather(Weather weather) {
		this.weather = weather;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTracks(List<Track> tracks) {
		this.tracks = tracks;
	}

	public List<CallItem> getCandidates() {
		return candidates;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setCandidates(List<CallItem> candidates) {
		this.candidates = candidates;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setNews(List<News> news) {
		this.news = news;
	}

	public int getType() {
		return type;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public void setRestaurants(List<RestaurantItem> restaurants) {
		this.restaurants = restaurants;
	}

	public String getText() {
		return text;
	}

	public void setPlaces(List<NearByItem> places) {
		this.places = places;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setSongs(List<Song> songs) {
		this.songs = songs;
	}

	public WebLink getNavigation() {
		return navigation;
	}

	public void setSongEntries(List<SongItem> songEntries) {
		this.songEntries = songEntries;
	}

	public Weather getWeather() {
		return weather;
	}

	public List<Song> getSongs() {
		return songs;
	}

	public Stock getStock() {
		return stock;
	}

	public List<News> getNews() {
		return news;
	}

	public List<RestaurantItem> getRestaurants() {
		return restaurants;
	}

	public List<NearByItem> getPlaces() {
		return places;
	}

	public String getCategory() {
		return category;
	}
	public String getJson() { return json; }

	/**
	 * Returns the same list as getSongs.
	 */
	public List<Song> getSongList() {
		return songs;
	}

	public List<SongItem> getSongEntries() {
		return songEntries;
	}

	// Default Constructor
	public Reply() {
		// No other constructor here assigns type -2. Every other field stays null, and timestamp
		// still gets the current time.
		type = -2;
	}

	// Text Constructor
	public Reply(int replyType, String replyText) {
		// When TextUtils2.isImageUrl accepts the text, replyType is ignored: the reply becomes
		// type 2, the text moves to imageUrl, and text is replaced by a fixed caption.
		if (TextUtils2.isImageUrl(replyText)) {
			this.type = 2;
			this.imageUrl = replyText;
			this.text = "为您找到图片";
		} else {
			this.type = replyType;
			this.text = replyText;
		}
	}

	//JSON Constructor
	public Reply(int replyType, String replyText, JSONObject data) {
		// data must not be null, because toString is called on it before any case. The whole
		// object is kept as json whatever the type.
		type = replyType;
		text = replyText;
		json = data.toString();
		JSONArray list;
		// Only types 11, 12, 13, 14, 16, 18, 19 and 23 fill a payload field; any other type keeps
		// just text and json.
		switch (replyType) {
			case 11:
				// weather
				weather = new Weather(data);
				break;
			case 12:
				// song
				list = data.optJSONArray("song_list");
				// optJSONArray returns null for a missing or non-array song_list, which leaves
				// songs null rather than empty. Entries that are not objects are skipped, so the
				// list can be shorter than the array: a three-slot array with one number gives two
				// songs.
				if (list != null) {
					songs = new ArrayList<>(list.length());
					for (int i = 0; i < list.length(); i++) {
						JSONObject j = list.optJSONObject(i);
						if (j != null) {
							songs.add(new Song(j));
						}
					}
				}
				break;
			case 13:
				// news
				list = data.optJSONArray("news_list");
				// Same rules as the song list: an absent news_list leaves news null, and
				// non-object entries are skipped.
				if (list != null) {
					news = new ArrayList<>(list.length());
					for (int i = 0; i < list.length(); i++) {
						JSONObject j = list.optJSONObject(i);
						if (j != null) {
							news.add(new News(j));
						}
					}
				}
				break;
			case 14:
				// stock
				stock = new Stock(data);
				break;
			case 16:
				// navigation
				navigation = new WebLink(data);
				break;
			case 18:
				// candidate
				list = data.optJSONArray("candidates");
				// Same rules as the song list, applied to candidates.
				if (list != null) {
					candidates = new ArrayList<>(list.length());
					for (int i = 0; i < list.length(); i++) {
						JSONObject j = list.optJSONObject(i);
						if (j != null) {
							candidates.add(new CallItem(j));
						}
					}
				}
				break;
			case 19:
				// Unlike the other lists, a missing tracks array does not leave tracks null. The
				// top-level fields are read as one track, and here play_count and created_at
				// default to 1, where Track(JSONObject) uses 0.
				list = data.optJSONArray("tracks");
				if (list != null) {
					tracks = new ArrayList<Track>(list.length());
					for (int i = 0; i < list.length(); i++) {
						JSONObject j = list.optJSONObject(i);
						if (j != null) {
							tracks.add(new Track(j));
						}
					}
				} else {
					tracks = new ArrayList<>();
					tracks.add(new Track(data.optInt("duration"),
							data.optString("album_title", "unknown"),
							data.optString("cover_url_large", "unkown"),
							data.optString("play_url_64", ""),
							data.optString("track_title", "unknown"),
							data.optInt("play_count", 1),
							data.optLong("created_at", 1)));
				}
				break;
			case 23:
				list = data.optJSONArray("song_list");
				// Song entries come from the same song_list key as case 12, but as SongItem
				// objects; the skipping rules are the same.
				if (list != null) {
					songEntries = new ArrayList<>(list.length());
					for (int i = 0; i < list.length(); i++) {
						JSONObject j = list.optJSONObject(i);
						if (j != null) {
							songEntries.add(new SongItem(j));
						}
					}
				}
				break;
		}
	}

	//Restaurant List with Constructor
	public Reply(List<RestaurantItem> restaurantList) {
		type = 15;
		restaurants = restaurantList;
		// restaurantList must not be null, since size() is called on it. Two items named A and B
		// give the prefix followed by 第1个A 第2个B with a trailing space; an empty list gives just
		// the prefix.
		StringBuilder restaurantString = new StringBuilder("为您找到以下餐馆：");
		for (int i = 0; i < restaurantList.size(); i++) {
			restaurantString.append("第"+(i+1)+"个" + restaurantList.get(i).getName());
			restaurantString.append(" ");
		}
		text = restaurantString.toString();
	}

	//Places with Constructor
	public Reply(List<NearByItem> placeList, String keyword) {
		type = 22;
		places = placeList;
		// The keyword is appended straight after the prefix with no separator, then each place is
		// numbered as in the restaurant constructor; placeList must not be null.
		StringBuilder placeString = new StringBuilder("为您找到以下"+keyword);
		for (int i = 0; i < placeList.size(); i++) {
			placeString.append("第"+(i+1)+"个" + placeList.get(i).getName());
			placeString.append(" ");
		}
		category = keyword;
		text = placeString.toString();
	}

	/**
	 * Here are the converter rules for custom data type: 
	 * ==================================================
	 * Weather
	 * ==================================================
	 */
	public static class WeatherConverter {
		/**
		 * Null and empty text both read as null. Text that fails to parse is logged and yields a
		 * Weather built from an empty JSON object, so any non-empty column gives a non-null value.
		 */
		public Weather fromDatabaseValue(String rawJson) {
			if (rawJson == null || rawJson.equals("")) {
				return null;
			}
			try {
				return new Weather(new JSONObject(rawJson));
			} catch (JSONException e) {
				e.printStackTrace();
				AppLog.logError("Error happens when loading weather data from database, error=%s", e);
			}
			return new Weather(new JSONObject());
		}

		/**
		 * Stores the Weather's kept json text; a null Weather stays null.
		 */
		public String toDatabaseValue(Weather weather) {
			if (weather == null) {
				return null;
			}
			return weather.getJson();
		}
	}

	/**
	 * Here are the converter rules for custom data type: 
	 * ==================================================
	 * Stock
	 * ==================================================
	 */
	public static class StockConverter {
		/**
		 * Same read and write rules as WeatherConverter, applied to Stock.
		 */
		public Stock fromDatabaseValue(String rawJson) {
			if (rawJson == null || rawJson.equals("")) {
				return null;
			}
			try {
				return new Stock(new JSONObject(rawJson));
			} catch (JSONException e) {
				e.printStackTrace();
				AppLog.logError("Error happens when loading stock data from database, error=%s", e);
			}
			return new Stock(new JSONObject());
		}

		public String toDatabaseValue(Stock stock) {
			if (stock == null) {
				return null;
			}
			return stock.getJson();
		}
	}

	/**
	 * Here are the converter rules for custom data type: 
	 * ==================================================
	 * News list
	 * ==================================================
	 */
	public static class NewsListConverter {
		public List<News> fromDatabaseValue(String rawJsonList) {
			if (rawJsonList == null || rawJsonList.equals("")) {
				return null;
			}
			// Splits on ▍ and parses each piece. A piece that fails to parse is logged and
			// replaced by a News from an empty object, which has the fallback title and empty
			// links, so the list keeps one item per stored piece.
			String[] rawJsonArray = rawJsonList.split("▍");
			List<News> newsList = new ArrayList<>(rawJsonArray.length);
			for (String entry : rawJsonArray) {
				try {
					newsList.add(new News(new JSONObject(entry)));
				} catch (JSONException e) {
					e.printStackTrace();
					AppLog.logError("Error happens when loading news data from database, error=%s", e);
					newsList.add(new News(new JSONObject()));
				}
			}
			return newsList;
		}

		/**
		 * Writes the kept json of each News.
		 */
		public String toDatabaseValue(List<News> newsList) {
			// Empty lists are stored as an empty text and so read back as null, not as an empty list.
			if (newsList == null || newsList.isEmpty()) {
				return "";
			}
			StringBuilder newsListBuf = new StringBuilder();
			// The separator follows every entry, the last one included. String.split drops
			// trailing empty strings, so the stored text a▍b▍ reads back as exactly two entries.
			// No entry's json may contain ▍, or reading would cut it apart.
			String spliter = "▍";
			for (News news : newsList) {
				newsListBuf.append(news.getJson());
				newsListBuf.append(spliter);
			}
			return newsListBuf.toString();
		}
	}

	/**
	 * Here are the converter rules for custom data type: 
	 * ==================================================
	 * Song list
	 * ==================================================
	 */
	public static class SongListConverter {
		/**
		 * Same split-and-parse rules as NewsListConverter, producing Song objects.
		 */
		public List<Song> fromDatabaseValue(String rawJsonList) {
			if (rawJsonList == null || rawJsonList.equals("")) {
				return null;
			}
			String[] rawJsonArray = rawJsonList.split("▍");
			List<Song> songList = new ArrayList<>(rawJsonArray.length);
			for (String i : rawJsonArray) {
				try {
					songList.add(new Song(new JSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
					AppLog.logError("Error happens when loading news data from database, error=%s", e);
					songList.add(new Song(new JSONObject()));
				}
			}
			return songList;
		}

		public String toDatabaseValue(List<Song> songList) {
			// A null list stays null, but an empty list builds the empty string, which
			// fromDatabaseValue also reads as null.
			if (songList == null) {
				return null;
			}
			StringBuilder songListBuf = new StringBuilder();
			String spliter = "▍";
			for (Song song : songList) {
				songListBuf.append(song.getJson());
				songListBuf.append(spliter);
			}
			return songListBuf.toString();
		}
	}

	/**
	 * Here are the converter rules for custom data type: 
	 * ==================================================
	 * Track list
	 * ==================================================
	 */
	public static class TrackListConverter {
		public List<Track> fromDatabaseValue(String rawJsonList) {
			if (rawJsonList == null || rawJsonList.equals("")) {
				return null;
			}
			String[] rawJsonArray = rawJsonList.split("▍");
			List<Track> trackList = new ArrayList<>(rawJsonArray.length);
			for (String i : rawJsonArray) {
				try {
					trackList.add(new Track(new JSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
					AppLog.logError("Error happens when loading news data from database, error=%s", e);
					trackList.add(new Track(new JSONObject()));
				}
			}
			return trackList;
		}

		public String toDatabaseValue(List<Track> trackList) {
			// Null and empty lists both become the empty string, which reads back as null.
			if (trackList == null || trackList.isEmpty()) {
				return "";
			}
			StringBuilder trackListBuf = new StringBuilder();
			String spliter = "▍";
			for (Track i : trackList) {
				trackListBuf.append(i.getJson());
				trackListBuf.append(spliter);
			}
			return trackListBuf.toString();
		}
	}

	/**
	 * Here are the converter rules for custom data type: 
	 * ==================================================
	 * Song item list
	 * ==================================================
	 */
	public static class SongEntryListConverter {
		/**
		 * Same split-and-parse rules, using the SongItem JSON constructor.
		 */
		public List<SongItem> fromDatabaseValue(String rawJsonList) {
			if (rawJsonList == null || rawJsonList.equals("")) {
				return null;
			}
			String[] rawJsonArray = rawJsonList.split("▍");
			List<SongItem> songList = new ArrayList<>(rawJsonArray.length);
			for (String i : rawJsonArray) {
				try {
					songList.add(new SongItem(new JSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
					AppLog.logError("Error happens when loading news data from database, error=%s", e);
					songList.add(new SongItem(new JSONObject()));
				}
			}
			return songList;
		}

		public String toDatabaseValue(List<SongItem> songList) {
			if (songList == null) {
				return null;
			}
			StringBuilder songListBuf = new StringBuilder();
			String spliter = "▍";
			for (SongItem i : songList) {
				// Each entry's text comes from SongItem.getRawJson; null and empty lists behave as
				// in SongListConverter.
				songListBuf.append(i.getRawJson());
				songListBuf.append(spliter);
			}
			return songListBuf.toString();
		}
	}

	/**
	 * Here are the converter rules for custom data type: 
	 * ==================================================
	 * Candidate list
	 * ==================================================
	 */
	public static class CandidateListConverter {
		/**
		 * Same split-and-parse rules, using the CallItem JSON constructor.
		 */
		public List<CallItem> fromDatabaseValue(String rawJsonList) {
			if (rawJsonList == null || rawJsonList.equals("")) {
				return null;
			}
			String[] rawJsonArray = rawJsonList.split("▍");
			List<CallItem> candidateList = new ArrayList<>(rawJsonArray.length);
			for (String i : rawJsonArray) {
				try {
					candidateList.add(new CallItem(new JSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
					AppLog.logError("Error happens when loading news data from database, error=%s", e);
					candidateList.add(new CallItem(new JSONObject()));
				}
			}
			return candidateList;
		}

		public String toDatabaseValue(List<CallItem> callItemList) {
			if (callItemList == null || callItemList.isEmpty()) {
				return "";
			}
			StringBuilder candidateListBuf = new StringBuilder();
			String spliter = "▍";
			for (CallItem i : callItemList) {
				// Entries are stored from CallItem.getRawJson; null and empty lists become the
				// empty string.
				candidateListBuf.append(i.getRawJson());
				candidateListBuf.append(spliter);
			}
			return candidateListBuf.toString();
		}
	}

	/**
	 * Here are the converter rules for custom data type: 
	 * ==================================================
	 * Place list
	 * ==================================================
	 */
	static class PlaceListConverter {
		public List<NearByItem> fromDatabaseValue(String rawData) {
			if (rawData == null || rawData.equals("")) {
				return null;
			}
			String[] rawDataArray = rawData.split("▍");
			List<NearByItem> placeList = new ArrayList<>(rawDataArray.length);
			for (String i : rawDataArray) {
				// Each entry holds eight fields joined by U+2583 and ends with a 。 field, nine
				// parts in all. The closing part keeps an empty tel from being dropped as a
				// trailing empty string by split.
				String[] data = i.split("\u2583");
				// A field containing ▍ or U+2583 changes the part count and sends the entry to the
				// placeholder below. Latitude or longitude text that is not a number makes
				// Double.valueOf throw NumberFormatException, which is not caught here.
				if (data.length == 9) {
					placeList.add(new NearByItem(data[0], data[1], data[2], Double.valueOf(data[3]),
							Double.valueOf(data[4]), data[5], data[6], data[7]));
				} else {
					// The placeholder keeps the list length equal to the number of stored entries;
					// it has a fixed name, null texts and 0 coordinates.
					placeList.add(new NearByItem("加载失败", null, null, 0, 0, null, null, null));
				}
			}
			return placeList;
		}

		public String toDatabaseValue(List<NearByItem> placeList) {
			// Null and empty lists are stored as null here, not as the empty string used by the
			// News and Track converters.
			if (placeList == null || placeList.isEmpty()) {
				return null;
			}
			StringBuilder placeListBuf = new StringBuilder();
			String splitter = "▍";
			String spliceChar = "\u2583";
			// Write order must match the read indices: name 0, imageUrl 1, address 2, latitude 3,
			// longitude 4, distance 5, type 6, tel 7. A null text field is written as the four
			// letters null and reads back as that text.
			for (NearByItem i : placeList) {
				placeListBuf.append(i.getName());
				placeListBuf.append(spliceChar);
				placeListBuf.append(i.getImageUrl());
				placeListBuf.append(spliceChar);
				placeListBuf.append(i.getAddress());
				placeListBuf.append(spliceChar);
				placeListBuf.append(i.getLatitude());
				placeListBuf.append(spliceChar);
				placeListBuf.append(i.getLongitude());
				placeListBuf.append(spliceChar);
				placeListBuf.append(i.getDistance());
				placeListBuf.append(spliceChar);
				placeListBuf.append(i.getType());
				placeListBuf.append(spliceChar);
				placeListBuf.append(i.getTel());
				placeListBuf.append(spliceChar);
				// This closing mark is part 8, which is what makes the reader's nine-part check
				// pass.
				placeListBuf.append("。");
				placeListBuf.append(splitter);
			}
			return placeListBuf.toString();
		}
	}

	/**
	 * Here are the converter rules for custom data type: 
	 * ==================================================
	 * Restaurant list
	 * ==================================================
	 */
	public static class RestaurantListConverter {
		/**
		 * Reads and writes the same nine-part format as PlaceListConverter, field for field, with
		 * RestaurantItem in place of NearByItem; the same rules on part count, numbers and null
		 * lists hold.
		 */
		public List<RestaurantItem> fromDatabaseValue(String rawData) {
			if (rawData == null || rawData.equals("")) {
				return null;
			}
			String[] rawDataArray = rawData.split("▍");
			List<RestaurantItem> restaurantList = new ArrayList<>(rawDataArray.length);
			for (String i : rawDataArray) {
				String[] data = i.split("\u2583");
				if (data.length == 9) {
					restaurantList.add(new RestaurantItem(data[0], data[1], data[2], Double.valueOf(data[3]),
							Double.valueOf(data[4]), data[5], data[6], data[7]));
				} else {
					restaurantList.add(new RestaurantItem("加载失败", null, null, 0, 0, null, null, null));
				}
			}
			return restaurantList;
		}

		public String toDatabaseValue(List<RestaurantItem> restaurantList) {
			if (restaurantList == null || restaurantList.isEmpty()) {
				return null;
			}
			StringBuilder restaurantListBuf = new StringBuilder();
			String splitter = "▍";
			String spliceChar = "\u2583";
			for (RestaurantItem i : restaurantList) {
				restaurantListBuf.append(i.getName());
				restaurantListBuf.append(spliceChar);
				restaurantListBuf.append(i.getImageUrl());
				restaurantListBuf.append(spliceChar);
				restaurantListBuf.append(i.getAddress());
				restaurantListBuf.append(spliceChar);
				restaurantListBuf.append(i.getLatitude());
				restaurantListBuf.append(spliceChar);
				restaurantListBuf.append(i.getLongitude());
				restaurantListBuf.append(spliceChar);
				restaurantListBuf.append(i.getDistance());
				restaurantListBuf.append(spliceChar);
				restaurantListBuf.append(i.getType());
				restaurantListBuf.append(spliceChar);
				restaurantListBuf.append(i.getTel());
				restaurantListBuf.append(spliceChar);
				restaurantListBuf.append("。");
				restaurantListBuf.append(splitter);
			}
			return restaurantListBuf.toString();
		}
	}

	/**
	 * Here are the converter rules for custom data type: 
	 * ==================================================
	 * Navigation
	 * ==================================================
	 */
	public static class NavigationConverter {
		/**
		 * Same read rules as WeatherConverter. The fallback WebLink built from an empty object
		 * carries WebLink's default text, url and hint.
		 */
		public WebLink fromDatabaseValue(String rawData) {
			if (rawData == null || rawData.equals("")) {
				return null;
			}
			try {
				return new WebLink(new JSONObject(rawData));
			} catch (JSONException e) {
				e.printStackTrace();
				AppLog.logError("Error happens when loading url data from database, error=%s", e);
			}
			return new WebLink(new JSONObject());
		}

		public String toDatabaseValue(WebLink navigation) {
			if (navigation == null) {
				return null;
			}
			return navigation.getJson();
		}
	}

}
