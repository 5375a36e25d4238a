/*
 * Frees memory without showing a screen of its own. onCreate runs closeApplications, which kills
 * running processes and then asks PackageManager through reflection to free storage, and the
 * activity then finishes at once. limpaFila measures the available RAM, kills processes, builds
 * the feedback text in mensagemFeedback and hands it to createDialogShowAppClosed, which shows it
 * as a toast. Both steps read their switches from the default shared preferences, where an unset
 * flag counts as true. So with nothing stored, every listed process is killed and the storage call
 * is made. All of this runs on the UI thread inside onCreate.
 */
package br.com.velvivik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CloseAppActivity extends Activity{

	public static final String TAG = "CLOSEALL";
	public static final String LIMPA_FILA = "limparFila";
	public static final String LIMPA_CACHE = "limparCache";
	public Double memoryAvaiableIni;
	public static final String EXEC_AUTO = "executaAutomatico";
	public StringBuffer mensagemFeedback;
	public static final String HORAS_EXEC_AUTO = "numHorasExecAuto";
	public static final String AVISAR_USUARIO = "usuarioNaoEstaSabendo";
	
	@SuppressWarnings({ "unused", "deprecation" })
	@SuppressLint("WrongViewCast")
	@Override
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	        setContentView(R.layout.main);

	        // Any failure, including Throwable errors, is logged and reported as a toast. The
	        // activity still sets RESULT_OK and finishes below, so the caller sees the same result
	        // either way.
	        try{
		        closeApplications();        	
        } catch (Throwable e) {
			Log.e("","", e);
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_unhandled_exception), Toast.LENGTH_LONG).show();
        }

	        setResult(RESULT_OK);
			
	        super.finish();
			super.onBackPressed();        
	}
	
	
	public void closeApplications(){
        // Processes are killed before the storage call. The RAM figures in the feedback are taken
        // inside limpaFila, so they do not include any effect of the cache step.
        limpaFila();
        limpaCache();
	}

	
	public void limpaCache(){
	    if(retornaParamBoolean(LIMPA_CACHE)){
	    	// Long.MAX_VALUE asks for as much free storage as possible.
	    	Long desiredFreeStorage = Long.MAX_VALUE;

	    	PackageManager pm = getPackageManager();
	        // getDeclaredMethods lists only the methods declared on the runtime class of pm, not
	        // inherited ones. If none of them matches the name, the loop ends without calling
	        // anything.
	        Method[] methods = pm.getClass().getDeclaredMethods();
	        
	        for (Method m : methods) {
	    		if (m.getName().equals("freeStorageAndNotify")) {
	                // Found the appropriate method
	    			// Call the method with the given desiredFreeStorage
	    			try {
    					// Two arguments are passed: the size and a null observer. The loop stops
    					// after the first matching method, whether the call succeeded or threw.
    					m.invoke(pm,desiredFreeStorage,null);
    					break;  //Terminate foreach loop once method if found and executed.
	    			} catch (Exception argh) {
	    				Log.e(TAG, argh.getLocalizedMessage());
	    				break;
	    			}
	    		}
	    	}
	    }
	}
	
	
	public void createDialogShowAppClosed() {
		
		 // When reached from limpaFila, the buffer already holds the RAM lines, so the else branch
		 // shows the full feedback.
		 if (mensagemFeedback != null && mensagemFeedback.toString().equals("")){
			 Toast.makeText(getApplicationContext(), getString(R.string.noOpenedApplications), Toast.LENGTH_SHORT).show(); 
		 }else{
			 Toast.makeText(getApplicationContext(),mensagemFeedback, Toast.LENGTH_SHORT).show();
		 }
	}
	
	
	public Integer retornaParamInteiro(String nomeParam){  
	     // An unset key yields 1.
	     return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt(nomeParam, 1);  
    } 
	
	
	public Boolean retornaParamBoolean(String nomeParam){  
	     // An unset key yields true, so every option read here defaults to on.
	     return PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(nomeParam, true);  
    } 
	
	
	protected double getMemoryAvaiable() {
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(memInfo);
			// Dividing by 0x100000 converts bytes to megabytes on longs, which drops the fraction
			// before rounding: 1,610,612,736 bytes gives 1536 and then 1536.0.
			return rounded(memInfo.availMem / 0x100000L, 1);
	}
	
	
	private static double rounded(double d, int decimalPlace) {
		// Going through Double.toString rounds the decimal as printed, so 2.45 rounds half up to
		// 2.5 rather than following its binary value.
		BigDecimal bd = new BigDecimal(Double.toString(d));
		bd = bd.setScale(decimalPlace,
				BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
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
	
	
	private void limpaFila() {
			memoryAvaiableIni = getMemoryAvaiable(); 
			StringBuffer sbFechou = new StringBuffer();
			final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> procInfos = getApplicationsOpened();

			// An empty list still falls through: the toast appears, the loop does nothing, and the
			// feedback with only the RAM figures is shown as well.
			if (procInfos.isEmpty()){
				   Toast.makeText(getApplicationContext(), getResources().getString(R.string.noOpenedApplications), Toast.LENGTH_LONG).show();
			}
			
			final boolean limpaFila = retornaParamBoolean(LIMPA_FILA);

			final PackageManager pm = getPackageManager();
			// fecha um a um
			for (int i = 0; i < procInfos.size(); ++i) {
				
				try {
					
					ActivityManager.RunningAppProcessInfo processInfo = procInfos.get(i);
					CharSequence c;
					// With the queue option on, every listed process is killed regardless of
					// importance. Otherwise only background and empty processes are killed.
					if (limpaFila){
							// The label is looked up before the kill. A process whose name is not
							// an installed package throws NameNotFoundException here and is
							// neither killed nor listed.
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
			// Turns the last separator into a period, so "A | B | " becomes "A | B . ".
			if (sbFechou.lastIndexOf("|") >= 0) {
				sbFechou = sbFechou.replace(sbFechou.lastIndexOf("|"), sbFechou.lastIndexOf("|")+1, ".");
			}
			mensagemFeedback.append(getString(R.string.allApplicationsWasClosed) + " \n" + sbFechou.toString());
			
			createDialogShowAppClosed();
	}	
}
