/*
 * Exercises the CloseAppTela screen under Robolectric, using default SharedPreferences as its
 * storage and reading the toasts, dialogs and started intents that the shadows record. The close
 * button's sweep reports from a worker thread, so fechaTudo polls the main looper until the report
 * dialog shows. Most tests first decline the widget tip so its dialog cannot be mistaken for the
 * one under test.
 */
package br.com.velvivik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CloseAppTelaTest {

	/**
	 * The exact toast text that every locked option shows.
	 */
	private static final String AVISO_PRO = "This option is only in the pro version.";
	/**
	 * The four option checkboxes, all of which the screen keeps unchecked.
	 */
	private static final int[] OPCOES = { R.id.chkLimpaCache, R.id.chkLimpaTodosProcessos,
			R.id.chkExecutaAutomaticamente, R.id.chkVibrarCadaExecucao };

	private static SharedPreferences preferencias() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static CloseAppTela abre() {
		// setup runs the activity through create, start, resume and visible, so the menu and the
		// tip dialog already exist when this returns.
		return Robolectric.buildActivity(CloseAppTela.class).setup().get();
	}

	/** Opens the screen with the widget tip already declined. */
	private static CloseAppTela abreSemDica() {
		// Storing false here has the same effect as the tip's negative button, which
		// widgetTipShowsUntilTheUserDeclinesIt checks.
		preferencias().edit().putBoolean(CloseAppTela.AVISAR_USUARIO, false).commit();
		return abre();
	}

	private static void clica(AlertDialog dialogo, int botao) {
		dialogo.getButton(botao).performClick();
		// Idling the main looper runs the work the click posted, such as a dismiss, before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the close button and waits for the worker thread's report dialog. */
	private static String fechaTudo(CloseAppTela tela) throws InterruptedException {
		tela.findViewById(R.id.closebtnTela).performClick();
		// Up to 500 rounds of 10 ms, about five seconds; each round idles the main looper so the
		// dialog the worker posts can appear.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
			// Checking isShowing skips an earlier dialog that was already dismissed.
			if (dialogo != null && dialogo.isShowing()) {
				assertEquals("Close All Apps", shadowOf(dialogo).getTitle().toString());
				// The report dialog's custom view is a single TextView holding the whole report.
				return ((TextView) shadowOf(dialogo).getView()).getText().toString();
			}
			Thread.sleep(10);
		}
		throw new AssertionError("the report dialog did not show");
	}

	private static String legenda(CloseAppTela tela) {
		return ((CheckBox) tela.findViewById(R.id.chkExecutaAutomaticamente)).getText().toString();
	}

	@Test
	public void opensWithOptionsOffAndTheStoredHourCount() {
		CloseAppTela tela = abreSemDica();
		for (int id : OPCOES) {
			assertFalse(((CheckBox) tela.findViewById(id)).isChecked());
		}
		// Progress 0 reads as 1 hour in the caption.
		assertEquals(0, ((SeekBar) tela.findViewById(R.id.seekHoras)).getProgress());
		assertEquals("Run automatically every 1 hour(s)", legenda(tela));

		// A stored count is shown as is: a stored 5 reads as 5 hours on the next open.
		preferencias().edit().putInt(CloseAppTela.HORAS_EXEC_AUTO, 5).commit();
		assertEquals("Run automatically every 5 hour(s)", legenda(abre()));
	}

	@Test
	public void widgetTipShowsUntilTheUserDeclinesIt() {
		abre();
		AlertDialog dica = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Use it as a widget", shadowOf(dica).getTitle().toString());
		// The positive button only closes the tip, so the next open shows it again.
		clica(dica, DialogInterface.BUTTON_POSITIVE);
		assertFalse(dica.isShowing());

		// reset clears the shadow's latest-dialog record, so the next lookup sees only the new
		// activity's dialog.
		ShadowAlertDialog.reset();
		abre();
		dica = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dica.isShowing());
		// The negative button stores AVISAR_USUARIO as false, so the third open creates no dialog
		// at all.
		clica(dica, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(preferencias().getBoolean(CloseAppTela.AVISAR_USUARIO, true));

		ShadowAlertDialog.reset();
		abre();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void closeButtonSweepsAndReportsAndOkKeepsTheScreen() throws InterruptedException {
		Processos.prepara();
		CloseAppTela tela = abreSemDica();

		// The report matches CloseAppActivity's on the same device.
		assertEquals(Processos.relatorio("B | A . "), fechaTudo(tela));
		assertEquals("com.a", Processos.ultimoMorto());
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		// OK only dismisses the report and leaves the screen open.
		clica(dialogo, DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialogo.isShowing());
		assertFalse(tela.isFinishing());
	}

	@Test
	public void closeButtonWithNoRunningProcessStillReports() throws InterruptedException {
		Processos.semProcessos();
		CloseAppTela tela = abreSemDica();

		assertEquals(Processos.relatorio(""), fechaTudo(tela));
	}

	@Test
	public void withoutTheQueueOptionOnlyBackgroundProcessesDieAndCloseFinishes() throws InterruptedException {
		Processos.prepara();
		// With LIMPA_FILA false, the foreground com.a is spared: only B is reported, and com.b is
		// the last package killed.
		preferencias().edit().putBoolean(CloseAppTela.LIMPA_FILA, false).commit();
		CloseAppTela tela = abreSemDica();

		assertEquals(Processos.relatorio("B . "), fechaTudo(tela));
		assertEquals("com.b", Processos.ultimoMorto());
		// The report's negative button closes the screen.
		clica(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(tela.isFinishing());
	}

	@Test
	public void optionCheckboxesStayOffAndPointToTheProVersion() {
		CloseAppTela tela = abreSemDica();
		for (int id : OPCOES) {
			// A reset before each box makes sure the toast checked comes from this click.
			ShadowToast.reset();
			CheckBox opcao = tela.findViewById(id);
			// The click tries to check the box; the screen turns it back off and shows the pro
			// notice.
			opcao.performClick();
			assertFalse(opcao.isChecked());
			assertEquals(AVISO_PRO, ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void hourBarShowsItsValueThenFallsBackOnRelease() {
		CloseAppTela tela = abreSemDica();
		SeekBar barra = tela.findViewById(R.id.seekHoras);
		SeekBar.OnSeekBarChangeListener ouvinte = shadowOf(barra).getOnSeekBarChangeListener();

		// Calling the listener's start and stop around setProgress mimics a drag; progress 4 reads
		// as 5 hours while held.
		ouvinte.onStartTrackingTouch(barra);
		barra.setProgress(4);
		assertEquals("Run automatically every 5 hour(s)", legenda(tela));
		ouvinte.onStopTrackingTouch(barra);

		assertEquals(AVISO_PRO, ShadowToast.getTextOfLatestToast());
		// On release the bar returns to 0, alongside the pro notice.
		assertEquals(0, barra.getProgress());
	}

	@Test
	public void contactMenuItemSendsMailToSupport() {
		CloseAppTela tela = abreSemDica();
		assertEquals("Contact", shadowOf(tela).getOptionsMenu().getItem(0).getTitle().toString());

		// clickMenuItem returns true only when the screen handled the item.
		assertTrue(shadowOf(tela).clickMenuItem(0));

		Intent email = shadowOf(tela).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		// A bare mailto: URI limits the choice to mail apps, while the recipient travels in
		// EXTRA_EMAIL.
		assertEquals("mailto:", email.getDataString());
		assertArrayEquals(new String[] { "suporte@mail.example" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void linkButtonsOpenTheirPages() {
		CloseAppTela tela = abreSemDica();

		// Each link button fires ACTION_VIEW on its own page URL.
		tela.findViewById(R.id.imgBtnFacebook).performClick();
		Intent pagina = shadowOf(tela).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pagina.getAction());
		assertEquals("https://social.example/app-page", pagina.getDataString());

		tela.findViewById(R.id.imgBtnVersaoPro).performClick();
		assertEquals("https://store.example/apps/pro-version", shadowOf(tela).getNextStartedActivity().getDataString());
	}
}
