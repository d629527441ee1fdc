// Stand-in for Google Mobile Ads' AdSize: banner sizes in dp, named as in layout XML
// (ads:adSize="BANNER") or given as "WIDTHxHEIGHT".
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50, "BANNER");
    public static final AdSize LARGE_BANNER = new AdSize(320, 100, "LARGE_BANNER");
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250, "MEDIUM_RECTANGLE");
    public static final AdSize FULL_BANNER = new AdSize(468, 60, "FULL_BANNER");
    public static final AdSize LEADERBOARD = new AdSize(728, 90, "LEADERBOARD");
    public static final AdSize SMART_BANNER = new AdSize(-1, -2, "SMART_BANNER");

    private final int width;
    private final int height;
    private final String name;

    private AdSize(int width, int height, String name) {
        this.width = width;
        this.height = height;
        this.name = name;
    }

    public AdSize(int width, int height) {
        this(width, height, width + "x" + height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The size named in layout XML, or null for an unknown name. */
    static AdSize fromXml(String value) {
        // Only these six names match, so the library's other named sizes, such as WIDE_SKYSCRAPER
        // or FLUID, give null here.
        for (AdSize s : new AdSize[] {BANNER, LARGE_BANNER, MEDIUM_RECTANGLE, FULL_BANNER, LEADERBOARD, SMART_BANNER}) {
            if (s.name.equals(value)) {
                return s;
            }
        }
        String[] parts = value.split("x");
        if (parts.length == 2) {
            try {
                return new AdSize(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
