/*
 * Drives the text background dialog held by MainActivity.wallpaperMain. openDialog reaches it
 * through quick settings, tab selects a bottom-bar tab by Bottom_bar_tab ordinal, list lays the
 * wallpaper RecyclerView out large enough to bind every item, and shownCoins parses the balance
 * label. FirebaseHandler keeps purchases and balances in the PREF_PURCHASE string of myPrefsFile,
 * as session, coins and bought wallpaper files separated by commas. The signed-in account's
 * database entry uses the same layout. The file names here begin with the cost: 0_sky.png is free
 * and 50_sunset.png costs 50 coins.
 */
package com.brarovel.upsidedowntextapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarovel.upsidedowntextapp.FirebaseStuff.FirebaseHandler;
import com.brarovel.upsidedowntextapp.RecycleViewStuff.WallpaperAdapter;
import com.brarovel.upsidedowntextapp.RecycleViewStuff.WallpaperMain.Bottom_bar_tab;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.flask.colorpicker.ColorPickerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.joery.animatedbottombar.AnimatedBottomBar;

/** Job 8: the text background dialog, its wallpapers and buying them with coins; FirebaseHandler's purchase string. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    /**
     * Set by each test after its own setup, since several tests must write preferences or the
     * database before the start.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        AppHarness.storeInstall();
        AppHarness.noHelp();
    }

    /** Opens quick settings and taps the text background card. */
    private void openDialog() {
        activity.findViewById(R.id.fabQuickSetNormal).performClick();
        // Advances the main-looper clock by a second, so delayed work posted when quick settings
        // opens has run before the card is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.cardViewFABBorderTextBackgroundColor).performClick();
        AppHarness.idle();
    }

    private <T extends View> T view(int id) {
        // The dialog is held statically on MainActivity, so lookups go through its alert rather
        // than the activity's views.
        return MainActivity.wallpaperMain.get_alert().findViewById(id);
    }

    private void tab(Bottom_bar_tab tab) {
        ((AnimatedBottomBar) view(R.id.bottom_bar)).selectTabAt(tab.ordinal(), false);
        AppHarness.idle();
    }

    /** The wallpaper list, laid out so that every item is there. */
    private RecyclerView list() {
        RecyclerView list = view(R.id.wallpaper_recycler_view);
        // RecyclerView only creates children for the space it has, so a 4000-pixel square makes
        // every item in these short lists bound and reachable by getChildAt.
        int size = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 4000, 4000);
        return list;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    private int shownCoins() {
        // The label may pad the number with no-break spaces, which trim keeps because they lie
        // above the space character, so they are turned into plain spaces first.
        return Integer.parseInt(((TextView) view(R.id.totalCoinTextView)).getText().toString().replace('\u00A0', ' ').trim());
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("myPrefsFile", Context.MODE_PRIVATE);
    }

    private void touch(View v, int action) {
        // One event at 80% of the width and half the height; the test sends a down and an up to
        // make the picker take a colour.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, v.getWidth() * 0.8f, v.getHeight() * 0.5f, 0));
    }

    @Test
    public void dialogPicksColourAndAppliesFreeWallpaper() {
        activity = AppHarness.start();
        openDialog();
        assertTrue(MainActivity.wallpaperMain.get_alert().isShowing());
        List<String> titles = new ArrayList<>();
        for (AnimatedBottomBar.Tab t : ((AnimatedBottomBar) view(R.id.bottom_bar)).getTabs())
            titles.add(t.getTitle());
        assertEquals(Arrays.asList("Close", "Colour", "Image", "GIF", "Coins"), titles);
        assertEquals(Bottom_bar_tab.COLOR, MainActivity.wallpaperMain.selected_tab);
        // A fresh install has no coins.
        assertEquals(0, shownCoins());

        view(R.id.coinCardView).performClick();
        AppHarness.idle();
        assertEquals(Bottom_bar_tab.COIN, MainActivity.wallpaperMain.selected_tab);
        assertEquals(View.VISIBLE, view(R.id.coin_shop_wrapper).getVisibility());

        // A free image becomes the text background, its average colour on the panel, and is saved.
        tab(Bottom_bar_tab.IMAGE);
        // Child 1 is the free sky image.
        list().getChildAt(1).findViewById(R.id.wallpaperCardView).performClick();
        AppHarness.idle();
        assertFalse(MainActivity.wallpaperMain.get_alert().isShowing());
        // The saved path keeps the asset folder prefix.
        assertEquals("wallpaper/0_sky.png", prefs().getString("text_background_file_path", ""));
        int average = prefs().getInt("text_background_color", 0);
        // The panel colour is the image's average, which differs from the default text background
        // colour.
        assertNotEquals(SetColor.default_text_background_color, average);
        assertEquals(average, ((ColorDrawable) activity.findViewById(R.id.relativeLayoutEditText).getBackground()).getColor());

        // Reopened, it starts on IMAGE; touching the colour picker sets the colour and clears the image.
        openDialog();
        // The dialog reopens on the tab last used.
        assertEquals(Bottom_bar_tab.IMAGE, MainActivity.wallpaperMain.selected_tab);
        tab(Bottom_bar_tab.COLOR);
        ColorPickerView picker = view(R.id.color_picker_view);
        touch(picker, MotionEvent.ACTION_DOWN);
        touch(picker, MotionEvent.ACTION_UP);
        assertNotEquals(average, picker.getSelectedColor());
        assertEquals(picker.getSelectedColor(), prefs().getInt("text_background_color", 0));
        // Picking a colour empties the saved image path, leaving the colour alone as the
        // background.
        assertEquals("", prefs().getString("text_background_file_path", null));

        tab(Bottom_bar_tab.CLOSE);
        assertFalse(MainActivity.wallpaperMain.get_alert().isShowing());
    }

    @Test
    public void tabsListWallpaperAssetsByCost() throws InterruptedException {
        activity = AppHarness.start();
        openDialog();
        tab(Bottom_bar_tab.IMAGE);
        RecyclerView images = list();
        assertEquals(4, images.getChildCount());
        String[][] expected = {{"plain", "Free"}, {"sky", "Free"}, {"sunset", "50 coins"}, {"forest", "200 coins"}};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i][0], text(images.getChildAt(i), R.id.titleTextView));
            assertEquals(expected[i][1], text(images.getChildAt(i), R.id.costTextView));
            // Only the two free items hide the lock.
            assertEquals(i < 2 ? View.GONE : View.VISIBLE, images.getChildAt(i).findViewById(R.id.wallpaperLockedImageView).getVisibility());
        }
        // A free item's row, reused for a locked one, shows the lock again.
        WallpaperAdapter.ViewHolder row = (WallpaperAdapter.ViewHolder) images.getChildViewHolder(images.getChildAt(0));
        ((WallpaperAdapter) images.getAdapter()).bindViewHolder(row, 3);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.wallpaperLockedImageView).getVisibility());
        tab(Bottom_bar_tab.GIF);
        RecyclerView gifs = list();
        assertEquals(2, gifs.getChildCount());
        assertEquals("wave", text(gifs.getChildAt(0), R.id.titleTextView));
        assertEquals("100 coins", text(gifs.getChildAt(1), R.id.costTextView));
        gifs.getChildAt(0).findViewById(R.id.wallpaperCardView).performClick();
        AppHarness.idle();
        assertEquals("wallpaper/0_wave.gif", prefs().getString("text_background_file_path", ""));
        ImageView panel = activity.findViewById(R.id.text_background_imageview);
        // Polls up to 50 times at 100 ms, five seconds at most, because Glide decodes off the main
        // thread and each idle then runs what it posted back.
        for (int i = 0; i < 50 && panel.getDrawable() == null; i++) {
            Thread.sleep(100); // Glide decodes on its own threads
            AppHarness.idle();
        }
        assertTrue(panel.getDrawable() instanceof GifDrawable);
    }

    private void buySunset() {
        tab(Bottom_bar_tab.IMAGE);
        // Child 2 is sunset at 50 coins; its card opens a purchase dialog whose buy button makes
        // the attempt.
        list().getChildAt(2).findViewById(R.id.wallpaperCardView).performClick();
        AppHarness.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.buy_wallpaper_btn).performClick();
        AppHarness.idle();
    }

    @Test
    public void buyingWithTooFewCoinsChangesNothing() {
        activity = AppHarness.start();
        // update_coin adds to the balance, so this gives 40 coins from zero, 10 short of the
        // sunset's cost.
        FirebaseHandler.update_coin(activity, 40);
        openDialog();
        buySunset();
        assertEquals("Please purchase more coins to unlock this wallpaper.", ShadowToast.getTextOfLatestToast());
        assertEquals(40, shownCoins());
        assertTrue(FirebaseHandler.get_purchased_wallpaper(activity).isEmpty());
        assertEquals(View.VISIBLE, list().getChildAt(2).findViewById(R.id.wallpaperLockedImageView).getVisibility());
    }

    @Test
    public void buyingWithEnoughCoinsUnlocksAndChargesTheAccount() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // A signed-in, verified account whose database entry, "-1,500,", holds 500 coins; the
        // balance shows once the coin tab is opened.
        auth.createUserWithEmailAndPassword("user@mail.example", "secret1");
        FirebaseAuth.verifyEmailForTest("user@mail.example");
        String uid = auth.getCurrentUser().getUid();
        FirebaseDatabase.getInstance().getReference(uid).setValue("-1,500,");
        activity = AppHarness.start();
        openDialog();
        view(R.id.coinCardView).performClick();
        AppHarness.idle();
        assertEquals(500, shownCoins());

        buySunset();
        // 500 minus the 50-coin cost.
        assertEquals(450, shownCoins());
        assertEquals(View.GONE, list().getChildAt(2).findViewById(R.id.wallpaperLockedImageView).getVisibility());
        assertEquals(Arrays.asList("wallpaper/50_sunset.png"), FirebaseHandler.get_purchased_wallpaper(activity));
        String[] account = accountValue(uid).split(",");
        // The account entry's coin and wallpaper fields are updated too, the wallpaper without its
        // folder prefix.
        assertEquals("450", account[1]);
        assertEquals("50_sunset.png", account[2]);

        // A five-digit balance is shown too.
        FirebaseHandler.update_coin(activity, 12000);
        AppHarness.idle();
        assertEquals(12450, shownCoins());
    }

    private static String accountValue(String uid) {
        // A one-element array lets the anonymous listener hand the value out; the idle that
        // follows delivers the current value.
        String[] value = new String[1];
        FirebaseDatabase.getInstance().getReference(uid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(String.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        AppHarness.idle();
        return value[0];
    }

    @Test
    public void sameImageForBothBackgroundsLeavesTheTextBackgroundButtonAColour() {
        RuntimeEnvironment.getApplication().getSharedPreferences("myPrefsFile", Context.MODE_PRIVATE).edit()
                .putString("background_file_path", "wallpaper/0_sky.png")
                .putString("text_background_file_path", "wallpaper/0_sky.png").commit();
        activity = AppHarness.start();
        FloatingActionButton button = activity.findViewById(R.id.FABTextBackgroundColor);
        // When the text background image is the same as the screen background image, the button
        // shows the text background colour at normal scale.
        assertEquals(SetColor.text_background_color, button.getBackgroundTintList().getDefaultColor());
        assertEquals(1f, button.getScaleX(), 0f);
    }

    @Test
    public void purchaseStringRules() {
        activity = AppHarness.start();
        assertEquals(0, FirebaseHandler.get_coin(activity));
        assertEquals(-1, FirebaseHandler.get_session_ID(activity));
        assertTrue(FirebaseHandler.get_purchased_wallpaper(activity).isEmpty());

        // A string without the session field gets one in front: its first field is the coins.
        prefs().edit().putString("PREF_PURCHASE", "7,0_sky.png").commit();
        assertEquals(7, FirebaseHandler.get_coin(activity));
        assertEquals(-1, FirebaseHandler.get_session_ID(activity));

        // Wallpapers are read with the "wallpaper/" prefix and stored without it.
        FirebaseHandler.update_purchased_wallpaper(activity, "wallpaper/50_sunset.png");
        FirebaseHandler.update_coin(activity, 3);
        // The string is rewritten with the session in front, coins 7 + 3 = 10, then 0_sky.png and
        // the added 50_sunset.png.
        assertEquals("-1,10,0_sky.png,50_sunset.png", prefs().getString("PREF_PURCHASE", ""));
        assertEquals(Arrays.asList("wallpaper/0_sky.png", "wallpaper/50_sunset.png"), FirebaseHandler.get_purchased_wallpaper(activity));
    }
}
