package flipboard.service.audio;

/** A track the media player plays: its name (title), artist and stream URL. */
public class Song {
    public final String name;
    public final String title;
    public final String artist;
    public final String url;
    public String description;
    public String artworkURL;

    public Song(String name, String artist, String url) {
        this.name = name;
        this.title = name;
        this.artist = artist;
        this.url = url;
    }

    @Override
    public String toString() {
        return "Song{" + name + " - " + artist + ", " + url + "}";
    }
}
