package br.com.velvivik;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** Fills Robolectric's ActivityManager and PackageManager with the device the tests sweep. */
final class Processos {

	private Processos() {
	}

	/** com.b (background, label B), com.a (foreground, label A) and a process of no installed package. */
	static void prepara() {
		Context context = RuntimeEnvironment.getApplication();
		instala(context, "com.b", "B");
		instala(context, "com.a", "A");
		shadowOf(activityManager()).setProcesses(Arrays.asList(
				processo("com.b", ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND),
				processo("com.a", ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND),
				processo("sem.pacote", ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)));
		ActivityManager.MemoryInfo memoria = new ActivityManager.MemoryInfo();
		memoria.availMem = 1536L * 0x100000L;
		shadowOf(activityManager()).setMemoryInfo(memoria);
	}

	/** The same device with no running process. */
	static void semProcessos() {
		prepara();
		shadowOf(activityManager()).setProcesses(Collections.emptyList());
	}

	/** The whole report of a sweep on this device that closed the given labels, joined as the app joins them. */
	static String relatorio(String fechados) {
		return "Available RAM before: 1536.0MB\nAvailable RAM after: 1536.0MB\n \nClosed applications: \n" + fechados;
	}

	static String ultimoMorto() {
		return shadowOf(activityManager()).getBackgroundPackage();
	}

	private static ActivityManager activityManager() {
		return (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
	}

	private static void instala(Context context, String pacote, String nome) {
		PackageInfo info = new PackageInfo();
		info.packageName = pacote;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pacote;
		info.applicationInfo.nonLocalizedLabel = nome;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	private static ActivityManager.RunningAppProcessInfo processo(String nome, int importancia) {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(nome, 1, null);
		info.importance = importancia;
		return info;
	}
}
