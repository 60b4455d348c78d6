/*
 * Shows one asset photo with its title and caption and keeps the caption visibility for its page.
 * newInstance packs the page data into arguments and hands over a PhotoPrefs, and onCreate picks
 * the starting caption state. onCreateView builds the page and applies that state without
 * animation. setCaptionVisible changes the state later and stores each change, so pages re-created
 * afterwards start from it.
 */
package com.mivorio.dev260217.app397357;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/** One gallery page: a photo from the assets with its title and caption. */
public class PhotoViewerFragment extends Fragment {
    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captionsVisible";
    private static final long FADE_MILLIS = 200;

    private PhotoPrefs photoPrefs;
    private boolean captionsVisible;
    private View captionPanel;

    /**
     * photoPrefs is set on the fragment itself, not in the arguments. When the framework
     * re-creates the fragment the arguments survive but photoPrefs does not.
     */
    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionsVisible, PhotoPrefs prefs) {
        Bundle arguments = new Bundle();
        arguments.putString(ASSET_PATH, assetPath);
        arguments.putString(TITLE, title);
        arguments.putString(CAPTION, caption);
        arguments.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(arguments);
        fragment.photoPrefs = prefs;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument holds the state at creation time; for a re-created fragment it is replaced
        // below, because the stored value reflects later toggles.
        captionsVisible = getArguments().getBoolean(CAPTIONS_VISIBLE);
        // A page the pager re-creates from saved state was not made by newInstance.
        if (photoPrefs == null) {
            photoPrefs = PhotoPrefs.getInstance(getActivity());
            captionsVisible = photoPrefs.areCaptionsVisible();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_page, container, false);
        ((TextView) view.findViewById(R.id.photo_title)).setText(getArguments().getString(TITLE));
        ((TextView) view.findViewById(R.id.photo_caption)).setText(getArguments().getString(CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        Glide.with(this).load(Uri.parse("file:///android_asset/" + getArguments().getString(ASSET_PATH)))
                .into((ImageView) view.findViewById(R.id.photo));
        // Not animated, so a page built while captions are hidden appears with its panel already
        // gone.
        setCaptionVisible(captionsVisible, false);
        return view;
    }

    /** Shows or hides the title and caption, with a short fade when animated. */
    public void setCaptionVisible(boolean visible, boolean animated) {
        captionsVisible = visible;
        // The pager reapplies the state on every scroll frame, so the store is written only on a
        // change.
        if (photoPrefs != null && photoPrefs.areCaptionsVisible() != visible) {
            photoPrefs.setCaptionsVisible(visible);
        }
        // Before onCreateView there is no panel, so only the state and the store change;
        // onCreateView applies the state later.
        if (captionPanel == null) {
            return;
        }
        // Cancelling also drops a pending withEndAction, so a fade-out cut short by a show never
        // sets the panel to GONE afterwards.
        captionPanel.animate().cancel();
        if (!animated) {
            // Alpha is reset to 1 because an interrupted or finished fade-out leaves it at 0.
            captionPanel.setAlpha(1f);
            captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else if (visible) {
            // Starts from 0 so the panel fades in even when it was already visible at full alpha.
            captionPanel.setAlpha(0f);
            captionPanel.setVisibility(View.VISIBLE);
            captionPanel.animate().alpha(1f).setDuration(FADE_MILLIS);
        } else {
            // The panel stays VISIBLE while fading and becomes GONE only when the 200 ms fade ends
            // normally.
            captionPanel.animate().alpha(0f).setDuration(FADE_MILLIS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    captionPanel.setVisibility(View.GONE);
                }
            });
        }
    }
}
