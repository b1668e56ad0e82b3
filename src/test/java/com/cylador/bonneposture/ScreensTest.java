/*
 * Checks the content screens. Positions and Exercices each swap between two choices, changing the
 * texts, the header background and the video preview. They store the chosen video under videoId,
 * which VideoPlayer reads to pick its raw video. Positions opens with videoId 0 and Exercices with
 * 2, whatever was stored before. Methode, PhaseActive and PhasePassive link to one another.
 */
package com.cylador.bonneposture;

import static com.cylador.bonneposture.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/** Positions, Exercices, the video player and the method pages. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private static int drawableOf(View view) {
		// An image is read from an ImageView's drawable or from any other view's background, and
		// is identified by the resource id it was created from.
		android.graphics.drawable.Drawable d = view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground();
		return shadowOf(d).getCreatedFromResId();
	}

	/** Clicks a choice and checks the texts, background, preview and stored videoId it gives. */
	private static void choose(Activity a, String button, int layout, int image, int[] textViews, int[] strings,
			int background, int preview, int videoId) {
		click(a, button);
		for (int i = 0; i < textViews.length; i++) {
			assertEquals(a.getString(strings[i]), ((TextView) a.findViewById(textViews[i])).getText().toString());
		}
		assertEquals(background, drawableOf(a.findViewById(layout)));
		assertEquals(preview, drawableOf(a.findViewById(image)));
		assertEquals(videoId, get("videoId"));
	}

	@Test
	public void positionsSwapsStandingAndSeatedAndOpensTheVideo() {
		// videoId 1 is stored first to show that opening Positions resets it to 0, the standing
		// video.
		put("videoId", 1);
		Activity a = Robolectric.buildActivity(Positions.class).setup().get();
		assertEquals(0, get("videoId"));
		int[] views = {R.id.TVtitreExo1, R.id.TVexoa, R.id.TVexob, R.id.TVexoc, R.id.TVexod};
		choose(a, "Assis", R.id.AccueilLayoutPO, R.id.imageViewPositions, views,
				new int[] {R.string.TVtitreExo2, R.string.TVexo2a, R.string.TVexo2b, R.string.TVexo2c, R.string.TVexo2d},
				R.drawable.fondcouleurpositionshautassis, R.drawable.videoscreenassis, 1);
		// Switching back to Debout restores the standing texts and videoId 0.
		choose(a, "Debout", R.id.AccueilLayoutPO, R.id.imageViewPositions, views,
				new int[] {R.string.TVtitreExo1, R.string.TVexo1a, R.string.TVexo1b, R.string.TVexo1c, R.string.TVexo1d},
				R.drawable.fondcouleurpositionshautdebout, R.drawable.videoscreendebout, 0);
		a.findViewById(R.id.imageViewPositions).performClick();
		assertEquals(VideoPlayer.class, nextStarted());
	}

	@Test
	public void exercicesSwapsTheTwoExercisesAndOpensTheVideo() {
		Activity a = Robolectric.buildActivity(Exercices.class).setup().get();
		// Exercices opens on exercise 1, whose video is videoId 2; exercise 2 is 3.
		assertEquals(2, get("videoId"));
		int[] views = {R.id.TVtitreExercices, R.id.TVexoEa, R.id.TVexoEb, R.id.TVexoEc, R.id.TVexoEd};
		choose(a, "Exercice 2", R.id.AccueilLayoutE, R.id.imageViewExercices, views,
				new int[] {R.string.TVtitreExercices2, R.string.TVexo2Ea, R.string.TVexo2Eb, R.string.TVexo2Ec, R.string.TVexo2Ed},
				R.drawable.fondcouleurexohaut2, R.drawable.videoscreenstreching, 3);
		choose(a, "Exercice 1", R.id.AccueilLayoutE, R.id.imageViewExercices, views,
				new int[] {R.string.TVtitreExercices1, R.string.TVexo1Ea, R.string.TVexo1Eb, R.string.TVexo1Ec, R.string.TVexo1Ed},
				R.drawable.fondcouleurexohaut1, R.drawable.videoscreensuperman, 2);
		a.findViewById(R.id.imageViewExercices).performClick();
		assertEquals(VideoPlayer.class, nextStarted());
	}

	@Test
	public void videoPlayerPlaysTheVideoTheStoredIdSelects() {
		// videoId 0 to 3 index these raw videos: standing, seated, then exercise 1 and exercise 2.
		int[] videos = {R.raw.videoexodebout, R.raw.videoexoassis, R.raw.videoexoexemple2, R.raw.videoexoexemple1};
		for (int id = 0; id < videos.length; id++) {
			put("videoId", id);
			VideoView view = Robolectric.buildActivity(VideoPlayer.class).setup().get().findViewById(R.id.video_player_view);
			ShadowVideoView video = shadowOf(view);
			// The URI is the android.resource scheme, then the package, then the raw resource id.
			assertEquals("android.resource://com.cylador.bonneposture/" + videos[id], video.getVideoURIString());
			assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
			// mMediaController is a private VideoView field, read by reflection to check that a
			// media controller was attached.
			assertNotNull(ReflectionHelpers.getField(view, "mMediaController"));
		}
	}

	@Test
	public void methodPagesLeadToEachOther() {
		Activity methode = Robolectric.buildActivity(Methode.class).setup().get();
		// Methode opens both phase pages, and each phase page's Méthode button leads back to it.
		click(methode, "Phase active");
		assertEquals(PhaseActive.class, nextStarted());
		click(methode, "Phase passive");
		assertEquals(PhasePassive.class, nextStarted());
		click(Robolectric.buildActivity(PhaseActive.class).setup().get(), "Méthode");
		assertEquals(Methode.class, nextStarted());
		click(Robolectric.buildActivity(PhasePassive.class).setup().get(), "Méthode");
		assertEquals(Methode.class, nextStarted());
	}
}
