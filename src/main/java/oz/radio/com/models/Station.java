// Written in greenDAO 3's generated form.
package oz.radio.com.models;

import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.json.JSONException;
import org.json.JSONObject;

/** Entity mapped to table "STATION"; its streams are the STREAM rows whose STATION_ID is its id. */
public class Station {

    private Long id;
    private String name;
    private String city;
    private String category;
    private String country;
    /**
     * Stored in a NOT NULL column; a new Station starts at 0.
     */
    private int favorite;
    private String updatedAt;
    private String createdAt;

    /**
     * Null until getStreams first runs, then kept; later STREAM inserts are not seen until this is
     * reset.
     */
    private List<Stream> streams;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Used by greenDAO and by code that sets fields one by one; a Station made this way has no
     * session until it is inserted or loaded.
     */
    public Station() {
    }

    public Station(Long id, String name, String city, String category, String country, int favorite,
            String updatedAt, String createdAt) {
        this.id = id;
        this.name = name;
        this.city = city;
        this.category = category;
        this.country = country;
        this.favorite = favorite;
        this.updatedAt = updatedAt;
        this.createdAt = createdAt;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Stream> getStreams() {
        // The query runs outside the lock, so two threads may both run it; only the first result
        // is kept and both callers get the same list.
        if (streams == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                // Stations built with new and never inserted or loaded have no session to query
                // with.
                throw new DaoException("Entity is detached from DAO context");
            }
            StreamDao targetDao = daoSession.getStreamDao();
            List<Stream> streamsNew = targetDao._queryStation_Streams(id);
            synchronized (this) {
                if (streams == null) {
                    streams = streamsNew;
                }
            }
        }
        return streams;
    }

    /** The fields the app keeps for a station outside the database (favorites, last station); null fields are left out. */
    public JSONObject toJson() {
        // JSONObject.put with a null value removes the key, so a null id, name, city, category or
        // country leaves no key; favorite is always written.
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("city", city);
            json.put("category", category);
            json.put("country", country);
            json.put("favorite", favorite);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
