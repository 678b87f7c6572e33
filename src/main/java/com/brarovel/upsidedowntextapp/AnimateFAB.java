/*
 * Opens and closes a menu of five card-wrapped buttons by revealing or hiding them one at a time,
 * while the visible main button spins. toggleFAB checks the first card and starts a chain that
 * walks FABList from the front to open it or from the back to close it. Each chain consumes
 * FABList and rebuilds it at the end. Both main buttons stay disabled until then, so no second
 * toggle can start on a half-empty list.
 */
package com.brarovel.upsidedowntextapp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.cardview.widget.CardView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

class AnimateFAB{
    /**
     * Queue of the menu cards in opening order. It shrinks during an animation and initFABList
     * refills it after the last card is handled.
     */
    private ArrayList<CardView> FABList = new ArrayList<>();
    /**
     * Delay in milliseconds between one card and the next.
     */
    private final int animationInterval = 100;
    private Activity activity;

    AnimateFAB(Activity act){
        activity = act;
        initFABList();
    }

    /**
     * The settings card stands for the whole menu: if it is not visible, the menu counts as closed
     * and is opened.
     */
    public void toggleFAB(){
        if (FABList.get(0).getVisibility() != View.VISIBLE) {
            FABFadeIn();
            SpinFABIcon(activity, true);
        }
        else {
            FABFadeOut();
            SpinFABIcon(activity, false);
        }
    }
    public Boolean isOpened(){
        return FABList.get(0).getVisibility() == View.VISIBLE;
    }

    /**
     * Clearing first keeps the list at exactly five entries however often it is rebuilt. The add
     * order is the order the cards appear on opening.
     */
    private void initFABList(){
        FABList.clear();
        CardView cardOuterSettings = activity.findViewById(R.id.cardViewFABBorderSettings);
        FABList.add(cardOuterSettings);
        CardView cardOuterFont = activity.findViewById(R.id.cardViewFABBorderFont);
        FABList.add(cardOuterFont);
        CardView cardOuterBackgroundColor = activity.findViewById(R.id.cardViewFABBorderBackgroundColor);
        FABList.add(cardOuterBackgroundColor);
        CardView cardOuterTextBackgroundColor = activity.findViewById(R.id.cardViewFABBorderTextBackgroundColor);
        FABList.add(cardOuterTextBackgroundColor);
        CardView cardOuterTextColor = activity.findViewById(R.id.cardViewFABBorderTextColor);
        FABList.add(cardOuterTextColor);
    }

    private void FABFadeIn(){
        FloatingActionButton fabNormal = activity.findViewById(R.id.fabQuickSetNormal);
        FloatingActionButton fabMini = activity.findViewById(R.id.fabQuickSetMini);

        fabNormal.setEnabled(false);
        fabMini.setEnabled(false);

        // Each posted run shows one card and, if cards remain, calls FABFadeIn again to post the
        // next one. The five cards appear at roughly 100, 200, 300, 400 and 500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CardView cardView = FABList.get(0);
                FABList.remove(0);
                cardView.setVisibility(View.VISIBLE);
                cardView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.small_to_big));
                if (FABList.isEmpty()) {
                    initFABList();
                    fabNormal.setEnabled(true);
                    fabMini.setEnabled(true);
                }
                else FABFadeIn();
            }
        }, animationInterval);


        // This runs on every recursive call, so the keyboard is hidden and focus cleared once per
        // card.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService( Context.INPUT_METHOD_SERVICE);
        try {
            // If no view has focus, getCurrentFocus returns null and the resulting exception is
            // swallowed.
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ignored) {}
        EditText editText = activity.findViewById(R.id.editText);
        editText.clearFocus();
    }
    private void FABFadeOut(){
        FloatingActionButton fabNormal = activity.findViewById(R.id.fabQuickSetNormal);
        FloatingActionButton fabMini = activity.findViewById(R.id.fabQuickSetMini);
        fabNormal.setEnabled(false);
        fabMini.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Closing takes cards from the end, so the text color card vanishes first and the
                // settings card last.
                CardView cardView = FABList.get(FABList.size()-1);
                FABList.remove(FABList.size()-1);
                cardView.setVisibility(View.GONE);
                cardView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.big_to_small));
                if (FABList.isEmpty()) { initFABList();
                    fabNormal.setEnabled(true);
                    fabMini.setEnabled(true);
                }
                else FABFadeOut();
            }
        }, animationInterval);
    }

    /**
     * Only one main button rotates: the normal one if it is visible, otherwise the mini one. If
     * neither is visible, nothing spins.
     */
    private void SpinFABIcon(Activity activity, Boolean clockwise) {
        FloatingActionButton fabMini = activity.findViewById(R.id.fabQuickSetMini);
        FloatingActionButton fabNormal = activity.findViewById(R.id.fabQuickSetNormal);
        Animation animation;
        if (clockwise) {
            animation = AnimationUtils.loadAnimation(activity, R.anim.rotate_clockwise);
        } else animation = AnimationUtils.loadAnimation(activity, R.anim.rotate_anticlockwise);

        if (fabNormal.getVisibility() == View.VISIBLE) {
            fabNormal.clearAnimation();
            fabNormal.startAnimation(animation);
        }
        else if (fabMini.getVisibility() == View.VISIBLE) {
            fabMini.clearAnimation();
            fabMini.startAnimation(animation);
        }
    }
}
