package oz.radio.com.util;

/**
 * A bundled game: the address of its entry page and the asset name of its cover image.
 */
public class GamePojo {
    /**
     * No setters: both values are fixed in the constructor and may be null.
     */
    private String url;
    private String img;

    public GamePojo(String url, String img) {
        this.url = url;
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public String getImg() {
        return img;
    }
}
