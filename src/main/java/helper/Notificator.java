/*
 * Posts a single weather-alert notification that covers every favorite place with a pending alert.
 * Each call of either method stores or replaces its favorite's entry in the shared notifList map.
 * It then rebuilds the whole notification from that map and posts it under one fixed ID, so the
 * newest call replaces whatever was shown. addTempNotify builds a custom expanded layout with up
 * to five alert rows, while addTempNotify1 builds an inbox-style list of all entries.
 */
package helper;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.torriren.geoforecast.FavoriteActivity;
import com.torriren.geoforecast.FavoritesActivity;
import com.torriren.geoforecast.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class Notificator {
    protected static NotificationManagerCompat notificationManager = null;
    protected static final String GEO_FORECAST_GROUP = "GeoForecastGroup";
    final static int GEO_FORECAST_GROUP_ID = 1597826;
    /**
     * Vibration pattern of alternating off and on times in milliseconds: no delay, then three 300
     * ms pulses separated by 100 ms pauses.
     */
    protected static final long[] vibrate = new long[] { 0L, 300L, 100L, 300L, 100L, 300L };
    /**
     * Keyed by favorite id, so a second alert for the same favorite replaces the first. The count
     * shown is therefore the number of distinct favorites, not the number of calls. This class
     * only adds or replaces entries.
     */
    public static final ConcurrentHashMap<String, MyNotify> notifList = new ConcurrentHashMap<>();
    /**
     * Time in milliseconds of the last post that was allowed to vibrate, shared by all calls.
     */
    protected static long lastVibrate = 0L;

    /**
     * Does nothing when the context or favorite is null. _dt is read as epoch milliseconds and
     * shown as the alert's date; _content is the alert text.
     */
    public static void addTempNotify (Context _context, Favorite _fav, long _dt, String _content) {
        if (_context != null && _fav != null) {
            Resources res = _context.getResources();
            // Created from the first non-null context passed to either method and reused for every
            // later post.
            if (notificationManager == null)
                notificationManager = NotificationManagerCompat.from(_context);

            // A null or empty description falls back to the generic favorite-place string, so the
            // stored title is never null.
            String title = _fav.description;
            if ((title == null) || (title.length() == 0)) {
                title = _context.getString(R.string.favorite_place_s);
            }

            notifList.put(_fav.id, new MyNotify(title, _dt, _content));
            Intent resultIntent;
            // With exactly one favorite in the map, a tap opens that favorite directly. With two
            // or more, it opens the favorites list with the alerts filter on.
            if (notifList.size() == 1) {
                resultIntent = new Intent(_context, FavoriteActivity.class);
                resultIntent.putExtra("FavoriteID", _fav.id);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            } else {
                resultIntent = new Intent(_context, FavoritesActivity.class);
                resultIntent.putExtra("FilterAlerts", true);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            }

            // The fixed request code with FLAG_UPDATE_CURRENT reuses one pending intent and
            // replaces its extras, so the tap target always matches the latest call.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(_context, GEO_FORECAST_GROUP_ID, resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            RemoteViews rvsBig = new RemoteViews(_context.getPackageName(), R.layout.notificator);

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Bitmap largeIcon = BitmapFactory.decodeResource(_context.getResources(), R.mipmap.ic_launcher);

            rvsBig.setTextViewText(R.id.tvTime, sdf.format(new Date(System.currentTimeMillis())));
            rvsBig.setTextViewText(R.id.tvAlertsCnt, notifList.size() + " " + res.getString(R.string.new_alerts_s));

            // All five rows start hidden and only rows that receive an alert are made visible;
            // with 2 alerts, only rows 0 and 1 appear.
            rvsBig.setViewVisibility(R.id.llAlert0, View.GONE);
            rvsBig.setViewVisibility(R.id.llAlert1, View.GONE);
            rvsBig.setViewVisibility(R.id.llAlert2, View.GONE);
            rvsBig.setViewVisibility(R.id.llAlert3, View.GONE);
            rvsBig.setViewVisibility(R.id.llAlert4, View.GONE);

            SimpleDateFormat sdf1 = new SimpleDateFormat("dd.MM.yyyy");
            // A ConcurrentHashMap returns its values in hash order, not in the order the alerts
            // arrived, so that order decides which alerts fill the rows.
            List<MyNotify> mnList = new ArrayList<>(notifList.values());

            int cnt = mnList.size() - 1;
            if (cnt >= 0) {
                int j = 0;
                // Walks the snapshot from its last index downward while j counts the slots,
                // stopping after five. With 7 entries, indices 6 to 2 fill rows 0 to 4, and
                // indices 1 and 0 are left out even though the header still says 7.
                for (int i = cnt; i >= 0; i--, j++) {
                    if (j == 5)
                        break;

                    MyNotify mn = mnList.get(i);
                    if (mn == null)
                        continue;

                    switch (j) {
                        case 0: {
                            rvsBig.setViewVisibility(R.id.llAlert0, View.VISIBLE);
                            rvsBig.setTextViewText(R.id.tvFavPlace0, mn.title);
                            rvsBig.setTextViewText(R.id.tvDate0, sdf1.format(new Date(mn.dt)));
                            rvsBig.setTextViewText(R.id.tvAlert0, mn.content);
                        }
                        break;
                        case 1: {
                            rvsBig.setViewVisibility(R.id.llAlert1, View.VISIBLE);
                            rvsBig.setTextViewText(R.id.tvFavPlace1, mn.title);
                            rvsBig.setTextViewText(R.id.tvDate1, sdf1.format(new Date(mn.dt)));
                            rvsBig.setTextViewText(R.id.tvAlert1, mn.content);
                        }
                        break;
                        case 2: {
                            rvsBig.setViewVisibility(R.id.llAlert2, View.VISIBLE);
                            rvsBig.setTextViewText(R.id.tvFavPlace2, mn.title);
                            rvsBig.setTextViewText(R.id.tvDate2, sdf1.format(new Date(mn.dt)));
                            rvsBig.setTextViewText(R.id.tvAlert2, mn.content);
                        }
                        break;
                        case 3: {
                            rvsBig.setViewVisibility(R.id.llAlert3, View.VISIBLE);
                            rvsBig.setTextViewText(R.id.tvFavPlace3, mn.title);
                            rvsBig.setTextViewText(R.id.tvDate3, sdf1.format(new Date(mn.dt)));
                            rvsBig.setTextViewText(R.id.tvAlert3, mn.content);
                        }
                        break;
                        case 4: {
                            rvsBig.setViewVisibility(R.id.llAlert4, View.VISIBLE);
                            rvsBig.setTextViewText(R.id.tvFavPlace4, mn.title);
                            rvsBig.setTextViewText(R.id.tvDate4, sdf1.format(new Date(mn.dt)));
                            rvsBig.setTextViewText(R.id.tvAlert4, mn.content);
                        }
                        break;
                    }
                }
            }

            NotificationCompat.Builder summaryBuilder = new NotificationCompat.Builder(_context);
            summaryBuilder.setContentTitle(res.getString(R.string.app_name_s));
            summaryBuilder.setContentText(mnList.size() + " " + res.getString(R.string.new_alerts_s));
            summaryBuilder.setLargeIcon(largeIcon);
            summaryBuilder.setSmallIcon(R.mipmap.ic_launcher_min);
            // Auto-cancel is off, so tapping the notification opens the target without dismissing
            // it.
            summaryBuilder.setAutoCancel(false);
            summaryBuilder.setContentIntent(resultPendingIntent);
            // Vibrates only if more than 30 minutes (1,800,000 ms) have passed since the last
            // vibrating post. Because lastVibrate starts at 0, the first call in a process always
            // vibrates.
            if ((System.currentTimeMillis() - lastVibrate) > 30L*60L*1000L) {
                lastVibrate = System.currentTimeMillis();
                summaryBuilder.setVibrate(vibrate);
            }

            summaryBuilder.setGroupSummary(true);
            summaryBuilder.build();

            // Priority and bigContentView are set only on API level 16 and above; older levels get
            // just the collapsed content.
            if (Build.VERSION.SDK_INT >= 16) {
                summaryBuilder.setPriority(Notification.PRIORITY_MAX);
            }

            Notification notification1 = summaryBuilder.build();
            if (Build.VERSION.SDK_INT >= 16) {
                notification1.bigContentView = rvsBig;
            }

            // The fixed ID makes this replace any notification posted earlier by either method.
            notificationManager.notify(GEO_FORECAST_GROUP_ID, notification1);
        }
    }

    /**
     * Follows the same flow as addTempNotify but without a date: the entry is stored with a zero
     * timestamp, and a tap always opens this call's favorite. The expanded view is an inbox list
     * instead of the custom layout.
     */
    public static void addTempNotify1 (Context _context, Favorite _fav, String _content) {
        if (_context != null && _fav != null) {
            if (notificationManager == null)
                notificationManager = NotificationManagerCompat.from(_context);

            String title = _fav.description;
            // The fallback title appends country and city when present. For example, country
            // "France" and city "Paris" give the generic string followed by " France; Paris".
            if ((title == null) || (title.length() == 0)) {
                title = _context.getString(R.string.favorite_place_s);
                String  country = _fav.country; if ((country != null) && (country.length() > 0))
                    title += " " + country+";";
                String  city    = _fav.city; if ((city != null) && (city.length() > 0))
                    title += " " + city;
            }

            notifList.put(_fav.id, new MyNotify(title, 0L, _content));
            Intent resultIntent = new Intent(_context, FavoriteActivity.class);
            resultIntent.putExtra("FavoriteID", _fav.id);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            PendingIntent resultPendingIntent = PendingIntent.getActivity(_context, GEO_FORECAST_GROUP_ID, resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Bitmap largeIcon = BitmapFactory.decodeResource(_context.getResources(), R.mipmap.ic_launcher);
            NotificationCompat.Builder summaryBuilder = new NotificationCompat.Builder(_context);
            summaryBuilder.setContentIntent(resultPendingIntent);
            summaryBuilder.setContentTitle(notifList.size() + " new weather alerts");
            summaryBuilder.setSmallIcon(R.mipmap.ic_launcher_min);
            summaryBuilder.setLargeIcon(largeIcon);

            NotificationCompat.InboxStyle inbs = new NotificationCompat.InboxStyle();
            // Each map entry becomes one inbox line. get can return null if the key was removed
            // between iteration and lookup, and such keys are skipped.
            Iterator<String> itr = notifList.keySet().iterator();
            while (itr.hasNext()) {
                MyNotify _mn = notifList.get(itr.next());
                if (_mn == null)
                    continue;

                String line = "";
                // Titles longer than 20 characters are cut to 16 characters plus "...", then
                // padded with spaces to 20. A 25-character title becomes 19 characters plus one
                // space, and five more spaces come before the alert text.
                if (_mn.title.length() > 20)
                    line = _mn.title.substring(0, 16) + "...";
                else
                    line = _mn.title;

                for (int i = line.length(); i < 20; i++)
                    line += " ";
                line += ("     " + _mn.content);
                inbs.addLine(line);
            }

            inbs.setBigContentTitle(notifList.size() + " new weather alerts");
            inbs.setSummaryText("Touch to view them...");

            summaryBuilder.setStyle(inbs);

            // Only this method assigns the group; addTempNotify sets the summary flag without one.
            summaryBuilder.setGroup(GEO_FORECAST_GROUP);
            // Now we set it as summary for the group
            summaryBuilder.setGroupSummary(true);

            summaryBuilder.build();

            if (Build.VERSION.SDK_INT >= 16) {
                summaryBuilder.setPriority(Notification.PRIORITY_MAX);
            }

            Notification notification1 = summaryBuilder.build();

            notificationManager.notify(GEO_FORECAST_GROUP_ID, notification1);
        }
    }
}
