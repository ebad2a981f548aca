/*
 * Toggles a station in the favorites list, which SharedPreferences keeps as a JSON array string,
 * from an ImageButton whose tag must hold the Station. The button's selected state decides whether
 * the click removes the station or adds it. Either way the button ends up matching the station's
 * favorite flag, and Stations then writes that flag to the database.
 */
package oz.radio.com.util;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import oz.radio.com.models.Station;

public class Favorite
{
	public static void addFav(View view, SharedPreferences sharedpreferences)
	{
		ImageButton b = (ImageButton) view;
		Station station = (Station) b.getTag();

		SharedPreferences.Editor editor = sharedpreferences.edit();


		JSONArray json = new JSONArray();
		if(sharedpreferences.getString(Stations.FAVORITES,"[]") == "[]") {
			station.setFavorite(1);
			json.put(station.toJson());
			editor.putString(Stations.FAVORITES, json.toString());
			editor.commit();
			b.setSelected(true);
		}
		else{
			try
			{
				json = new JSONArray(sharedpreferences.getString(Stations.FAVORITES,"[]"));
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			// A selected button means the station is already a favorite, so this click removes it
			// by id.
			if(b.isSelected() && json.length()>0){
					station.setFavorite(0);
					json= eliminarFav(station, json);
					editor.putString(Stations.FAVORITES, json.toString()).commit();
					b.setSelected(false);
			}
			else{
				station.setFavorite(1);
				json.put(station.toJson());
				editor.putString(Stations.FAVORITES, json.toString()).commit();
				b.setSelected(true);
			}
		}
		Stations.getInstance().updateStation(station);

	}

	/**
	 * Copies every entry whose id differs from the station's; an entry that fails to parse is
	 * dropped as well.
	 */
	private static JSONArray eliminarFav (Station station, JSONArray json){
		JSONArray result = new JSONArray();
		for(int i = 0; i < json.length(); i++){
			try
			{
				if(((JSONObject) json.get(i)).getInt("id") != station.getId()){
					result.put(json.get(i));
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}
}
