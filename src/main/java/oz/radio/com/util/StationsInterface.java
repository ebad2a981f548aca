/*
 * Callbacks for a click on a station and for a click on a favorite button.
 */
package oz.radio.com.util;

import android.view.View;

import oz.radio.com.models.Station;

public interface StationsInterface
{
	void clickStation(Station station);
	void clickFav(View view);
}
