package org.ixratec.app;

import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.PopupWindow;

import com.squareup.picasso.Picasso;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Robolectric runs this in place of App (the Test&lt;Name&gt; convention). Each test creates the
 * application again in the same class loader, while App.onCreate may set Picasso's singleton only
 * once per process: the previous test's instance is dropped first.
 */
public class TestApp extends App implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * Closes the popups a test left open. An open popup listens to its anchor's layout and then
     * asks for the display, which needs the application: a late network answer that lays the old
     * window out again while the next test is being set up (no application yet) failed that test.
     */
    @Override
    public void afterTest(Method method) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        try {
            for (String name : windows.getViewRootNames()) {
                View root = windows.getRootView(name);
                if (root != null && root.getClass().getName().equals("android.widget.PopupWindow$PopupDecorView")) {
                    Field owner = root.getClass().getDeclaredField("this$0");
                    owner.setAccessible(true);
                    ((PopupWindow) owner.get(root)).dismiss();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
