package oz.radio.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import oz.radio.com.util.Stations;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Test
    public void firstStartLoadsTheBundledCatalogueAndOpensTheMainScreen() {
        Phone phone = new Phone();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        phone.until("the main screen", () -> splash.isFinishing());
        assertEquals("18/17", ((TextView) splash.findViewById(R.id.cantidad_stations)).getText().toString());
        assertEquals(18, Stations.getInstance().getStationsDb().size());
        MainActivity main = phone.open(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.list_stations);
        assertEquals(18, list.getAdapter().getItemCount());
        assertTrue(list.getChildCount() > 0);
    }
}
