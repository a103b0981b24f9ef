package com.lantatec.yzune.wakeupschedule;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * Not a test: `mvn -Pstart test` starts the app as its host does (the backend stand-in on a free loopback
 * port with the app's host setting pointed at it, the Application named in the manifest, then the
 * manifest's MAIN/LAUNCHER activity), lets it settle, writes target/screenshots/start.png and
 * prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started before the app so its first requests reach it; the finally stops it even when a
        // wait below fails.
        BackendServer backend = new BackendServer().start();
        System.out.println("Backend stand-in: " + backend.url());
        try {
            // The home banner's ad position in the server's strategy, with an image creative of its own.
            backend.setAdStrategy(new java.util.HashMap<String, Object>(com.homework.fastad.AdBackend.INSTANCE.strategy("1001",
                    java.util.Collections.singletonList(com.homework.fastad.AdBackend.INSTANCE.codePos("api-1001", 0, "api")), 300, 600)));
            backend.setAdCreative("api-1001", com.homework.fastad.AdBackend.INSTANCE.imageCreative("Home"));
            com.homework.fastad.AdBackend.INSTANCE.fetch(true);
            Activity activity = launchLauncher();
            // The banner is the first child of home_banner. The wait lasts until it is shown and
            // laid out, or the screenshot would catch it empty.
            android.view.ViewGroup banner = (android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(R.id.home_banner)).getChildAt(0);
            com.homework.fastad.AdBackend.INSTANCE.idleUntil(() -> banner.getVisibility() == View.VISIBLE && banner.getHeight() > 0);
            // An example week in the grid: courses stored through the app's DAO, then the grid reloads.
            StartCourses.insert(activity);
            ((com.lantatec.yzune.wakeupschedule.schedule.ScheduleActivity) activity).getScheduleFragment().reloadCourses();
            // A grid cell shows the course name and "@" plus the room on two lines.
            com.lantatec.yzune.wakeupschedule.net.Backend.idleUntil(() -> visibleTexts(activity.getWindow().getDecorView()).contains("高等数学\n@A101"));
            show(activity);
        } finally {
            backend.stop();
        }
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a zero width or height, so the decor view must be laid out
        // by now.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start.png");
        // The folder is created on first run; if that fails, FileOutputStream fails next.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("Activity: " + activity.getClass().getName());
        System.out.println("Screenshot: " + out.getAbsolutePath());
        System.out.println("Texts on screen:");
        for (String text : visibleTexts(root)) System.out.println("  " + text);
    }

    /** Starts the activity that the manifest names MAIN/LAUNCHER and lets the main looper settle. */
    public static Activity launchLauncher() throws ClassNotFoundException {
        // Each test has a new app and data folder: the database singleton an earlier test opened goes.
        TestDatabase.INSTANCE.reset();
        android.content.Context context = ApplicationProvider.getApplicationContext();
        // Only the app's own package is searched, so a launcher from a test library cannot be
        // picked.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        // setup() runs the activity through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        // Runs the tasks posted during start-up before the caller looks at the screen.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view is skipped with all its children, even children that are
        // themselves visible.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are left out, so the printout holds only what a user can read.
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
