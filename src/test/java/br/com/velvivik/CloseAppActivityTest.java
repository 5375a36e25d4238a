/*
 * Drives CloseAppActivity under Robolectric on the device that Processos fakes. The tests check
 * that creating the activity is enough to run a sweep, toast its report and finish with RESULT_OK,
 * both with running processes and with none.
 */
package br.com.velvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CloseAppActivityTest {

	@Test
	public void sweepsOnCreateToastsTheReportAndFinishesWithOk() {
		Processos.prepara();

		CloseAppActivity activity = Robolectric.buildActivity(CloseAppActivity.class).create().get();

		// The labels follow the fake process list: com.b before com.a. The process of no installed
		// package adds no label, and both RAM lines read 1536.0MB because the fake memory info
		// never changes.
		assertEquals(Processos.relatorio("B | A . "), ShadowToast.getTextOfLatestToast());
		// ultimoMorto returns the last package passed to killBackgroundProcesses, so com.a, listed
		// after com.b, was killed last.
		assertEquals("com.a", Processos.ultimoMorto());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		// limpaCache ran after the sweep: it found the hidden freeStorageAndNotify, whose arity differs
		// on this SDK, and logged the failed call.
		assertFalse(ShadowLog.getLogsForTag(CloseAppActivity.TAG).isEmpty());
	}

	@Test
	public void withNoRunningProcessItStillToastsTheReport() {
		Processos.semProcessos();

		Robolectric.buildActivity(CloseAppActivity.class).create();

		// An empty process list still gives the full RAM header, with nothing after the
		// closed-applications line.
		assertEquals(Processos.relatorio(""), ShadowToast.getTextOfLatestToast());
	}
}
