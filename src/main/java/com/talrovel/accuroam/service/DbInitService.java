/*
 * Creates the SQLite database on first run by gunzipping a bundled asset into the database path,
 * updating a progress notification, then running BaseDao's create statements on it. A lock file
 * marks an expansion in progress: work starts only when neither the database nor the lock exists,
 * and the lock is removed after success. When an IOException escapes, the partial database and the
 * lock are deleted so a later intent starts over. On success it initializes preferences,
 * broadcasts that the database is ready and shows a notification.
 */
package com.talrovel.accuroam.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.RemoteViews;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.Notifications;
import com.talrovel.accuroam.R;
import com.talrovel.accuroam.database.BaseDao;
import com.talrovel.accuroam.util.AppRegistration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class DbInitService extends IntentService
{
  public static final String LOG_TAG = AppPreferences.getTag(DbInitService.class);

  public DbInitService()
  {
    super("DbInitService");
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    long between = 0;
    InputStream zin = null;
    FileOutputStream out = null;
    // The progress bar has 20 steps, and the notification is reposted only when the step number
    // rises.
    final int totalNotificationIncrements = 20;
    int lastProgressNotificationValue = 0;

    try
    {
      File dbFile = getDatabasePath("accuredb");
      File lockFile = AppRegistration.getDbLockFile(this);

      // If a lock file remains while the database is missing, this intent does nothing.
      if (!dbFile.exists() && !lockFile.exists())
      {
        String packageName = getResources().getString(R.string.application_package);

        Log.i(LOG_TAG, "Init database");

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = Notifications.buildNotification(this, R.string.notification_db_init_started_title,
            R.string.notification_db_init_started);
        RemoteViews contentView = new RemoteViews(packageName, R.layout.db_init_notification_view);
        notification.contentView = contentView;

        // Id 4 is reused for every progress update and for the later cancel, so they all replace
        // one notification.
        notificationManager.notify(4, notification);

        // create and lock
        lockFile.getParentFile().mkdirs();
        lockFile.createNewFile();

        long time1 = System.currentTimeMillis();

        // expand db
        dbFile.getParentFile().mkdirs();
        dbFile.createNewFile();

        InputStream in = getAssets().open("accuredb.jet");
        zin = new GZIPInputStream(in);
        out = new FileOutputStream(dbFile);
        // The uncompressed size is estimated as four times the asset's compressed length: a 10 MB
        // asset gives 40 MB, and after 6 MB written the step is (6 / 40) × 20 = 3.
        double estimatedSize = 4.0d * getAssets().openFd("accuredb.jet").getLength();
        double totalReadBytes = 0d;

        contentView.setProgressBar(R.id.db_init_progress_bar, totalNotificationIncrements, 0, false);
        notificationManager.notify(4, notification);

        try
        {
          // more buffering, better speeds
          byte[] buf = new byte[1024 * 1024]; // 1M
          int len;
          // read returns -1 at end of stream, which ends the loop.
          while ( (len = zin.read(buf)) > 0)
          {
            out.write(buf, 0, len);
            totalReadBytes += len;

            if ( ( (int) ( (totalReadBytes / estimatedSize) * totalNotificationIncrements)) > lastProgressNotificationValue)
            {
              lastProgressNotificationValue = (int) ( (totalReadBytes / estimatedSize) * totalNotificationIncrements);
              contentView.setProgressBar(R.id.db_init_progress_bar, totalNotificationIncrements,
                  lastProgressNotificationValue, false);

              notificationManager.notify(4, notification);
            }
          }
        }
        finally
        {
          // Both streams are closed even when a write fails, before the exception reaches the
          // outer handler.
          out.flush();
          out.close();

          zin.close();
        }

        // run the initial statements on the expanded database
        SQLiteDatabase sqliteDb = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null,
            SQLiteDatabase.OPEN_READWRITE);
        for (String sql : BaseDao.createStatements)
        {
          sqliteDb.execSQL(sql);
        }
        sqliteDb.close();

        Notifications.cancelNotification(this, 4);

        long time2 = System.currentTimeMillis();

        between = time2 - time1;

        Log.i(LOG_TAG, "Done in " + between + "ms");
        // The lock is deleted only after the file is fully written and the create statements have
        // run.
        lockFile.delete();

        Log.i(LOG_TAG, "Lock file exists: " + lockFile.exists());

        AppPreferences.initPreferences(this);

        // send broadcast that db is open
        Intent i = new Intent("com.mobily.accuroam.service.ACTION_DB_READY");
        sendBroadcast(i);

        Notifications.showDbInitNotification(this);
      }
    }
    catch (IOException e)
    {
      Log.e(LOG_TAG, e.getMessage());
      // A partial database and the lock are removed, so the next start expands it again.
      getDatabasePath("accuredb").delete();
      AppRegistration.getDbLockFile(this).delete();
    }
  }
}
