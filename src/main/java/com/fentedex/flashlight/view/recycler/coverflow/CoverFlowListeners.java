package com.fentedex.flashlight.view.recycler.coverflow;

/**
 * Listener types of RecyclerCoverFlow.
 */
public class CoverFlowListeners {

    public interface OnItemSelectedListener {
        /**
         * The adapter position now in the centre.
         */
        void onItemSelected(int position);
    }
}
