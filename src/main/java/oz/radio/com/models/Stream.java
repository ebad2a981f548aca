// Written in greenDAO 3's generated form.
package oz.radio.com.models;

/** Entity mapped to table "STREAM"; STATION_ID holds the id of its {@link Station}. */
public class Stream {

    /**
     * Null until the stream is inserted; StreamDao.updateKeyAfterInsert then sets it to the new
     * rowid.
     */
    private Long id;
    private String playlist;
    private String url;
    private String codec;
    private String content_type;
    /**
     * Holds the owning station's id, stored in STATION_ID. Station.getStreams finds a station's
     * streams by matching this value.
     */
    private Long station_id;

    public Stream() {
    }

    /**
     * The argument order matches the STREAM column order that StreamDao.readEntity reads: id,
     * playlist, url, codec, content_type, station_id.
     */
    public Stream(Long id, String playlist, String url, String codec, String content_type, Long station_id) {
        this.id = id;
        this.playlist = playlist;
        this.url = url;
        this.codec = codec;
        this.content_type = content_type;
        this.station_id = station_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPlaylist() {
        return playlist;
    }

    public void setPlaylist(String playlist) {
        this.playlist = playlist;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCodec() {
        return codec;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public Long getStation_id() {
        return station_id;
    }

    /**
     * The new owner reaches the database only when the stream is saved. A Station that already
     * loaded its streams list keeps the cached list.
     */
    public void setStation_id(Long station_id) {
        this.station_id = station_id;
    }
}
