/*
 * Shows the passive-phase layout, and its one button handler opens Methode; the screen keeps no
 * state of its own.
 */
package com.cylador.bonneposture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class PhasePassive extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phase_passive);
    }
   public void clickbtnMain(View V) {
	   Intent intent = new Intent(this, Methode.class);
       startActivity(intent);		
   }
}
