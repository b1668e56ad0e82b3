/*
 * Shows the method screen and offers three buttons, each of which opens a new activity: the main
 * screen, the active phase or the passive phase, without passing any data.
 */
package com.cylador.bonneposture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class Methode extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_methode);
	}

	 public void clickbtnMain(View vue){
		 Intent intent = new Intent(Methode.this, MainActivity.class);
		 startActivity(intent);
	 }
	 
	 public void clickbtnPhaseActive(View vue){
		 Intent intent = new Intent(Methode.this, PhaseActive.class);
		 startActivity(intent);
	 }
	 public void clickbtnPhasePassive(View vue){
		 Intent intent = new Intent(Methode.this, PhasePassive.class);
		 startActivity(intent);
	 }

}
