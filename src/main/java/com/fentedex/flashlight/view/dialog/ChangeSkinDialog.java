/*
 * Shows an intro dialog that promotes switching skins, with a fixed icon, title and description.
 * The exit button only dismisses; the try button dismisses and opens SkinSelectActivity, and each
 * logs an Analytics event. onCreate reads the stored skin index, and onViewCreated hides that
 * skin's tile, preselects the first remaining tile and wires tile clicks to move the marker
 * through updateSkinSelection. The back key is swallowed and outside touches do not cancel, so
 * only the two buttons close the dialog.
 */
package com.fentedex.flashlight.view.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.flashlight.activity.SkinSelectActivity;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlight.callflash.RemoteConfig;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.util.DisplayUtils;
import com.fentedex.flashlightfk.R;

public class ChangeSkinDialog extends DialogFragment {
    /**
     * Child index in skin_container of the highlighted tile: it starts as the stored SKIN_THEME
     * value, is then moved to the first visible tile, and changes again on each tile click.
     */
    private int selectedIndex;

    /*
    * Shows the selection marker only on the currently selected skin.
    */
    private void updateSkinSelection(ViewGroup skinContainer) {
        for (int i = 0; i < skinContainer.getChildCount(); i++) {
            // Each tile must hold a ViewGroup as its first child, whose own first child is the
            // marker; a tile laid out any other way makes this cast throw a ClassCastException.
            ViewGroup relativeLayout = (ViewGroup) (((ViewGroup) skinContainer.getChildAt(i)).getChildAt(0));
            View ll = relativeLayout.getChildAt(0);
            if (selectedIndex == i) {
                ll.setVisibility(View.VISIBLE);
            } else {
                ll.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The RemoteConfig start skin is used only as the default when no SKIN_THEME value has
        // been saved.
        selectedIndex = PreferenceStore.getInt("SKIN_THEME", RemoteConfig.getInstance().startSkinType());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature is requested here, before the content view is attached, because
        // Android rejects requestWindowFeature once content has been added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(R.color.skin_change_dialog_bg);
        }
        View view = inflater.inflate(R.layout.fragment_change_skin, container, false);

        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
        if(getDialog().getWindow()!=null) {
            // Each time the fragment resumes, the window is sized to 280 by 222 dp, converted to
            // pixels through DisplayUtils.dp2Px.
            getDialog().getWindow().setLayout(DisplayUtils.dp2Px(280), DisplayUtils.dp2Px(222));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so together with
                // setCanceledOnTouchOutside(false) the dialog cannot be cancelled; any other key
                // is left to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        ImageView iconIv = (ImageView) view.findViewById(R.id.iv_feature_icon);
        iconIv.setImageResource(R.drawable.ic_exit_new_skin);

        TextView titleTv = (TextView) view.findViewById(R.id.tv_feature_title);
        titleTv.setText(R.string.exit_title_new_skin);

        TextView descTv = (TextView) view.findViewById(R.id.tv_feature_desc);
        descTv.setText(R.string.exit_desc_new_skin);

        View buttonExit = view.findViewById(R.id.tv_button_exit);
        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Analytics.logEvent("SKIN - INTRO - cancel");
            }
        });

        View buttonUse = view.findViewById(R.id.tv_button_use);
        buttonUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                startActivity(new Intent(getActivity(), SkinSelectActivity.class));
                Analytics.logEvent("SKIN - INTRO - try");
            }
        });
        final ViewGroup skinContainer = (ViewGroup) view.findViewById(R.id.skin_container);
        // Hide the skin currently in use and preselect the first remaining one
        for (int i = 0; i < skinContainer.getChildCount(); i++) {
            if (selectedIndex == i) {
                skinContainer.getChildAt(i).setVisibility(View.GONE);
            }
        }
        // Example: with three tiles and a stored index of 0, tile 0 is hidden and this loop sets
        // selectedIndex to 1; with a stored index of 5, no tile is hidden and index 0 is chosen.
        for (int i = 0; i < skinContainer.getChildCount(); i++) {
            if (skinContainer.getChildAt(i).getVisibility() == View.VISIBLE) {
                selectedIndex = i;
                break;
            }
        }
        updateSkinSelection(skinContainer);
        // The whole tile row is set to GONE after the marker has been placed; the click listeners
        // below are still attached to every tile.
        skinContainer.setVisibility(View.GONE);
        for (int i = 0; i < skinContainer.getChildCount(); i++) {
            final View childView = skinContainer.getChildAt(i);
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The index is looked up when the click happens rather than captured from i,
                    // which gives the tile's current position in the container.
                    selectedIndex = skinContainer.indexOfChild(childView);
                    updateSkinSelection(skinContainer);
                }
            });
        }
    }

}
