/*
 * Base for the per-app creators that turn a screen type code into an activity class; the int
 * constants are the codes every creator switches on.
 */
package org.lorlador.phone.category;

import android.app.Activity;

import org.fenvavia.imsdroid.Main;
import org.fenvavia.imsdroid.Screens.ScreenAV;
import org.fenvavia.imsdroid.Screens.ScreenHome;
import org.fenvavia.imsdroid.Screens.ScreenSplash;
import org.fenvavia.imsdroid.Screens.conferenceMeetScreen;

public abstract class ClassCreator {
    public static final int MAIN_CALSS = 1;
    public static final int HOME_CLASS = 2;
    public static final int SPLASH_CLASS = 3;
    public static final int AV_CLASS = 4;
    public static final int LOGIN_CLASS = 5;
    public static final int CONFSCREEN_CLASS = 6;

    public abstract Class<?> classForCreator(int type);

    /**
     * Fallback mapping to the app's built-in screens, which subclasses use when loading a class by
     * name fails. LOGIN_CLASS and any unknown code have no case of their own, so they reach
     * default and get Main.class. Every path assigns a class literal, so the result is never null.
     */
    protected Class<? extends Activity> defalutClass(int type) {
        Class<? extends Activity> activityClass = null;

        switch (type) {
            case MAIN_CALSS:
            default:
                activityClass = Main.class;
                break;
            case HOME_CLASS:
                activityClass = ScreenHome.class;
                break;
            case SPLASH_CLASS:
                activityClass = ScreenSplash.class;
                break;
            case AV_CLASS:
                activityClass = ScreenAV.class;
                break;
            case CONFSCREEN_CLASS:
                activityClass = conferenceMeetScreen.class;
                break;
        }
        return activityClass;
    }
}
