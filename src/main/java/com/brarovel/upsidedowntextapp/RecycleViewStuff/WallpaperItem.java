/*
 * Holds one wallpaper entry built by the wallpaper list loader: display title, coin cost, asset
 * path and whether the user has bought it.
 */
package com.brarovel.upsidedowntextapp.RecycleViewStuff;

public class WallpaperItem {
    public String title;
    public int cost;
    public String file;
    public boolean is_paid;

    public WallpaperItem(String title, int cost, String file, boolean is_paid) {
        this.title = title;
        this.cost = cost;
        this.file = file;
        this.is_paid = is_paid;
    }
}
