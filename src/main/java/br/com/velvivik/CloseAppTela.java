/*
 * Runs the main screen of the cleaner. Its close button calls fechaTudo, which kills running
 * processes and optionally frees storage on a worker thread, then shows the result in a dialog on
 * the UI thread. The worker writes mensagemFeedback in limpaFila and then sends an empty message
 * to handler, whose handleMessage reads that text in createDialogShowAppClosed; for this to work,
 * the handler must exist before the thread starts. The option checkboxes and the hours seek bar
 * change no setting: each one reverts itself and shows a pro-version toast. Settings live in the
 * default shared preferences, where unset booleans count as true and unset integers as 1.
 */
package br.com.velvivik;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Scroller;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CloseAppTela extends Activity implements SeekBar.OnSeekBarChangeListener{

	public static final String TAG = "CLOSEALL";
	public static final String LIMPA_FILA = "limparFila";
	public static final String LIMPA_CACHE = "limparCache";
	/**
	 * Available RAM in MB measured before killing, written by the worker thread.
	 */
	public Double memoryAvaiableIni;
	public static final String EXEC_AUTO = "executaAutomatico";
	/**
	 * Written by the worker in limpaFila and read on the UI thread when the dialog is built. The
	 * handler message is sent after limpaFila, which orders the write before the read.
	 */
	public StringBuffer mensagemFeedback;
	private Button closebtnTela;
	private CheckBox chkLimpaCache;
	private CheckBox chkLimpaFilaProcesso;
	private CheckBox chkExecutaAutomaticamente;
	private SeekBar barraHoras;
	public static final String HORAS_EXEC_AUTO = "numHorasExecAuto";
	public static final String AVISAR_USUARIO = "usuarioNaoEstaSabendo";
	
	/**
	 * Item id of the single options menu entry, matched in onMenuItemSelected.
	 */
	public static final int CONTATO = 0;
	private CheckBox chkVibrarCadaExecucao;
	/**
	 * Created in fechaTudo on the calling thread, so work posted to it runs on the UI thread.
	 */
	protected Handler handler;
	
	@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.taskcloseall);

	        barraHoras = findViewById(R.id.seekHoras);
	        //o 0 na barra é 1 e 11 é 12.
	        barraHoras.setMax(11);
	        barraHoras.setProgress(0);
	        barraHoras.setOnSeekBarChangeListener(this);
	        
	        /**
	         * Botão para Fechar todos os processos.
	         */
	        closebtnTela = findViewById(R.id.closebtnTela);
	        closebtnTela.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fechaTudo();
				}
			});
	        
	        //Do nothing poke class.
	        chkLimpaCache = findViewById(R.id.chkLimpaCache);
	        chkLimpaCache.setChecked(false);
	        chkLimpaCache.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each option box unchecks itself at once, so a click never leaves it checked.
					// The click only shows the pro-version notice.
					chkLimpaCache.setChecked(false);
					avisaUsuarioExistePro();
				}
			});
	        
	        chkLimpaFilaProcesso = findViewById(R.id.chkLimpaTodosProcessos);
	        chkLimpaFilaProcesso.setChecked(false);
	        chkLimpaFilaProcesso.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chkLimpaFilaProcesso.setChecked(false);
					avisaUsuarioExistePro();
				}
			});

	        
	        chkExecutaAutomaticamente = findViewById(R.id.chkExecutaAutomaticamente);
	        // The caption is built from the stored hour count, 1 when unset, whereas
	        // onProgressChanged builds it from the bar position.
	        chkExecutaAutomaticamente.setText(getResources().getText(R.string.captionExecutaAutomaticamente).toString() +" "+retornaParamInteiro(HORAS_EXEC_AUTO)+" "+ getResources().getText(R.string.captionNumHoras).toString());
	        chkExecutaAutomaticamente.setChecked(false);
	        chkExecutaAutomaticamente.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chkExecutaAutomaticamente.setChecked(false);
					avisaUsuarioExistePro();
				}
			});
	        
	        chkVibrarCadaExecucao = findViewById(R.id.chkVibrarCadaExecucao);
	        chkVibrarCadaExecucao.setChecked(false);
	        chkVibrarCadaExecucao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chkVibrarCadaExecucao.setChecked(false);
					avisaUsuarioExistePro();
				}
			});
	        
	        // AVISAR_USUARIO counts as true until the negative button stores false, so the widget
	        // advice appears on every onCreate until then. The positive button only closes the
	        // dialog.
	        Boolean usuarioNaoEstaSabendo = retornaParamBoolean(AVISAR_USUARIO);
	        if (usuarioNaoEstaSabendo){
		        new AlertDialog.Builder(this)
		        .setIcon(R.drawable.icon)
				.setTitle(getResources().getString(R.string.use_como_widget))
				.setMessage(getResources().getString(R.string.widget_conselho))
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})			
		        .setNegativeButton(getResources().getString(R.string.doesntAskAgain),new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	gravaParametroBoolean(AVISAR_USUARIO, false);
		            }
		        })
		        .create().show();
	        }
	}
	
	public Boolean retornaParamBoolean(String nomeParam){  
	     return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(nomeParam, true);  
    } 
    
	/**
	 * Grava um valor de parâmetro.  
	 * @param nomeParam - nome do parâmetro  
	 * @param valParam - valor a ser gravado  
	 */  
    public void gravaParametroBoolean(String nomeParam, Boolean valParam){  
             SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();  
             editor.putBoolean(nomeParam, valParam);  
             // commit writes synchronously, and its boolean result is ignored.
             editor.commit();  
    } 
	
    
	public Integer retornaParamInteiro(String nomeParam){  
	     // An unset key yields 1, matching the lowest hour shown on the seek bar.
	     return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt(nomeParam, 1);  
    } 
	
    
	/**
	 * Grava um valor de parâmetro.  
	 * @param nomeParam - nome do parâmetro  
	 * @param valParam - valor a ser gravado  
	 */  
    public void gravaParametroInteiro(String nomeParam, Integer valParam){  
             SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();  
             editor.putInt(nomeParam, valParam);  
             editor.commit();  
    } 	

	/**
	 * Link Icone do facebook.
	 */
	public void navegaFacebookListener(View v){
		navegarURL("https://social.example/app-page");
	}	    
	
	/**
	 * Link Versão versionada.
	 */
	public void navegaVersaoProListener(View v){
		navegarURL("https://store.example/apps/pro-version");
	}
	
	public void fechaTudo(){
		// Handler() binds to the looper of the thread that calls fechaTudo, here the UI thread
		// from the button click, so handleMessage can build a dialog. Every click creates a new
		// handler and a new thread.
		handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Failures while building the dialog are reported as a toast instead of escaping
			// handleMessage.
			try {
				createDialogShowAppClosed();
			} catch (Exception e) {
				Log.e("","", e);
				Toast.makeText(getApplicationContext(), getString(R.string.msg_unhandled_exception), Toast.LENGTH_LONG).show();
			}
		}
		};
		
		
		new Thread() {
			public void run() {
				super.run();
				try {
					
					// Processes are killed first. The storage call below runs afterwards, and its
					// effect is not part of the RAM figures.
					limpaFila();
					
					// An unset flag counts as true, so the storage request is made unless false
					// has been stored.
					if (retornaParamBoolean(LIMPA_CACHE)){
						
						Long desiredFreeStorage = Long.MAX_VALUE;

						PackageManager pm = getPackageManager();
						// Only methods declared on the runtime class of pm are searched. With no
						// match, nothing is called.
						Method[] methods = pm.getClass().getDeclaredMethods();
						for (Method m : methods) {
							if (m.getName().equals("freeStorageAndNotify")) {
								// Found the appropriate method
								// Call the method with the given desiredFreeStorage
								try {
									// The first matching method is called with the largest size
									// and a null observer, and the loop ends after that single
									// attempt.
									m.invoke(pm, new Object[] { desiredFreeStorage, null });
									break;//Terminate foreach loop once method if found and executed.
								} catch (Exception argh) {
									Log.e(TAG, argh.getLocalizedMessage());
									break;
								}
							}
						}
					}					
					
				} catch (Exception e) {
					// Exceptions from either step are logged here and do not stop the message
					// below.
					Log.e(TAG, "Cache cleaner", e);
				}
				// The message is sent even after a caught exception, so the dialog always appears,
				// showing whatever mensagemFeedback holds at that point.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	public void createDialogShowAppClosed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		Scroller scroller = new Scroller(this);
		TextView textView = new TextView(this);
		textView.setText(mensagemFeedback);
		textView.setTextSize(12);
		textView.setScroller(scroller);
		builder.setView(textView);
		// OK only dismisses the dialog; Close also finishes the activity.
		builder.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.close),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
		builder.show();
	}
	
	
	private void limpaFila() {
			memoryAvaiableIni = getMemoryAvaiable(); 
			StringBuffer sbFechou = new StringBuffer();
			final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			// Unlike the version in CloseAppActivity, this method shows no feedback itself; the
			// handler in fechaTudo shows the dialog.
			List<ActivityManager.RunningAppProcessInfo> procInfos = getApplicationsOpened();

			// This runs on the worker thread, which has no looper, so the toast is shown on the UI thread.
			if (procInfos.isEmpty()){
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.noOpenedApplications), Toast.LENGTH_LONG).show();
					}
				});
			}
			
			final boolean limpaFila = retornaParamBoolean(LIMPA_FILA);

			final PackageManager pm = getPackageManager();
			// fecha um a um
			for (int i = 0; i < procInfos.size(); ++i) {
				
				try {
					
					ActivityManager.RunningAppProcessInfo processInfo = procInfos.get(i);
					CharSequence c;
					// With the option on, which is the default when unset, every listed process is
					// killed whatever its importance. Otherwise only background and empty
					// processes are killed.
					if (limpaFila){
							// The label lookup comes before the kill. A process name that is not
							// an installed package throws NameNotFoundException, and that process
							// is neither killed nor listed.
							c = pm.getApplicationLabel(pm.getApplicationInfo(processInfo.processName, PackageManager.GET_META_DATA));
							activityManager.killBackgroundProcesses(processInfo.processName);
							sbFechou.append(c+" | ");		
					}else{
						if((processInfo.importance==ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) || (processInfo.importance==ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY)){
							c = pm.getApplicationLabel(pm.getApplicationInfo(processInfo.processName, PackageManager.GET_META_DATA));
							activityManager.killBackgroundProcesses(processInfo.processName);
							sbFechou.append(c+" | ");
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					 
				}
			}

			mensagemFeedback = new StringBuffer();
			mensagemFeedback.append(getResources().getString(R.string.avaiable_ram_before) + memoryAvaiableIni +"MB");
			mensagemFeedback.append("\n"+getResources().getString(R.string.avaiable_ram_after) + getMemoryAvaiable()+"MB" + "\n \n");
			// Replaces the trailing separator with a period, so "A | B | " becomes "A | B . ".
			// With nothing killed, there is no bar and the list stays empty.
			if (sbFechou.lastIndexOf("|") >= 0) {
				sbFechou = sbFechou.replace(sbFechou.lastIndexOf("|"), sbFechou.lastIndexOf("|")+1, ".");
			}
			mensagemFeedback.append(getString(R.string.allApplicationsWasClosed) + " \n" + sbFechou.toString());
	}

	
	/**
	 * Reports MemoryInfo.threshold, the available-memory level at which the system treats memory
	 * as low, in whole megabytes. It does not measure usage.
	 */
	protected double getMemoryUsage() {
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(memInfo);
		return rounded(memInfo.threshold / 0x100000L, 1);
}

	
	protected double getMemoryAvaiable() {
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(memInfo);
		// Bytes are divided by 0x100000 on longs, so the result is whole megabytes before
		// rounding: 536,870,912 bytes gives 512.0.
		return rounded(memInfo.availMem / 0x100000L, 1);
	}

	
	private List<ActivityManager.RunningAppProcessInfo> getApplicationsOpened() {
		ActivityManager actvityManager = (ActivityManager) this
		.getSystemService( ACTIVITY_SERVICE );
		List<ActivityManager.RunningAppProcessInfo> procInfos = actvityManager.getRunningAppProcesses();
		// With no running process this gives null, not an empty list.
		if (procInfos == null){
			procInfos = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		}

		return procInfos;
	}

	private static double rounded(double d, int decimalPlace) {
		// Converting through Double.toString rounds the printed decimal, so 0.25 becomes 0.3 under
		// half-up rounding.
		BigDecimal bd = new BigDecimal(Double.toString(d));
		bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}
	
    /**
     * Cria o menu e retorna true
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            super.onCreateOptionsMenu(menu);
            // Group 0, id CONTATO, order 0. Returning true lets the menu be shown.
            menu.add( 0, CONTATO, 0, getString(R.string.contato));
            return true;
    }
    
    /**
     * Executa uma ação após escolha do menu 
     */
    @Override 
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
            try {
                    // CONTATO is the single item added in onCreateOptionsMenu. Any other id falls
                    // through and returns false.
                    switch (item.getItemId()) {
                    //Email
                    case CONTATO:
                            {                               

        						// The constructor sets a mailto data URI, setType then clears it,
        						// and setData clears the type again. The intent therefore ends as
        						// a bare mailto: URI, with the recipient carried only in
        						// EXTRA_EMAIL.
        						Intent emailIntent = new Intent (Intent.ACTION_SENDTO,  
        						Uri.fromParts("mailto", "contato@mail.example", null));  
        						emailIntent.setType("text/plain");
        						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"suporte@mail.example"});  
        						emailIntent.setData(Uri.parse("mailto:"));
        						emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        						// If no app handles the intent, the exception is caught below and
        						// reported as a toast, and false is returned.
        						startActivity(emailIntent);
        						return true;
                            }
                    }
            } catch (Exception e) {
                    Log.e("","", e);
                    Toast.makeText(getApplicationContext(), getString(R.string.msg_unhandled_exception), Toast.LENGTH_LONG).show();
            }
            return false;
    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The bar runs from 0 to 11 and shows hours 1 to 12, so progress 5 reads as 6 hours.
		chkExecutaAutomaticamente.setText(getResources().getText(R.string.captionExecutaAutomaticamente).toString()+" "+(progress+1)+" "+ getResources().getText(R.string.captionNumHoras).toString());
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// The secondary progress marks where the drag started.
		barraHoras.setSecondaryProgress(barraHoras.getProgress());
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		avisaUsuarioExistePro();
		
		// Resetting to 0 fires onProgressChanged again, so the caption returns to 1 hour. The
		// chosen value is not stored here.
		seekBar.setProgress(0);
	}	
	
	public void avisaUsuarioExistePro(){
		Toast.makeText(getApplicationContext(), getString(R.string.avisaVersaoPro), Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * Função que realiza a navegação de acordo com a URL fornecida.
	 * @param URLnavegar
	 */
	public void navegarURL(String URLnavegar) {
		// Opens the URL in whatever app handles ACTION_VIEW for it. The two link listeners above
		// ignore their View argument.
		Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(URLnavegar));
		startActivity(browse);
	}
}
