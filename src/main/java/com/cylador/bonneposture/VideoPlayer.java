package com.cylador.bonneposture;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Le vidéo player lancera le vidéo adéquat selon le paramètre sélectionné au cours de l'activité
 * "Positions".
 */
public class VideoPlayer extends Activity{
    VideoView video_player_view;
    MediaController media_Controller;
    DisplayMetrics dm;
    Uri videoUri;
    int videoId;
    SharedPreferences sharedPref;



    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_video_player);

        // On lance le vidéo d'astuce correspondant au choix effectué dans l'activité "Positions"

        sharedPref = this.getSharedPreferences(
                "com.cylador.BonnePosture.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        // Reads the choice stored by Positions. The default 0 plays the standing video when
        // nothing is stored.
        videoId  = sharedPref.getInt("videoId",0);

        video_player_view = (VideoView) findViewById(R.id.video_player_view);
        media_Controller = new MediaController(this);

        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // On récupère la hauteur et la largeur de l'écran afin de la mettre comme taille de départ pour le vidéo
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        // The screen size in pixels is set as the view's minimum size so the video starts at least
        // full screen.
        video_player_view.setMinimumWidth(width);
        video_player_view.setMinimumHeight(height);
        // The attached MediaController gives play, pause and seek controls when the view is
        // touched.
        video_player_view.setMediaController(media_Controller);

        // Sélectionne le vidéo à lire
        switch(videoId){
            // 0 and 1 match the ids Positions writes. 2 and any other value select the example
            // videos.
            case 0 :
                // An android.resource URI is package name plus resource id. The package string
                // must match the app package for the raw file to resolve.
                videoUri = Uri.parse("android.resource://com.cylador.bonneposture/"+R.raw.videoexodebout);
                break;
            case 1:
                videoUri = Uri.parse("android.resource://com.cylador.bonneposture/"+R.raw.videoexoassis);
                break;
            case 2:
                videoUri = Uri.parse("android.resource://com.cylador.bonneposture/"+R.raw.videoexoexemple2);
                break;
            default:
                videoUri = Uri.parse("android.resource://com.cylador.bonneposture/"+R.raw.videoexoexemple1);
                break;
        }

        video_player_view.setVideoURI(videoUri);

        // VideoView begins playback only once the media is prepared, so start() can follow
        // setVideoURI directly.
        video_player_view.start();

    }
}
