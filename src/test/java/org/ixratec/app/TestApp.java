package org.ixratec.app;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * Robolectric runs this in place of App (the Test&lt;Name&gt; convention). Each test creates the
 * application again in the same class loader, while App.onCreate may set Picasso's singleton only
 * once per process: the previous test's instance is dropped first.
 */
public class TestApp extends App {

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
}
