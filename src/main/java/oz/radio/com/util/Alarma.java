/*
 * Schedules and cancels a single wake-up alarm that fires TriggerReceiver with the station and
 * time as extras. Both methods build the PendingIntent with request code 0 for the same receiver,
 * so scheduling again replaces any earlier alarm and cancelling removes it.
 */
package oz.radio.com.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import oz.radio.com.receivers.TriggerReceiver;

public class Alarma
{
	public static void  programarAlarma(String station, int hora, int minuto, Context context,boolean mañana) {

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, TriggerReceiver.class);
		intent.putExtra("station",station);
		intent.putExtra("hora",hora);
		intent.putExtra("minuto",minuto);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		// Seteo de hora y minuto
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, hora);
		calendar.set(Calendar.MINUTE, minuto);
		calendar.set(Calendar.SECOND, 0);

		Calendar c = Calendar.getInstance();
		// The alarm moves to tomorrow when mañana is set or today's time has already passed. For
		// example, at 22:00 a 07:30 request becomes 07:30 the next day.
		if(mañana || c.after(calendar))
			calendar.add(Calendar.DATE, 1);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

	}

	public static void cancelarAlarma(Context context){

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, TriggerReceiver.class);
		// PendingIntent matching ignores extras, so this bare intent finds the alarm set in
		// programarAlarma.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		alarmManager.cancel(pendingIntent);

	}

}
