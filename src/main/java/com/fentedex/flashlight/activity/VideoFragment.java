/*
 * Plays a looping raw-resource video chosen by the "video_raw" argument, with a pulsing answer
 * button that asks the host CallFlashShowActivity to switch the LED. Playback position is saved
 * when the fragment is paused or hidden and restored when it resumes or is shown again.
 */
package com.fentedex.flashlight.activity;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.VideoView;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlightfk.R;

public class VideoFragment extends Fragment {
    private VideoView videoView;
    private int position;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Position is saved only when the video can pause; otherwise the last saved value is
        // reused on show.
        if(hidden){
            if(videoView.canPause()){
                videoView.pause();
                position = videoView.getCurrentPosition();
            }

        }else{
            videoView.seekTo(position);
            videoView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(videoView.canPause()){
            videoView.pause();
            position = videoView.getCurrentPosition();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden fragments stay stopped on resume; onHiddenChanged restarts them when shown.
        if(!isHidden()) {
            videoView.seekTo(position);
            videoView.start();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final View answer = view.findViewById(R.id.iv_call_answer);
        // The click handler casts the host, so this fragment must sit in a CallFlashShowActivity.
        answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CallFlashShowActivity)getActivity()).switchFlashLed();
            }
        });
        answer.startAnimation(AnimationUtils.loadAnimation(ApplicationEx.getInstance(),R.anim.answer_button_anim));

        videoView = (VideoView) view.findViewById(R.id.video);
        int videoRaw = getArguments().getInt("video_raw");
        Uri uri = Uri.parse("android.resource://"+ ApplicationEx.getInstance().getPackageName()+"/"+videoRaw);
        videoView.setVideoURI(uri);
        // Restarting on completion makes the video loop.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if(videoView != null){
                    videoView.start();
                }
            }
        });

        // Fades the video view to fully opaque over 600 ms.
        videoView.animate().alpha(1f).setDuration(600);


        videoView.seekTo(0);
        videoView.start();
    }
}
