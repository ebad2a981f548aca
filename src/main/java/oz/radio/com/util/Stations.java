/*
 * Gives singleton access to the station catalogue stored in a local greenDAO database, plus static
 * helpers that match Station lists against the favorites JSON string. setContext must run before
 * any database method, because it opens stations-db and creates the session they all use. Loading
 * the catalogue is handed to two services, one reading from a URL and one from a file.
 */
package oz.radio.com.util;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.MediaType;

import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import oz.radio.com.models.DaoMaster;
import oz.radio.com.models.DaoSession;
import oz.radio.com.models.Station;
import oz.radio.com.models.StationDao;
import oz.radio.com.services.DbServiceFile;
import oz.radio.com.services.DbServiceHttp;

public class Stations
{
	public final static int VERSION_CODE = 1;
	public final static String CODE_VERSION = "oz.radio.radioz.CodeVersion";
	public final static String FAVORITES = "oz.radio.radioz.Favorites";
	public final static int PAGE_SIZE = 100;
	public final static String ALARM = "oz.radio.radioz.StationAlarm";
	public final static String LAST = "oz.radio.radioz.LastStation";
	public final static MediaType JSON = MediaType.parse("application/json;charset=utf-8");

	public static int page = 1;
	private static Stations stations;

	private Context context;
	DaoSession daoSession;

	/**
	 * Created lazily on the first call; the instance has no session until setContext is called.
	 */
	public static Stations getInstance()
	{
		if(stations == null)
			stations = new Stations();
		return stations;
	}

	/**
	 * Each call opens the database again and replaces the session. DevOpenHelper drops and
	 * recreates all tables when the schema version changes, which loses the stored stations.
	 */
	public void setContext(Context context){
		this.context = context;

		SQLiteOpenHelper helper = new DaoMaster.DevOpenHelper(context, "stations-db", null);
		SQLiteDatabase db = helper.getWritableDatabase();

		DaoMaster daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
	}

	/**
	 * Appends each station of lista2 that lista1 does not already contain by equals, then mutates
	 * and returns lista1. Duplicates inside lista2 are skipped too: [A,B] joined with [B,C,C]
	 * gives [A,B,C].
	 */
	public static List<Station> join(List<Station> lista1, List<Station> lista2)
	{
		for (int i = 0; i < lista2.size(); i++) {
			Station j = lista2.get(i);
			if (!lista1.contains(j))
				lista1.add(j);
		}
		return lista1;
	}

	/**
	 * Sets favorite to 1 on each station whose id, compared as text, matches an entry's id. Each
	 * entry marks at most the first matching station, and stations that are not listed keep their
	 * current flag.
	 */
	public static void markFavorites(List<Station> stations,String favorites)
	{
		try
		{
			JSONArray json = new JSONArray(favorites);

			if(favorites != "[]")
			{
				for (int i = 0; i < json.length(); i++)
				{
					JSONObject jsonObject = (JSONObject) json.get(i);
					for (int j = 0; j < stations.size(); j++) {
						Station st = stations.get(j);
						if (jsonObject.getString("id").equals(st.getId()+""))
						{
							st.setFavorite(1);
							break;
						}
					}
				}
			}

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds stations with only favorite, city, name, category and id filled. An empty array
	 * yields an empty list; unparseable text or a missing field yields null.
	 */
	public static List<Station> transformToModel(String favorites)
	{
		try
		{
			JSONArray json = new JSONArray(favorites);
			List<Station> stations = new ArrayList<>();

			if(json.length() > 0)
			{
				for (int i = 0; i < json.length(); i++)
				{
					JSONObject jsonObject = (JSONObject) json.get(i);
					Station station = new Station();
					station.setFavorite(jsonObject.getInt("favorite"));
					station.setCity(jsonObject.getString("city"));
					station.setName(jsonObject.getString("name"));
					station.setCategory(jsonObject.getString("category"));
					station.setId(jsonObject.getLong("id"));
					stations.add(station);
				}
			}

			return stations;

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sorts in place with favorites first. compare returns -1 when only a is a favorite, and
	 * Collections.sort is stable, so [X, Fav, Y] becomes [Fav, X, Y] with X still before Y.
	 */
	public static void sortFavFirst(List<Station> list) {
		Collections.sort(list, new Comparator<Station>() {
			@Override
			public int compare(Station a, Station b) {

				int ai = (a.getFavorite() == 1)?1:0;
				int bi = (b.getFavorite() == 1)?1:0;

				return bi - ai;
			}
		});
	}

	/**
	 * Returns 0 for unparseable text as well as for an empty array.
	 */
	public static int countFavorites(String favorites)
	{
		try
		{
			JSONArray json = new JSONArray(favorites);
			return json.length();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Starts DbServiceHttp with the url and code_version extras; the context must already be set.
	 */
	public void getContentJsonHttp(String url, String codeVersion){
		Intent intent = new Intent(context, DbServiceHttp.class);
		intent.putExtra("url", url);
		intent.putExtra("code_version", codeVersion);
		context.startService(intent);
	}

	public void getContentJsonFile(){
		Intent intent = new Intent(context, DbServiceFile.class);
		context.startService(intent);
	}


	public List<Station> getStationsDb(){
		return daoSession.getStationDao().loadAll();
	}

	public List<Station> getStationsByCategory(String category){
		return daoSession.getStationDao()
				.queryBuilder()
				.where(StationDao.Properties.Category.eq(category))
				.orderAsc(StationDao.Properties.Category)
				.list();
	}
	public List<Station> getStationsByCity(String city){
		return daoSession.getStationDao()
				.queryBuilder()
				.where(StationDao.Properties.City.eq(city))
				.orderAsc(StationDao.Properties.Category)
				.list();
	}

	/**
	 * greenDAO returns null when no station has this id.
	 */
	public Station getStationDb(long id){
		return daoSession.getStationDao().load(id);
	}

	/**
	 * With pageSize 100 and offset 200 this returns rows 201 to 300 in the DAO's default order.
	 * greenDAO accepts an offset only together with a limit, which is why the limit is set first.
	 */
	public List<Station> getStationsPaginate(int pageSize,int offset){
		QueryBuilder<Station> listqb = daoSession.getStationDao().queryBuilder();
		listqb.limit(pageSize);
		listqb.offset(offset);
		return listqb.list();
	}



	public void updateStation(Station station){
		daoSession.getStationDao().update(station);
	}
}
