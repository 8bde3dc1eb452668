/*
 * Keeps a queue of pending local notifications sorted by fire time and saves it as one serialized
 * line per entry in a file. The file goes to external storage when it is mounted and to internal
 * storage otherwise. Callers add or update entries by id with sendNotification, then call
 * scheduleAllNotifications. That call cancels shown notifications and the pending alarm, rewrites
 * the file and sets one alarm for the earliest entry. When the alarm, a boot or a power-connected
 * broadcast arrives, the list is loaded from the file if it is still null, the head entry may be
 * shown, and the alarm is set again for the new head.
 */
package com.belredor.gojh;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.belredor.wlmz.uc.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.haxe.nme.GameActivity;

/**
 * Receives the alarm, boot and power-connected actions through onReceive; every other member is
 * static and works on the one shared notifications list.
 */
public class GameNotification extends BroadcastReceiver {
	private static final String FILENAME = "localNotifications.dat";
	/**
	 * Null until first read, then kept in ascending fireWhenMillis order so index 0 is the next
	 * entry to show; sendNotification re-sorts after each change, and readNotifications keeps the
	 * file order that writeNotifications wrote from the sorted list.
	 */
	private static ArrayList<NotificationContent> notifications;
	
	/**
	 * Action of the Intent inside the alarm's PendingIntent; handleBroadcast matches incoming
	 * actions against this string.
	 */
	public static final String ACTION_ALARM_EXPIRED = "com.belredor.gojh.GameNotification";
	public static final String ACTION_BOOT_COMPLETED = Intent.ACTION_BOOT_COMPLETED;
	public static final String ACTION_POWER_CONNECTED = Intent.ACTION_POWER_CONNECTED;
	
	/**
	 * Updates every entry with the given id instead of adding a second one. Only memory changes
	 * here; nothing is saved and no alarm is set until scheduleAllNotifications or another
	 * scheduling call runs.
	 */
	public static void sendNotification(int notificationId, int seconds, String message) {
		if (notifications == null) {
			readNotifications(GameActivity.getContext());
		}
		
		boolean hasNotification = false;
		for (NotificationContent n : notifications) {
			if (n.id == notificationId) {
				hasNotification = true;
				
				n.message = message;
				// The time is epoch milliseconds: now + seconds*1000 + 1000. Example: seconds=60
				// gives now+61000. The 1000L keeps the product in long, so large second counts don't
				// overflow int.
				n.fireWhenMillis = System.currentTimeMillis() + seconds * 1000L + 1000;
			}
		}
		
		if (!hasNotification) {
			NotificationContent n = new NotificationContent(message, System.currentTimeMillis() + seconds * 1000L + 1000, notificationId);
			notifications.add(n);
		}
		
		// Keeps index 0 the earliest entry, which the alarm time and the remove(0) in the
		// broadcast handlers rely on.
		sortNotifications();
	}
	
	/**
	 * Cancels shown notifications and the pending alarm and deletes the file, but keeps the
	 * in-memory list, which is then written and scheduled again.
	 */
	public static void scheduleAllNotifications() {
		cleanUpNotifications(GameActivity.getContext());
		scheduleNotificationAlarm(GameActivity.getContext());
	}
		
	private static void sortNotifications() {
		if (notifications != null && notifications.size() != 0) {
			 Comparator<NotificationContent> comparator = new Comparator<NotificationContent>() {
		        public int compare(NotificationContent lhs, NotificationContent rhs) {
		            // Compares with < and > rather than subtracting, since narrowing a long
		            // difference to int could flip its sign. Collections.sort is stable, so
		            // entries with equal times keep their order.
		            return lhs.fireWhenMillis < rhs.fireWhenMillis ? -1
		                    : (lhs.fireWhenMillis > rhs.fireWhenMillis ? 1 : 0);
		        }
			 };
			 
			 Collections.sort(notifications, comparator);
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A null action matches neither branch in handleBroadcast, because equals is called on the
		// constants, so nothing happens.
		handleBroadcast(context, intent.getAction());
	}
	
	public static void handleBroadcast(Context context, String action)
	{
		if (ACTION_ALARM_EXPIRED.equals(action)) {
			onAlarmExpired(context);
		} 
		else if (ACTION_BOOT_COMPLETED.equals(action) || ACTION_POWER_CONNECTED.equals(action))
		{
			onDeviceBoot(context);
		}
	}
	
	/**
	 * Shows the head entry without checking its time, because the alarm was set for that entry.
	 * The entry is removed first, so the rewrite in scheduleNotificationAlarm drops it from the
	 * file.
	 */
	public static void onAlarmExpired(Context context)
	{
		if (notifications == null) {
			readNotifications(context);
		}
		
		if (notifications != null && notifications.size() > 0)
		{
			NotificationContent notifyIt = notifications.remove(0);
			
			notifyImmediately(context, notifyIt);
		}
		
		scheduleNotificationAlarm(context);
	}
	
	/**
	 * Alarms set through AlarmManager do not survive a reboot, so this path re-arms one. It shows
	 * the head only if it is already due. For example, with the head at now-5000, that entry is
	 * shown now and the alarm moves to the next entry.
	 */
	public static void onDeviceBoot(Context context)
	{
		if (notifications == null) {
			readNotifications(context);
		}
		
		// Only an entry whose time has come is shown now; a later one waits for the alarm.
		if (notifications != null && notifications.size() > 0 && notifications.get(0).fireWhenMillis <= System.currentTimeMillis())
		{
			NotificationContent notifyIt = notifications.remove(0);
			
			notifyImmediately(context, notifyIt);
		}
		
		scheduleNotificationAlarm(context);
	}
	
	/**
	 * With an empty list the file stays deleted and no alarm is set. RTC alarms do not wake the
	 * device; the broadcast comes when the device is next awake.
	 */
	public static void scheduleNotificationAlarm(Context context)
	{
		if (notifications == null) {
			readNotifications(context);
		}
		
		// Deletes the file in both the external and internal locations before writing, or when
		// nothing is left to save. Reads prefer external, so no stale copy can shadow the new one.
		clearPersistedNotifications(context);
		
		if (notifications!= null && notifications.size() != 0) {
			writeNotifications(context);
			
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			
			// Request code 0 with the same action gives the same PendingIntent that
			// cleanUpNotifications builds, so that method can cancel it, and setting it again
			// replaces the earlier alarm.
			PendingIntent newNotifIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_ALARM_EXPIRED),
					PendingIntent.FLAG_ONE_SHOT);
		 	
			alarmManager.set(AlarmManager.RTC, notifications.get(0).fireWhenMillis, newNotifIntent);
		}
	}
	
	public static void clearNotifications() {
		cleanUpNotifications(GameActivity.getContext());
	}
	
	public static void cleanUpNotifications(Context context) {
		clearPersistedNotifications(context);
		
		NotificationManager sysNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		sysNotificationManager.cancelAll();
		
		PendingIntent newNotifIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_ALARM_EXPIRED),
				PendingIntent.FLAG_ONE_SHOT);
		// Cancelling the PendingIntent means the alarm holding it can no longer deliver the
		// broadcast.
		newNotifIntent.cancel();
	}
	
	/**
	 * Uses content.id as the system notification id, so showing another entry with the same id
	 * replaces the one on screen. The time shown is the scheduled time, and tapping opens the
	 * app's launch activity.
	 */
	public static void notifyImmediately(Context context, NotificationContent content)
	{
		if (content != null)
		{
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
		    int icon = R.drawable.icon;
		    CharSequence tickerText = context.getString(R.string.app_name);
		    long when = content.fireWhenMillis;
		    
		    CharSequence contentTitle = context.getString(R.string.app_name);
		    CharSequence contentText = content.message;
		    
		    Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
	
		    Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText)
		    		.setWhen(when).setContentTitle(contentTitle).setContentText(contentText)
		    		.setContentIntent(contentIntent).build();
		    
		    manager.notify(content.id, notification);
		}
	}
	
	private static void clearPersistedNotifications(Context context) {
		deleteCacheData(context, FILENAME);
	}
	
	/**
	 * Always replaces the list with a new one, which stays empty when no file exists. Entries more
	 * than 1 ms in the past are dropped, except the last past entry seen before a future one.
	 * Example with now=1000 and times 500, 800, 1500: 500 is replaced by 800, then the list
	 * becomes [800, 1500]. On an exception the list keeps what was read so far.
	 */
	public static void readNotifications(Context context) 
	{
		InputStream stream = null;
		BufferedReader rd = null;
		
		try
		{
			notifications = new ArrayList<NotificationContent>();
			
			stream = getCacheFileInputStream(context, FILENAME);
			if (stream == null)
				return;
			
			rd = new BufferedReader(new InputStreamReader(stream), 8192);
			
			long timeNow = System.currentTimeMillis(); 
			NotificationContent latestOutDatedNotification = null;
			
			for (String str = rd.readLine(); str != null; str = rd.readLine())
			{
				NotificationContent content = new NotificationContent().deserialize(str);
				
				long diff = content.fireWhenMillis - timeNow;
				
				if (diff >= -1)
				{
					if (latestOutDatedNotification != null)
					{
						notifications.add(latestOutDatedNotification);
						latestOutDatedNotification = null;
					}
					
					notifications.add(content);
				}
				else
				{
					latestOutDatedNotification = content;
				}
			}
			
			// When every entry is past, the last one read is kept so it can still be shown, for
			// example by onDeviceBoot, since its time has passed.
			if (notifications.size() == 0 && latestOutDatedNotification != null)
			{
				notifications.add(latestOutDatedNotification);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally 
		{
			closeStream(stream);
			closeStream(rd);
		}
	}
	
	/**
	 * Writes one line per entry in list order, so the file stays sorted for readNotifications. Any
	 * exception ends the write without a report.
	 */
	private static void writeNotifications(Context context)
    {          	
    	if (notifications != null && notifications.size() != 0) {
    		BufferedWriter bw = null;
    		try {
    			bw = new BufferedWriter(new OutputStreamWriter(getCacheFileOutputStream(context, FILENAME)), 8192);
    			
    			StringBuilder builder = new StringBuilder();
    			for (int i = 0; i < notifications.size(); ++i)
    			{
    				// The builder is emptied before each entry so only that entry's text goes on
    				// the line.
    				builder.setLength(0);
    				notifications.get(i).serialize(builder);
    				
    				bw.write(builder.toString());
        			bw.newLine();
    			}
    			
    		} catch (Exception e) {
    					
    		} finally {
    			if (bw != null) {
    				try {
    					bw.close();
    				} catch (Throwable e) {
    				}
    			}
    		}
    	}
    }
	
	/**
	 * Deletes the file at the default location (external when mounted) and at the internal
	 * location. Returns true when neither file existed.
	 */
	public static boolean deleteCacheData(Context context, String fileName)
    {
    	boolean result = true;
    	File file = getCacheFile(context, fileName);
    	
		if (file.exists()) 
			result = result && file.delete();
		
		file = getCacheFile(context, fileName, true);
		if (file.exists()) 
			result = result && file.delete();
	    
    	return result;
    }
	
	// /////////////////////////////////////////////////////////////
	// File Stuff
	// /////////////////////////////////////////////////////////////

	public static File getCacheFile(Context context, String fileName) 
	{
		return getCacheFile(context, fileName, false);
	}

	public static File getCacheFile(Context context, String fileName, boolean forceInternal) 
	{
		return new File(getDefaultStorageLocation(context, forceInternal), fileName);
	}

	/**
	 * Returns null when neither location has a readable file; readNotifications then keeps its new
	 * empty list.
	 */
	public static InputStream getCacheFileInputStream(Context context, String fileName) throws IOException 
	{
		File cacheFile = getCacheFile(context, fileName);

		if (cacheFile != null && !cacheFile.exists()) 
		{
			// we *always* default to reading from external storage if possible, but we'll take whatever is inside our
			// internal one if that's the only thing that's available
			cacheFile = getCacheFile(context, fileName, true);
		}

		if (cacheFile != null && cacheFile.exists() && cacheFile.canRead()) 
		{
			return new BufferedInputStream(new FileInputStream(cacheFile), 8192);
		} 
		else 
		{
			return null;
		}
	}

	/**
	 * Null only when the context is null, since the internal branch always produces a path for a
	 * non-null context.
	 */
	public static String getDefaultStorageLocation(Context context, boolean forceInternal) 
	{
		String storageLocation = null;

		if (forceInternal) 
		{
			storageLocation = getSpecificDefaultStorageLocation(context, true);
		} 
		else 
		{
			storageLocation = getSpecificDefaultStorageLocation(context, false);

			if (storageLocation == null) 
			{
				// only default to internal storage if external epic fails
				storageLocation = getSpecificDefaultStorageLocation(context, true);
			}
		}

		return storageLocation;
	}

	/**
	 * Returns null for a null context, or for external storage when it is not mounted. When the
	 * platform returns no directory, a path is built from the storage root and the package name.
	 */
	public static String getSpecificDefaultStorageLocation(Context context, boolean bInternal) 
	{
		String dataFolder = null;

		if (context != null) 
		{
			if (!bInternal) 
			{
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) 
				{
					File ext = context.getExternalFilesDir(null);
					if (ext != null) 
					{
						dataFolder = ext.getAbsolutePath();
					}
					else 
					{
						dataFolder = Environment.getExternalStorageDirectory().toString() + "/data/" + context.getPackageName() + "/files/";
					}
				}
			}
			else 
			{
				File ext = context.getFilesDir();
				if (ext != null) 
				{
					dataFolder = ext.getAbsolutePath();
				}
				else 
				{
					dataFolder = Environment.getDataDirectory().toString() + "/" + context.getPackageName() + "/files/";
				}
			}
		}

    	return dataFolder;
	}
	
	/**
	 * May still return null when neither location can be created or written.
	 */
	public static OutputStream getCacheFileOutputStream(Context context, String fileName) throws IOException 
	{
		File cacheFile = getCacheFile(context, fileName);

		OutputStream outputStream = getCacheFileOutputStream(cacheFile);

		// fall back to internal storage if we can't write to external
		if (outputStream == null) 
		{
			outputStream = getCacheFileOutputStream(getCacheFile(context, fileName, true));
		}

		return outputStream;
	}

	/**
	 * Creates missing parent directories and an empty file, then opens it without append, so older
	 * contents are truncated. Returns null if any step fails.
	 */
	public static OutputStream getCacheFileOutputStream(File cacheFile) throws IOException 
	{
		OutputStream outputStream = null;

		if (cacheFile != null) 
		{
			File cacheFileParent = cacheFile.getParentFile();
			if (cacheFileParent == null || cacheFileParent.exists() || cacheFile.getParentFile().mkdirs()) 
			{
				if (cacheFile.exists() || cacheFile.createNewFile()) 
				{
					if (cacheFile.canWrite()) 
					{
						outputStream = new FileOutputStream(cacheFile);
					}
				}
			}
		}

		return outputStream;
	}
	
	/**
	 * Prints a failed close instead of throwing, so a close in a finally block cannot hide the
	 * exception that led there.
	 */
	private static void closeStream(Closeable stream) 
	{
		if (stream != null) 
		{
			try 
			{
				stream.close();
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
}
