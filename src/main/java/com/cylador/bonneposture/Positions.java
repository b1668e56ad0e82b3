/*
 * Shows the standing or sitting posture tips and lets the user play the matching video. The two
 * buttons swap the background, the five texts and the preview image, and store the chosen
 * "videoId" in shared preferences; tapping the image opens VideoPlayer, which reads that key to
 * pick the video. onCreate resets the choice to 0.
 */
package com.cylador.bonneposture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * L'activité qui permet de montrer deux positions de dos, assis et debout, et qui au moyen d'un
 * imageView montre un vidéo d'astuce correspondant à la position.
 */
public class Positions extends Activity {


    ImageView imageViewPositions;
    LinearLayout AccueilLayoutPO;

    int videoId;

    TextView TVtitreExo1;
    TextView TVexoa;
    TextView TVexob;
    TextView TVexoc;
    TextView TVexod;
    SharedPreferences sharedPref;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_positions);

        // This file name must match the one VideoPlayer reads, or the video choice would not reach
        // the player.
        sharedPref = this.getSharedPreferences(
                "com.cylador.BonnePosture.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        TVtitreExo1 = (TextView)findViewById(R.id.TVtitreExo1);
        TVexoa = (TextView)findViewById(R.id.TVexoa);
        TVexob = (TextView)findViewById(R.id.TVexob);
        TVexoc = (TextView)findViewById(R.id.TVexoc);
        TVexod = (TextView)findViewById(R.id.TVexod);

        AccueilLayoutPO = (LinearLayout)findViewById(R.id.AccueilLayoutPO);

        // Writing 0 at creation means a sitting choice from an earlier instance is not carried
        // into a new one.
        videoId = 0;

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("videoId",videoId);
        // commit writes before returning, so the stored value is already in place when a later tap
        // starts VideoPlayer.
        editor.commit();

        imageViewPositions = (ImageView)findViewById(R.id.imageViewPositions);
        imageViewPositions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cette méthode permet de lancer le vidéo d'astuce lorsque l'on clique sur l'image
                Intent intent = new Intent(Positions.this,VideoPlayer.class);
                startActivity(intent);
            }
        });



    }


    public void clickbtnMain(View v)
    {
        // Starts MainActivity on top of this one; this activity is not finished, so it stays on
        // the back stack.
        Intent intent = new Intent (this,MainActivity.class);
        startActivity(intent);
    }

    public void clickbtnDebout(View v)
    {
        // On change successivement les backgrounds, les images (views), les vidéos et les saisies.
        AccueilLayoutPO.setBackgroundResource(R.drawable.fondcouleurpositionshautdebout);

        TVtitreExo1.setText(getString(R.string.TVtitreExo1));
        TVexoa.setText(getString(R.string.TVexo1a));
        TVexob.setText(getString(R.string.TVexo1b));
        TVexoc.setText(getString(R.string.TVexo1c));
        TVexod.setText(getString(R.string.TVexo1d));

        imageViewPositions.setImageResource(R.drawable.videoscreendebout);

        // VideoPlayer maps 0 to the standing video, videoexodebout.
        videoId = 0;
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("videoId",videoId);
        editor.commit();
    }

    public void clickbtnAssis(View v)
    {
        AccueilLayoutPO.setBackgroundResource(R.drawable.fondcouleurpositionshautassis);

        TVtitreExo1.setText(getString(R.string.TVtitreExo2));
        TVexoa.setText(getString(R.string.TVexo2a));
        TVexob.setText(getString(R.string.TVexo2b));
        TVexoc.setText(getString(R.string.TVexo2c));
        TVexod.setText(getString(R.string.TVexo2d));

        imageViewPositions.setImageResource(R.drawable.videoscreenassis);

        // VideoPlayer maps 1 to the sitting video, videoexoassis; values 2 and above go to other
        // clips there.
        videoId =1;
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("videoId",videoId);
        editor.commit();
    }


    /**
     * Nothing needs saving here, since each button already commits its choice right away.
     */
    protected void onPause() {
        super.onPause();
    }

}
